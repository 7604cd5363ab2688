/*
 * Robolectric tests of the home screen, actMain, each run against a ServidorDemander started
 * before the test and stopped after it, with SincronizacaoDeTeste.entrar run once the server is
 * up. A test seeds server records with servidor.salvar, runs a sync through
 * AppComServidor.sincronizar so the device holds them, and then opens the home screen again so it
 * reads them. abrirTelaPrincipal builds the screen and stores it in telaPrincipal. clicar taps an
 * entry on that screen and takes the activity the tap started. abrir also checks that activity's
 * class and request code, builds it from the same intent, and checks that no error dialog
 * appeared.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.DAO.CidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.flutter.negocio.app_demander.page_generica.actAppDemanderPageGenerica;
import br.com.fennofen.demander.infraestrutura.util.DataUtils;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.pedido.sincronizacao.VerificacaoObrigatoriedadeSincronizacao;
import br.com.fennofen.demander.negocio.ui.MainButton;
import br.com.fennofen.framework.util.Data;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorDemander;

/**
 * The home screen's areas that lead out of the app's own screens (the seller's portal pages), the
 * sync from a local file, the sync it forces after too long without one (or that the company asks
 * for at each start), the screens its other entries open after the first sync, birthdays and the
 * opportunities count, and the move of an earlier version's folders.
 */
@RunWith(RobolectricTestRunner.class)
public class TelaPrincipalTest {
    /**
     * The fake server whose records each sync brings down; the tests read it back with registro to
     * see what the app sent.
     */
    private ServidorDemander servidor;
    /**
     * The home screen most recently built by abrirTelaPrincipal; clicar and abrir always tap on
     * this one, so opening the screen again replaces it.
     */
    private actMain telaPrincipal;

    /**
     * The server is started before the test login runs, and each test gets its own server.
     */
    @Before
    public void entrar() throws Exception {
        servidor = AppComServidor.iniciar();
        SincronizacaoDeTeste.entrar();
    }

    /**
     * Stops the server started in entrar after every test, whether it passed or failed.
     */
    @After
    public void parar() {
        servidor.parar();
    }

    /**
     * The three portal entries each start actWebView for a result. The release entry's intent is
     * then opened in a real actWebView to see the URL it loads and the two x-mobile headers sent
     * with it.
     */
    @Test
    public void dashboardLiberacaoEOportunidadesAbremOPortalComAsCredenciaisDoVendedor() {
        abrirTelaPrincipal();
        // Each clicar consumes the next for-result start recorded by the shadow, so the three taps
        // must be read in this order.
        ShadowActivity.IntentForResult dashboard = clicar(R.id.inicio_btnDashboard);
        ShadowActivity.IntentForResult liberacao = clicar(R.id.inicio_btnLiberacaoPedidos);
        ShadowActivity.IntentForResult oportunidades = clicar(R.id.inicio_btnOportunidades);

        assertEquals(actWebView.class.getName(), dashboard.intent.getComponent().getClassName());
        assertEquals(1111, dashboard.requestCode);
        // The dashboard check only needs the redirect to appear somewhere in the URL, while the
        // release check on the next line requires the URL to end with it.
        assertTrue(dashboard.intent.getStringExtra("url").contains("redirect=/dashboard-mobile"));
        assertTrue(liberacao.intent.getStringExtra("url").endsWith("redirect=/dinamico/liberacao-pedidos"));
        assertEquals(64957, oportunidades.requestCode);
        assertEquals(actWebView.class.getName(), oportunidades.intent.getComponent().getClassName());
        assertEquals("Oportunidades", oportunidades.intent.getStringExtra("tituloTela"));

        // setup() runs create, start and resume, so the page has already been asked to load when
        // the web view is read.
        WebView pagina = Robolectric.buildActivity(actWebView.class, liberacao.intent).setup().get().findViewById(R.id.webView);
        assertEquals(liberacao.intent.getStringExtra("url"), shadowOf(pagina).getLastLoadedUrl());
        assertEquals("ana@distribuidora.example", shadowOf(pagina).getLastAdditionalHttpHeaders().get("x-mobile-email"));
        // The header carries the stored password hash, compared here as a literal.
        assertEquals("the stored password hash", "62c621ee002c4197af41fdb37e10e26c9058f8125c6e6e8a3fa422260e591006",
                shadowOf(pagina).getLastAdditionalHttpHeaders().get("x-mobile-senha"));
    }

