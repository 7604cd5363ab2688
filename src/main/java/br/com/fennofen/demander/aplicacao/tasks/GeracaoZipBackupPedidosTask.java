/*
 * Builds one archive from the files found inside each immediate subfolder of the order backup
 * directory and passes it to a send intent. onPreExecute shows a progress dialog that the user
 * cannot cancel. doInBackground zips on a worker thread and returns the archive, or null on any
 * failure. onPostExecute runs on the UI thread, dismisses the dialog and then either reports the
 * error or calls EnviarPorEmail. The dialog, the toast and the intent all reach the Context
 * through the same weak reference.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the order backup folder off the UI thread, then opens a send chooser with the archive
 * attached. On failure onPostExecute closes the dialog and shows an error toast.
 */
public class GeracaoZipBackupPedidosTask extends AsyncTask<Void, Void, File> {

    /**
     * Held weakly so a pending task does not keep the caller's Context reachable; each use calls
     * get() at that moment.
     */
    private WeakReference<Context> ctxWeakReference;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so both steps run on the UI thread
     * around the background work.
     */
    private ProgressDialog dialog;

    public GeracaoZipBackupPedidosTask(Context ctxWeakReference) {
        this.ctxWeakReference = new WeakReference<>(ctxWeakReference);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(ctxWeakReference.get());
        dialog.setTitle(RString.obter(R.string.aguarde_));
        dialog.setMessage(RString.obter(R.string.gerando_backup));
        // Not cancelable, so the back button cannot close the dialog while the archive is still
        // being written.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected File doInBackground(Void... voids) {
        try {
            File pastaPedidos = DirectoryUtils.diretorioBackupsPedido();
            File arquivoZip = DirectoryUtils.getArquivoBackupPedidosCompactado();
            compactarPasta(pastaPedidos, arquivoZip);
            return arquivoZip;
        } catch (Exception e) {
            // Every failure is logged and reported as null, which onPostExecute shows as an error toast.
            Log.e("GeracaoZipBackupPedidos", "Erro ao gerar backup de pedidos", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File backupCompactado) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (backupCompactado == null) {
            Toast.makeText(ctxWeakReference.get(), "Erro ao gerar backup de pedidos.", Toast.LENGTH_LONG).show();
            return;
        }
        EnviarPorEmail(backupCompactado);
    }

    private void compactarPasta(File pasta, File destino) throws Exception {
        // Removes an archive left by an earlier run before the new stream opens the same path.
        if (destino.exists()) destino.delete();
        ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(destino));
        try {
            // Highest Deflater level (9), trading speed for a smaller attachment.
            outputStream.setLevel(Deflater.BEST_COMPRESSION);
            final byte[] buffer = new byte[1024];
            // Tracks entry names already written, because ZipOutputStream rejects a second entry
            // with the same name by throwing a ZipException.
            final Set<String> nomesUsados = new HashSet<>();
            // Only one level is walked: plain files directly in the backup folder are skipped, and
            // only the contents of its subfolders are archived.
            for (File subPasta : pasta.listFiles()) {
                if (!subPasta.isDirectory()) continue;
                int comprimido;
                for (File file : subPasta.listFiles()) {
                    FileInputStream inputStream = new FileInputStream(file);
                    try {
                        // Entries use the bare file name. When that name was already used by another
                        // subfolder, the entry is placed under its subfolder name instead.
                        String nomeEntrada = file.getName();
                        // Example: if subfolders A and B both hold pedido.txt, the first becomes
                        // entry "pedido.txt" and the second becomes "B/pedido.txt".
                        if (!nomesUsados.add(nomeEntrada)) {
                            nomeEntrada = subPasta.getName() + "/" + file.getName();
                            nomesUsados.add(nomeEntrada);
                        }
                        outputStream.putNextEntry(new ZipEntry(nomeEntrada));
                        // read returns -1 at end of file, so the loop copies chunks of up to 1024
                        // bytes until the file is exhausted.
                        while ((comprimido = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, comprimido);
                        }
                        outputStream.closeEntry();
                    } finally {
                        inputStream.close();
                    }
                }
            }
        } finally {
            // Closing in finally releases the file even when a copy fails; a successful close also
            // writes the archive's central directory.
            outputStream.close();
        }
    }

    private void EnviarPorEmail(File arquivoAnexo) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"suporte@empresa.example"});
            // Lets the app chosen in the chooser read the content URI of the attachment.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared by the app; if the file lies
            // outside that provider's paths, getUriForFile throws and the catch below shows a
            // toast.
            Uri uri = FileProvider.getUriForFile(ctxWeakReference.get(), "br.com.fennofen.demander3.provider", arquivoAnexo);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            String assunto = RString.obter(R.string.backup_pedidos_demander_android);

            // Built as HTML so that <br> separates the seller and company lines once Html.fromHtml
            // converts it; the text stays empty when no seller is logged in.
            String texto = "";
            Vendedor vendedor = Util.getVendedorLogado();
            if (vendedor != null) {
                texto = String.format("%s %s<br>", RString.obter(R.string.Vendedor), vendedor.getCodigoENome());

                if (vendedor.getClienteFennofen() != null) {
                    texto += String.format(" %s: %s", RString.obter(R.string.Empresa), vendedor.getClienteFennofen().getCodigoEDescricao());
                }
            }
            intent.putExtra(Intent.EXTRA_SUBJECT, assunto);
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(texto));
            ctxWeakReference.get().startActivity(Intent.createChooser(intent, RString.obter(R.string.enviando_email)));
        } catch (Exception e) {
            // The toast shows the resource message and the exception's own message on separate
            // lines.
            String mensagem = String.format("%s\n%s", RString.obter(R.string.Erro_ao_tentar_anexar_o_arquivo_no_pdf), e.getMessage());
            Toast.makeText(ctxWeakReference.get(), mensagem, Toast.LENGTH_LONG).show();
        }
    }
}
