package br.com.fennofen.demander;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.com.fennofen.demander3";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demander_3_producao";
  public static final int VERSION_CODE = 50340002;
  public static final String VERSION_NAME = "5.34.2";
  public static final boolean EXIBIR_HOST = false;
  public static final String AMBIENTE = "PRODUCAO3";
  public static final boolean DESABILITAR_DEMO = false;
  public static final String EMAIL_DEMO = "app@empresa.example";
  public static final String EMPRESA = "FENNOFEN";
  public static final boolean IN_MEMORY = false;
  public static final String HOST_BUCKET_ANEXOS_CAMPOS_AUXILIARES = "https://anexos-campos-auxiliares.storage.example/";
  public static final String HOST_IMG = "http://storage.example/logotipos-app/";
  public static final String HOST_DOWNLOAD_FOTO_EVENTO = "http://storage.example/fotos-evento/";
  public static final String HOST_UPLOAD_FOTO_EVENTO = "https://mobile.empresa.example/app/producao/webservice/integracao/empresa/upload_foto_evento.php";
  public static final String HOST_FOTOS_CAMPOS_AUXILIAR = "https://storage.example/fotos-campos-auxiliares/";
  public static final String HOST_TESTES_AUTOMATIZADOS = "https://android.empresa.example/ws/CEnarios_testes_automatizados_mobile?";
  public static final String HOST_INSIDE_MOBILE = "https://inside-mobile.empresa.example/";
  public static final String HOST_SISTEMA = "https://android.empresa.example/";
  public static final String HOST_DASHBOARD_TESTES_AUTOMATIZADOS = "https://android.empresa.example/ws/resultado-mobile-emissao-pedido";
  public static final String HOST_GERACAO_PDF_ONLINE = "https://android.empresa.example/gerarpdf";
  public static final String HOST = "https://mobile.empresa.example/app/producao/webservice/";
}
