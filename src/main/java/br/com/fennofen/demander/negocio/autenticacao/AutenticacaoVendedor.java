/*
 * Authenticates a seller against a remote endpoint and, on success, stores the returned seller
 * profile on the device. Callers set the fields through the chained setters and then call
 * executar. executar checks connectivity and fills a missing email and password from the logged-in
 * seller or saved preferences. It then posts the credentials and parses the JSON reply into a
 * Vendedor record, which is found by code or newly created. The reply also updates several
 * preferences: API tokens, the app behaviour mode and the master-password flags, which are derived
 * from preference state read before they are overwritten.
 */
package br.com.fennofen.demander.negocio.autenticacao;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.autenticacao.enums.ComportamentoAplicativoAndroid;
import br.com.fennofen.demander.negocio.autenticacao.uc.UcExisteExportacaoPendente;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.GeraHash;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Responsável por gerenciar a autenticação do vendedor e perfil do mesmo no servidor.
 */
public class AutenticacaoVendedor {

  /**
   * Read by verificaConexaoInternet and obterParametrosPost, so it must be set before executar.
   */
  private Context context;
  private String email;
  /**
   * validarParametros overwrites this on every path, from a stored hash or from a hash of
   * senhaDescriptografada, so a value given through setSenhaCriptografada does not reach the
   * request.
   */
  private String senhaCriptografada;
  /**
   * An empty value marks a quick login, which both the password source in validarParametros and
   * computarFlagsSenhaMestre depend on.
   */
  private String senhaDescriptografada;
  /**
   * When true, executar stops right after the request, writing neither preferences nor the
   * database.
   */
  private boolean somenteVerificarUsuarioPermitido = false;

  public AutenticacaoVendedor setContext(Context pContext) {
    context = pContext;
    return this;
  }

  public AutenticacaoVendedor setEmail(String email) {
    this.email = email;
    return this;
  }

  public AutenticacaoVendedor setSenhaDescriptografada(String pSenhaDescriptografada) {
    this.senhaDescriptografada = pSenhaDescriptografada;
    return this;
  }

  public AutenticacaoVendedor setSenhaCriptografada(String pSenhaCriptografada) {
    this.senhaCriptografada = pSenhaCriptografada;
    return this;
  }

  public AutenticacaoVendedor somenteVerificarUsuarioPermitido() {
    this.somenteVerificarUsuarioPermitido = true;
    return this;
  }

