package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.GeradorArquivoZip;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.whatsapp.WhatsAppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Task assíncrona para gerar backup compactado de pedidos para envio via WhatsApp
 */
public class GeracaoZipBackupPedidosWhatsAppTask extends AsyncTask<Void, Void, File> {

    private WeakReference<Context> ctxWeakReference;
    private ProgressDialog dialog;

    public GeracaoZipBackupPedidosWhatsAppTask(Context contexto) {
        this.ctxWeakReference = new WeakReference<>(contexto);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(ctxWeakReference.get());
        dialog.setTitle(RString.obter(R.string.aguarde_));
        dialog.setMessage(RString.obter(R.string.gerando_backup));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected File doInBackground(Void... voids) {
        try {
            // Diretório que contém os backups de pedidos
            File pastaPedidos = DirectoryUtils.diretorioBackupsPedido();

            // Arquivo ZIP de destino
            File arquivoZip = DirectoryUtils.getArquivoBackupPedidosCompactado();

            // A missing folder becomes an exception, so onPostExecute shows the error toast
            // instead of sharing.
            if (!pastaPedidos.exists()) {
                throw new Exception("Pasta de backups de pedidos nÃ£o existe: " + pastaPedidos.getAbsolutePath());
            }
            compactarPasta(pastaPedidos, arquivoZip);
            // Retorna o arquivo para ser compartilhado
            return arquivoZip;
        } catch (Exception e) {
            // The error is logged and mapped to null. onPostExecute then shows the generic error
            // toast.
            Log.e("BackupPedidosWhatsApp", "Erro ao gerar backup: " + e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File arquivo) {
        // The dialog is closed before any toast or share screen appears.
        Util.fecharProgressDialog(ctxWeakReference.get(), dialog);
        if (arquivo == null) {
            Toast.makeText(ctxWeakReference.get(),
                    "Erro ao gerar backup de pedidos. Verifique se existem pedidos para backup.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Guards the share step: a null-free result whose file does not exist is reported instead
        // of shared.
        if (!arquivo.exists()) {
            Toast.makeText(ctxWeakReference.get(),
                    "Arquivo de backup nÃ£o foi criado",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Compartilha via WhatsApp com mensagem personalizada
        String mensagem = obterMensagemBackupPedidos();
        WhatsAppUtils.compartilharArquivo(
                ctxWeakReference.get(),
                arquivo,
                mensagem
        );
    }

    /**
     * Compacta a pasta de backups de pedidos em um arquivo ZIP único
     *
     * @param pasta   Pasta contendo os arquivos de backup
     * @param destino Arquivo ZIP de destino
     */
    private void compactarPasta(File pasta, File destino) throws Exception {
        // Deleting first makes the exists() check in onPostExecute reflect only this run's
        // archive.
        if (destino.exists()) destino.delete();

        // Collects files lying directly in pasta plus files one level down in its subfolders.
        // Deeper levels are not visited.
        ArrayList<File> listaArquivos = new ArrayList<>();

        // Lista todos os arquivos diretamente na pasta de pedidos e em suas subpastas
        if (pasta.exists() && pasta.isDirectory()) {
            File[] itensPasta = pasta.listFiles();
            // listFiles returns null when the path is not a readable directory. It is then treated
            // as having no files.
            if (itensPasta != null) {
                for (File item : itensPasta) {
                    if (item.isDirectory()) {
                        // Se for subpasta, adiciona seus arquivos
                        File[] arquivosDaSubpasta = item.listFiles();
                        if (arquivosDaSubpasta != null) {
                            for (File arquivo : arquivosDaSubpasta) {
                                if (arquivo.isFile()) {
                                    listaArquivos.add(arquivo);
                                }
                            }
                        }
                    } else if (item.isFile()) {
                        // Adiciona arquivos diretamente na pasta
                        listaArquivos.add(item);
                    }
                }
            }
        }

        // Verifica se encontrou arquivos
        if (listaArquivos.isEmpty()) {
            // An empty file list counts as failure, so an empty archive is never shared.
            throw new Exception("Nenhum arquivo encontrado para compactar");
        }

        // Usa o GeradorArquivoZip existente do projeto
        GeradorArquivoZip gerador = new GeradorArquivoZip()
                .setDestinoCompleto(destino.getAbsolutePath())
                .setPassword("<ZIP_PASSWORD>")
                .setListaArquivos(listaArquivos);
        gerador.compactar();
    }

    /**
     * Gera mensagem informativa para o backup de pedidos
     */
    private static String obterMensagemBackupPedidos() {
        // Plain-text message. The seller line appears only when a seller is logged in, and the
        // company line only when that seller has a ClienteFennofen.
        String mensagem = RString.obter(R.string.backup_pedidos_demander_android) + "\n\n";

        Vendedor vendedor = Util.getVendedorLogado();
        if (vendedor != null) {
            mensagem += RString.obter(R.string.Vendedor) + ": " + vendedor.getCodigoENome() + "\n";

            if (vendedor.getClienteFennofen() != null) {
                mensagem += RString.obter(R.string.Empresa) + ": " +
                        vendedor.getClienteFennofen().getCodigoEDescricao() + "\n";
            }
        }

        return mensagem;
    }
}