    @Test
    public void sincronizacaoPorArquivoTxtEscolhidoNoAparelho() throws Exception {
        // The file is written at the root of the emulated external storage, where the file chooser
        // looks for it.
        File arquivo = new File(Environment.getExternalStorageDirectory(), "sinc_suporte.txt");
        // A header line, a table marker, one city row with code 3106200 and its name, and an end
        // marker; the city lookup below reads this row back.
        Files.write(arquivo.toPath(), Arrays.asList(
                "DADOS_SINCRONIZACAO|7|2000-01-01 00:00:00|2030-01-15 10:00:00",
                "T03|1",
                "03|3106200|Belo Horizonte|MG|1",
                "|FIM|"), StandardCharsets.UTF_8);
        abrirTelaPrincipal();

        telaPrincipal.findViewById(R.id.inicio_btnSincronizarArquivo).performClick();
        AlertDialog escolha = ShadowAlertDialog.getLatestAlertDialog();
        // The item is found by its name, so other files in the folder don't change which item is
        // clicked.
        int item = Arrays.asList(shadowOf(escolha).getItems()).indexOf("sinc_suporte.txt");
        shadowOf(escolha).clickOnItem(item);

        ShadowActivity.IntentForResult pedido = shadowOf(telaPrincipal).getNextStartedActivityForResult();
        // The file sync is started with the literal request code 20 and the chosen file's absolute
        // path as an extra.
        assertEquals(20, pedido.requestCode);
        assertEquals(arquivo.getAbsolutePath(), pedido.intent.getStringExtra("path_arquivo_sincronizacao"));
        // Runs the sync screen from the intent the home screen produced.
        AppComServidor.sincronizar(pedido.intent);
        assertEquals("Belo Horizonte", CidadeDAO.getInstance().obterPorCodigo(3106200).getDescricao());
        // The server has no sync log with id 1, so the city came only from the file.
        assertEquals("nothing asked of the server", null, servidor.registro("LogSincronizacao", "1"));
    }

    @Test
    public void semSincronizarAlemDoLimiteASincronizacaoEObrigatoria() throws Exception {
        // Thirty days before now, saved as the last sync time in the same format the app writes,
        // so that opening the screen finds the limit passed.
        Date haTrintaDias = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
        Preferences.SavePreference(Preferences.Config.DataHoraUltimaSincronizacao, DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(haTrintaDias));
        abrirTelaPrincipal();

        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(aviso.isShowing());
        // The warning can't be cancelled, so the seller can't dismiss it with back.
        assertFalse("no way around it", shadowOf(aviso).isCancelable());
        aviso.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Running the main looper lets the start posted by the button happen before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pedido = shadowOf(telaPrincipal).getNextStartedActivityForResult();
        assertEquals(RequestCode.ACT_SINCRONIZACAO, pedido.requestCode);
        assertTrue(pedido.intent.getBooleanExtra("sincronizar", false));

        AppComServidor.sincronizar(pedido.intent);
        assertNotNull(servidor.registro("LogSincronizacao", "1"));
        // Only the first ten characters, the date part of the format, are compared, so the time of
        // day of the sync doesn't matter.
        assertTrue(Preferences.getPreference(Preferences.Config.DataHoraUltimaSincronizacao)
                .startsWith(DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(new Date()).substring(0, 10)));
    }