  /**
   * Order matters: validarParametros must run before obterParametrosPost because it fills email
   * and senhaCriptografada. A missing required JSON key throws JSONException out of this method.
   */
  public void executar() throws Exception {
    verificaConexaoInternet();
    validarParametros();

    MyRequisicaoPost requisicaoPost = new MyRequisicaoPost()
      .setUrlRequisicao("https://app.example/ws/mobile/autenticar")
      .setListaParametros(obterParametrosPost())
      .setTipoRequisitor(MyTipoRequisicao.AUTENTICA_VENDEDOR)
      .naoEnviarTokenNoHeader();

    String resposta = requisicaoPost.executar();
    if(somenteVerificarUsuarioPermitido) return;

    JSONObject json = new JSONObject(resposta);
    JSONObject jsonVendedor = json.getJSONObject("vendedor");

    // Reusing the stored record by code keeps any field not assigned below at its saved value.
    Vendedor vendedor = VendedorDAO.getInstance().FindOneByCodigo(jsonVendedor.getString("codigo"));
    if(vendedor == null) vendedor = new Vendedor();

    // Optional top-level keys; when absent, the record keeps its previous idUsuario and
    // templatesPdf.
    if(json.has("idUsuario")) {
      vendedor.setIdUsuario(json.getInt("idUsuario"));
    }

    if(json.has("templatesPdf")) {
      vendedor.setTemplatesPdf(obterStringDoJson(json, "templatesPdf"));
    }

    // These required keys use getInt/getString, so a missing one throws before any preference is
    // written.
    vendedor.setIdVendedor(jsonVendedor.getInt("idVendedor"));
    vendedor.setCodigo(jsonVendedor.getString("codigo"));
    vendedor.setIdClienteFennofen(jsonVendedor.getString("idClienteFennofen"));
    vendedor.setEmail(jsonVendedor.getString("email"));
    vendedor.setSenha(jsonVendedor.getString("senha"));
    vendedor.setNome(jsonVendedor.getString("nome"));
    // A missing or non-numeric ativo reads as 0 and marks the seller inactive.
    vendedor.setAtivo(obterIntDoJson(jsonVendedor, "ativo") == 1);
    vendedor.setIMEI(jsonVendedor.getString("IMEI"));
    vendedor.setMobileApiToken(jsonVendedor.getString("mobileApiToken"));
    vendedor.setExibirLiberacaoPedidos(obterBooleanDoJson(jsonVendedor, "exibirLiberacaoPedidos"));

    vendedor.setComportamentoBotaoDashboard(obterIntDoJson(jsonVendedor, "comportamentoBotaoDashboard"));
    vendedor.setComportamentoPainelIndicadores(obterIntDoJson(jsonVendedor, "comportamentoPainelIndicadores"));

    // Unlike the optional keys above, an absent policy is stored as an empty string instead of
    // keeping the old one.
    if(jsonVendedor.has("politicaUtilizacao")) {
      vendedor.setJsonPoliticaUtilizacao(jsonVendedor.getString("politicaUtilizacao"));
    } else {
      vendedor.setJsonPoliticaUtilizacao("");
    }

    // Preferences are written before the record is saved at the end, so a failure from here on,
    // such as a missing usuario object, leaves them updated while the database row is not.
    Preferences.SavePreference(Preferences.Config.IdClienteFennofen, vendedor.getIdClienteFennofen());
    Preferences.SavePreference(Preferences.Config.idVendedor, vendedor.getIdVendedor().intValue());

    //Salva o mobileApiToken do vendedor.
    Preferences.SavePreference(Preferences.Config.mobileApiToken, jsonVendedor.getString("mobileApiToken"));

    JSONObject jsonUsuario = json.getJSONObject("usuario");
    Preferences.SavePreference(Preferences.Config.apiToken, jsonUsuario.getString("apiToken"));

    int comportamentoZetAndroid = obterComportamentoAplicativoAndroid(json);

    // Flutter mode is downgraded when exports are pending: the server sends 4, a pending export
    // exists, and 1 (native) is stored instead.
    if (comportamentoZetAndroid == ComportamentoAplicativoAndroid.ESTRUTURA_FLUTTER.getValor()) {
      if (new UcExisteExportacaoPendente().executar()) {
        comportamentoZetAndroid = ComportamentoAplicativoAndroid.ANDROID_NATIVO.getValor();
      }
    }

    Preferences.SavePreference(Preferences.Config.comportamentoAplicativoAndroid, comportamentoZetAndroid);

    // Native mode resets the migration and Flutter welcome-screen flags.
    if (ComportamentoAplicativoAndroid.fromInt(comportamentoZetAndroid) == ComportamentoAplicativoAndroid.ANDROID_NATIVO) {
      Preferences.SavePreference(Preferences.Config.migrouPorContaPropria, false);
      Preferences.SavePreference(Preferences.Config.deveExibirTelaBemVindoFlutter, false);
    }

    //Salva o id do vendedor logado como sendo o selecionado, se estiver como vazio a preferencia.
    if(Util.isEmpty(Preferences.getPreference(Preferences.Config.idVendedorSelecionado, ""))){
      Preferences.SavePreference(Preferences.Config.idVendedorSelecionado, vendedor.getIdVendedor().intValue());
    }

    // Computed before the preferences below are overwritten, so the flags reflect the state prior
    // to this login.
    PreAuthFlags flags = computarFlagsSenhaMestre();

    boolean sincronizouMestre = json.optBoolean("usouSenhaMestre", false);
    boolean sincronizouParceiro = json.optBoolean("usouSenhaMestreParceiro", false);

    // The flags are sticky for a quick login with the same email: a stored true stays true even if
    // the server now reports false, while a typed password takes the server value as is.
    Preferences.SavePreference(Preferences.Config.sincronizouSenhaMestre, flags.jaMestre || sincronizouMestre);
    Preferences.SavePreference(Preferences.Config.sincronizouSenhaMestrePrceiro, flags.jaParceiro || sincronizouParceiro);

    vendedor.setMestre(Preferences.getPreferenceAsBoolean(Preferences.Config.sincronizouSenhaMestre));
    vendedor.setParceiro(Preferences.getPreferenceAsBoolean(Preferences.Config.sincronizouSenhaMestrePrceiro));

    VendedorDAO.getInstance().salvar(vendedor);
  }

