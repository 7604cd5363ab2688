package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import br.com.fennofen.demander.infraestrutura.util.DataUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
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
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorDemander;

/**
 * The home screen's areas that lead out of the app's own screens (the seller's portal pages), the
 * sync from a local file, the sync it forces after too long without one, and the screens its other
 * entries open after the first sync.
 */
@RunWith(RobolectricTestRunner.class)
public class TelaPrincipalTest {
    private ServidorDemander servidor;
    private actMain telaPrincipal;

    @Before
    public void entrar() throws Exception {
        servidor = AppComServidor.iniciar();
        SincronizacaoDeTeste.entrar();
    }

    @After
    public void parar() {
        servidor.parar();
    }

    @Test
    public void dashboardLiberacaoEOportunidadesAbremOPortalComAsCredenciaisDoVendedor() {
        abrirTelaPrincipal();
        ShadowActivity.IntentForResult dashboard = clicar(R.id.inicio_btnDashboard);
        ShadowActivity.IntentForResult liberacao = clicar(R.id.inicio_btnLiberacaoPedidos);
        ShadowActivity.IntentForResult oportunidades = clicar(R.id.inicio_btnOportunidades);

        assertEquals(actWebView.class.getName(), dashboard.intent.getComponent().getClassName());
        assertEquals(1111, dashboard.requestCode);
        assertTrue(dashboard.intent.getStringExtra("url").contains("redirect=/dashboard-mobile"));
        assertTrue(liberacao.intent.getStringExtra("url").endsWith("redirect=/dinamico/liberacao-pedidos"));
        assertEquals(64957, oportunidades.requestCode);
        assertEquals(actWebView.class.getName(), oportunidades.intent.getComponent().getClassName());
        assertEquals("Oportunidades", oportunidades.intent.getStringExtra("tituloTela"));

        WebView pagina = Robolectric.buildActivity(actWebView.class, liberacao.intent).setup().get().findViewById(R.id.webView);
        assertEquals(liberacao.intent.getStringExtra("url"), shadowOf(pagina).getLastLoadedUrl());
        assertEquals("ana@distribuidora.example", shadowOf(pagina).getLastAdditionalHttpHeaders().get("x-mobile-email"));
        assertEquals("the stored password hash", "62cefb45b6cc13ef061bc11232fff73a0c5199f7717e0e84eb84978244e2d07c",
                shadowOf(pagina).getLastAdditionalHttpHeaders().get("x-mobile-senha"));
    }

    @Test
    public void sincronizacaoPorArquivoTxtEscolhidoNoAparelho() throws Exception {
        File arquivo = new File(Environment.getExternalStorageDirectory(), "sinc_suporte.txt");
        Files.write(arquivo.toPath(), Arrays.asList(
                "DADOS_SINCRONIZACAO|7|2000-01-01 00:00:00|2030-01-15 10:00:00",
                "T03|1",
                "03|3106200|Belo Horizonte|MG|1",
                "|FIM|"), StandardCharsets.UTF_8);
        abrirTelaPrincipal();

        telaPrincipal.findViewById(R.id.inicio_btnSincronizarArquivo).performClick();
        AlertDialog escolha = ShadowAlertDialog.getLatestAlertDialog();
        int item = Arrays.asList(shadowOf(escolha).getItems()).indexOf("sinc_suporte.txt");
        shadowOf(escolha).clickOnItem(item);

        ShadowActivity.IntentForResult pedido = shadowOf(telaPrincipal).getNextStartedActivityForResult();
        assertEquals(20, pedido.requestCode);
        assertEquals(arquivo.getAbsolutePath(), pedido.intent.getStringExtra("path_arquivo_sincronizacao"));
        AppComServidor.sincronizar(pedido.intent);
        assertEquals("Belo Horizonte", CidadeDAO.getInstance().obterPorCodigo(3106200).getDescricao());
        assertEquals("nothing asked of the server", null, servidor.registro("LogSincronizacao", "1"));
    }

