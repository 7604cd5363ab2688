/*
 * Sends one HTTP POST, configured through chained setters, and checks the server's reply before
 * handing it back. The setters store the URL, the body (form pairs or a raw string), headers,
 * timeouts and a request type in fields. executar sends with the Apache HttpClient and
 * executarPost with HttpURLConnection; both first add the stored API tokens and a User-Agent
 * header. Each path stores the reply text and status code in fields, then trataRetornoWebService
 * runs general checks and then checks chosen by the request type. Any exception on either path is
 * passed to MyValidacaoRequisicao, which rethrows it or a translated one.
 */
package br.com.fennofen.demander.infraestrutura.requisicoes;

import android.os.Build;

import br.com.fennofen.demander.BuildConfig;
import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.exception.ESincExceptionSemSentry;
import br.com.fennofen.demander.infraestrutura.exception.Status500Exception;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.conexao.MyHttpClient;
import br.com.fennofen.framework.exceptions.ESincException;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRequisicaoPost {
    private String urlRequisicao;
    /**
     * Form pairs for the body; in executar they take precedence over parametroString when
     * non-empty.
     */
    private List<? extends NameValuePair> listaParametros;
    /**
     * Raw body text; executarPost writes only this, so it needs a non-null value there.
     */
    private String parametroString;
    /**
     * A single extra header that only executar applies, and only when both name and value are
     * non-empty.
     */
    private String postHeaderName;
    private String postHeaderValue;
    private MyTipoRequisicao tipoRequisitor;
    /**
     * Set only by executar; validarHeaderConsultaDocumento reads headers from it.
     */
    private HttpResponse response;
    /**
     * Reply body text that every check in trataRetornoWebService inspects.
     */
    private String retorno;
    private int connectionTimeOut;
    private int socketTimeout;
    /**
     * JSON key whose string value is returned for WS_PROGRAMADO_INSERCAO requests.
     */
    private String tagRetorno;
    /**
     * When true, verificarRetornoJsonErro returns at once, so neither the "erro" check nor the
     * forcarLoginOnline preference write happens.
     */
    private boolean naoValidarJsonComTagErro = false;
    private boolean enviarTokenNoHeader = true;
    /**
     * Filled by adicionarHeader and by token injection; a later put with the same name replaces
     * the earlier value.
     */
    private Map<String, String> customHeaders = new HashMap<>();
    private int statusCode;

    public MyRequisicaoPost setUrlRequisicao(String urlRequisicao) {
        this.urlRequisicao = urlRequisicao;
        return this;
    }

    public MyRequisicaoPost setListaParametros(List<? extends NameValuePair> listaParametros) {
        this.listaParametros = listaParametros;
        return this;
    }

    public MyRequisicaoPost setParametroString(String parametroString) {
        this.parametroString = parametroString;
        return this;
    }

    public MyRequisicaoPost setPostHeader(String postHeaderName, String postHeaderValue) {
        this.postHeaderName = postHeaderName;
        this.postHeaderValue = postHeaderValue;
        return this;
    }

    public MyRequisicaoPost setTipoRequisitor(MyTipoRequisicao tipoRequisitor) {
        this.tipoRequisitor = tipoRequisitor;
        return this;
    }

    public MyRequisicaoPost setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
        return this;
    }

    public MyRequisicaoPost setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }

    public MyRequisicaoPost naoValidarJsonComTagErro() {
        this.naoValidarJsonComTagErro = true;
        return this;
    }

    public MyRequisicaoPost naoEnviarTokenNoHeader() {
        this.enviarTokenNoHeader = false;
        return this;
    }

    public MyRequisicaoPost setTagRetorno(String tagRetorno) {
        this.tagRetorno = tagRetorno;
        return this;
    }

    /**
     * Pairs with an empty name or value are dropped silently; repeating a name keeps the last
     * value.
     */
    public MyRequisicaoPost adicionarHeader(String nome, String valor) {
        if (Util.isNotEmpty(nome) && Util.isNotEmpty(valor)) {
            this.customHeaders.put(nome, valor);
        }

        return this;
    }

    /**
     * Runs at the start of both send paths and writes into customHeaders, so a token replaces a
     * custom header with the same name and stays in the map for later calls on this object.
     */
    private void injetarHeadersApiToken() {
        if (!enviarTokenNoHeader) {
            return;
        }

        String apiToken = Preferences.getPreference(Preferences.Config.apiToken);
        if (Util.isNotEmpty(apiToken)) {
            customHeaders.put("x-api-token", apiToken);
        }

        String mobileApiToken = Preferences.getPreference(Preferences.Config.mobileApiToken);
        if (Util.isNotEmpty(mobileApiToken)) {
            customHeaders.put("x-mobile-api-token", mobileApiToken);
        }
    }

    /**
     * The app version and build number come from BuildConfig, not from the package.
     */
    public static String getUserAgent() {
        // The Android slot holds the os.version system property, while the SDK level goes in the
        // API slot; with VERSION_NAME 1.2 and VERSION_CODE 12 the text begins "<package>/1.2
        // (Build/12; ".
        return String.format(
                "%s/%s (Build/%s; Android %s; API/%s; Device/%s; Model/%s; Product/%s)",
                MyApplication.getContext().getPackageName(),
                BuildConfig.VERSION_NAME,
                String.valueOf(BuildConfig.VERSION_CODE),
                System.getProperty("os.version"),
                String.valueOf(Build.VERSION.SDK_INT),
                Build.DEVICE,
                Build.MODEL,
                Build.PRODUCT
        );
    }

    /**
     * The URL goes through EnderecoServidor.aplicar before use, unlike executarPost, which uses
     * urlRequisicao as given.
     */
    public String executar() throws Exception {
        try {
            injetarHeadersApiToken();
            HttpClient httpClient = new MyHttpClient().getHttpClient(MyApplication.getContext());
            HttpPost request = new HttpPost(br.com.fennofen.framework.conexao.EnderecoServidor.aplicar(urlRequisicao));
            if (Util.isNotEmptyOrZero(connectionTimeOut)) {
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectionTimeOut);
            }
            if (Util.isNotEmptyOrZero(socketTimeout)) {
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), socketTimeout);
            }

            // The optional post header is set before customHeaders, and setHeader replaces, so a
            // custom header with the same name wins.
            request.setHeader("User-Agent", getUserAgent());

            if (Util.isNotEmpty(postHeaderName) && Util.isNotEmpty(postHeaderValue)) {
                request.setHeader(postHeaderName, postHeaderValue);
            }

            for (Map.Entry<String, String> header : customHeaders.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }

            // With no form pairs and an empty parametroString, the POST is sent with no body.
            if (listaParametros != null && !listaParametros.isEmpty()) {
                request.setEntity(new UrlEncodedFormEntity(listaParametros));
            } else if (Util.isNotEmpty(parametroString)) {
                request.setEntity(new StringEntity(parametroString, "UTF8"));
            }

            response = httpClient.execute(request);
            // The whole reply is read as text before the status is stored; the status is checked
            // only after the content checks, so an empty 502 reply raises the empty-page error,
            // not Status500Exception.
            retorno = EntityUtils.toString(response.getEntity());
            statusCode = response.getStatusLine().getStatusCode();
            return trataRetornoWebService();
        } catch (Exception e) {
            // The validator throws on every branch, so the return null below is not reached from
            // here.
            new MyValidacaoRequisicao()
                    .setException(e)
                    .executar();
        }

        return null;
    }

    /**
     * Unlike executar, it sends only parametroString and customHeaders, and it leaves the response
     * field unset.
     */
    public String executarPost() throws Exception {
        HttpURLConnection urlConnection = null;
        BufferedWriter bufferedWriter = null;
        try {
            injetarHeadersApiToken();
            URL url = new URL(urlRequisicao);
            urlConnection = (HttpURLConnection) new MyHttpClient().getUrlConnection(url, MyApplication.getContext());

            if (Util.isNotEmptyOrZero(connectionTimeOut)) {
                urlConnection.setConnectTimeout(connectionTimeOut);
            }
            if (Util.isNotEmptyOrZero(socketTimeout)) {
                urlConnection.setReadTimeout(socketTimeout);
            }
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // A chunk length of 0 asks HttpURLConnection to use its default chunk size instead of
            // a fixed Content-Length.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestProperty("User-Agent", getUserAgent());
            for (Map.Entry<String, String> header : customHeaders.entrySet()) {
                urlConnection.setRequestProperty(header.getKey(), header.getValue());
            }

            OutputStream out = urlConnection.getOutputStream();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            // A null parametroString makes write throw, and that exception goes through the
            // validator like any other.
            bufferedWriter.write(parametroString);
            bufferedWriter.flush();
            bufferedWriter.close();

            // The connection is already open once getOutputStream has returned, so this call does
            // not send anything more.
            urlConnection.connect();

            BufferedReader bufferedReader;
            // Codes 100 to 399 are read from the normal stream; any other code is read from the
            // error stream, so error bodies still reach the checks.
            if (100 <= urlConnection.getResponseCode() && urlConnection.getResponseCode() <= 399) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            } else {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
            }

            // Only the first line of the reply is kept, so a multi-line body is cut short before
            // validation.
            retorno = bufferedReader.readLine();
            statusCode = urlConnection.getResponseCode();
            return trataRetornoWebService();
        } catch (Exception e) {
            new MyValidacaoRequisicao()
                    .setException(e)
                    .executar();
        } finally {
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return "";
    }

    /**
     * The empty check runs first, so the later checks can call methods on retorno without a null
     * test. The general JSON check runs with lancarExcecao false, so plain-text replies pass it.
     * Every check throws rather than returning a flag. A null tipoRequisitor makes the switch
     * throw, so it must be set before sending.
     */
    protected String trataRetornoWebService() throws Exception {
        validarRetornoNuloOuVazio();
        verificarRetornoJsonErro(false);
        validarRetornoErroOperadora();
        validarStatusCode();
        // A reply such as "Notice: undefined index" fails here; the prefix test is case-sensitive.
        validarRetornoSeContemStringIsErro("Notice");

        switch (tipoRequisitor) {
            case ATUALIZACAO_DATA_ULTIMA_SINC:
                validarRetornoIgual1();
                break;
            case AUTENTICA_VENDEDOR:
                verificarRetornoAutenticaoVendedor();
                break;
            case IMPORTACAO_DADOS:
                tratarRetornoImportacaoDados();
                break;
            case EXPORTACAO_DADOS:
                tratarRetornoExportacaoDados();
                break;
            case CONSULTA_DOCUMENTO_PESSOA:
                validarHeaderConsultaDocumento();
                break;
            case UPLOAD_FOTOS_CAMPOS_AUX:
                validarRetornoUploadFotosCamposAux();
                break;
            case UPLOAD_FOTOS_EVENTO:
                validarRetornoUploadFotosEvento();
                break;
            case AVALIACAO_NPS:
                tratarRetornoAvaliacaoNPS();
                break;
            case WS_CADASTRADO_INSERCAO:
                tratarRetornoWSCadastradoInsercao();
                break;
            case WS_PROGRAMADO_INSERCAO:
                // Only this type returns something other than the raw reply: the value under
                // tagRetorno.
                return tratarRetornoWSProgramado();
            case API_APP_DEMANDER:
                return retorno;
        }
        return retorno;
    }

    private String tratarRetornoWSProgramado() throws Exception {
        JSONObject jsonObj = new JSONObject(this.retorno);
        // A missing tagRetorno or absent key both throw; a body that is not JSON throws
        // JSONException from the constructor.
        if (Util.isNotEmpty(tagRetorno) && jsonObj.has(tagRetorno)) {
            return jsonObj.getString(tagRetorno);
        } else {
            throw new ETryedException("Erro ao inserir regstro no WS progrmado. " + this.retorno);
        }
    }

    private void tratarRetornoWSCadastradoInsercao() throws Exception {
        JSONObject jsonObj = new JSONObject(this.retorno);
        // Passes only when "status" is exactly "sucesso".
        if (!jsonObj.has("status") || !jsonObj.getString("status").equals("sucesso")) {
            throw new ETryedException("Erro ao inserir regstro no WS cadastrado. " + this.retorno);
        }
    }

    /**
     * Only checks that the body parses as a JSON object; otherwise the text itself becomes the
     * error message.
     */
    private void tratarRetornoAvaliacaoNPS() throws Exception {
        // Caso o retorno não seja json, lança exceção com o próprio retorno como mensagem.
        try {
            new JSONObject(this.retorno);
        } catch (JSONException e) {
            String retorno = this.retorno;
            // Formata para retirar as aspas duplas quando há mensagem de erro, deixando-a mais clean.
            if (retorno != null && retorno.startsWith("\"") && retorno.endsWith("\"")) {
                // For example the reply "abc" wrapped in double quotes becomes abc.
                retorno = retorno.substring(1, retorno.length() - 1);
            }

            throw new ESincExceptionSemSentry(retorno);
        }
    }

    private void tratarRetornoImportacaoDados() throws Exception {
        validarRetornoERRODoWS();
        validarRetornoUrlSincronizacaoNaoValida();
    }

    private void tratarRetornoExportacaoDados() throws Exception {
        validarRetornoERRODoWS();
        validarRetornoHTMLDoWS();
        validarRetornoNaoSucesso();
    }

    private void validarRetornoNaoSucesso() throws ESincException {
        // Leading whitespace is ignored, so "  SUCESSO=10" passes; the prefix is case-sensitive,
        // unlike the erro= check.
        if(!retorno.trim().startsWith("SUCESSO=")) {
            throw new ESincException(retorno);
        }
    }

    private void validarRetornoIgual1() throws ESincException {
        // Whitespace around the value is ignored, so " 1\n" passes.
        if (!retorno.trim().equals("1")) {
            throw new ESincException(retorno);
        }
    }

    private void validarRetornoNuloOuVazio() throws ESincException {
        if (!Util.isNotEmpty(retorno)) {
            ESincException eSincExcep = new ESincException(String.format("Webservice retornou uma pÃ¡gina vazia ao requisitar a url:\n%s", urlRequisicao));
            // The error is reported before it is thrown; the validator then rethrows it unchanged,
            // since it is an ESincException.
            MyException.capturarException(eSincExcep);
            throw eSincExcep;
        }
    }

    private void validarRetornoERRODoWS() throws ESincException {
        // Matched without regard to case, and the five-character prefix is cut off: "ERRO=Falha"
        // becomes "Falha".
        if (retorno.toLowerCase().startsWith("erro=")) {
            throw new ESincException(retorno.substring(5));
        }
    }

    private void validarRetornoHTMLDoWS() throws ESincException {
        // Only a body starting with the literal "<html>" in any case matches; one starting with
        // "<!DOCTYPE html>" does not.
        if (retorno.toLowerCase().startsWith("<html>")) {
            throw new ESincException(String.format("%s\n%s", RString.obter(R.string.pagina_indisponivel_ou_com_erro), urlRequisicao));
        }
    }

    private void validarStatusCode() throws Exception {
        // Only 500 to 504 are rejected here; 4xx codes and 505 pass on to the content checks.
        if (statusCode >= 500 && statusCode <= 504) {
            throw new Status500Exception(String.format(RString.obter(R.string.ops_algo_deu_errado_se_o_problema_persistir_tente_novamente_em_cinco_minutos), statusCode) + " Status Code: " + statusCode);
        }
    }

    private void validarRetornoSeContemStringIsErro(String stringErro) throws ESincException {
        if(retorno.startsWith(stringErro)) {
            throw new ESincException(RString.obter(R.string.pagina_indisponivel_ou_com_erro));
        }
    }

    private void validarRetornoUrlSincronizacaoNaoValida() throws ESincException {
        if (!retorno.startsWith("http://") && !retorno.startsWith("https://")) {
            throw new ESincException(RString.obter(R.string.a_url_do_arquivo_nao_e_valida) + retorno);
        }
    }

    private void validarRetornoErroOperadora() throws ESincExceptionSemSentry {
        // All three conditions must hold, which picks out a captive portal page served by the
        // mobile network rather than the server's reply.
        if (retorno.length() > 50 && retorno.contains("DOCTYPE") && retorno.contains("captivews/init")) {
            throw new ESincExceptionSemSentry(RString.obter(R.string.pagina_indisponivel_operadora));
        }
    }

    private void validarHeaderConsultaDocumento() throws ESincException {
        // Only the presence of the header is checked; its value is never read.
        if(!response.containsHeader("X-ConsultaDocumento")) {
            throw new ESincException("Falha na consulta do documento. Tente novamente.");
        }
    }

    private void validarRetornoUploadFotosCamposAux() throws ESincExceptionSemSentry, JSONException {
        JSONObject jsonObj = new JSONObject(this.retorno);
        // A reply without a "status" key throws JSONException from getString instead of the upload
        // error.
        String status = jsonObj.getString("status");
        if (!status.equals("success")) {
            throw new ESincExceptionSemSentry(RString.obter(R.string.falha_enviar_imagem));
        }
    }

    private void validarRetornoUploadFotosEvento() throws ESincExceptionSemSentry, JSONException {
        // A plain substring test on the raw text; the reply is not parsed as JSON.
        if(!this.retorno.contains("jsonFotos")) {
            throw new ESincExceptionSemSentry(RString.obter(R.string.falha_enviar_imagem));
        }
    }

    /**
     * The general check already ran with lancarExcecao false; this second run rethrows parse
     * errors so they can be turned into readable messages, and it throws nothing when
     * naoValidarJsonComTagErro is set.
     */
    private void verificarRetornoAutenticaoVendedor() throws Exception {
        try {
            verificarRetornoJsonErro(true);
        } catch (JSONException e) {
            // The "erro 404" test ignores case.
            if (retorno.toLowerCase().contains("erro 404")) {
                throw new ESincExceptionSemSentry("A pÃ¡gina requisitada nÃ£o foi encontrada. Erro 404.");
            } else {
                throw new ESincExceptionSemSentry("Retorno do servidor nÃ£o foi o esperado. Aconteceu um erro ao converter o retorno do servidor para um JSON.");
            }
        }
    }

    /**
     * Only JSONException is caught, so the ESincExceptionSemSentry for an "erro" key always
     * propagates, while parse failures are swallowed unless lancarExcecao is true.
     */
    private void verificarRetornoJsonErro(boolean lancarExcecao) throws Exception {
        try {
            if (naoValidarJsonComTagErro) {
                return;
            }
            JSONObject jsonObj = new JSONObject(this.retorno);
            boolean isLogoffOnline = false;
            // For example {"forcarLoginOnline":true,"erro":"x"} stores "x" as the logoff reason,
            // saves true, then throws "x".
            if (jsonObj.has("forcarLoginOnline")) {
                isLogoffOnline = jsonObj.getBoolean("forcarLoginOnline");
                if (isLogoffOnline && jsonObj.has("erro")) {
                    Util.mensagemMotivoLogoff = jsonObj.getString("erro");
                }
            }
            // Saved on every parsed JSON reply, so a reply without the key resets the preference
            // to false.
            Preferences.SavePreference(Preferences.Config.forcarLoginOnline, isLogoffOnline);
            if (jsonObj.has("erro")) {
                throw new ESincExceptionSemSentry(jsonObj.getString("erro"));
            }
        } catch (JSONException e) {
            if (lancarExcecao) {
                throw e;
            }
        }
    }

}
