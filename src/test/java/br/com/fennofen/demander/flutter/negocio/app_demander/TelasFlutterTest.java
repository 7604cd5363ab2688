/*
 * Drives the Flutter host activities under Robolectric by building the intent a caller would send,
 * starting the activity it names, and then acting as the Dart side on the screen's method channel.
 * Each test checks the answers and the preferences or Realm records those calls leave behind. The
 * helpers form one path: abrir resolves the intent's component class and runs the activity through
 * setup, parametros requests the start parameters with "inicializarAppDemander" and parses them as
 * JSON, and chamar sends one call, drains the main looper and requires exactly one answer. Each
 * test opens a new SQLite database first and closes it afterwards.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.LogFuncionalidadePadrao;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.flutter.base.CustomFlutterViewController;
import br.com.fennofen.demander.flutter.base.MyFlutterEngineCache;
import br.com.fennofen.demander.flutter.negocio.app_demander.page_generica.AbrirPageGenerica;
import br.com.fennofen.demander.flutter.negocio.app_demander.page_generica.actAppDemanderPageGenerica;
import br.com.fennofen.demander.flutter.negocio.impressao_portatil.actImpressaoPortatilFlutter;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.negocio.autenticacao.uc.UcIrParaTelaMainOuFlutter;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.realm.Realm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Flutter host screens on the engine stand-in: each is started with its caller's intent and
 * the test plays the Dart side of its channel.
 */
@RunWith(RobolectricTestRunner.class)
public class TelasFlutterTest {

    /**
     * The generic-page screens use this channel both for their start parameters and for later
     * callbacks; the portable printing test uses CustomFlutterViewController.channelName instead.
     */
    private static final String CANAL = "appDemanderPageGenerica";

    @Before
    public void setUp() {
        SqliteTestes.abrirBancoNovo();
    }

    @After
    public void tearDown() {
        SqliteTestes.fecharBanco();
    }

    @Test
    public void loginEListagemDeProdutosRecebemSeuRedirect() throws Exception {
        // The intent carries no extras, so the parameters show only what the login screen fills in
        // by itself.
        JSONObject login = parametros(abrir(new Intent(MyApplication.getContext(), actAppDemanderLogin.class)));
        assertEquals("login", login.getString("redirect"));
        assertEquals("true", login.getString("inicializarAppDemanderLoginIndependente"));
        // nobody logged in yet
        assertEquals("apiTokenInvalido", login.getString("apiToken"));

        JSONObject produtos = parametros(abrir(new Intent(MyApplication.getContext(), actAppDemanderListagemProdutos.class)));
        assertEquals("listagem-produtos", produtos.getString("redirect"));
        assertTrue(produtos.getBoolean("isEmbarcadoAndroid"));
    }

    @Test
    public void migracaoPorContaPropriaAutenticaNoFlutterEConcluiUmaVez() throws Exception {
        // The password and the pending sync-notice flag are saved before the use case runs, so the
        // screen it starts can copy them into its parameters.
        Preferences.SavePreference(Preferences.Config.senhaDigitadaParaFlutter, "segredo");
        Preferences.SavePreference(Preferences.Config.deveExibirAvisoSincronizacaoAoRetornarAoFlutter, true);
        // A plain activity that has been set up acts as the caller;
        // shadowOf(origem).getNextStartedActivity() then returns the intent the use case started
        // from it.
        Activity origem = Robolectric.buildActivity(Activity.class).setup().get();
        new UcIrParaTelaMainOuFlutter().setActivity(origem).migrarPorContaPropriaAgora();

        FlutterActivity tela = abrir(shadowOf(origem).getNextStartedActivity());
        JSONObject json = parametros(tela);
        assertEquals("migracao-banco-de-dados", json.getString("redirect"));
        assertTrue(json.getBoolean("precisaFazerAutenticacao"));
        assertTrue(json.getBoolean("migrouPorContaPropria"));
        assertEquals("segredo", json.getString("senha"));
        // the sync notice went with the parameters pushed at start, once
        assertFalse(Preferences.getPreferenceAsBoolean(Preferences.Config.deveExibirAvisoSincronizacaoAoRetornarAoFlutter, true));

        // The first call answers true and sets migrouPorContaPropria; the second call, with the
        // same argument, must answer false.
        Map<String, Object> concluiu = Collections.singletonMap("concluiuMigracaoInicialFlutter", true);
        assertEquals(true, chamar(tela, CANAL, "onAtualizarComportamentoAplicativoAndroid", concluiu));
        assertTrue(Preferences.getPreferenceAsBoolean(Preferences.Config.migrouPorContaPropria, false));
        // only a pending migration is concluded
        assertEquals(false, chamar(tela, CANAL, "onAtualizarComportamentoAplicativoAndroid", concluiu));
    }