    @Test
    public void semSincronizarAlemDoLimiteASincronizacaoEObrigatoria() throws Exception {
        Date haTrintaDias = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
        Preferences.SavePreference(Preferences.Config.DataHoraUltimaSincronizacao, DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(haTrintaDias));
        abrirTelaPrincipal();

        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(aviso.isShowing());
        assertFalse("no way around it", shadowOf(aviso).isCancelable());
        aviso.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pedido = shadowOf(telaPrincipal).getNextStartedActivityForResult();
        assertEquals(RequestCode.ACT_SINCRONIZACAO, pedido.requestCode);
        assertTrue(pedido.intent.getBooleanExtra("sincronizar", false));

        AppComServidor.sincronizar(pedido.intent);
        assertNotNull(servidor.registro("LogSincronizacao", "1"));
        assertTrue(Preferences.getPreference(Preferences.Config.DataHoraUltimaSincronizacao)
                .startsWith(DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(new Date()).substring(0, 10)));
    }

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
        shadowOf(telaPrincipal).receiveResult(sinc.intent, sincronizacao.getResultCode(), sincronizacao.getResultIntent());

        // the next time the app opens the home screen, the store's pending survey comes first; the seller closes it
        abrirTelaPrincipal();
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

        actPedidoLista pedidos = abrir(R.id.inicio_btnPedidos, actPedidoLista.class, -1);
        assertFalse(pedidos.isFinishing());
        actPedidoCad novoPedido = abrir(R.id.inicio_btnNovoPedido, actPedidoCad.class, RequestCode.ACT_PEDIDO_CAD);
        assertTrue("a new order, no customer chosen", novoPedido.findViewById(R.id.btnDescCliente).isEnabled());
        actChekin checkin = abrir(R.id.inicio_btnCheckin, actChekin.class, -1);
        ListView clientes = checkin.findViewById(R.id.lvClientesCheckin);
        AppComServidor.aguardar("Ana's customers listed", () -> clientes.getAdapter() != null && clientes.getAdapter().getCount() == 3);
        assertFalse(abrir(R.id.inicio_btnRotas, actRotaClientesLista.class, -1).isFinishing());
        assertTrue("the store has no goals", abrir(R.id.inicio_btnMetas, actMetasAcompanhamento.class, -1).isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(telaPrincipal.getString(R.string.voce_nao_tem_nenhuma_meta_cadatrada)));
        actTituloFinanceiroPes titulos = abrir(R.id.inicio_btnTitulos, actTituloFinanceiroPes.class, -1);
        assertTrue(titulos.getIntent().getBooleanExtra("INICIADO_PELO_MAIN", false));
        assertEquals("Ana's receivable", "NF 5501", ((TituloFinanceiro) titulos.getListView().getAdapter().getItem(0)).getNumeroDocumento());
        actBackupPedidos backups = abrir(R.id.inicio_btnBackupPedidos, actBackupPedidos.class, -1);
        AppComServidor.aguardar("the backups read", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(backups.isFinishing());
    }

    /** As the login opens it (UcIrParaTelaMainOuFlutter). */
    private void abrirTelaPrincipal() {
        ActivityController<actMain> controller = Robolectric.buildActivity(actMain.class,
                new Intent(RuntimeEnvironment.getApplication(), actMain.class)).setup();
        telaPrincipal = controller.get();
    }

    /** Taps the entry, checks the screen it starts and starts it from that intent. */
    private <T extends Activity> T abrir(int botao, Class<T> tela, int requestCode) {
        ShadowActivity.IntentForResult aberta = clicar(botao);
        assertEquals(tela.getName(), aberta.intent.getComponent().getClassName());
        assertEquals(requestCode, aberta.requestCode);
        ShadowAlertDialog.reset();
        T activity = Robolectric.buildActivity(tela, aberta.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no error shown by " + tela.getSimpleName(), alerta == null || alerta instanceof ProgressDialog);
        return activity;
    }

    private ShadowActivity.IntentForResult clicar(int botao) {
        telaPrincipal.findViewById(botao).performClick();
        return shadowOf(telaPrincipal).getNextStartedActivityForResult();
    }
}
