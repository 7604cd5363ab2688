/*
 * Holds the channel method, page, redirect and callback names shared with the Dart side, and
 * builds the default JSON of settings sent to the embedded Flutter app. obterJsonParametrosDefault
 * gathers the environment hosts and the database path. When a seller is logged in it also adds
 * session and seller data, and then it stamps the white-label code. The variant without
 * authentication reuses it and switches two startup flags off.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander;

import androidx.annotation.NonNull;

import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;

import org.json.JSONObject;

public class FlutterConsts {

    //Metodos
    public static final String metVerificarPermissaoCamera = "metVerificarPermissaoCamera";
    public static final String metInicializarAppDemander = "inicializarAppDemander";

    //Paginas
    public static final String appDemanderPageGenerica = "appDemanderPageGenerica";
    //Redirects
    public static final String REDIRECT_CAMPOS_AUXILIARES = "campos-auxiliares";

    //Fucoes
    public static final String funcOnClickSalvar = "funcOnClickSalvar";
    public static final String funcOnClickCancelar = "funcOnClickCancelar";

    public static JSONObject obterJsonParametrosDefault() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("isEmbarcadoAndroid", true);
            jsonObject.put("migrouPorContaPropria", Preferences.getPreferenceAsBoolean(Preferences.Config.migrouPorContaPropria, false));
            jsonObject.put("ambiente", "producao");
            // Each host goes through removerUltimaBarra, so the Dart side receives it without a
            // trailing slash.
            jsonObject.put("hostSistema", removerUltimaBarra("https://sistema.example/"));
            jsonObject.put("hostInsideMobile", removerUltimaBarra("https://inside-mobile.example/"));
            jsonObject.put("urlFotosCamposAuxiliares", removerUltimaBarra("https://fotos-campos-auxiliares.example/"));
            jsonObject.put("urlBucketS3AnexosCamposAuxiliares", removerUltimaBarra("https://anexos-campos-auxiliares.example/"));
            jsonObject.put("hostWebservice", removerUltimaBarra("https://webservice.example/producao/webservice/"));
            jsonObject.put("hostLogotipo", removerUltimaBarra("http://logotipos.example/"));
            jsonObject.put("urlBucketFotosEventos", removerUltimaBarra("http://fotos-evento.example/"));
            jsonObject.put("pathDatabase", MyApplication.getContext().getDatabasePath("forcadevenda.db").getAbsolutePath());

            Vendedor vendedor = Util.getVendedorLogado();
            if (vendedor != null) {
                jsonObject.put("apiToken", Preferences.getPreference(Preferences.Config.apiToken));
                jsonObject.put("idEmpresa", vendedor.getIdClienteFennofen());
                jsonObject.put("codVendedorSelecionado", obterVenderSelecionado());
                jsonObject.put("codVendedor", vendedor.getCodigo());
                jsonObject.put("idVendedor", vendedor.getIdVendedor());
                jsonObject.put("idUsuario", vendedor.getIdUsuario());
                jsonObject.put("emailVendedor", vendedor.getEmail());
                jsonObject.put("nomeVendedor", vendedor.getNome());
                jsonObject.put("usouSenhaMestre", vendedor.isMestre());
                jsonObject.put("usouSenhaMestreParceiro", vendedor.isParceiro());
            } else {
                jsonObject.put("apiToken", "apiTokenInvalido");
                jsonObject.put("idEmpresa", -1);
            }

            WhiteLabelFlutter.aplicarNoJson(jsonObject);

            return jsonObject;

        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static JSONObject obterJsonParametrosDefaultSemAuth() {
        try {
            // If the default build failed, this is the empty object, and the result then carries
            // only the two flags below.
            JSONObject json = obterJsonParametrosDefault();
            json.put("precisaFazerAutenticacao", false);
            json.put("precisaBuscarConfiguracoes", false);
            return json;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @NonNull
    private static String removerUltimaBarra(String url) {
        // Removes at most one trailing slash: "a/" becomes "a", "a//" becomes "a/", and a url
        // without one comes back unchanged. An input that Util.isEmpty reports as empty yields an
        // empty string.
        if (Util.isEmpty(url)) return "";
        if (!url.endsWith("/")) return url;
        return url.substring(0, url.length() - 1);
    }

    private static String obterVenderSelecionado() {
        Vendedor vendedorSelecionado = Util.getVendedorSelecionado();
        // With no selection, this falls back to the logged seller's code; the only caller reaches
        // here inside its non-null seller branch. The all-sellers selection is sent as "XX".
        if (vendedorSelecionado == null) return Util.getVendedorLogado().getCodigo();
        if (vendedorSelecionado.isVendedorTODOS()) return "XX";
        return vendedorSelecionado.getCodigo();
    }

}
