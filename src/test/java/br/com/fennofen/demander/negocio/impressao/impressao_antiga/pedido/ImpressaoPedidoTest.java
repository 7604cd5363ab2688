/*
 * Prints through ImpressaoPedido and ImprimirResumoPedidos against the shadowed Bluetooth printer,
 * whose recorded bytes ImpressoraBluetooth.recebido reads and clears. setUp loads the stub server
 * tables into a new SQLite database and enables the adapter. Before each print, parear replaces
 * the bonded devices, so their names decide which printer and line width are used, or whether
 * printing is refused. The order tests save one order with two items through the DAOs and check
 * its printed flag. The summary tests set the filter widgets in imprimirResumo and run the
 * AsyncTasks inline.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.ImportacaoSqlite;
import br.com.fennofen.demander.infraestrutura.sinc.ConstrucaoHashMapTabelasImportacaoSqlite;
import br.com.fennofen.demander.negocio.impressao.ImpressoraBluetooth;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.datecs.ImprimirResumoPedidos;
import br.com.fennofen.demander.negocio.ui.MyStatusPedidoSpinner;
import br.com.fennofen.demander.negocio.ui.MyTipoPedidoSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An order printed as text on the first paired printer of the known lists: 47 columns on a
 * DPP-350 (ConexaoDPP350Task), 32 on a Leopardo A8 (ImpressaoLivreA8); then it is marked printed.
 * And the summary of a list of orders (ImprimirResumoPedidos): one total per order type, on a DPP-350.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImpressoraBluetooth.class)
public class ImpressaoPedidoTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Progress messages the print reports through setIAtualizaMensagemProgresso, kept in arrival
     * order.
     */
    private final List<String> mensagens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SqliteTestes.abrirBancoNovo();
        // A relative path, resolved against the working directory, so the tests expect to run from
        // the project folder.
        SqliteTestes.entrarComDadosDoServidor(Paths.get("stubs/server/dados/tabelas"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        SqliteTestes.fecharBanco();
    }

    @Test
    public void pedidoImpressoEm47ColunasNaDppEEm32NaLeopardoA8() throws Exception {
        Pedido pedido = pedidoSalvo();
        // The unknown name is paired first, so the print has to skip it and use the known one
        // second.
        parear("Fone JBL", "DPP-350");
        // Clears bytes left by an earlier test, since the recorded output is static.
        ImpressoraBluetooth.recebido();
        imprimir(pedido);
        String dpp = ImpressoraBluetooth.recebido();
        assertTrue(dpp, dpp.contains("Mercado Bom Preco"));
        assertTrue(dpp, dpp.contains("Arroz tipo 1 5 kg"));

        // Re-pairing with a single different name switches the same order to the 32-column layout.
        parear("Leopardo A8");
        imprimir(pedido);
        String a8 = ImpressoraBluetooth.recebido();
        assertTrue(a8, a8.contains("Arroz tipo 1 5 kg"));
        // 74,80 = 10 × 2.5 + 2 × 24.9, from the items saved in pedidoSalvo.
        assertTrue(dpp.contains("Total: R$ 74,80"));
        // A rule of 47 asterisks marks the wide layout; for the narrow one, the check below
        // requires 32 in a row but never 33.
        assertTrue(dpp.contains("*".repeat(47)));
        // Read back from the database, so it shows the printed flag was saved, not only set on the
        // object.
        assertTrue(PedidoDAO.getInstance().FindOneByUniqueID("P-1").isPedidoImpresso());
        assertTrue(a8.contains("*".repeat(32)) && !a8.contains("*".repeat(33)));
    }

    @Test
    public void semImpressoraConhecidaOErroListaOsPareados() {
        parear("Fone JBL", "Relogio");
        try {
            imprimir(pedidoSalvo());
            // Reached only when no exception was thrown; AssertionError is an Error, so the catch
            // of Exception below does not swallow it.
            throw new AssertionError("imprimiu");
        } catch (Exception e) {
            // Every paired name must appear in brackets in the message.
            assertTrue(e.getMessage(), e.getMessage().contains("[Fone JBL]") && e.getMessage().contains("[Relogio]"));
        }
        assertEquals("", ImpressoraBluetooth.recebido());
        assertFalse(PedidoDAO.getInstance().FindOneByUniqueID("P-1").isPedidoImpresso());
    }

    @Test
    public void resumoDosPedidosImpressoPorTipoComOsFiltrosEOTotalGeral() throws Exception {
        List<Pedido> pedidos = new ArrayList<>();
        // Type 1 sums 74.8 + 25.2 = 100.00 and type 2 is 10.50, for a total of 110.50.
        for (Object[] dados : new Object[][]{{"R-1", 1, 74.8}, {"R-2", 2, 10.5}, {"R-3", 1, 25.2}}) {
            Pedido pedido = new Pedido();
            pedido.setUniqueID((String) dados[0]);
            pedido.setCodCliente("1");
            pedido.setCodVendedor("1");
            pedido.setCodTipoPedido((Integer) dados[1]);
            pedido.setValorTotalPedido((Double) dados[2]);
            pedido.setDataEmissao(new Date());
            PedidoDAO.getInstance().salvar(pedido);
            // Keeps the copies read back after saving, not the objects built in this loop.
            pedidos.add(PedidoDAO.getInstance().FindOneByUniqueID((String) dados[0]));
        }
        parear("Fone JBL", "DPP-350");
        imprimirResumo(pedidos);

        String impresso = ImpressoraBluetooth.recebido();
        // Each total line is padded to 47 columns: 5 letters + 33 spaces + 9 for R$ 100,00; 11 +
        // 28 + 8 for R$ 10,50; 5 + 33 + 9 for the total.
        for (String linha : new String[]{"EMPRESA: Distribuidora Exemplo", "RELATORIO: Resumo dos pedidos",
                "PERIODO: De 01/03/2025 ate 31/03/2025", "STATUS DO PEDIDO: Aberto", "FILTRO: TODOS",
                "REPRESENTANTE: Ana", "Venda" + " ".repeat(33) + "R$ 100,00", "Bonificacao" + " ".repeat(28) + "R$ 10,50",
                "TOTAL" + " ".repeat(33) + "R$ 110,50"})
            assertTrue(linha + " in " + impresso, impresso.contains(linha));
    }

    @Test
    public void resumoSemImpressoraPermitidaPareadaAvisaOsPareadosENadaImprime() throws Exception {
        // A name accepted for single orders is refused for the summary, so both paired names are
        // listed in the warning, joined with no separator.
        parear("Fone JBL", "Leopardo A8");
        imprimirResumo(new ArrayList<>());

        assertEquals("", ImpressoraBluetooth.recebido());
        // Here the refusal comes as an alert dialog, not an exception; the latest one shown holds
        // the message.
        String aviso = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(aviso, aviso.contains("[Fone JBL][Leopardo A8]"));
    }

    /** The summary screen's filters (a custom period with its dates, status Aberto, all order types), then print. */
    private void imprimirResumo(List<Pedido> pedidos) throws Exception {
        // Loads only the Status table from the stub files, before the status spinner below is
        // created.
        Map<String, ImportacaoSqlite> mapa = new HashMap<>();
        new ConstrucaoHashMapTabelasImportacaoSqlite().setCtx(activity).setMap(mapa).executar();
        SqliteTestes.importarDoServidor(mapa, Paths.get("stubs/server/dados/tabelas"), "Status");
        Spinner periodo = new Spinner(activity);
        periodo.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{
                "Hoje", "Ontem", "Últimos 7 dias", "Este mês", "Mês passado", "Este ano", "Personalizado"}));
        // Index 6 selects the custom period, so the dates typed into inicial and fim are the ones
        // printed in PERIODO.
        periodo.setSelection(6);
        EditText inicial = new EditText(activity);
        inicial.setText("01/03/2025");
        EditText fim = new EditText(activity);
        fim.setText("31/03/2025");
        MyStatusPedidoSpinner status = new MyStatusPedidoSpinner(activity, null);
        // Index 1 is the status the summary test expects to see printed as Aberto.
        status.setSelection(1);
        // Runs every AsyncTask on the calling thread as soon as it is submitted, so the print is
        // done when imprimir returns, except for work posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears earlier bytes so the caller sees only this summary.
        ImpressoraBluetooth.recebido();

        new ImprimirResumoPedidos().comActivity(activity).comHandler(new Handler(Looper.getMainLooper()))
                .comListaPedidos(pedidos).comDataInicialFinal(inicial, fim).comPeriodoSelecionado(periodo)
                .comStatusPedidoSelecionado(status).comTipoPedidoSelecionado(new MyTipoPedidoSpinner(activity, null))
                .imprimir();
        // Runs what the print posted to the main looper, such as the warning dialog checked in the
        // last test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void imprimir(Pedido pedido) throws Exception {
        new ImpressaoPedido()
                .setActivity(activity)
                .setHandler(new Handler(Looper.getMainLooper()))
                .setIAtualizaMensagemProgresso(mensagens::add)
                .setPedido(pedido)
                .executar();
    }

    /**
     * Each device gets an address ending in its index. The LinkedHashSet keeps the given order,
     * which the tests rely on when an unknown name comes first.
     */
    private static void parear(String... nomes) {
        Set<BluetoothDevice> pareados = new LinkedHashSet<>();
        for (int i = 0; i < nomes.length; i++) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
            shadowOf(device).setName(nomes[i]);
            pareados.add(device);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(pareados);
    }

    /**
     * Saves order P-1 with a total of 74.8 and two items, then returns the copy read back from the
     * database.
     */
    private static Pedido pedidoSalvo() {
        Pedido pedido = new Pedido();
        pedido.setUniqueID("P-1");
        pedido.setNumPedido(15);
        pedido.setCodCliente("1");
        pedido.setCodFormaPagamento("1");
        pedido.setCodCondicaoPagamento("2");
        pedido.setCodTipoPedido(1);
        pedido.setCodVendedor("1");
        pedido.setQtdeItens(2);
        pedido.setValorTotalPedido(74.8);
        pedido.setValorProdutosSemDescAcres(74.8);
        pedido.setDataEmissao(new Date());
        PedidoDAO.getInstance().salvar(pedido);
        for (String[] dados : new String[][]{{"I-1", "1", "10", "2.5"}, {"I-2", "3", "2", "24.9"}}) {
            ItemPedido item = new ItemPedido();
            item.setUniqueId(dados[0]);
            item.setUniqueIDPedido("P-1");
            item.setCodProduto(dados[1]);
            item.setQuantidade(Double.parseDouble(dados[2]));
            item.setValorUnitarioDeVenda(Double.parseDouble(dados[3]));
            ItemPedidoDAO.getInstance().salvar(item);
        }
        return PedidoDAO.getInstance().FindOneByUniqueID("P-1");
    }
}
