/*
 * Robolectric tests that drive the route screens through their real buttons, lists and dialogs,
 * then check the outcome in the SQLite DAOs, the preferences or a local test server. Each test
 * starts from CenarioTelasCliente.preparar() with the seller whose idVendedor is 7 allowed to add
 * and control routes. The helpers lista and digitarNoDialogo idle the main looper and fill the
 * latest dialog, and abrirParaResultado plays out a screen started for a result and feeds its
 * result back to the caller. Tests that start a server stop it in a finally block, so a failed
 * assertion does not leave it running.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.R;
import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaClientesDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Rota;
import br.com.fennofen.demander.dominio.sqlite.model.RotaClientes;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.maps.GoogleDirectionsService;
import br.com.fennofen.demander.infraestrutura.maps.Route;
import br.com.fennofen.demander.infraestrutura.util.Preferences;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import servidor.ServidorDemander;

/**
 * J33 (the seller's routes: new, renamed, deleted, picked as default), J34 (a route's clients on
 * the map; Robolectric delivers no GoogleMap, so what runs is the route's client query and the
 * clients it could not place), the route's client list (clients added, filtered by city, sent at
 * the next sync) and job 48 (route directions, from the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class RotasTest {

    @Before
    public void preparar() {
        // The seller is changed on the stored record and saved, because the screens read the
        // seller back through VendedorDAO. semPermissaoNaoHaNovaRota overrides the add-route flag
        // afterward. If the scenario held no seller 7, the lookup would give null and the next
        // line would throw a NullPointerException.
        CenarioTelasCliente.preparar();
        Vendedor vendedor = VendedorDAO.getInstance().FindOneByColunaValor("idVendedor", 7);
        vendedor.setPermiteAdicionarRota(true);
        vendedor.setPermiteControlarRota(true);
        VendedorDAO.getInstance().salvar(vendedor);
    }

    /**
     * Idles the main looper before reading the list, so anything posted to it has run before the
     * counts are read. Every count check on actRotaLista goes through here.
     */
    private static ListView lista(actRotaLista tela) {
        shadowOf(Looper.getMainLooper()).idle();
        return tela.getListView();
    }

    /**
     * Uses whatever dialog was shown last, so it must be called right after the click that opens
     * the description dialog. It types into edtDescricaoDialog and confirms with btnConfirmar.
     */
    private static void digitarNoDialogo(String descricao) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.edtDescricaoDialog)).setText(descricao);
        dialogo.findViewById(R.id.btnConfirmar).performClick();
    }

    @Test
    public void rotaCriadaRenomeadaEscolhidaEExcluida() {
        actRotaLista tela = Robolectric.buildActivity(actRotaLista.class).setup().get();
        // The scenario holds no route for this seller, so the list starts empty.
        assertEquals(0, lista(tela).getAdapter().getCount());

        tela.findViewById(R.id.btnNovo).performClick();
        digitarNoDialogo("rota norte");
        assertEquals(1, lista(tela).getAdapter().getCount());
        Rota rota = RotaDAO.getInstance().ListarRotaAtivo("").get(0);
        // The description is typed in lowercase but stored in uppercase. The seller code is kept
        // as the string "7", and the new route is flagged to be exported at the next sync.
        assertEquals("ROTA NORTE", rota.getDescricao());
        assertEquals("7", rota.getCodVendedor());
        assertTrue(rota.isPrecisaExportar());

        // Editing opens the same dialog with the current description already filled in, as the
        // next line checks.
        tela.EditarRegistro(0);
        assertEquals("ROTA NORTE", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtDescricaoDialog)).getText().toString());
        digitarNoDialogo("rota litoral");
        List<Rota> rotas = RotaDAO.getInstance().ListarRotaAtivo("");
        // Renaming changes the existing route in place: there is still exactly one active route,
        // now with the new description.
        assertEquals(1, rotas.size());
        assertEquals("ROTA LITORAL", rotas.get(0).getDescricao());

        // Picking it makes it the default route and hands it back.
        lista(tela).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // The result extra is keyed by the full class name of Rota. The chosen route's uniqueId
        // must match both the returned route and the CodRotaDefault preference.
        Rota escolhida = (Rota) shadowOf(tela).getResultIntent().getSerializableExtra("br.com.fennofen.demander.dominio.sqlite.model.Rota");
        assertEquals(rota.getUniqueId(), escolhida.getUniqueId());
        assertEquals(rota.getUniqueId(), Preferences.getPreference(Preferences.Config.CodRotaDefault));

        // Deleting first asks for confirmation. Only the positive button removes the route,
        // leaving no active routes in the list or in the DAO.
        tela.ExcluirRegistro(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, lista(tela).getAdapter().getCount());
        assertEquals(0, RotaDAO.getInstance().ListarRotaAtivo("").size());
    }

    @Test
    public void semPermissaoNaoHaNovaRota() {
        Vendedor vendedor = VendedorDAO.getInstance().FindOneByColunaValor("idVendedor", 7);
        vendedor.setPermiteAdicionarRota(false);
        VendedorDAO.getInstance().salvar(vendedor);
        actRotaLista tela = Robolectric.buildActivity(actRotaLista.class).setup().get();
        tela.findViewById(R.id.btnNovo).performClick();
        // Robolectric resets the latest dialog between tests, so null here means the new button
        // showed no dialog at all while the seller lacks permission.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, RotaDAO.getInstance().ListarRotaAtivo("").size());
    }

    @Test
    public void localizacaoRecusadaDeVezLevaAsConfiguracoesDoAparelho() {
        // the first time, the map explains and asks; Ana refuses and tells Android not to ask again
        actMapaRotaClientes tela = Robolectric.buildActivity(actMapaRotaClientes.class).setup().get();
        // tvProximo on the explanation dialog is what sends the permission request that the next
        // line reads back.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvProximo).performClick();
        ShadowActivity.PermissionsRequest pedido = shadowOf(tela).getLastRequestedPermission();
        // Every requested permission is answered as denied, and the map screen reacts by
        // finishing.
        tela.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(tela.isFinishing());

        // Android now gives no rationale and would refuse at once: the map points to the settings
        tela = Robolectric.buildActivity(actMapaRotaClientes.class).setup().get();
        TextView botao = ShadowDialog.getLatestDialog().findViewById(R.id.tvProximo);
        // On the second launch the dialog's button reads abrir_configuracoes. Clicking it opens
        // the app's details page in the system settings instead of asking for permission again.
        assertEquals(tela.getString(R.string.abrir_configuracoes), botao.getText().toString());
        botao.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(tela).getNextStartedActivity().getAction());
    }

    @Test
    public void mapaDaRotaListaOsClientesSemCoordenadas() {
        // Coordinates 0,0: no position known for them.
        for (Cliente cliente : new Cliente[]{CenarioTelasCliente.cliente("10", "MERCADO BOA VISTA", "11.222.333/0001-81"),
                CenarioTelasCliente.cliente("11", "PADARIA CENTRAL", "22.333.444/0001-81")}) {
            // Coordinates are stored as strings, and "0" for both marks the client as having no
            // known position.
            cliente.setLatitude("0");
            cliente.setLongitude("0");
            ClienteDAO.getInstance().salvar(cliente);
        }
        Rota rota = new Rota();
        rota.setCodigo(1);
        rota.setDescricao("ROTA NORTE");
        rota.setCodVendedor("7");
        rota.setUniqueId("R1");
        rota.setAtivo(true);
        // The route has code 1 and uniqueId "R1". Each RotaClientes row below points at it by both
        // values, and its position comes from the client code (10 and 11).
        RotaDAO.getInstance().salvar(rota);
        for (String cliente : new String[]{"10", "11"}) {
            RotaClientes registro = new RotaClientes();
            registro.setCodRota("1");
            registro.setUniqueIdRota("R1");
            registro.setCodCliente(cliente);
            registro.setUniqueIdCliente("U" + cliente);
            registro.setUniqueId("RC" + cliente);
            registro.setPosicao(Integer.parseInt(cliente));
            registro.setAtivo(true);
            RotaClientesDAO.getInstance().salvar(registro);
        }
        // Both location permissions are granted up front, so the map goes straight to loading
        // clients instead of showing the permission explanation seen in the previous test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        actRotaLista lista = Robolectric.buildActivity(actRotaLista.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Any exception from opening the map is rethrown as an AssertionError, so the test fails
        // with the original cause attached.
        try {
            lista.ExibirRotaNoMapa(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent mapa = shadowOf(lista).getNextStartedActivity();
        assertEquals(actMapaRotaClientes.class.getName(), mapa.getComponent().getClassName());
        // The map screen is built from the very intent the list started, so it gets the route's
        // extras.
        actMapaRotaClientes tela = Robolectric.buildActivity(actMapaRotaClientes.class, mapa).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog falha = ShadowAlertDialog.getLatestAlertDialog();
        // startsWith is used because only the start of the message is fixed: the formatted text
        // for the 2 clients without coordinates.
        assertTrue(shadowOf(falha).getMessage().toString().startsWith(tela.getString(R.string.falha_carregar_x_clientes_na_rota_google_maps_nao_encontrou_coordenadas, 2)));
        falha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the failure dialog opens actClientesRotaNaoEncontrados. Its extra
        // clientesNaoEncontrados carries both unplaced clients.
        Intent naoEncontrados = shadowOf(tela).getNextStartedActivity();
        assertEquals(actClientesRotaNaoEncontrados.class.getName(), naoEncontrados.getComponent().getClassName());
        assertEquals(2, ((List<?>) naoEncontrados.getSerializableExtra("clientesNaoEncontrados")).size());
    }

    /** Opens what the screen started for a result, and hands that screen's result back. */
    private static <T extends Activity> T abrirParaResultado(Activity tela, Class<T> classe, java.util.function.Consumer<T> escolher) {
        // Each call consumes the next launch started for a result, so consecutive calls read
        // consecutive launches. It checks the target class, builds that activity from the same
        // intent, lets escolher act on it, and delivers its result code and intent with
        // receiveResult. Robolectric matches the result to the original request by its intent.
        // Idling afterward lets the caller handle the result before the test goes on.
        ShadowActivity.IntentForResult aberta = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(classe.getName(), aberta.intent.getComponent().getClassName());
        T escolha = Robolectric.buildActivity(classe, aberta.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        escolher.accept(escolha);
        shadowOf(tela).receiveResult(aberta.intent, shadowOf(escolha).getResultCode(), shadowOf(escolha).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return escolha;
    }

    @Test
    public void clientesDaRotaAdicionadosFiltradosEEnviados() throws Exception {
        // The server's config row turns on the rotaMobile key before the login and sync. That is
        // how the route entry reaches the device.
        ServidorDemander servidor = SincronizacaoDeTeste.iniciarServidor();
        try {
            // the company turns the routes entry on
            servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "3",
                    "chaveConfigChaveClienteFennofen", "rotaMobile", "valorConfiguradoConfigClienteFennofen", "1"));
            SincronizacaoDeTeste.entrarESincronizar();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // The main screen's routes button starts actRotaClientesLista, which is built from the
            // intent that actMain started.
            actMain inicio = Robolectric.buildActivity(actMain.class).setup().get();
            inicio.findViewById(R.id.inicio_btnRotas).performClick();
            actRotaClientesLista tela = Robolectric.buildActivity(actRotaClientesLista.class, shadowOf(inicio).getNextStartedActivity()).setup().get();

            // no route chosen yet: the route search opens, where Ana makes one and picks it
            abrirParaResultado(tela, actRotaLista.class, rotas -> {
                rotas.findViewById(R.id.btnNovo).performClick();
                digitarNoDialogo("rota centro");
                lista(rotas).performItemClick(null, 0, 0);
            });
            // The route picked on the search screen comes back as the result, and its description
            // is shown on btnDescRota.
            assertEquals("ROTA CENTRO", ((TextView) tela.findViewById(R.id.btnDescRota)).getText().toString());
            // Each pass taps position 0 of the client search. The count of 2 afterward shows that
            // the two passes added two entries.
            for (int i = 0; i < 2; i++) {
                tela.findViewById(R.id.btnNovo).performClick();
                abrirParaResultado(tela, actClienteListagem.class, clientes -> clientes.getListView().performItemClick(null, 0, 0));
            }
            assertEquals(2, tela.getListView().getAdapter().getCount());

            tela.findViewById(R.id.btnDescCidade).performClick();
            abrirParaResultado(tela, actListagemCidades.class, cidades -> {
                assertEquals("only the route's customers' city", 1, cidades.getListView().getAdapter().getCount());
                cidades.getListView().performItemClick(null, 0, 0);
            });
            // The chosen city's code is kept as CodCidadeRotaDefault. Filtering by it still leaves
            // both entries in the list.
            assertEquals("3509502", Preferences.getPreference(Preferences.Config.CodCidadeRotaDefault));
            assertEquals(2, tela.getListView().getAdapter().getCount());

            tela.ExibirRotaNoMapa();
            // The map is started for a result and carries the default city as the codCidade extra.
            Intent mapa = shadowOf(tela).getNextStartedActivityForResult().intent;
            assertEquals("3509502", mapa.getStringExtra("codCidade"));
            // With the location permissions already granted, the map screen does not finish on
            // opening.
            assertFalse(Robolectric.buildActivity(actMapaRotaClientes.class, mapa).setup().get().isFinishing());
            // no GoogleMap here (README): drawing fails and the screen cancels its task, which runs on this thread
            Thread.interrupted();

            AppComServidor.sincronizar(new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true)).close();
            // The default route's uniqueId selects the server's RotaClientes rows. Exactly two
            // must have been uploaded, one of them the client constant from SincronizacaoDeTeste.
            String rota = Preferences.getPreference(Preferences.Config.CodRotaDefault);
            List<String> clientes = new ArrayList<>();
            for (Map<String, String> registro : servidor.registros("RotaClientes"))
                if (rota.equals(registro.get("uniqueIdRota")))
                    clientes.add(registro.get("uniqueIdCliente"));
            assertEquals(2, clientes.size());
            assertTrue(clientes.contains(SincronizacaoDeTeste.CLIENTE_DA_ANA));
        } finally {
            SincronizacaoDeTeste.parar(servidor);
        }
    }

    @Test
    public void roteiroPelosPontosVemDoServicoDeDirecoes() throws Exception {
        // apontarApp points the app at this local server, so GoogleDirectionsService gets its
        // directions answer from it rather than from the network.
        ServidorDemander servidor = ServidorDemander.iniciar().apontarApp();
        try {
            LatLng joinville = new LatLng(-26.3044, -48.8487);
            LatLng jaragua = new LatLng(-26.4851, -49.0713);
            LatLng blumenau = new LatLng(-26.9194, -49.0661);
            // The single waypoint is passed in a mutable ArrayList, splitting the trip into two
            // stretches.
            Route rota = GoogleDirectionsService.calcularRoteiros(joinville, blumenau, new ArrayList<>(Arrays.asList(jaragua)));
            assertNotNull(rota);
            // One leg per stretch, the polyline from start to end.
            assertEquals(2, rota.getSegments().size());
            // The total length must fall strictly between 70000 and 90000.
            assertTrue(rota.getLength() > 70000 && rota.getLength() < 90000);
            // The first point of the polyline must match the start's latitude and the last point
            // the end's latitude, each within 1e-4.
            assertEquals(joinville.latitude, rota.getPoints().get(0).latitude, 1e-4);
            assertEquals(blumenau.latitude, rota.getPoints().get(rota.getPoints().size() - 1).latitude, 1e-4);

            Route direta = GoogleDirectionsService.calcularComoChegar(joinville, jaragua);
            // With no waypoint the route has a single segment.
            assertEquals(1, direta.getSegments().size());
        } finally {
            servidor.parar();
        }
    }
}
