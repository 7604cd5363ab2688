/*
 * Generates database backups on a worker thread through GeracaoBackupDatabases, optionally
 * compacted, and can then share the resulting files by email. The fluent setters configure the
 * task before execute, and setContext has to come first because every callback reads
 * contextWeakReference. Messages from the backup generator go through atualizaMensagemProgresso to
 * publishProgress, and onProgressUpdate then shows them in the dialog. A failure caught in
 * doInBackground is kept in exception and reported in onPostExecute, as a toast for background
 * runs or as an alert otherwise.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaMensagemProgresso;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.backup.GeracaoBackupDatabases;
import br.com.fennofen.demander.negocio.compartilhamento.Email;
import br.com.fennofen.framework.ui.Messages;

import java.io.File;
import java.lang.ref.WeakReference;

public class GeracaoBackupDatabasesTask extends AsyncTask<Void, String, File[]> {

    private WeakReference<Context> contextWeakReference;
    private Exception exception;
    private boolean precisaCompartilhar = false;
    private boolean precisaCompactar = false;
    private ProgressDialog progressDialog;
    private boolean isTaskInBackground = true;
    /**
     * Passed to the backup generator so that its messages reach publishProgress, which delivers
     * them to onProgressUpdate on the UI thread.
     */
    private IAtualizaMensagemProgresso atualizaMensagemProgresso = new IAtualizaMensagemProgresso() {
        @Override
        public void atualizar(String mensagem) {
            GeracaoBackupDatabasesTask.this.publishProgress(mensagem);
        }
    };

    public GeracaoBackupDatabasesTask setContext(Context context) {
        this.contextWeakReference = new WeakReference<Context>(context);
        return this;
    }

    /**
     * Sharing switches the task to foreground mode, so onPreExecute shows a non-cancelable
     * progress dialog and errors are reported as an alert instead of a toast.
     */
    public GeracaoBackupDatabasesTask podeCompartilhar() {
        precisaCompartilhar = true;
        isTaskInBackground = false;
        return this;
    }

    public GeracaoBackupDatabasesTask compactar() {
        this.precisaCompactar = true;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // In background mode progressDialog stays null, and onProgressUpdate then drops every
        // message.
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
            return new GeracaoBackupDatabases().setContext(contextWeakReference.get())
                    .precisaCompactar(precisaCompactar)
                    .setAtualizaMensagemProgresso(atualizaMensagemProgresso)
                    .executar();
        } catch (Exception e) {
            MyException.capturarException(e);
            // The exception is kept for onPostExecute, and the null result skips the sharing
            // block.
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(File[] arquivosBackupGerados) {
        // The dialog is closed before any error is reported.
        Util.fecharProgressDialog(contextWeakReference.get(), progressDialog);
        if (exception != null && isTaskInBackground) {
            Toast.makeText(contextWeakReference.get(), exception.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();
        } else if(exception != null) {
            Messages.ExibeExceptionAlert(contextWeakReference.get(), exception);
        }

        if(arquivosBackupGerados != null) {
            // If any entry of the array is null, the method returns without sharing; for example,
            // two files with the second one null means no email is sent.
            for(File file: arquivosBackupGerados) {
                if(file == null) {
                    return;
                }
            }
            if (precisaCompartilhar) {
                Email.compartilharBackupsPorEmail(contextWeakReference.get(), arquivosBackupGerados);
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if(progressDialog != null && progressDialog.isShowing()) {
            // Only values[0] is read because each publishProgress call from the adapter passes one
            // message.
            progressDialog.setMessage(values[0]);
        }
    }
}
