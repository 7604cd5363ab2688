/*
 * Drives the app under Robolectric against a ServidorDemander that is started fresh for each test.
 * The launcher's login activity is built, credentials are typed and Login is tapped, and the
 * intent the app starts next is captured and used to build the following activity by hand. Screens
 * started for a result get the callee's result code and intent back through receiveResult, so each
 * screen sees only what the previous one returned. Flutter pages are driven through doDart, which
 * sends a call on the page's channel as if from Dart. Background work is awaited by polling a
 * condition with AppComServidor.aguardar.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.realm.model.EstoqueFilial;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderListagemProdutos;
import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderLogin;
import br.com.fennofen.demander.flutter.negocio.app_demander.page_generica.AbrirPageGenerica;
import br.com.fennofen.demander.flutter.negocio.app_demander.page_generica.actAppDemanderPageGenerica;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;
import io.realm.Realm;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.ServidorDemander;

/**
 * The start: the launcher's login screen, the seller's first login against the server stand-in,
 * the home screen, the first (full) sync opened from it, and the ways back out (from the home
 * screen and from a Flutter page).
 */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    /**
     * Unique ids of two customers known to the server: the first belongs to the seller who logs
     * in, the second to another seller, so its absence after the sync shows that the sync filters
     * customers by seller.
     */
    private static final String CLIENTE_DA_ANA = "5f0c1a52-0d1e-4c61-9b3a-1a2b3c4d5e01";
    private static final String CLIENTE_DO_BRUNO = "5f0c1a52-0d1e-4c61-9b3a-1a2b3c4d5e04";

    private ServidorDemander servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = AppComServidor.iniciar();
    }

    @After
    public void parar() {
        servidor.parar();
    }

    @Test
    public void primeiroLoginSincronizacaoCompletaETelaPrincipal() throws Exception {
        // Built from the launcher intent, as on a real start; entrar then waits until this
        // activity starts the next screen, which for this seller is actMain.
        ActivityController<actLogin> login = abrirLogin();
        Intent main = entrar(login.get(), "ana@distribuidora.example", "demander1");
        assertEquals(actMain.class.getName(), main.getComponent().getClassName());
        assertTrue("the login screen leaves the stack", login.get().isFinishing());

        // setup() runs create, start and resume, so the home screen builds its buttons from the
        // preferences as they stand. Before the first sync the check-in button is not in the
        // layout, and findViewById returns null.
        ActivityController<actMain> telaPrincipal = Robolectric.buildActivity(actMain.class, main).setup();
        assertNull("no check-in before the first sync brings the company settings", telaPrincipal.get().findViewById(R.id.inicio_btnCheckin));
        assertNull("Ana uses the native app: no invite", telaPrincipal.get().findViewById(R.id.inicio_btnTestarNovaVersao));
        telaPrincipal.get().findViewById(R.id.inicio_btnSincronizar).performClick();
        // The sync button starts actSincronizacao for a result; the captured request is handed to
        // AppComServidor.sincronizar, which runs that screen against the server.
        ShadowActivity.IntentForResult pedido = shadowOf(telaPrincipal.get()).getNextStartedActivityForResult();
        ActivityController<actSincronizacao> sincronizacao = AppComServidor.sincronizar(pedido.intent);
        ShadowActivity tela = shadowOf(sincronizacao.get());
        assertTrue(tela.getResultIntent().getBooleanExtra("SUCESSO", false));
        // Handing the sync screen's code and intent back is what makes the home screen rebuild
        // itself; the check-in assertion below depends on this step.
        shadowOf(telaPrincipal.get()).receiveResult(pedido.intent, tela.getResultCode(), tela.getResultIntent());

        assertNotNull("the home screen shows what the company turns on", telaPrincipal.get().findViewById(R.id.inicio_btnCheckin));
        assertEquals("Ana Souza", VendedorDAO.getInstance().FindOneByCodigo("1").getNome());
        assertEquals("Mercado Bom Preço", ClienteDAO.getInstance().FindOneByUniqueId(CLIENTE_DA_ANA).getNomeFantasia());
        assertNull("customers of another seller stay on the server", ClienteDAO.getInstance().FindOneByUniqueId(CLIENTE_DO_BRUNO));
        // Price of product 2 in price list 1; the 0.001 delta absorbs double rounding of 9.9.
        assertEquals(9.9, ListaPrecoProdutoDAO.getInstance().FindOneByCodigoProdutoAndListaPreco("2", "1").getValor(), 0.001);
        // try-with-resources closes this Realm instance, so it is not left open for the next test.
        try (Realm realm = RealmUtils.getRealm()) {
            assertEquals(3, realm.where(EstoqueFilial.class).count());
            assertEquals(1, realm.where(EnderecoEntrega.class).equalTo("uniqueIdCliente", CLIENTE_DA_ANA).count());
        }
        assertTrue(Preferences.getPreferenceAsBoolean(Preferences.Config.JaSincronizou));
        assertTrue("the company's logos came with the sync", DirectoryUtils.getArquivoLogoTelaInicial().length() > 0);
        // Reads field confirmada of record 1 in the server's LogSincronizacao; it must be "1" once
        // the app has confirmed the sync.
        assertEquals("the app confirmed the sync", "1", servidor.registro("LogSincronizacao", "1").get("confirmada"));
    }

    @Test
    public void brunoAceitaOConviteMigraEOProximoInicioAbreOLoginFlutter() throws Exception {
        // The second seller's account is the one whose home screen shows the invite button.
        Intent main = entrar(abrirLogin().get(), "bruno@distribuidora.example", "demander2");
        actMain telaPrincipal = Robolectric.buildActivity(actMain.class, main).setup().get();

        telaPrincipal.findViewById(R.id.inicio_btnTestarNovaVersao).performClick();
        // One-element array so that the lambda can store the intent it found, since a lambda may
        // only capture effectively final locals; entrar and doDart use the same pattern.
        Intent[] migracao = new Intent[1];
        // The click authenticates again in the background, so the test polls until an activity is
        // started rather than reading it right away.
        AppComServidor.aguardar("authenticated again, the migration opens",
                () -> (migracao[0] = shadowOf(telaPrincipal).getNextStartedActivity()) != null);
        assertEquals("migracao-banco-de-dados", migracao[0].getStringExtra("PARAM_REDIRECT_FLUTTER"));
        assertTrue(telaPrincipal.isFinishing());
        // the Flutter side ends the migration it was given
        FlutterActivity pagina = Robolectric.buildActivity(actAppDemanderPageGenerica.class, migracao[0]).setup().get();
        // The Dart side reports the migration as done; the reply must be true, and this flag is
        // what sends the next launch to the Flutter login.
        assertEquals(true, doDart(pagina, "onAtualizarComportamentoAplicativoAndroid",
                Collections.singletonMap("concluiuMigracaoInicialFlutter", true)));

        ActivityController<actLogin> proximoInicio = abrirLogin();
        // A fresh login activity starts actAppDemanderLogin at once and finishes itself instead of
        // showing its own form.
        assertEquals(actAppDemanderLogin.class.getName(), shadowOf(proximoInicio.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(proximoInicio.get().isFinishing());
    }

    @Test
    public void telaPrincipalAbreOFormularioDeLeadEAListagemDeProdutosFlutter() throws Exception {
        Intent main = entrar(abrirLogin().get(), "ana@distribuidora.example", "demander1");
        actMain telaPrincipal = Robolectric.buildActivity(actMain.class, main).setup().get();

        telaPrincipal.findViewById(R.id.inicio_btnFormularioLead).performClick();
        ShadowActivity.IntentForResult lead = shadowOf(telaPrincipal).getNextStartedActivityForResult();
        assertEquals(RequestCode.ACT_FORMULARIO_LEAD, lead.requestCode);
        // The page answers inicializarAppDemander with a JSON string; its redirect and coletaUTM
        // fields show which Flutter page opens and what it is given.
        JSONObject parametros = new JSONObject((String) doDart(Robolectric.buildActivity(actAppDemanderPageGenerica.class, lead.intent).setup().get(), "inicializarAppDemander", null));
        assertEquals("formulario-lead", parametros.getString("redirect"));
        assertTrue(parametros.getString("coletaUTM").contains("utm_source="));

        telaPrincipal.findViewById(R.id.inicio_btnProdutos).performClick();
        Intent produtos = shadowOf(telaPrincipal).getNextStartedActivity();
        parametros = new JSONObject((String) doDart(Robolectric.buildActivity(actAppDemanderListagemProdutos.class, produtos).setup().get(), "inicializarAppDemander", null));
        assertEquals("listagem-produtos", parametros.getString("redirect"));
        // The token handed to Dart must equal the apiToken preference saved at login.
        assertEquals("the logged seller's token", Preferences.getPreference(Preferences.Config.apiToken), parametros.getString("apiToken"));
    }

    @Test
    public void senhaErradaRecusadaComAMensagemDoServidor() throws Exception {
        // The credentials are typed here rather than through entrar, because entrar waits for a
        // started activity, which never comes when the password is refused.
        ActivityController<actLogin> login = abrirLogin();
        ((TextView) login.get().findViewById(R.id.edtLogin)).setText("ana@distribuidora.example");
        ((TextView) login.get().findViewById(R.id.edtSenha)).setText("senha-errada");
        login.get().findViewById(R.id.btnLogin).performClick();

        // The progress dialog shown during the request is itself an AlertDialog, so the condition
        // waits past it for the next dialog.
        AppComServidor.aguardar("the refusal is shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is the assertion message, so a failure shows what the app actually
        // displayed.
        assertTrue(String.valueOf(shadowOf(alerta).getMessage()), shadowOf(alerta).getMessage().toString().contains("Senha incorreta."));
        assertNull("stays on the login screen", shadowOf(login.get()).getNextStartedActivity());
        assertFalse(login.get().isFinishing());
        // A refused login stores no seller with code 1.
        assertNull(VendedorDAO.getInstance().FindOneByCodigo("1"));
    }

    @Test
    public void sairDaTelaPrincipalVoltaAoLoginSemOsTokens() throws Exception {
        Intent main = entrar(abrirLogin().get(), "ana@distribuidora.example", "demander1");
        // The token is checked as present here, to contrast with the empty value after logout.
        assertFalse(Preferences.getPreference(Preferences.Config.mobileApiToken, "").isEmpty());
        ActivityController<actMain> telaPrincipal = Robolectric.buildActivity(actMain.class, main).setup();

        telaPrincipal.get().findViewById(R.id.inicio_btnSair).performClick();

        Intent login = shadowOf(telaPrincipal.get()).getNextStartedActivity();
        assertEquals(actLogin.class.getName(), login.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK empties the task, so Back cannot return to the home screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(telaPrincipal.get().isFinishing());
        assertTrue(Preferences.getPreference(Preferences.Config.mobileApiToken, "").isEmpty());
        // the next login screen offers the last login
        assertEquals("ana@distribuidora.example", ((TextView) abrirLogin().get().findViewById(R.id.edtLogin)).getText().toString());
    }

    @Test
    public void paginaFlutterSincronizaSeRecarregaESaiParaOLogin() throws Exception {
        Intent main = entrar(abrirLogin().get(), "ana@distribuidora.example", "demander1");
        actMain telaPrincipal = Robolectric.buildActivity(actMain.class, main).setup().get();
        // the dashboard when the company shows it in Flutter (UcAbrirDashboard)
        AbrirPageGenerica.dashboard(telaPrincipal);
        Intent intentPagina = shadowOf(telaPrincipal).getNextStartedActivity();
        FlutterActivity pagina = Robolectric.buildActivity(actAppDemanderPageGenerica.class, intentPagina).setup().get();

        doDart(pagina, "onClickSincronizar", null);
        ShadowActivity.IntentForResult pedido = shadowOf(pagina).getNextStartedActivityForResult();
        // The request code the page uses for the sync is pinned here.
        assertEquals(1111, pedido.requestCode);
        ShadowActivity sincronizacao = shadowOf(AppComServidor.sincronizar(pedido.intent).get());
        shadowOf(pagina).receiveResult(pedido.intent, sincronizacao.getResultCode(), sincronizacao.getResultIntent());
        assertTrue(Preferences.getPreferenceAsBoolean(Preferences.Config.JaSincronizou));
        // After receiving the sync result the page finishes itself and starts a new page with the
        // same redirect, so Flutter reloads with the synced data.
        assertTrue("reopened with the synced data", pagina.isFinishing());
        Intent reaberta = shadowOf(pagina).getNextStartedActivity();
        assertEquals("dashboard", reaberta.getStringExtra("PARAM_REDIRECT_FLUTTER"));

        pagina = Robolectric.buildActivity(actAppDemanderPageGenerica.class, reaberta).setup().get();
        // onClickLogoff answers true, sends the app to the login screen with the task cleared and
        // empties both tokens.
        assertEquals(true, doDart(pagina, "onClickLogoff", null));
        Intent login = shadowOf(pagina).getNextStartedActivity();
        assertEquals(actLogin.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(Preferences.getPreference(Preferences.Config.apiToken, "").isEmpty());
        assertTrue(Preferences.getPreference(Preferences.Config.mobileApiToken, "").isEmpty());
    }

    /** The Dart side calls the page's channel; its answer. */
    private static Object doDart(FlutterActivity pagina, String metodo, Object argumentos) {
        // On an error the reply is its message, and on notImplemented it is the string
        // "notImplemented", so a caller that expects true or a JSON string fails with something
        // readable.
        Object[] resposta = new Object[1];
        pagina.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethodFromDart("appDemanderPageGenerica", metodo, argumentos, new MethodChannel.Result() {
            @Override public void success(Object result) { resposta[0] = result; }
            @Override public void error(String code, String message, Object details) { resposta[0] = message; }
            @Override public void notImplemented() { resposta[0] = "notImplemented"; }
        });
        // Runs the main-looper tasks posted by the call, so the reply is set before it is read; a
        // reply that arrives later leaves null.
        shadowOf(Looper.getMainLooper()).idle();
        return resposta[0];
    }

    /** The launcher's screen, as Android opens it after the Application. */
    private static ActivityController<actLogin> abrirLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // The application must be MyApplication and the launcher intent must point to actLogin, so
        // every test starts the way a real launch does.
        assertTrue(app instanceof MyApplication);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(actLogin.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(actLogin.class, launcher).setup();
    }

    /** Types the login and password, taps Login and returns the screen the app goes to. */
    private static Intent entrar(actLogin login, String email, String senha) throws InterruptedException {
        ((TextView) login.findViewById(R.id.edtLogin)).setText(email);
        ((TextView) login.findViewById(R.id.edtSenha)).setText(senha);
        // Returns the first intent that the login activity starts after the click, whatever screen
        // it targets.
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] proxima = new Intent[1];
        AppComServidor.aguardar("the login goes on", () -> (proxima[0] = shadowOf(login).getNextStartedActivity()) != null);
        return proxima[0];
    }
}
