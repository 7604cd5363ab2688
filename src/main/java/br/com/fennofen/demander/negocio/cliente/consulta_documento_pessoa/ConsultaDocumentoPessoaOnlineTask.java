/*
 * Looks up a CPF or CNPJ on the server as an AsyncTask. The three setters must be called before
 * execute. onPreExecute shows a blocking progress dialog on the UI thread, doInBackground posts
 * the document and parses the reply as JSON, and onPostExecute closes the dialog and hands the
 * JSONObject to the listener, which receives either the server's reply or an object with the erro
 * key.
 */
package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Looks a CPF or CNPJ up on the server (the reply must carry the X-ConsultaDocumento header) and
 * hands the JSON reply to the listener. A failure is handed over as {"erro": message}, so the flow
 * reports it like an error sent by the server.
 */
public class ConsultaDocumentoPessoaOnlineTask extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Used for the progress dialog and for closing it, so it should be a context that can show
     * dialogs.
     */
    private Context context;
    private String documento;
    /**
     * Must be set; onPostExecute calls it without a null check.
     */
    private OnConsultaDocPessoaResult onJSONResult;
    private ProgressDialog progressDialog;

    public ConsultaDocumentoPessoaOnlineTask setContext(Context context) {
        this.context = context;
        return this;
    }

    public ConsultaDocumentoPessoaOnlineTask setDocumento(String documento) {
        this.documento = documento;
        return this;
    }

    public ConsultaDocumentoPessoaOnlineTask setOnJSONResult(OnConsultaDocPessoaResult onJSONResult) {
        this.onJSONResult = onJSONResult;
        return this;
    }

    @Override
    protected void onPreExecute() {
        // Non-cancelable, so the user cannot leave the screen's flow while the lookup runs; it is
        // closed only in onPostExecute.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(RString.obter(R.string.consultando_documento));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            List<NameValuePair> parametros = Util.getDefaultPostParameters();
            parametros.add(new BasicNameValuePair("documento", documento));
            String retorno = new MyRequisicaoPost()
                    .setUrlRequisicao("https://app.example/ws/mobile/consulta-documento-pessoa")
                    .setListaParametros(parametros)
                    .setTipoRequisitor(MyTipoRequisicao.CONSULTA_DOCUMENTO_PESSOA)
                    .executar();
            // A reply that is not valid JSON throws here and is turned into an erro object by the
            // catch below.
            return new JSONObject(retorno);
        } catch (Exception e) {
            try {
                // The exception's message becomes the erro value; a null message puts no erro key.
                return new JSONObject().put("erro", e.getMessage());
            } catch (Exception erroJson) {
                // If even building the erro object fails, the listener receives null.
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject resultado) {
        // Runs on the UI thread after the background work, so the dialog is always closed before
        // the listener runs.
        Util.fecharProgressDialog(context, progressDialog);
        onJSONResult.retorno(resultado);
    }
}
