package br.com.fennofen.demander.aplicacao.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.sinc.Sincronizacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

/**
 * Sends one order to the server (Sincronizacao.ExportarPedido; an order with nothing left to send
 * is skipped there), then runs quandoTerminar. A failure is shown, runs onError and stops the
 * chain.
 */
public class ExportacaoPedidoTask extends AsyncTask<Void, Void, Exception> {
    private final Activity activity;
    private final Handler handler;
    private Pedido pedido;
    private Runnable quandoTerminar;
    private Runnable onError;
    private ProgressDialog progressDialog;

    public ExportacaoPedidoTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public ExportacaoPedidoTask pedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public ExportacaoPedidoTask quandoTerminar(Runnable quandoTerminar) {
        this.quandoTerminar = quandoTerminar;
        return this;
    }

    /**
     * Runs after the failure was shown; null for nothing more.
     */
    public ExportacaoPedidoTask onError(Runnable onError) {
        this.onError = onError;
        return this;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(RString.obter(R.string.exportando));
        progressDialog.setMessage(RString.obter(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            new Sincronizacao(activity, handler, null, null, null, null).ExportarPedido(pedido.getUniqueID());
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception erro) {
        Util.fecharProgressDialog(activity, progressDialog);

        if (erro != null) {
            MetodosBaseActivity.ExibeExceptionAlert(activity, erro);
            if (onError != null)
                onError.run();
            return;
        }
        if (quandoTerminar != null)
            quandoTerminar.run();
    }
}
