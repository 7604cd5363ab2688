/*
 * setContext must run before execute, because onPreExecute builds the dialog from the weak
 * reference it creates. DownloadFotosProduto runs on the worker thread with publishProgress as its
 * message callback. Each message it reports reaches onProgressUpdate on the UI thread and replaces
 * the dialog text. The count that executar returns becomes the toast at the end.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.fotos.DownloadFotosProduto;

import java.lang.ref.WeakReference;

/**
 * Downloads the product photos (DownloadFotosProduto) off the UI thread; its progress messages go
 * to the wait dialog, and the number of photos handled is shown at the end.
 */
public class SincronizaFotosProdutoTask extends AsyncTask<Void, String, Integer> {
    /**
     * Stays null until setContext is called, so executing without it fails with a
     * NullPointerException in onPreExecute.
     */
    private WeakReference<Context> contextWeakReference;
    private ProgressDialog progressDialog;

    public SincronizaFotosProdutoTask setContext(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        return this;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(contextWeakReference.get());
        progressDialog.setTitle(RString.obter(R.string.download_fotos_produto));
        progressDialog.setMessage(RString.obter(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return new DownloadFotosProduto()
                .setContext(contextWeakReference.get())
                .setiAtualizaMensagemProgresso(this::publishProgress)
                .executar();
    }

    @Override
    protected void onProgressUpdate(String... mensagem) {
        // Only the first string of each publishProgress call is shown.
        progressDialog.setMessage(mensagem[0]);
    }

    @Override
    protected void onPostExecute(Integer fotosImportadas) {
        Context context = contextWeakReference.get();
        Util.fecharProgressDialog(context, progressDialog);
        // If the context was collected, the close is still tried but no toast appears.
        if (context != null)
            MetodosBaseActivity.ExibeMensagemToast(context, RString.obter(context, R.string.fotos_importadas_x, fotosImportadas));
    }
}
