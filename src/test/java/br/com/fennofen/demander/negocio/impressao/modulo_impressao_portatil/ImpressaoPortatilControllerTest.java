/*
 * Drives ImpressaoPortatilController against a local ServidorDemander and a freshly opened SQLite
 * database, then checks what reaches the server and which screen is started. Every AsyncTask is
 * captured in the tarefas queue instead of running, so a test steps through the order's export and
 * the NF-e emission one task at a time with rodarTarefa and can assert in between. setUp's order
 * matters: the server must exist before its settings change, and settings must change before the
 * login copies the server's tables. tearDown undoes the executor override, stops the server and
 * closes the database.
 */
package br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.flutter.negocio.impressao_portatil.actImpressaoPortatilFlutter;
import br.com.fennofen.demander.infraestrutura.realm.ImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.sinc.ConstrucaoHashMapTabelasImportacaoRealm;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.base.TipoImpressaoPortatil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import servidor.ServidorDemander;

/**
 * The portable print of an order's NF-e: the order goes to the server, the server emits the note,
 * and the Flutter print module is opened with the note, its boleto and the order's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpressaoPortatilControllerTest {

    /**
     * One server per test, started in setUp and stopped in tearDown; its folder also holds the
     * tables the local login reads.
     */
    private ServidorDemander servidor;
    /**
     * AsyncTask bodies captured by the executor override, in the order they were started; nothing
     * runs until rodarTarefa removes one, and remove() throws if none was queued.
     */
    private final Queue<Runnable> tarefas = new ArrayDeque<>();
    /**
     * A bare activity taken through its lifecycle; the controller starts the print screen from it
     * and shows its dialogs on it, and shadowOf reads both back.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        // The server comes first, because the next steps change its data and read its folder.
        servidor = ServidorDemander.iniciar().apontarApp();
        SqliteTestes.abrirBancoNovo();
        // emitirNfe is turned on for order type 1, the type pedidoSalvo uses, before the login
        // reads the tables, so the local copy already carries it.
        servidor.alterar("ConfigTipoPedido", "1", "emitirNfe", "1");
        SqliteTestes.entrarComDadosDoServidor(servidor.getPasta().resolve("tabelas"));
        // From here on every AsyncTask is added to tarefas instead of being executed; reset() in
        // tearDown restores the default for the next test.
        ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
        servidor.parar();
        SqliteTestes.fecharBanco();
    }

    @Test
    public void nfeDoPedidoEnviadoVaiAoModuloDeImpressaoPortatil() throws Exception {
        // Two items declared and two saved, so the order is complete; the one-argument overload
        // prints as NFE.
        imprimir(pedidoSalvo(2));
        rodarTarefa(); // the order's export
        // After the first task the server holds the order under its unique ID, with the number 15
        // that pedidoSalvo set.
        assertEquals("15", servidor.registro("Pedido", "P-1").get("numPedido"));
        rodarTarefa(); // the NF-e emission

        // The print screen is started for a result, so the shadow records it as a
        // started-for-result activity together with its request code.
        ShadowActivity.IntentForResult aberta = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64965, aberta.requestCode);
        Intent intent = aberta.intent;
        assertEquals(actImpressaoPortatilFlutter.class.getName(), intent.getComponent().getClassName());
        assertEquals("iniciarModuloImpressaoPedido", intent.getStringExtra("methodName"));
        assertEquals("Impressão da NFe do pedido [P-1]", intent.getStringExtra("infoAdicional"));
        String dados = intent.getStringExtra("jsonDados");
        // The note number is accepted either as a JSON number or as a string, since both
        // serialisations are allowed here.
        assertTrue(dados, dados.contains("\"nNF\":1") || dados.contains("\"nNF\":\"1\""));
        assertTrue(dados, dados.contains("\"forma_pagamento\":\"Boleto\""));
        assertTrue(dados, dados.contains("codigo_barras"));
        // Parsing jsonDados with JSONObject also proves the extra is valid JSON before the note
        // key's prefix is looked for in the re-serialised text.
        assertTrue(dados, new JSONObject(dados).toString().contains("NFE-1-1-"));
    }

    @Test
    public void pedidoVaiAoModuloDeImpressaoSoDepoisDeSincronizadoQuandoAEmpresaExige() throws Exception {
        Map<String, ImportacaoRealm> mapa = new HashMap<>();
        // The builder fills the map with the Realm import definitions keyed by identifier; the
        // entry under "34" imports the row below.
        new ConstrucaoHashMapTabelasImportacaoRealm().setIdent(mapa).executar();
        // Imports one row that turns on bloquearImpressaoTermicaPedidoNaoSincronizado, so printing
        // a PEDIDO now depends on the order's sync flag.
        SqliteTestes.importar(mapa.get("34"), false, "9|bloquearImpressaoTermicaPedidoNaoSincronizado|1");
        Pedido pedido = pedidoSalvo(2);
        // The flag marks the order as not yet synchronised; with the setting on, no screen opens
        // and a dialog is shown instead.
        pedido.setSincronizar(true);
        imprimir(pedido, TipoImpressaoPortatil.PEDIDO);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The same order object with the flag cleared; the PEDIDO type starts its screen directly,
        // without a queued task, so the intent is read right away.
        pedido.setSincronizar(false);
        imprimir(pedido, TipoImpressaoPortatil.PEDIDO);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Impressão do pedido [P-1]", intent.getStringExtra("infoAdicional"));
        String dados = intent.getStringExtra("jsonDados");
        assertTrue(dados, dados.contains("Mercado Bom Pre"));
        assertTrue(dados, dados.contains("Arroz tipo 1 5 kg"));
        assertTrue(dados, dados.contains("\"pedido\""));
    }

    @Test
    public void pedidoComItensFaltandoNaoSaiNemTemNota() throws Exception {
        // Three items declared but only two saved: the mismatch stops the flow at its first step.
        imprimir(pedidoSalvo(3));
        // The only queued task runs and queues nothing more, so the order never reaches the server
        // and no note is emitted.
        rodarTarefa();

        assertTrue(tarefas.isEmpty());
        assertNull(servidor.registro("Pedido", "P-1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void imprimir(Pedido pedido) {
        imprimir(pedido, TipoImpressaoPortatil.NFE);
    }

    /**
     * Builder setters first and executar last; the Handler is bound to the main looper, so its
     * posts run only when the test idles that looper.
     */
    private void imprimir(Pedido pedido, TipoImpressaoPortatil tipo) {
        new ImpressaoPortatilController()
                .setActivity(activity)
                .setHandler(new Handler(Looper.getMainLooper()))
                .setPedido(pedido)
                .setTipoImpressaoPortatil(tipo)
                .executar();
    }

    /**
     * Idling first delivers posts that may still be pending before the task runs; the oldest task
     * then runs, and idling again delivers what it posted back to the main thread, such as its
     * completion.
     */
    private void rodarTarefa() {
        shadowOf(Looper.getMainLooper()).idle();
        tarefas.remove().run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A saved order of customer 1, boleto in 30 days, with two items, waiting to be sent. */
    private static Pedido pedidoSalvo(int qtdeItens) {
        // Saves the order, then its items linked by the same unique ID, and reads the order back
        // through the DAO so the test works with the stored form.
        Pedido pedido = new Pedido();
        pedido.setUniqueID("P-1");
        pedido.setNumPedido(15);
        pedido.setCodCliente("1");
        pedido.setCodFormaPagamento("1");
        pedido.setCodCondicaoPagamento("2");
        pedido.setCodTipoPedido(1);
        pedido.setCodVendedor("1");
        // The declared item count is a parameter so a test can make it disagree with the two items
        // saved below.
        pedido.setQtdeItens(qtdeItens);
        pedido.setDataEmissao(new Date());
        pedido.setOrigemPedido(1);
        // Flagged as needing export, so the first task sends it to the server.
        pedido.setPrecisaExportar(true);
        PedidoDAO.getInstance().salvar(pedido);
        // Ten units at 2.50 and two at 24.90; the item codes are products of the synced tables.
        salvarItem("I-1", "1", 10, 2.5);
        salvarItem("I-2", "3", 2, 24.9);
        return PedidoDAO.getInstance().FindOneByUniqueID("P-1");
    }

    private static void salvarItem(String uniqueId, String codProduto, double quantidade, double valor) {
        ItemPedido item = new ItemPedido();
        item.setUniqueId(uniqueId);
        item.setUniqueIDPedido("P-1");
        item.setCodProduto(codProduto);
        item.setQuantidade(quantidade);
        item.setValorUnitarioDeVenda(valor);
        item.setPrecisaExportar(true);
        ItemPedidoDAO.getInstance().salvar(item);
    }
}
