/*
 * Robolectric tests of the flows CheckinUtils starts from a client: the check-in list filtered by
 * radius, check-in and checkout recorded as Realm Evento rows, the radius and interval rules of
 * podeFazerCheckIn, the required photo, a visit without sale with its sales action and captured
 * GPS fix, the refusals of that visit, and an event with its type and status. Setup adds two
 * clients with coordinates to the base scenario and reads them back from the database. The
 * seller's flags are changed through vendedor() and VendedorDAO before each flow runs. The device
 * position comes from a simulated GPS fix, so it must be set before a screen reads it.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.dominio.realm.model.StatusEvento;
import br.com.fennofen.demander.dominio.realm.model.TipoEvento;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDetalhamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteFennofenDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MotivoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TipoAcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VisitaSemVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVenda;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.DcObject;
import br.com.fennofen.demander.dominio.sqlite.model.TipoAcaoVenda;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.dominio.sqlite.model.VisitaSemVenda;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.demander.negocio.checkin.CheckinUtils;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.util.Data;

import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;

import java.util.List;

/**
 * J21 (check-in list, check-in and checkout), J28 (visit without sale and its sales actions) and
 * J29 (event) started from the check-in's actions, with the device position of job 47.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CheckinVisitaEventoTest {

    /**
     * At this latitude 0.001 degree is about 111 m (one degree of latitude is about 111 km), and
     * 0.05 degree is about 5.6 km; the tests move the device by these steps from the mercado.
     */
    private static final double LAT_MERCADO = -26.3044, LON_MERCADO = -48.8487;

    /**
     * Both clients hold the copies read back from the database, not the objects that were built.
     */
    private Cliente mercado;
    private Cliente padaria;
    /**
     * A plain Activity used as the caller whenever a flow only needs to start an intent.
     */
    private Activity chamador;

    @Before
    public void preparar() {
        CenarioTelasCliente.preparar();
        mercado = CenarioTelasCliente.cliente("10", "MERCADO BOA VISTA", "11.222.333/0001-81");
        // Coordinates are stored as strings, made from the same doubles the device fix uses.
        mercado.setLatitude(String.valueOf(LAT_MERCADO));
        mercado.setLongitude(String.valueOf(LON_MERCADO));
        ClienteDAO.getInstance().salvar(mercado);
        padaria = CenarioTelasCliente.cliente("11", "PADARIA CENTRAL", "22.333.444/0001-81");
        // The padaria is about 88 km south and 35 km west of the mercado, roughly 95 km away, far
        // outside the 500 m radius of the list tests.
        padaria.setLatitude("-27.1");
        padaria.setLongitude("-49.2");
        ClienteDAO.getInstance().salvar(padaria);
        // As the check-in list hands them over: read back from the database.
        mercado = ClienteDAO.getInstance().FindOneByUniqueId("U10");
        padaria = ClienteDAO.getInstance().FindOneByUniqueId("U11");
        // Kept for the flows that open their form through startActivityForResult on it.
        chamador = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads seller 7 again on each call, so the tests see what was saved; a change made on the
     * returned object only counts after salvar.
     */
    private static Vendedor vendedor() {
        return VendedorDAO.getInstance().FindOneByColunaValor("idVendedor", 7);
    }

    /** The device's last fix, as the GPS would leave it. */
    static void posicaoDoAparelho(double latitude, double longitude) {
        // A fix from the GPS provider, stamped with the current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Robolectric stores this as the provider's last known location and delivers it to any
        // registered listeners.
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Idles first, so the list's background load has reached the ListView before it is read.
     */
    private static ListView listaDoCheckin(actChekin tela) {
        shadowOf(Looper.getMainLooper()).idle();
        return tela.findViewById(R.id.lvClientesCheckin);
    }

    @Test
    public void checkinNoClienteDoRaioEDepoisCheckout() {
        Vendedor vendedor = vendedor();
        // This seller requires check-in and checkout, within a 500 m radius.
        vendedor.setExigeCheckinCheckout(true);
        vendedor.setExigeCheckout(true);
        vendedor.setCheckinRaio(500);
        VendedorDAO.getInstance().salvar(vendedor);
        // The device is about 111 m north of the mercado: inside 500 m, while the padaria is about
        // 95 km away.
        posicaoDoAparelho(LAT_MERCADO + 0.001, LON_MERCADO);

        actChekin tela = Robolectric.buildActivity(actChekin.class).setup().get();
        ListView lista = listaDoCheckin(tela);
        // Only the client within 500 m of the device.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("U10", ((Cliente) lista.getAdapter().getItem(0)).getUniqueId());

        CheckinUtils checkin = new CheckinUtils();
        try {
            // efetuarCheckIn declares a checked exception; it is rethrown as an AssertionError so
            // the test method needs no throws clause.
            checkin.efetuarCheckIn(tela, mercado, LAT_MERCADO + 0.001, LON_MERCADO);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        try (Realm realm = RealmUtils.getRealm()) {
            // The open check-in event has no realization date until checkout and is already
            // flagged for export.
            Evento evento = realm.where(Evento.class).equalTo("checkin", true).findFirst();
            assertEquals("U10", evento.getUniqueIdCliente());
            assertNull(evento.getDataRealizacao());
            assertTrue(evento.isPrecisaExportar());
        }
        // While the checkout is pending, that client is the only one offered.
        assertTrue(checkin.precisaCadastrarCheckout());
        assertEquals("U10", checkin.obterClienteComCheckoutPendente(vendedor()).getUniqueId());

        // Checkout closes that same event: it gets a realization date and is marked closed, and no
        // client is pending any more.
        checkin.cadastrarCheckout(tela, mercado);
        assertFalse(checkin.precisaCadastrarCheckout());
        assertNull(checkin.obterClienteComCheckoutPendente(vendedor()));
        try (Realm realm = RealmUtils.getRealm()) {
            Evento evento = realm.where(Evento.class).equalTo("checkin", true).findFirst();
            assertNotNull(evento.getDataRealizacao());
            assertTrue(evento.isEncerrado());
        }
    }

    /** J21 from the list: a tap offers the check-in; taking it records the event and opens a new order. */
    @Test
    public void checkinPeloMenuDoClienteAbreNovoPedido() {
        // Only check-in is required here, with a 500 m radius; the device sits exactly on the
        // mercado.
        Vendedor vendedor = vendedor();
        vendedor.setExigeCheckinCheckout(true);
        vendedor.setCheckinRaio(500);
        VendedorDAO.getInstance().salvar(vendedor);
        posicaoDoAparelho(LAT_MERCADO, LON_MERCADO);
        // One active order type is inserted straight into ConfigTipoPedido, so the new-order step
        // finds one to use.
        android.content.ContentValues tipo = new android.content.ContentValues();
        tipo.put("codTipoPedido", 1);
        tipo.put("descTipoPedido", "VENDA");
        tipo.put("ativo", 1);
        tipo.put("consideraPedido", 1);
        br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper.getInstance(MyApplication.getContext()).getWritableDatabase().insertOrThrow("ConfigTipoPedido", null, tipo);

        // visible() attaches the window, so the list's rows can be laid out and clicked.
        actChekin tela = Robolectric.buildActivity(actChekin.class).setup().visible().get();
        ListView lista = listaDoCheckin(tela);
        // Measured and laid out by hand, so getChildAt returns real row views for
        // performItemClick.
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 800);
        // The mercado's row is located rather than assumed, so the test holds whatever order the
        // adapter uses.
        int mercadoNaLista = ((Cliente) lista.getAdapter().getItem(0)).getUniqueId().equals("U10") ? 0 : 1;
        lista.performItemClick(lista.getChildAt(mercadoNaLista), mercadoNaLista, mercadoNaLista);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The first entry of the menu the tap opens must be the check-in option.
        assertEquals(tela.getString(R.string.menu_contexto_cadastrar_checkin), ((android.view.MenuItem) menu.getListView().getAdapter().getItem(0)).getTitle().toString());
        shadowOf(menu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        try (Realm realm = RealmUtils.getRealm()) {
            assertEquals("U10", realm.where(Evento.class).equalTo("checkin", true).findFirst().getUniqueIdCliente());
        }
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        // The new order is started for result with this request code, and with
        // bloqueiaBotaoCliente set to true.
        assertEquals(64982, pedido.requestCode);
        assertTrue(pedido.intent.getBooleanExtra("bloqueiaBotaoCliente", false));
    }

    @Test
    public void liberacaoDoCheckinPorRaioEIntervalo() {
        CheckinUtils checkin = new CheckinUtils();
        // 0.05 degree north of the mercado, about 5.6 km away.
        LatLng longe = new LatLng(LAT_MERCADO + 0.05, LON_MERCADO);
        // No radius on the client nor on the seller: any distance will do.
        assertTrue(checkin.podeFazerCheckIn(mercado, longe));

        // The client's own radius rules over the seller's.
        Vendedor vendedor = vendedor();
        // A seller radius of 100000 m, about 100 km, covers 5.6 km.
        vendedor.setCheckinRaio(100000);
        VendedorDAO.getInstance().salvar(vendedor);
        assertTrue(checkin.podeFazerCheckIn(mercado, longe));
        // A 1000 m radius on the client takes over from the seller's 100 km, so 5.6 km is refused
        // while the client's exact spot is allowed.
        mercado.setCheckinRaio(1000);
        assertFalse(checkin.podeFazerCheckIn(mercado, longe));
        assertTrue(checkin.podeFazerCheckIn(mercado, new LatLng(LAT_MERCADO, LON_MERCADO)));

        // A check-in 8 days ago with an interval of 7 days leaves the client out; 7 days ago, in.
        mercado.setCheckinDias(7);
        // A check-in 8 days back is refused and one 7 days back is allowed, so a gap equal to the
        // interval already passes.
        for (int dias : new int[]{8, 7}) {
            try (Realm realm = RealmUtils.getRealm()) {
                realm.executeTransaction(r -> {
                    // Deletes the previous iteration's event, so only one check-in is counted each
                    // time.
                    r.delete(Evento.class);
                    Evento evento = r.createObject(Evento.class, Util.gerarUId());
                    evento.setCheckin(true);
                    evento.setUniqueIdCliente("U10");
                    // Inclusion and realization carry the same time, dias days before now.
                    evento.setDataInclusao(Data.somarDias(Data.Agora(), -dias));
                    evento.setDataRealizacao(evento.getDataInclusao());
                });
            }
            // true is expected only when dias is 7.
            assertEquals(dias == 7, checkin.podeFazerCheckIn(mercado, new LatLng(LAT_MERCADO, LON_MERCADO)));
        }
    }

    /** A seller who must photograph events can't check in before the camera left the photo. */
    @Test
    public void checkinSemAFotoExigidaERecusado() {
        Vendedor vendedor = vendedor();
        // Only the photo requirement is set; the seller's radius and interval rules stay as in
        // preparar.
        vendedor.setExigeFotoEventos(true);
        VendedorDAO.getInstance().salvar(vendedor);
        CheckinUtils checkin = new CheckinUtils();
        try {
            checkin.efetuarCheckIn(chamador, mercado, LAT_MERCADO, LON_MERCADO);
            // Reaching this line means no exception was thrown, which fails the test.
            throw new AssertionError("check-in without the photo");
        } catch (ETryedExceptionSemSentry e) {
            // The refusal is an ETryedExceptionSemSentry whose message is the photo-requirement
            // string.
            assertEquals(chamador.getString(R.string.sua_configuracao_exige_foto_no_cadastro_de_evento_), e.getMessage());
        }
        try (Realm realm = RealmUtils.getRealm()) {
            // Nothing is written to Realm when the check-in is refused.
            assertEquals(0, realm.where(Evento.class).count());
        }
    }

    /**
     * Reason code 3; the tests answer the visit form's reason picker with this code and
     * description.
     */
    private static void motivo() {
        DcObject motivo = new DcObject();
        motivo.setCodigo("3");
        motivo.setDescricao("CLIENTE FECHADO");
        motivo.setAtivo(true);
        MotivoDAO.getInstance().salvar(motivo);
    }

    @Test
    public void visitaSemVendaComAcaoDeVenda() {
        motivo();
        // Company key acaoVendaMobile is set to "1", which these tests use to have the
        // sales-action prompt shown after saving the visit.
        CenarioTelasCliente.configuracao("acaoVendaMobile", "1");
        // A single active action type, D, so the prompt lists one item.
        TipoAcaoVenda tipo = new TipoAcaoVenda();
        tipo.setCodigo("D");
        tipo.setDescricao("DEGUSTACAO");
        tipo.setAtivo(true);
        TipoAcaoVendaDAO.getInstance().salvar(tipo);

        new CheckinUtils().cadastrarVisitaSemVenda(chamador, mercado);
        ShadowActivity.IntentForResult aberta = shadowOf(chamador).getNextStartedActivityForResult();
        // Pins the visit form's request code.
        assertEquals(64980, aberta.requestCode);
        actVisitaSemVendaCad visita = Robolectric.buildActivity(actVisitaSemVendaCad.class, aberta.intent).setup().get();
        // Opened for a given client, the visit form disables its client button.
        assertFalse(visita.findViewById(R.id.btnDescCliente).isEnabled());
        // The form has already started the reason picker on creation; answering that request with
        // reason 3 fills the reason.
        ShadowActivity.IntentForResult pedidoMotivo = shadowOf(visita).getNextStartedActivityForResult();
        shadowOf(visita).receiveResult(pedidoMotivo.intent, Activity.RESULT_OK,
                new Intent().putExtra("codigo", "3").putExtra("descricao", "CLIENTE FECHADO"));

        visita.findViewById(R.id.btnSalvar).performClick();
        // The sales action asked after the visit: "DEGUSTACAO" ticked and saved.
        AlertDialog acoes = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks the first and only item, DEGUSTACAO, then confirms with OK; idling lets anything
        // posted on OK run.
        shadowOf(acoes).clickOnItem(0);
        acoes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(visita).getResultCode());
        List<VisitaSemVenda> visitas = VisitaSemVendaDAO.getInstance().ListarTodos();
        assertEquals(1, visitas.size());
        assertEquals("3", visitas.get(0).getCodMotivo());
        assertEquals("U10", visitas.get(0).getUniqueIdCliente());
        // The visit stores the seller code as the string "7" and is flagged for export.
        assertEquals("7", visitas.get(0).getCodVendedor());
        assertTrue(visitas.get(0).isPrecisaExportar());
        List<AcaoVenda> registradas = AcaoVendaDAO.getInstance().ListarTodos();
        assertEquals(1, registradas.size());
        // One sales action with nenhumaAcaoRealizada false, plus one detail row for the ticked
        // type.
        assertFalse(registradas.get(0).isNenhumaAcaoRealizada());
        assertEquals(1, AcaoVendaDetalhamentoDAO.getInstance().ListarTodos().size());
    }

    /** Job 47: with position capture on, the visit keeps the GPS fix taken while it was open. */
    @Test
    public void visitaSemVendaGuardaAPosicaoCapturada() {
        motivo();
        // Position capture is turned on for the company and for the seller, and the company cached
        // by the application is reset after the save.
        ClienteFennofen empresa = ClienteFennofenDAO.getInstance().FindOneByCodigo("1");
        empresa.setCapturarPosGeoNoPedido(true);
        ClienteFennofenDAO.getInstance().salvar(empresa);
        MyApplication.resetarClienteFennofen();
        Vendedor vendedor = vendedor();
        vendedor.setCapturarPosGeoNoPedido(true);
        VendedorDAO.getInstance().salvar(vendedor);
        // The GPS feature and provider are reported as available, so the form can start capturing.
        shadowOf(MyApplication.getContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf((LocationManager) MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        new CheckinUtils().cadastrarVisitaSemVenda(chamador, mercado);
        actVisitaSemVendaCad visita = Robolectric.buildActivity(actVisitaSemVendaCad.class, shadowOf(chamador).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.IntentForResult pedidoMotivo = shadowOf(visita).getNextStartedActivityForResult();
        shadowOf(visita).receiveResult(pedidoMotivo.intent, Activity.RESULT_OK,
                new Intent().putExtra("codigo", "3").putExtra("descricao", "CLIENTE FECHADO"));
        // The fix arrives only after the form is open; idling the looper for two seconds gives the
        // form time to receive it before saving.
        posicaoDoAparelho(LAT_MERCADO, LON_MERCADO);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        visita.findViewById(R.id.btnSalvar).performClick();
        VisitaSemVenda salva = VisitaSemVendaDAO.getInstance().ListarTodos().get(0);
        // The visit stores the coordinates as the strings of the doubles, with provider "gps".
        assertEquals(String.valueOf(LAT_MERCADO), salva.getLatitude());
        assertEquals(String.valueOf(LON_MERCADO), salva.getLongitude());
        assertEquals(LocationManager.GPS_PROVIDER, salva.getProvider());
    }

    /** The reason's code button starts empty: a visit with no reason is refused and nothing is saved. */
    @Test
    public void visitaSemVendaSemMotivoERecusada() {
        new CheckinUtils().cadastrarVisitaSemVenda(chamador, mercado);
        actVisitaSemVendaCad visita = Robolectric.buildActivity(actVisitaSemVendaCad.class, shadowOf(chamador).getNextStartedActivityForResult().intent).setup().get();

        // Save is tapped without answering the reason picker the form started.
        visita.findViewById(R.id.btnSalvar).performClick();
        assertEquals("Campo obrigatório não preenchido: " + visita.getString(R.string.Motivo),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, VisitaSemVendaDAO.getInstance().ListarTodos().size());
    }

    @Test
    public void visitaSemVendaDeClienteInativoNaoAbre() {
        // Only the in-memory client is made inactive, and the flow reads the object it is passed.
        mercado.setAtivo(false);
        new CheckinUtils().cadastrarVisitaSemVenda(chamador, mercado);
        // No form is started; the refusal reaches the user as a toast.
        assertNull(shadowOf(chamador).getNextStartedActivityForResult());
        assertEquals(chamador.getString(R.string.nao_permitido_visita_cliente_inativo),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // A prospect may be visited even so.
        mercado.setProspecto(true);
        new CheckinUtils().cadastrarVisitaSemVenda(chamador, mercado);
        // With prospect set, the same inactive client now gets the visit form.
        assertNotNull(shadowOf(chamador).getNextStartedActivityForResult());
    }

    @Test
    public void eventoCadastradoNoCliente() {
        // One event type V and one status F, whose consideraFechado is true.
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                TipoEvento tipo = new TipoEvento();
                tipo.setUid(Util.gerarUId());
                tipo.setCodigo("V");
                tipo.setDescricao("VISITA TECNICA");
                tipo.setAtivo(true);
                r.insertOrUpdate(tipo);
                StatusEvento status = new StatusEvento();
                status.setUid(Util.gerarUId());
                status.setCodigo("F");
                status.setDescricao("FECHADO");
                status.setConsideraFechado(true);
                status.setAtivo(true);
                r.insertOrUpdate(status);
            });
        }

        new CheckinUtils().cadastrarEvento(chamador, mercado);
        ShadowActivity.IntentForResult aberta = shadowOf(chamador).getNextStartedActivityForResult();
        // Pins the event form's request code.
        assertEquals(64979, aberta.requestCode);
        actEventoCad tela = Robolectric.buildActivity(actEventoCad.class, aberta.intent).setup().get();

        // Without a type the event is not saved.
        tela.findViewById(R.id.btnSalvar).performClick();
        assertEquals(tela.getString(R.string.selecione_um_tipo_de_evento), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Each picker is opened by its button and answered through
        // PesquisasTelasClienteTest.escolher; the only type stored is V and the only status is F.
        tela.findViewById(R.id.btnTipoEvento).performClick();
        PesquisasTelasClienteTest.escolher(tela, shadowOf(tela).getNextStartedActivityForResult(), actTipoEventoLista.class, 1);
        tela.findViewById(R.id.btnStatusEvento).performClick();
        PesquisasTelasClienteTest.escolher(tela, shadowOf(tela).getNextStartedActivityForResult(), actStatusEventoLista.class, 1);
        ((MyDateBox) tela.findViewById(R.id.edtDtAgendamento)).setData(Data.Hoje());
        // Saved after a type, a status and today's scheduling date are set.
        tela.findViewById(R.id.btnSalvar).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        try (Realm realm = RealmUtils.getRealm()) {
            Evento evento = realm.where(Evento.class).findFirst();
            assertEquals("U10", evento.getUniqueIdCliente());
            assertEquals("V", evento.getCodTipoEvento());
            // Status F counts as closed, so the saved event is closed and has a realization date;
            // its seller 7 comes from the logged seller.
            assertTrue(evento.isEncerrado());
            assertNotNull(evento.getDataRealizacao());
            assertEquals(Integer.valueOf(7), evento.getCodVendedor());
        }
    }
}
