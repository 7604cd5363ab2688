/*
 * Drives ProcessoNfeBoleto end to end against a local ServidorDemander and a shadowed Bluetooth
 * printer that records every byte sent to it. setUp starts the server, loads its tables into a new
 * SQLite database and queues each AsyncTask instead of running it. Each test then steps through
 * the queue with rodarTarefa: printer search, NF-e emission, print. The order is either saved on
 * the server first (pedidoEnviadoAoServidor) or only built locally (pedido). The assertions check
 * the NF-e files, what reached the printer and the terminou flag set by aoTerminar.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.boleto;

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

import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.negocio.impressao.ImpressoraBluetooth;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.datecs.ImpressoraDPP350;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import servidor.ServidorDemander;

/**
 * The NF-e of an order sent to the server: the paired DPP-350 is found, the server emits the note
 * and its boleto, the app keeps them in the order's NF-e folder and prints stub, note and boleto on
 * the printer's Bluetooth socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImpressoraBluetooth.class)
public class ProcessoNfeBoletoTest {

    private static final String ENDERECO = "00:11:22:33:44:55";

    private ServidorDemander servidor;
    /**
     * AsyncTasks waiting to run, filled by the executor override in setUp and drained first in,
     * first out by rodarTarefa.
     */
    private final Queue<Runnable> tarefas = new ArrayDeque<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set only by the aoTerminar callback, so it stays false when the process stops before
     * printing.
     */
    private boolean terminou;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before the database is filled, because entrarComDadosDoServidor
        // reads the files in the server's tabelas folder.
        servidor = ServidorDemander.iniciar().apontarApp();
        SqliteTestes.abrirBancoNovo();
        // the back office makes the sale order type emit NF-e
        servidor.alterar("ConfigTipoPedido", "1", "emitirNfe", "1");
        // Runs after the server-side change, so the local order type already has emitirNfe set;
        // loading the tables first would keep the old value.
        SqliteTestes.entrarComDadosDoServidor(servidor.getPasta().resolve("tabelas"));

        // Grants the connect permission and turns the shadow adapter on, so the printer search can
        // see the device that parear pairs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the tasks run one by one, when the test says
        ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
    }

    @After
    public void tearDown() {
        // Restores the default executor so the queueing override set in setUp does not carry into
        // later tests.
        ShadowPausedAsyncTask.reset();
        servidor.parar();
        SqliteTestes.fecharBanco();
    }

    @Test
    public void notaEmitidaNoServidorEImpressaNaDpp350ComOBoleto() throws Exception {
        parear("DPP-350");
        Pedido pedido = pedidoEnviadoAoServidor();
        executar(pedido);

        rodarTarefa(); // the printer search (it connects once)
        rodarTarefa(); // the NF-e emission
        assertTrue(new File(DirectoryUtils.CriarCaminhoNfe(true, "P-1", "NfeP-1.xml")).exists());
        assertTrue(new File(DirectoryUtils.CriarCaminhoNfe(true, "P-1", "BoletoP-1.txt")).exists());

        // Discards what the printer search sent when it connected, so impresso below holds only
        // the print.
        ImpressoraBluetooth.recebido();
        rodarTarefa(); // the print
        assertTrue(terminou);

        String impresso = ImpressoraBluetooth.recebido();
        assertTrue(impresso.contains("NF-e: 1"));
        assertTrue(impresso.contains("Mercado Bom Preco Ltda"));
        assertTrue(impresso.contains("Arroz tipo 1 5 kg"));
        // 74,80 is 10 × 2.5 + 2 × 24.9 = 25 + 49.8, the two items saved on the server.
        assertTrue(impresso.contains("74,80"));
        // the boleto's bar code (interleaved 2 of 5) of the note's value, due in 30 days
        String barras = servidorBoleto();
        assertTrue(impresso.contains(barras));
        // Checks the first four digits as a unit, then digits 10 to 19, where 74.80 appears in
        // cents zero-padded to ten places: 0000007480.
        assertEquals("0019", barras.substring(0, 3) + barras.charAt(3));
        assertEquals("0000007480", barras.substring(9, 19));
        Calendar vencimento = Calendar.getInstance();
        vencimento.add(Calendar.DAY_OF_MONTH, 30);
        // The due date is today plus 30 days in the default calendar, formatted as dd/MM/yyyy.
        assertTrue(impresso.contains("Vencimento " + new SimpleDateFormat("dd/MM/yyyy").format(vencimento.getTime())));
    }

    @Test
    public void leopardoA7LightImprimeANotaPelaSuaTarefa() throws Exception {
        parear("Leopardo A7 Light");
        Pedido pedido = pedidoEnviadoAoServidor();
        executar(pedido);

        rodarTarefa();
        rodarTarefa();
        // Discards the search output here too, so the assertions see only the print.
        ImpressoraBluetooth.recebido();
        rodarTarefa();
        assertTrue(terminou);

        String impresso = ImpressoraBluetooth.recebido();
        assertTrue(impresso.contains("Mercado Bom Preco Ltda"));
        assertTrue(impresso.contains("Arroz tipo 1 5 kg"));
    }

    @Test
    public void pedidoQueOServidorNaoRecebeuNaoTemNotaNemImpressao() throws Exception {
        parear("DPP-350");
        Pedido pedido = pedido();
        executar(pedido);

        rodarTarefa();
        rodarTarefa();
        // After the search and the emission, no print task was queued for an order the server
        // never received. The shown dialog is the only visible outcome, and no XML is written.
        assertTrue(tarefas.isEmpty());
        assertFalse(terminou);
        assertFalse(new File(DirectoryUtils.CriarCaminhoNfe(true, "P-1", "NfeP-1.xml")).exists());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void executar(Pedido pedido) throws Exception {
        // Each run builds a new ProcessoNfeBoleto bound to the main looper, always passing an
        // ImpressoraDPP350, even when the paired device has a different name.
        new ProcessoNfeBoleto()
                .comActivity(activity)
                .comHandler(new Handler(Looper.getMainLooper()))
                .comPedido(pedido)
                .comImpressoraDPP(new ImpressoraDPP350())
                .aoTerminar(() -> terminou = true)
                .executar();
    }

    private static void parear(String nome) {
        // Replaces the bonded set with exactly one device carrying the given name.
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance(ENDERECO);
        shadowOf(impressora).setName(nome);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impressora));
    }

    /**
     * Idles the main looper first, so work posted by the previous step can queue its task, then
     * runs the oldest task. remove throws NoSuchElementException when nothing was queued, which
     * fails the test. The second idle delivers what the task posted back to the main thread.
     */
    private void rodarTarefa() {
        shadowOf(Looper.getMainLooper()).idle();
        tarefas.remove().run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The local copy of the order, with the same uniqueID and codes as the server record; this
     * method does not save it anywhere.
     */
    private static Pedido pedido() {
        Pedido pedido = new Pedido();
        pedido.setUniqueID("P-1");
        pedido.setNumPedido(15);
        pedido.setCodCliente("1");
        pedido.setCodFormaPagamento("1");
        pedido.setCodCondicaoPagamento("2");
        pedido.setCodTipoPedido(1);
        pedido.setCodVendedor("1");
        pedido.setQtdeItens(2);
        pedido.setDataEmissao(new Date());
        return pedido;
    }

    /** The order as pedido_novo.php left it on the server: boleto, 30 days, two items. */
    private Pedido pedidoEnviadoAoServidor() throws Exception {
        Map<String, String> registro = new LinkedHashMap<>();
        registro.put("uniqueID", "P-1");
        registro.put("codigo", "1");
        registro.put("codFormaPagamento", "1");
        registro.put("codCondicaoPagamento", "2");
        registro.put("codCliente", "1");
        registro.put("codVendedor", "1");
        registro.put("numPedido", "15");
        servidor.salvar("Pedido", registro);
        // Product 1 is 10 units at 2.5 and product 3 is 2 units at 24.9, for 74.80 in all.
        servidor.salvar("ItemPedido", item("I-1", "1", "10", "2.5"));
        servidor.salvar("ItemPedido", item("I-2", "3", "2", "24.9"));
        return pedido();
    }

    private static Map<String, String> item(String uniqueId, String codProduto, String quantidade, String valor) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("uniqueId", uniqueId);
        item.put("uniqueIDPedido", "P-1");
        item.put("codProduto", codProduto);
        item.put("quantidade", quantidade);
        item.put("valorUnitarioDeVenda", valor);
        return item;
    }

    private String servidorBoleto() throws Exception {
        String boleto = new String(Files.readAllBytes(new File(DirectoryUtils.CriarCaminhoNfe(true, "P-1", "BoletoP-1.txt")).toPath()), StandardCharsets.UTF_8);
        // (?s) lets .* cross line breaks, so only the digits inside codigo_barras remain. If the
        // tag is missing, replaceAll returns the whole text unchanged.
        return boleto.replaceAll("(?s).*<codigo_barras>(\\d+)</codigo_barras>.*", "$1");
    }
}
