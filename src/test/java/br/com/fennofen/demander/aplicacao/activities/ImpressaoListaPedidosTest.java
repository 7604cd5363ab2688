/*
 * Robolectric tests of the order list's print actions, with the ImpressoraBluetooth shadow
 * installed. Setup starts the test server, grants Bluetooth connect, enables the adapter and pairs
 * one device. Each test changes server configuration before logging in and syncing, then emits an
 * order through the PedidoDeTeste helpers. It triggers print entries by context-menu id or through
 * the action menu. It checks either the text returned by ImpressoraBluetooth.recebido() or the
 * intent that opens actImpressaoPortatilFlutter. recebido() is called, with its result dropped,
 * just before each print, so that the call after the print is the one checked.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static br.com.fennofen.demander.PedidoDeTeste.abrirLista;
import static br.com.fennofen.demander.PedidoDeTeste.adicionarItem;
import static br.com.fennofen.demander.PedidoDeTeste.emitirPedido;
import static br.com.fennofen.demander.PedidoDeTeste.itemDoMenu;
import static br.com.fennofen.demander.PedidoDeTeste.novoPedido;
import static br.com.fennofen.demander.PedidoDeTeste.salvar;
import static br.com.fennofen.demander.PedidoDeTeste.unicoPedido;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.R;
import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.flutter.negocio.impressao_portatil.actImpressaoPortatilFlutter;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.negocio.impressao.ImpressoraBluetooth;
import servidor.ServidorDemander;

/**
 * The order list's print jobs, after Ana's login and sync, on an order saved through the form: the
 * order on a paired printer, the NF-e with its boleto, the same documents sent to the portable print
 * module when the seller prints by image, the summary of the list's filters, and the resend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = ImpressoraBluetooth.class)
public class ImpressaoListaPedidosTest {
    /**
     * Item ids passed to itemDoMenu and then to onContextItemSelected, which picks the action by
     * these ids.
     */
    private static final int MENU_IMPRIMIR = 42;
    private static final int MENU_IMPRIMIR_NFE = 43;
    private static final int MENU_IMPRIMIR_BOLETO = 44;
    private static final int MENU_REENVIAR = 45;
    private ServidorDemander servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = SincronizacaoDeTeste.iniciarServidor();
        // Granted before the adapter is touched, since Bluetooth connections require this
        // permission on current Android.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter's bonded set then holds this single device.
        parear("DPP-350");
    }

    @After
    public void parar() throws InterruptedException {
        SincronizacaoDeTeste.parar(servidor);
    }

    @Test
    public void pedidoImpressoNaImpressoraPareadaFicaSoParaVisualizar() throws Exception {
        // Saved on the server before the sync, so the app receives it at login.
        configurar("bloquearPedidosImpressos", "1");
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoLista lista = abrirLista();
        Pedido pedido = emitirPedido(lista);
        // The menu is read before printing, with only the entries for a saved, unsent order.
        assertEquals(Arrays.asList("Duplicar", "Visualizar impressão", "Imprimir pedido", "Excluir"), menuDe(lista));

        ImpressoraBluetooth.recebido();
        lista.onContextItemSelected(itemDoMenu(lista, MENU_IMPRIMIR, 0));
        idle();
        String impresso = ImpressoraBluetooth.recebido();
        // The whole printed text is the failure message, so a mismatch shows what was printed.
        assertTrue(impresso, impresso.contains("Mercado Bom Preco") && impresso.contains("Total: R$ 27,30"));
        // Printing marks the stored order as printed.
        assertTrue(PedidoDAO.getInstance().FindOneByUniqueID(pedido.getUniqueID()).isPedidoImpresso());

        shadowOf((ListView) lista.findViewById(android.R.id.list)).performItemClick(0);
        // Once printed under bloquearPedidosImpressos, tapping the order opens it with
        // modoBloqueado set.
        assertTrue(shadowOf(lista).getNextStartedActivity().getBooleanExtra("modoBloqueado", false));
    }

    @Test
    public void notaDoPedidoEnviadoImpressaComOBoleto() throws Exception {
        // emitirNfe on order type 1 is what adds the NF-e entries once the order is sent.
        servidor.alterar("ConfigTipoPedido", "1", "emitirNfe", "1");
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoLista lista = abrirLista();
        emitirPedido(lista, true);
        sincronizar();
        // After the sync, the order no longer needs exporting.
        assertFalse(unicoPedido(lista).getPrecisaExportar());
        // After the export, the menu gains NF-e printing and resend.
        assertEquals(Arrays.asList("Duplicar", "Visualizar impressão", "Imprimir pedido", "Imprimir NF-e e boletos",
                "Reenviar pedido", "Excluir"), menuDe(lista));

        ImpressoraBluetooth.recebido();
        lista.onContextItemSelected(itemDoMenu(lista, MENU_IMPRIMIR_NFE, 0));
        idle();
        String impresso = ImpressoraBluetooth.recebido();
        assertTrue(impresso, impresso.contains("NF-e: 1") && impresso.contains("Suco de uva integral 1 l"));
        // the boleto's bar code
        assertTrue(impresso, impresso.matches("(?s).*\\d{44}.*"));
    }

    @Test
    public void pedidoNotaEBoletoVaoAoModuloDeImpressaoPortatil() throws Exception {
        servidor.alterar("ConfigTipoPedido", "1", "emitirNfe", "1");
        // With this setting, each print opens the portable print module instead of sending to the
        // Bluetooth printer.
        configurar("tipoImpressaoPortatil", "1");
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoLista lista = abrirLista();
        Pedido pedido = emitirPedido(lista);

        lista.onContextItemSelected(itemDoMenu(lista, MENU_IMPRIMIR, 0));
        Intent intent = moduloAberto(lista);
        // infoAdicional names the job and embeds the order's unique id in brackets.
        assertEquals("Impressão do pedido [" + pedido.getUniqueID() + "]", intent.getStringExtra("infoAdicional"));
        assertTrue(intent.getStringExtra("jsonDados").contains("Suco de uva integral 1 l"));

        lista.onContextItemSelected(itemDoMenu(lista, MENU_IMPRIMIR_NFE, 0));
        intent = moduloAberto(lista);
        assertEquals("Impressão da NFe do pedido [" + pedido.getUniqueID() + "]", intent.getStringExtra("infoAdicional"));
        // The NF-e data carries Boleto as its payment form, which is why a boleto print follows.
        assertTrue(intent.getStringExtra("jsonDados").contains("\"forma_pagamento\":\"Boleto\""));

        lista.onContextItemSelected(itemDoMenu(lista, MENU_IMPRIMIR_BOLETO, 0));
        intent = moduloAberto(lista);
        assertEquals("Impressão do boleto da nfe do pedido [" + pedido.getUniqueID() + "]", intent.getStringExtra("infoAdicional"));
        assertTrue(intent.getStringExtra("jsonDados").contains("codigo_barras"));
    }

    @Test
    public void resumoDosPedidosDosFiltrosImpressoEEmPdfNoModulo() throws Exception {
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoLista lista = abrirLista();
        emitirPedido(lista, true);
        sincronizar();
        // a second order, not sent yet: the type filter's "Não sincronizados" lists it alone
        actPedidoCad tela = novoPedido(lista);
        adicionarItem("1", 3);
        adicionarItem("2", 2);
        salvar(tela);
        ((Spinner) lista.findViewById(R.id.spPeriodo)).setSelection(0);
        ((Spinner) lista.findViewById(R.id.spTipoPedido)).setSelection(1);
        // The idle lets the spinner changes reload the list before unicoPedido reads it.
        idle();
        // Under these filters the list holds only the unsent order.
        assertTrue(unicoPedido(lista).getPrecisaExportar());

        ImpressoraBluetooth.recebido();
        // The summary covers the orders under the list's current filters.
        acao(lista, "Imprimir resumo dos pedidos");
        // The total line is checked with exactly 34 spaces, which pins the report's column layout.
        String impresso = ImpressoraBluetooth.recebido();
        for (String linha : new String[]{"RELATORIO: Resumo dos pedidos", "PERIODO: Hoje", "REPRESENTANTE: Ana",
                "TOTAL" + " ".repeat(34) + "R$ 27,30"})
            assertTrue(linha + " in " + impresso, impresso.contains(linha));

        acao(lista, "Resumo dos pedidos em PDF");
        Intent intent = moduloAberto(lista);
        // methodName selects the module's PDF report entry point.
        assertEquals("iniciarModuloPDFRelatorios", intent.getStringExtra("methodName"));
        JSONObject dados = new JSONObject(intent.getStringExtra("jsonDados")).getJSONObject("dados");
        assertEquals("Venda", dados.getJSONArray("itens").getJSONObject(0).getString("descricao"));
        // The expected value uses the same formatter, so the test doesn't fix the company's
        // decimal places or separator.
        assertEquals(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(27.3), dados.getJSONArray("rodape").getJSONObject(0).getString("descDireita"));
    }

    @Test
    public void pedidoReenviadoVaiDeNovoNaSincronizacao() throws Exception {
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoLista lista = abrirLista();
        emitirPedido(lista, true);
        sincronizar();
        Pedido pedido = unicoPedido(lista);
        // Removing the order on the server lets the resend be seen recreating it there.
        servidor.remover("Pedido", pedido.getUniqueID());

        lista.onContextItemSelected(itemDoMenu(lista, MENU_REENVIAR, 0));
        // Resend only flags the order; the next sync sends it and clears the flag, and the server
        // holds its numPedido again.
        assertTrue(unicoPedido(lista).getPrecisaReenviar());
        sincronizar();
        assertFalse(unicoPedido(lista).getPrecisaReenviar());
        assertEquals(String.valueOf(pedido.getNumPedido()), servidor.registro("Pedido", pedido.getUniqueID()).get("numPedido"));
    }

    /**
     * Writes one client key/value setting, always under id 90; each test here calls it at most
     * once.
     */
    private void configurar(String chave, String valor) throws Exception {
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "90",
                "chaveConfigChaveClienteFennofen", chave, "valorConfiguradoConfigClienteFennofen", valor));
    }

    private static void parear(String nome) {
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impressora).setName(nome);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impressora));
    }

    /**
     * Runs a sync through AppComServidor as a sync screen started with the sincronizar extra, and
     * closes what it returns once the call is back.
     */
    private static void sincronizar() throws InterruptedException {
        AppComServidor.sincronizar(new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class)
                .putExtra("sincronizar", true)).close();
    }

    /** The first row's context menu, opened by a long press, as its titles. */
    private static java.util.List<String> menuDe(actPedidoLista lista) {
        ListView linhas = lista.findViewById(android.R.id.list);
        // Needs the list to have laid out a child at index 0; under Robolectric the context menu
        // shows as an AlertDialog whose items are MenuItems.
        linhas.getChildAt(0).performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        java.util.List<String> titulos = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            titulos.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
        // Dismissed so the menu is not left open over the steps that follow.
        menu.dismiss();
        return titulos;
    }

    /** The action menu's entry with that title, picked. */
    private static void acao(actPedidoLista lista, String titulo) {
        lista.findViewById(R.id.btnMenuContexto).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The entry is found by exact title among the dialog's items and clicked by its index.
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).stream().map(CharSequence::toString)
                .collect(java.util.stream.Collectors.toList()).indexOf(titulo));
        idle();
    }

    /**
     * Idles first so a start posted by the print is recorded; getNextStartedActivity takes starts
     * off the queue one at a time, so successive calls see successive module launches.
     */
    private static Intent moduloAberto(Activity tela) {
        idle();
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(actImpressaoPortatilFlutter.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