    /**
     * Starts a sync from its entry, returns its result to the home screen, then opens every other
     * entry and checks that each builds its screen from the synced data without an error dialog.
     */
    @Test
    public void cadaEntradaAbreSuaTelaComOsDadosSincronizados() throws Exception {
        // the company turns on the routes and goals entries (off by default)
        for (String[] chave : new String[][] {{"3", "rotaMobile"}, {"4", "metaMobile"}})
            servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", chave[0],
                    "chaveConfigChaveClienteFennofen", chave[1], "valorConfiguradoConfigClienteFennofen", "1"));
        abrirTelaPrincipal();
        ShadowActivity.IntentForResult sinc = clicar(R.id.inicio_btnSincronizar);
        assertEquals(actSincronizacao.class.getName(), sinc.intent.getComponent().getClassName());
        assertEquals(RequestCode.ACT_SINCRONIZACAO, sinc.requestCode);
        ShadowActivity sincronizacao = shadowOf(AppComServidor.sincronizar(sinc.intent).get());
        // The sync screen's result code and intent are passed back to the home screen, as the real
        // return from that screen would do.
        shadowOf(telaPrincipal).receiveResult(sinc.intent, sincronizacao.getResultCode(), sincronizacao.getResultIntent());

        // the next time the app opens the home screen, the store's pending survey comes first; the seller closes it
        abrirTelaPrincipal();
        // Opening the home screen again after the sync shows the survey dialog, recognised by its
        // seek bar.
        Dialog pesquisa = ShadowDialog.getLatestDialog();
        assertTrue(pesquisa.isShowing());
        assertNotNull(pesquisa.findViewById(R.id.avaliacaoNPSSeekBar));
        pesquisa.onBackPressed();
        assertFalse(pesquisa.isShowing());

        // the device has a fix at Ana's customers (the check-in measures its radius from it)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-22.9);
        aqui.setLongitude(-47.06);
        aqui.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);

        // -1 is the request code recorded for a screen started without asking for a result.
        actPedidoLista pedidos = abrir(R.id.inicio_btnPedidos, actPedidoLista.class, -1);
        assertFalse(pedidos.isFinishing());
        actPedidoCad novoPedido = abrir(R.id.inicio_btnNovoPedido, actPedidoCad.class, RequestCode.ACT_PEDIDO_CAD);
        assertTrue("a new order, no customer chosen", novoPedido.findViewById(R.id.btnDescCliente).isEnabled());
        actChekin checkin = abrir(R.id.inicio_btnCheckin, actChekin.class, -1);
        ListView clientes = checkin.findViewById(R.id.lvClientesCheckin);
        // The customer list fills after the screen opens, so the test polls until its adapter
        // holds the three customers.
        AppComServidor.aguardar("Ana's customers listed", () -> clientes.getAdapter() != null && clientes.getAdapter().getCount() == 3);
        assertFalse(abrir(R.id.inicio_btnRotas, actRotaClientesLista.class, -1).isFinishing());
        // With no goals the goals screen finishes at once and shows the toast checked next;
        // startsWith allows extra text after the message.
        assertTrue("the store has no goals", abrir(R.id.inicio_btnMetas, actMetasAcompanhamento.class, -1).isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(telaPrincipal.getString(R.string.voce_nao_tem_nenhuma_meta_cadatrada)));
        actTituloFinanceiroPes titulos = abrir(R.id.inicio_btnTitulos, actTituloFinanceiroPes.class, -1);
        assertTrue(titulos.getIntent().getBooleanExtra("INICIADO_PELO_MAIN", false));
        assertEquals("Ana's receivable", "NF 5501", ((TituloFinanceiro) titulos.getListView().getAdapter().getItem(0)).getNumeroDocumento());
        actBackupPedidos backups = abrir(R.id.inicio_btnBackupPedidos, actBackupPedidos.class, -1);
        // Waits until the latest alert dialog, the one shown while the backups are read, is no
        // longer showing.
        AppComServidor.aguardar("the backups read", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(backups.isFinishing());
    }

    /**
     * Server config keys switch entries on and off. The test checks that the defaults apply before
     * a sync and that the synced config applies after it, then opens each entry's screen and, with
     * one more config, the Flutter customer list.
     */
    @Test
    public void entradasQueAEmpresaLigaAbremClientesProspectosVisitaAcoesDeVendaEEventos() throws Exception {
        // the company turns on prospects, sales actions and events, and hides products (shown by default)
        for (String[] chave : new String[][] {{"3", "prospectoMobile", "1"}, {"4", "acaoVendaMobile", "1"}, {"5", "eventoMobile", "1"}, {"6", "produtoMobile", "0"}})
            servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", chave[0],
                    "chaveConfigChaveClienteFennofen", chave[1], "valorConfiguradoConfigClienteFennofen", chave[2]));
        // Ana has a prospect, and a sales action after a visit
        Map<String, String> prospecto = new HashMap<>(servidor.registro("Cliente", "3"));
        prospecto.putAll(Map.of("codigo", "9", "idRetaguarda", "9", "uniqueId", "prospecto-9", "nomeFantasia", "Empório Novo", "prospecto", "1"));
        servidor.salvar("Cliente", prospecto);
        servidor.salvar("AcaoVenda", Map.of("id", "1", "uniqueId", "acao-1", "idClienteFennofen", "1", "codVendedor", "1",
                "dataHora", "2025-01-10 09:00:00", "codCliente", "1", "nenhumaAcaoRealizada", "0", "uniqueIdCliente", SincronizacaoDeTeste.CLIENTE_DA_ANA));
        abrirTelaPrincipal();
        // Before any sync the home screen still uses its defaults: products are shown and
        // prospects are hidden.
        assertNotNull("shown by default", telaPrincipal.findViewById(R.id.inicio_btnProdutos));
        assertNull("hidden by default", telaPrincipal.findViewById(R.id.inicio_btnProspectos));

        AppComServidor.sincronizar(new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true));
        // AsyncTasks now run inline on the calling thread, so the lists opened below are already
        // filled when they are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        abrirTelaPrincipal();
        assertNull(telaPrincipal.findViewById(R.id.inicio_btnProdutos));
        actClienteListagem clientes = abrir(R.id.inicio_btnClientes, actClienteListagem.class, RequestCode.ACT_CLIENTE_LISTA);
        // The four rows are the three synced customers plus the prospect.
        assertEquals("Ana's customers and her prospect", 4, clientes.getListAdapter().getCount());
        actClienteListagem prospectos = abrir(R.id.inicio_btnProspectos, actClienteListagem.class, -1);
        assertEquals(1, prospectos.getListAdapter().getCount());
        assertEquals("Empório Novo", ((Cliente) prospectos.getListAdapter().getItem(0)).getNomeFantasia());
        actVisitaSemVendaCad visita = abrir(R.id.inicio_btnVisitaSemVenda, actVisitaSemVendaCad.class, RequestCode.ACT_VISITA_SEM_VENDA_CAD);
        // Opening a new visit without a sale starts the reason search screen first.
        assertEquals("a new visit asks its reason first", actMotivoPes.class.getName(), shadowOf(visita).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, abrir(R.id.inicio_btnAcoesVenda, actListagemAcaoDeVenda.class, -1).getListAdapter().getCount());
        actEventoCad evento = abrir(R.id.inicio_btnEventos, actEventoCad.class, RequestCode.CAD_NOVO_EVENTO);
        assertTrue("a new event: the customer is chosen", evento.findViewById(R.id.btnCliente).isEnabled());

        // the company's customer list in Flutter
        CenarioTelasCliente.configuracao("habilitarFlutterNativoAndroidListagemClientes", "1");
        // After the Flutter config is set, the same customers entry starts the generic Flutter
        // page with a plain startActivity, carrying the listing's redirect.
        telaPrincipal.findViewById(R.id.inicio_btnClientes).performClick();
        Intent flutter = shadowOf(telaPrincipal).getNextStartedActivity();
        assertEquals(actAppDemanderPageGenerica.class.getName(), flutter.getComponent().getClassName());
        assertEquals("listagem-clientes", flutter.getStringExtra("PARAM_REDIRECT_FLUTTER"));
    }

    /**
     * A customer whose birthday falls today and one opportunity, both synced, show up as the
     * birthdays list and as the count in the opportunities button's text.
     */
    @Test
    public void aniversariantesDoDiaEOportunidadesContadasNaTelaPrincipal() throws Exception {
        // a customer of Ana's turns years today; the company works with opportunities, one of them for her customer
        Map<String, String> cliente = new HashMap<>(servidor.registro("Cliente", "2"));
        // The year is fixed at 1980 and the month and day are today's, so the customer has a
        // birthday today whenever the test runs.
        cliente.put("dataNascimento", "1980-" + Data.FormatDate("MM-dd", new Date()));
        servidor.salvar("Cliente", cliente);
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "3",
                "chaveConfigChaveClienteFennofen", "habilitarModuloOportunidades", "valorConfiguradoConfigClienteFennofen", "1"));
        servidor.salvar("Oportunidade", Map.of("idOportunidade", "1", "uniqueIdCliente", SincronizacaoDeTeste.CLIENTE_DA_ANA, "oportunidade", "1"));
        AppComServidor.sincronizar(new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        abrirTelaPrincipal();

        // The button text carries the number of synced opportunities in parentheses.
        assertEquals("Oportunidades (1)", ((MainButton) telaPrincipal.findViewById(R.id.inicio_btnOportunidades)).getText().toString());
        actClienteListagem aniversariantes = abrir(R.id.inicio_btnAniversariantes, actClienteListagem.class, -1);
        assertEquals(1, aniversariantes.getListAdapter().getCount());
        assertEquals("Padaria Pão Quente", ((Cliente) aniversariantes.getListAdapter().getItem(0)).getNomeFantasia());
    }

    @Test
    public void aoAbrirAsPastasAntigasMudamEASincronizacaoQueAEmpresaExigeComeca() throws Exception {
        // The company record gets obrigatoriedadeDeSincronizacao set to "2", and the sync brings
        // it to the device before the home screen opens.
        Map<String, String> empresa = new HashMap<>(servidor.registro("ClienteFennofen", "1"));
        empresa.put("obrigatoriedadeDeSincronizacao", "2");
        servidor.salvar("ClienteFennofen", empresa);
        AppComServidor.sincronizar(new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true));
        // an earlier version's folders, at the root of the shared storage
        File antiga = DirectoryUtils.OldDiretorioRaizDemander();
        // Each path, including the nested ones, gets its parent folders created and is written as
        // a one-byte file under the old root folder.
        for (String arquivo : new String[] {"1/logo.png", "PedidoBackup/pedidos.zip", "BackupAutomatico_a1b2c3d4e5f60718.sqllite"}) {
            new File(antiga, arquivo).getParentFile().mkdirs();
            Files.write(new File(antiga, arquivo).toPath(), new byte[] {1});
        }
        abrirTelaPrincipal();

        // The company's subfolder "1" is moved into the current company folder, and the backup
        // folder keeps its own name inside it.
        assertTrue(new File(DirectoryUtils.obterPastaAtualEmpresa(), "logo.png").exists());
        assertTrue(new File(DirectoryUtils.obterPastaAtualEmpresa(), "PedidoBackup/pedidos.zip").exists());
        // The old root folder is removed entirely once its contents have moved.
        assertFalse("no other company's folder there: all of it goes", antiga.exists());
        ShadowActivity.IntentForResult sincronizacao = shadowOf(telaPrincipal).getNextStartedActivityForResult();
        assertEquals(actSincronizacao.class.getName(), sincronizacao.intent.getComponent().getClassName());
        // The sync forced by the company uses the SINCRONIZACAO_OBRIGATORIA request code, not
        // ACT_SINCRONIZACAO.
        assertEquals(VerificacaoObrigatoriedadeSincronizacao.SINCRONIZACAO_OBRIGATORIA, sincronizacao.requestCode);
        assertTrue(sincronizacao.intent.getBooleanExtra("sincronizar", false));
    }

    /** As the login opens it (UcIrParaTelaMainOuFlutter). */
    private void abrirTelaPrincipal() {
        // setup() runs the full lifecycle up to resume, so dialogs and starts made on opening are
        // already recorded when the test reads them.
        ActivityController<actMain> controller = Robolectric.buildActivity(actMain.class,
                new Intent(RuntimeEnvironment.getApplication(), actMain.class)).setup();
        telaPrincipal = controller.get();
    }

    /** Taps the entry, checks the screen it starts and starts it from that intent. */
    private <T extends Activity> T abrir(int botao, Class<T> tela, int requestCode) {
        ShadowActivity.IntentForResult aberta = clicar(botao);
        assertEquals(tela.getName(), aberta.intent.getComponent().getClassName());
        assertEquals(requestCode, aberta.requestCode);
        // Clears the dialogs recorded so far, so the latest dialog read below can only come from
        // the screen being opened.
        ShadowAlertDialog.reset();
        T activity = Robolectric.buildActivity(tela, aberta.intent).setup().get();
        // Runs the work the new screen posted to the main looper, so that an error dialog it
        // raises is shown before the check.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        // A ProgressDialog is an AlertDialog too, so loading dialogs are allowed and any other
        // dialog fails the test.
        assertTrue("no error shown by " + tela.getSimpleName(), alerta == null || alerta instanceof ProgressDialog);
        return activity;
    }

    /**
     * Returns the first activity started for a result after the tap and removes it from the
     * shadow's queue.
     */
    private ShadowActivity.IntentForResult clicar(int botao) {
        telaPrincipal.findViewById(botao).performClick();
        return shadowOf(telaPrincipal).getNextStartedActivityForResult();
    }
}
