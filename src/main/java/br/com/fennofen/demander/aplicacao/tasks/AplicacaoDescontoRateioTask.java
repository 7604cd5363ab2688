/*
 * Spreads the order's general discount over its items on a background thread while a
 * non-cancellable wait dialog is shown. The setters must all be called before execute, and
 * setAplicacaoDescontoRateio needs an AplicacaoDescontoRateio that is already set up.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.desconto.AplicacaoDescontoRateio;

/**
 * Spreads the order's general discount over its items (AplicacaoDescontoRateio.executar, with the
 * percentage already set on it) off the UI thread, then runs the given action; a failure is shown
 * instead.
 */
public class AplicacaoDescontoRateioTask extends AsyncTask<Void, Void, Exception> {
    /**
     * Must be set before execute. If it is null, executar throws in the background, and that
     * exception is shown like any other failure.
     */
    private AplicacaoDescontoRateio aplicacaoDescontoRateio;
    private Context context;
    private Runnable executarAoFinalizar;
    private ProgressDialog progressDialog;

    public AplicacaoDescontoRateioTask setAplicacaoDescontoRateio(AplicacaoDescontoRateio aplicacaoDescontoRateio) {
        this.aplicacaoDescontoRateio = aplicacaoDescontoRateio;
        return this;
    }

    public AplicacaoDescontoRateioTask setContext(Context context) {
        this.context = context;
        return this;
    }

    public AplicacaoDescontoRateioTask setExecutarAoFinalizar(Runnable executarAoFinalizar) {
        this.executarAoFinalizar = executarAoFinalizar;
        return this;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is built from the given context, so that context must be able to show a
        // dialog (an Activity).
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(RString.obter(R.string.aplicando_desconto));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            // Any exception from the spread becomes the task's result, so nothing is thrown out of
            // the background thread.
            aplicacaoDescontoRateio.executar();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception erro) {
        // The dialog closes before the alert or the follow-up action, so neither one runs under
        // it.
        Util.fecharProgressDialog(context, progressDialog);

        if (erro != null) {
            MetodosBaseActivity.ExibeExceptionAlert(context, erro);
            return;
        }
        // The follow-up action runs only on success. A null action means nothing more runs.
        if (executarAoFinalizar != null)
            executarAoFinalizar.run();
    }
}