    @Test
    public void leadEVideoDaNovaMarcaAbremAPaginaGenerica() throws Exception {
        Activity origem = Robolectric.buildActivity(Activity.class).setup().get();
        // The lead id 7 and the UTM string go in, and the string comes back unchanged as
        // coletaUTM.
        AbrirPageGenerica.formularioLead(origem, 7, "utm_source=feira");
        JSONObject lead = parametros(abrir(shadowOf(origem).getNextStartedActivity()));
        assertEquals("formulario-lead", lead.getString("redirect"));
        assertEquals("utm_source=feira", lead.getString("coletaUTM"));
        assertFalse(lead.getBoolean("precisaFazerAutenticacao"));

        // Both flags are set before the video is requested. atualizacaoNovoIcone is called twice,
        // and idling the looper for 400 ms runs anything posted within that delay, so exactly one
        // started intent is expected.
        Preferences.SavePreference(Preferences.Config.JaSincronizou, true);
        Preferences.SavePreference(Preferences.Config.precisaAssistirVideoNovaMarca, true);
        AbrirPageGenerica.atualizacaoNovoIcone(origem);
        AbrirPageGenerica.atualizacaoNovoIcone(origem);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent video = shadowOf(origem).getNextStartedActivity();
        // shown once only
        assertNull(shadowOf(origem).getNextStartedActivity());
        assertEquals("exibicao-video-nova-marca", parametros(abrir(video)).getString("redirect"));

        // A fresh screen is built from the same intent, because the earlier one was only used to
        // read its parameters; confirming must answer true, set RESULT_OK and finish the activity.
        FlutterActivity tela = abrir(video);
        assertEquals(true, chamar(tela, CANAL, "onClickConfirmar", null));
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void demaisTelasAbertasPorSeusChamadoresRecebemSeusParametros() throws Exception {
        Activity origem = Robolectric.buildActivity(Activity.class).setup().get();
        // The JSON string passed to importadorIA reaches the screen as a nested object under
        // appDemanderImportacaoIA, which is why "arquivo" is read with getJSONObject.
        AbrirPageGenerica.importadorIA(origem, 1, "{\"arquivo\":\"pedido.pdf\"}");
        JSONObject importador = parametros(abrir(shadowOf(origem).getNextStartedActivity()));
        assertEquals("importacao-ia", importador.getString("redirect"));
        assertEquals("pedido.pdf", importador.getJSONObject("appDemanderImportacaoIA").getString("arquivo"));
        AbrirPageGenerica.tutorialDemanderIa(origem, 2, 5);
        // Unlike the other redirects, the tutorial redirect begins with a slash.
        assertEquals("/tutorial-ia", parametros(abrir(shadowOf(origem).getNextStartedActivity())).getString("redirect"));
        AbrirPageGenerica.abrirFichaDeProduto(origem, "P1");
        JSONObject ficha = parametros(abrir(shadowOf(origem).getNextStartedActivity()));
        assertEquals("ficha-produto", ficha.getString("redirect"));
        assertEquals("P1", ficha.getString("codProduto"));
        AbrirPageGenerica.dashboard(origem);
        assertEquals("dashboard", parametros(abrir(shadowOf(origem).getNextStartedActivity())).getString("redirect"));

        // These screens are opened from intents built here instead of through AbrirPageGenerica,
        // and the extras uniqueIDPedido and bloqueiaBotaoCliente must come back unchanged in the
        // parameters.
        Intent emissao = new Intent(origem, actAppDemanderEmissaoPedido.class).putExtra("uniqueIDPedido", "P-1");
        assertEquals("P-1", parametros(abrir(emissao)).getString("uniqueIDPedido"));
        Intent titulos = new Intent(origem, actAppDemanderListagemTitulos.class).putExtra("bloqueiaBotaoCliente", true);
        assertTrue(parametros(abrir(titulos)).getBoolean("bloqueiaBotaoCliente"));
        assertEquals("listagem-pedidos", parametros(abrir(new Intent(origem, actAppDemanderListagemPedidos.class))).getString("redirect"));
        assertEquals("liberacao-pedidos", parametros(abrir(new Intent(origem, actAppDemanderLiberacaoPedidos.class))).getString("redirect"));
    }

    @Test
    public void paginaGenericaSemRedirectMostraOErro() {
        // The intent has no redirect extra; setup still completes, and the screen must be showing
        // a dialog, which ShadowDialog.getLatestDialog finds.
        Intent intent = new Intent(MyApplication.getContext(), actAppDemanderPageGenerica.class);
        abrir(intent);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void impressaoPortatilEnviaODocumentoEGuardaOLogDeCadaImpressao() {
        List<Object> recebido = new ArrayList<>();
        // The handler is registered on the cached printing engine before the screen starts, so the
        // call the screen makes during setup is recorded. The handler stores the method name and
        // arguments as one string and never answers.
        BinaryMessenger dart = FlutterEngineCache.getInstance().get(MyFlutterEngineCache.ENGINE_IMPRESSAO).getDartExecutor().getBinaryMessenger();
        dart.setDartMethodCallHandler(CustomFlutterViewController.channelName, (call, result) -> recebido.add(call.method + " " + call.arguments));

        Intent intent = new Intent(MyApplication.getContext(), actImpressaoPortatilFlutter.class)
                .putExtra("jsonDados", "{\"pedido\":1}")
                .putExtra("methodName", "iniciarModuloImpressaoPedido")
                .putExtra("idTipoLogFuncionalidade", 3)
                .putExtra("infoAdicional", "pedido 1");
        // After setup, exactly one call is expected: the methodName extra as the method and
        // jsonDados as its argument.
        FlutterActivity tela = abrir(intent);
        assertEquals(Collections.singletonList("iniciarModuloImpressaoPedido {\"pedido\":1}"), recebido);

        Map<String, Object> impressao = new HashMap<>();
        impressao.put("sucesso", true);
        impressao.put("nomeImpressora", "DPP-350");
        // Saving a successful print with a printer name must answer true and store a log. That log
        // is found by infoAdicional in descricao2 and carries the type 3 from
        // idTipoLogFuncionalidade and the printer name in descricao1.
        assertEquals(true, chamar(tela, CustomFlutterViewController.channelName, "salvarLogImpressao", impressao));
        // try-with-resources closes the Realm instance even when an assertion fails.
        try (Realm realm = RealmUtils.getRealm()) {
            LogFuncionalidadePadrao log = realm.where(LogFuncionalidadePadrao.class).equalTo("descricao2", "pedido 1").findFirst();
            assertEquals(3, log.getIdTipoLogFuncionalidade());
            assertEquals("DPP-350", log.getDescricao1());
            assertTrue(log.getSucesso());
        }
    }

    private static FlutterActivity abrir(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<? extends FlutterActivity> tela = (Class<? extends FlutterActivity>) classe(intent);
        // setup runs the activity through create, start, postCreate, resume and visible, so
        // anything the screen does at start has already happened when get() returns.
        ActivityController<? extends FlutterActivity> controller = Robolectric.buildActivity(tela, intent);
        return controller.setup().get();
    }

    private static Class<?> classe(Intent intent) {
        try {
            // The intent must be explicit, because a missing component makes getComponent() return
            // null. An unknown class name becomes an AssertionError, so the test fails instead of
            // throwing a checked exception.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject parametros(FlutterActivity tela) throws Exception {
        // Error and notImplemented answers also arrive as strings, so a failed start call shows up
        // here as a JSON parse failure rather than a cast error.
        return new JSONObject((String) chamar(tela, CANAL, "inicializarAppDemander", null));
    }

    /** Dart calls the screen's channel; the answer (or the error/notImplemented mark). */
    private static Object chamar(FlutterActivity tela, String canal, String metodo, Object argumentos) {
        List<Object> respostas = new ArrayList<>();
        // Each outcome adds exactly one entry to the list, and an error is kept as "erro code:
        // message" so it can be compared like any other answer.
        tela.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethodFromDart(canal, metodo, argumentos, new MethodChannel.Result() {
            @Override public void success(Object result) { respostas.add(result); }
            @Override public void error(String code, String message, Object details) { respostas.add("erro " + code + ": " + message); }
            @Override public void notImplemented() { respostas.add("notImplemented"); }
        });
        // Idling the main looper runs any tasks the screen posted, so an answer delivered
        // asynchronously arrives before the count is checked. Getting no answer, or more than one,
        // fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, respostas.size());
        return respostas.get(0);
    }
}
