package br.com.fennofen.demander.aplicacao.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Asks the server for the NF-e of an order already sent, and keeps what comes back in the order's
 * NF-e folder, where the printing reads it: the NF-e XML (Nfe&lt;uniqueID&gt;.xml), the boletos
 * (Boleto&lt;uniqueID&gt;.txt) and the auxiliary document (documentoAuxiliar.xml). The answer is a
 * JSON object with the texts under "nfe", "boleto" and "documentoAuxiliar"; only "nfe" is required.
 * Then quandoTerminar runs; a failure is shown, runs onError and stops the chain.
 */
public class EmissaoNfeTask extends AsyncTask<Void, Void, Exception> {
    static final String URL_EMISSAO_NFE = "https://mobile.vendas.example/sistema/producao/webservice/integracao/common/emissao_nfe.php";

    private final Activity activity;
    private final Handler handler;
    private Pedido pedido;
    private Runnable quandoTerminar;
    private Runnable onError;
    private ProgressDialog progressDialog;

    public EmissaoNfeTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public EmissaoNfeTask pedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public EmissaoNfeTask quandoTerminar(Runnable quandoTerminar) {
        this.quandoTerminar = quandoTerminar;
        return this;
    }

    /**
     * Runs after the failure was shown; null for nothing more.
     */
    public EmissaoNfeTask onError(Runnable onError) {
        this.onError = onError;
        return this;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(RString.obter(R.string.nfe));
        progressDialog.setMessage(RString.obter(R.string.emitindo_nfe));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            List<NameValuePair> parametros = Util.getDefaultPostParameters();
            parametros.add(new BasicNameValuePair("uniqueIDPedido", pedido.getUniqueID()));

            String resposta = new MyRequisicaoPost()
                    .setUrlRequisicao(URL_EMISSAO_NFE)
                    .setListaParametros(parametros)
                    // a JSON answer, not SUCESSO=: checked as the JSON services are (an "erro" key fails)
                    .setTipoRequisitor(MyTipoRequisicao.API_APP_DEMANDER)
                    .executar();

            gravarArquivos(new JSONObject(resposta));
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    private void gravarArquivos(JSONObject resposta) throws Exception {
        String uniqueId = pedido.getUniqueID();
        String nfe = resposta.optString("nfe");
        if (Util.isEmpty(nfe))
            throw new ETryedExceptionSemSentry(String.format(RString.obter(R.string.nfe_nao_retornada_pedido_x), pedido.getNumPedido()));

        gravar(DirectoryUtils.CriarCaminhoNfe(true, uniqueId, "Nfe" + uniqueId + ".xml"), nfe);
        if (Util.isNotEmpty(resposta.optString("boleto")))
            gravar(DirectoryUtils.CriarCaminhoNfe(true, uniqueId, "Boleto" + uniqueId + ".txt"), resposta.optString("boleto"));
        if (Util.isNotEmpty(resposta.optString("documentoAuxiliar")))
            gravar(DirectoryUtils.CriarCaminhoDocumentoAuxiliar(true, uniqueId, "documentoAuxiliar.xml"), resposta.optString("documentoAuxiliar"));
    }

    private static void gravar(String caminho, String conteudo) throws Exception {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(caminho), StandardCharsets.UTF_8)) {
            writer.write(conteudo);
        }
    }

    @Override
    protected void onPostExecute(Exception erro) {
        Util.fecharProgressDialog(activity, progressDialog);

        if (erro != null) {
            MetodosBaseActivity.ExibirRunableException(activity, erro, handler);
            if (onError != null)
                onError.run();
            return;
        }
        if (quandoTerminar != null)
            quandoTerminar.run();
    }
}
