package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends again the orders picked on the backup screen: each backup holds the JSON of the order
 * export ({"Pedido":{...},"Itens":[...]}), posted as is to the order web service. An order that
 * fails does not stop the others; at the end the user sees how many went and why the others did
 * not.
 */
public class ExportacaoJsonPedidoTask extends AsyncTask<Void, String, List<String>> {
    static final String URL_PEDIDO = "https://mobile.vendas.example/sistema/producao/webservice/integracao/common/pedido_novo.php";

    private WeakReference<Context> contextWeakReference;
    private List<JSONObject> listaJsonPedidos = new ArrayList<>();
    private ProgressDialog progressDialog;
    private int exportados = 0;

    public ExportacaoJsonPedidoTask setContext(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        return this;
    }

    public ExportacaoJsonPedidoTask setListaJsonPedidos(List<JSONObject> listaJsonPedidos) {
        this.listaJsonPedidos = new ArrayList<>(listaJsonPedidos);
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
        for (int i = 0; i < listaJsonPedidos.size(); i++) {
            publishProgress(String.format(RString.obter(R.string.exportando_pedido_x_de_x), i + 1, listaJsonPedidos.size()));
            JSONObject jsonPedido = listaJsonPedidos.get(i);
            try {
                List<NameValuePair> parametros = Util.getDefaultPostParameters();
                parametros.add(new BasicNameValuePair("Pedido", jsonPedido.toString()));

                new MyRequisicaoPost()
                        .setUrlRequisicao(URL_PEDIDO)
                        .setListaParametros(parametros)
                        .setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
                        .executar();
                exportados++;
            } catch (Exception e) {
                erros.add(String.format(RString.obter(R.string.erro_exportar_pedido_x_x), numeroDoPedido(jsonPedido), e.getMessage()));
            }
        }
        return erros;
    }

    private static String numeroDoPedido(JSONObject jsonPedido) {
        JSONObject pedido = jsonPedido.optJSONObject("Pedido");
        return pedido == null ? "" : pedido.optString("numPedido", pedido.optString("codigo"));
    }

    @Override
    protected void onProgressUpdate(String... mensagem) {
        progressDialog.setMessage(mensagem[0]);
    }

    @Override
    protected void onPostExecute(List<String> erros) {
        Context context = contextWeakReference.get();
        Util.fecharProgressDialog(context, progressDialog);
        if (context == null)
            return;

        if (listaJsonPedidos.isEmpty()) {
            MetodosBaseActivity.ExibeMensagemAlert(context, RString.obter(R.string.nenhum_pedido_selecionado_para_exportar));
            return;
        }

        StringBuilder mensagem = new StringBuilder(String.format(RString.obter(R.string.pedidos_exportados_x_de_x), exportados, listaJsonPedidos.size()));
        for (String erro : erros)
            mensagem.append("\n\n").append(erro);
        MetodosBaseActivity.ExibeMensagemAlert(context, mensagem.toString());
    }
}
