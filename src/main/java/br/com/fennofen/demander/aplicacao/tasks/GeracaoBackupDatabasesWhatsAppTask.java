/*
 * Generates the same database backups as the email task, but always in the foreground with a
 * progress dialog, and then shares the files through WhatsApp along with a text naming the
 * logged-in seller and their company. setContext must be called before execute because each
 * callback reads the weak reference. Progress messages reach the dialog through publishProgress,
 * and a failure from doInBackground is stored and shown as an alert once the dialog is closed.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaMensagemProgresso;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.backup.GeracaoBackupDatabases;
import br.com.fennofen.demander.negocio.whatsapp.WhatsAppUtils;
import br.com.fennofen.framework.ui.Messages;

import java.io.File;
import java.lang.ref.WeakReference;

public class GeracaoBackupDatabasesWhatsAppTask extends AsyncTask<Void, String, File[]> {

    private WeakReference<Context> contextWeakReference;
    private Exception exception;
    private boolean precisaCompactar = false;
    private ProgressDialog progressDialog;
    /**
     * Nothing in this class sets this flag to true, so onPreExecute always shows the dialog and
     * onPostExecute always takes the alert branch for errors.
     */
    private boolean isTaskInBackground = false;
    /**
     * Forwards each message from the backup generator to publishProgress, so it is shown on the UI
     * thread.
     */
    private IAtualizaMensagemProgresso atualizaMensagemProgresso = new IAtualizaMensagemProgresso() {
        @Override
        public void atualizar(String mensagem) {
            GeracaoBackupDatabasesWhatsAppTask.this.publishProgress(mensagem);
        }
    };

    public GeracaoBackupDatabasesWhatsAppTask setContext(Context context) {
        // contextWeakReference stays null until this is called, and every lifecycle callback
        // dereferences it.
        this.contextWeakReference = new WeakReference<>(context);
        return this;
    }

    public GeracaoBackupDatabasesWhatsAppTask compactar() {
        this.precisaCompactar = true;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(!isTaskInBackground) {
            progressDialog = new ProgressDialog(contextWeakReference.get());
            progressDialog.setTitle(RString.obter(R.string.aguarde_));
            progressDialog.setMessage(RString.obter(R.string.gerando_backup));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected File[] doInBackground(Void... parametros) {
        try {
            // The context is read from the weak reference on the worker thread, and the compaction
            // flag and the progress adapter are handed to the generator before executar runs.
            return new GeracaoBackupDatabases().setContext(contextWeakReference.get())
                    .precisaCompactar(precisaCompactar)
                    .setAtualizaMensagemProgresso(atualizaMensagemProgresso)
                    .executar();
        } catch (Exception e) {
            MyException.capturarException(e);
            // Stored so that onPostExecute can show it. Returning null skips the WhatsApp share.
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(File[] arquivosBackupGerados) {
        Util.fecharProgressDialog(contextWeakReference.get(), progressDialog);
        // Because isTaskInBackground is always false here, failures go to the alert in the else
        // branch.
        if (exception != null && isTaskInBackground) {
            Toast.makeText(contextWeakReference.get(), exception.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();
        } else if(exception != null) {
            Messages.ExibeExceptionAlert(contextWeakReference.get(), exception);
        }

        if(arquivosBackupGerados != null) {
            // A single null entry stops the method before anything is shared.
            for(File file: arquivosBackupGerados) {
                if(file == null) {
                    return;
                }
            }
            // The accompanying text is built here on the UI thread, right before the share.
            WhatsAppUtils.compartilharMultiplosArquivos(contextWeakReference.get(),
                    arquivosBackupGerados, obterMensagemBackup());
        }
    }

    private static String obterMensagemBackup() {
        // When a seller with an associated client is logged in, the text is the backup title
        // followed by a blank line, then a line with the seller label and the code and name, then
        // a line with the company label and the code and description. With no seller, only the
        // title and the blank line remain.
        String mensagem = RString.obter(R.string.backup_demander_android) + "\n\n";

        Vendedor vendedorLogado = Util.getVendedorLogado();
        if(vendedorLogado != null) {
            mensagem += RString.obter(R.string.Vendedor) + ": " +
                    vendedorLogado.getCodigoENome() + "\n";

            // The company line is added only when the seller has an associated client.
            if(vendedorLogado.getClienteFennofen() != null) {
                mensagem += RString.obter(R.string.Empresa) + ": " +
                        vendedorLogado.getClienteFennofen().getCodigoEDescricao() + "\n";
            }
        }
        return mensagem;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if(progressDialog != null && progressDialog.isShowing()) {
            // The guard skips updates that arrive after the dialog has been closed.
            progressDialog.setMessage(values[0]);
        }
    }
}
