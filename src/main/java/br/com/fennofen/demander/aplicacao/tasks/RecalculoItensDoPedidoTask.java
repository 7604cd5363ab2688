package br.com.fennofen.demander.aplicacao.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.recalculo.RecalculoItensDoPedido;

/**
 * Recalculates every item of the order being edited (RecalculoItensDoPedido) off the UI thread,
 * then runs the given action; a failure is shown instead.
 */
public class RecalculoItensDoPedidoTask extends AsyncTask<Void, Void, Exception> {
    private Context context;
    private Activity activity;
    private Runnable executarAoFinalizar;
    private ProgressDialog progressDialog;

    public RecalculoItensDoPedidoTask setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * The screen that shows the failure, if any.
     */
    public RecalculoItensDoPedidoTask setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public RecalculoItensDoPedidoTask comExecutarAoFinalizar(Runnable executarAoFinalizar) {
        this.executarAoFinalizar = executarAoFinalizar;
        return this;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(RString.obter(R.string.recalculando_itens_pedido));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            new RecalculoItensDoPedido().executar();
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception erro) {
        Util.fecharProgressDialog(context, progressDialog);

        if (erro != null) {
            MetodosBaseActivity.ExibeExceptionAlert(activity, erro);
            return;
        }
        if (executarAoFinalizar != null)
            executarAoFinalizar.run();
    }
}