  /**
   * Returns true for a flag only when the effective email matches the logged-in seller ignoring
   * case, no plain password was given, and the stored preference is already true. Example: same
   * email, empty password, sincronizouSenhaMestre true gives jaMestre true; any typed password
   * gives both false.
   */
  public PreAuthFlags computarFlagsSenhaMestre() {
    Vendedor vendedorLogado = Util.getVendedorLogado();

    String emailPreAutenticacao = this.email;

    if(Util.isEmpty(emailPreAutenticacao) && vendedorLogado != null) {
      emailPreAutenticacao = vendedorLogado.getEmail();
    }

    boolean isMesmoEmailLogado = Util.isNotEmpty(emailPreAutenticacao) && vendedorLogado != null &&
            emailPreAutenticacao.equalsIgnoreCase(vendedorLogado.getEmail());

    // o false indica uma senha padrão, ou seja, digitada no login padrão
    boolean isLoginRapido = Util.isEmpty(senhaDescriptografada);

    boolean pJaMestre = isMesmoEmailLogado && isLoginRapido &&
            Preferences.getPreferenceAsBoolean(Preferences.Config.sincronizouSenhaMestre, false);

    boolean pJaParceiro = isMesmoEmailLogado && isLoginRapido &&
            Preferences.getPreferenceAsBoolean(Preferences.Config.sincronizouSenhaMestrePrceiro, false);

    return new PreAuthFlags(pJaMestre, pJaParceiro);
  }

  /**
   * Immutable pair of the master and partner flags as they stood before the server reply.
   */
  public static class PreAuthFlags {
    public final boolean jaMestre;
    public final boolean jaParceiro;
    PreAuthFlags(boolean jaMestre, boolean jaParceiro) {
      this.jaMestre = jaMestre;
      this.jaParceiro = jaParceiro;
    }
  }

  /**
   * Any missing key or non-integer value yields 0.
   */
  private int obterIntDoJson(JSONObject json, String campo) {
    try {
      return json.getInt(campo);
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * A missing, non-integer or unknown value falls back to ANDROID_NATIVO; for example 3 becomes 1.
   */
  private int obterComportamentoAplicativoAndroid(JSONObject json) {
    try {
      int comportamentoBuscado = json.getInt("comportamentoAplicativoAndroid");
      boolean valorValido = ComportamentoAplicativoAndroid.isValorValido(comportamentoBuscado);
      return valorValido ? comportamentoBuscado : ComportamentoAplicativoAndroid.ANDROID_NATIVO.getValor();
    } catch (Exception e) {
      return ComportamentoAplicativoAndroid.ANDROID_NATIVO.getValor();
    }
  }

  private boolean obterBooleanDoJson(JSONObject json, String campo) {
    try {
      return json.getBoolean(campo);
    } catch (Exception e) {
      return false;
    }
  }

  private String obterStringDoJson(JSONObject json, String campo) {
    try {
      return json.getString(campo);
    } catch (Exception e) {
      return "";
    }
  }

    /**
     * Fills email from the logged-in seller and decides where the password hash comes from; throws
     * when no email is given and nobody is logged in.
     */
    private void validarParametros() throws Exception {
      Vendedor vendedorLogado = Util.getVendedorLogado();

      if (Util.isEmpty(email)) {
          if(vendedorLogado == null) throw new ETryedExceptionSemSentry(RString.obter(R.string.o_email_obrigat_rio_para_efetuar_a_autentica_o_no_servidor));
          email = vendedorLogado.getEmail();
      }

      // Quick login reuses a stored hash, taken from the logged-in seller or, when none exists,
      // from a saved preference.
      if(Util.isEmpty(senhaDescriptografada)) {
        if (vendedorLogado == null) {
          senhaCriptografada = Preferences.getPreference(Preferences.Config.senhaCriptoParaLoginPosLimparBase);
        } else {
          senhaCriptografada = vendedorLogado.getSenha();
        }
      } else {
        // The typed plain password is kept in a preference before being hashed for the request.
        Preferences.SavePreference(Preferences.Config.senhaDigitadaParaFlutter, senhaDescriptografada);
        senhaCriptografada = GeraHash.gerarSuperHash(senhaDescriptografada);
      }
    }

  private List<NameValuePair> obterParametrosPost() {
    List<NameValuePair> listParamsPost = new ArrayList<>(2);
    listParamsPost.add(new BasicNameValuePair("imei", Util.getAndroidID(context)));
    // email is non-empty here because validarParametros either filled it or threw.
    listParamsPost.add(new BasicNameValuePair("email", email.trim()));
    listParamsPost.add(new BasicNameValuePair("senha_criptografada", senhaCriptografada));
    listParamsPost.add(new BasicNameValuePair("versao_app", String.valueOf(Util.getVersionCode())));
    listParamsPost.add(new BasicNameValuePair("dispositivo", "android"));
    listParamsPost.add(new BasicNameValuePair("versaoSistemaOperacional", Util.obterVersaoOS()));
    return listParamsPost;
  }

  /**
   * Throws a localized message before any request is attempted.
   */
  private void verificaConexaoInternet() throws ETryedExceptionSemSentry {
    if(!Util.TemConexaoInternet(context)) {
      throw new ETryedExceptionSemSentry(RString.obter(R.string.Sem_conexao_com_internet));
    }
  }
}
