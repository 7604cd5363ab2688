package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.sinc.Sincronizacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends every order waiting to be exported (PedidoDAO.ListarParaExpotacao) one by one through
 * Sincronizacao.ExportarPedido. An order that fails does not stop the others; the failures are
 * listed at the end. setExecuteAoTerminar runs in every case.
 */
public class ExportacaoListaPedidoTask extends AsyncTask<Void, String, List<String>> {
    private WeakReference<Context> contextWeakReference;
    private Runnable executeAoTerminar;
    private ProgressDialog progressDialog;

    public ExportacaoListaPedidoTask setContext(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        return this;
    }

    public ExportacaoListaPedidoTask setExecuteAoTerminar(Runnable executeAoTerminar) {
        this.executeAoTerminar = executeAoTerminar;
        return this;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(contextWeakReference.get());
        progressDialog.setTitle(RString.obter(R.string.exportando));
        progressDialog.setMessage(RString.obter(R.string.aguarde_));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        List<String> erros = new ArrayList<>();
        try {
            List<Pedido> pedidos = PedidoDAO.getInstance().ListarParaExpotacao();
            Sincronizacao sincronizacao = new Sincronizacao(contextWeakReference.get(), new Handler(android.os.Looper.getMainLooper()), null, null, null, null);

            for (int i = 0; i < pedidos.size(); i++) {
                publishProgress(String.format(RString.obter(R.string.exportando_pedido_x_de_x), i + 1, pedidos.size()));
                Pedido pedido = pedidos.get(i);
                try {
                    sincronizacao.ExportarPedido(pedido.getUniqueID());
                } catch (Exception e) {
                    erros.add(String.format(RString.obter(R.string.erro_exportar_pedido_x_x), pedido.getNumPedido(), e.getMessage()));
                }
            }
        } catch (Exception e) {
            erros.add(e.getMessage());
        }
        return erros;
    }

    @Override
    protected void onProgressUpdate(String... mensagem) {
        progressDialog.setMessage(mensagem[0]);
    }

    @Override
    protected void onPostExecute(List<String> erros) {
        Context context = contextWeakReference.get();
        Util.fecharProgressDialog(context, progressDialog);

        if (!erros.isEmpty() && context != null)
            MetodosBaseActivity.ExibeMensagemAlert(context, String.join("\n\n", erros));

        if (executeAoTerminar != null)
            executeAoTerminar.run();
    }
}
