/*
 * Drives the sync screen and several other screens against ServidorDemander, which is started
 * fresh before each test and stopped after it. Most tests log in and run a first sync through
 * entrarESincronizar, change data on the device or on the server, run sincronizar again, and then
 * compare the device's DAO and Realm rows with servidor.registro. sincronizar waits for the screen
 * to finish and fails unless its result carries SUCESSO. Helpers save an order with one item,
 * attach a photo field to an order, build a usage policy for today and collect the sync log.
 */
package br.com.fennofen.demander.infraestrutura.sinc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actBackupPedidos;
import br.com.fennofen.demander.aplicacao.activities.actListPedidoPendentes;
import br.com.fennofen.demander.aplicacao.activities.actRecebimentoFinanceiroCad;
import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.aplicacao.tasks.BaixarFotoCampoAdicionalTask;
import br.com.fennofen.demander.aplicacao.base.LogSincronizacao;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.backup.BackupArquivoJsonPedido;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipFile;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servidor.ServidorDemander;

/**
 * The partial sync (export of the device's records, the seller's choice of the pending orders to
 * send, the order's photo sent by the upload worker, then the server's changes the monthly history, an order sent again from its local backup, and the whole tables an
 * app update asks for) through the sync screen, against the web service stand-in (stubs/server) that the setting demander.servidor
 * points the app at. The first login and full sync: InicioTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SincronizacaoComServidorTest {
    /**
     * Customer unique ids in the server's data. The first is the customer of every order saved by
     * salvarPedido, and the second is the customer that the partial sync test removes on the
     * server.
     */
    private static final String CLIENTE_DA_ANA = "5f0c1a52-0d1e-4c61-9b3a-1a2b3c4d5e01";
    private static final String CLIENTE_REMOVIDO = "5f0c1a52-0d1e-4c61-9b3a-1a2b3c4d5e03";

    /**
     * A new server for each test, so records one test saves or changes never reach the next.
     */
    private ServidorDemander servidor;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = AppComServidor.iniciar();
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    @Test
    public void pedidoSalvoEExportadoFicaMarcadoComoEnviado() throws Exception {
        entrarESincronizar();
        // Order number 1 with one item, saved with precisaExportar true so that the next sync
        // sends it.
        salvarPedido("V101-1-teste", 1);

        sincronizar();

        Map<String, String> noServidor = servidor.registro("Pedido", "V101-1-teste");
        assertNotNull("the server keeps the order", noServidor);
        Pedido enviado = PedidoDAO.getInstance().FindOneByUniqueID("V101-1-teste");
        // Once exported, the order is no longer marked to export and carries the code the server
        // gave it.
        assertFalse(enviado.getPrecisaExportar());
        assertEquals(noServidor.get("codigo"), String.valueOf(enviado.getCodigo()));
        // The item travels with the order and keeps its quantity of 2.
        assertEquals(2.0, ItemPedidoDAO.getInstance().FindOneByUniqueID("V101-1-teste-item").getQuantidade(), 0.001);
    }

    @Test
    public void pedidoDeClienteAindaSemCodigoGanhaOCodigoQueOClienteTrazNaSincronizacao() throws Exception {
        entrarESincronizar();
        // an order already sent for the customer while he had no code on the device (his CNPJ is customer 1's)
        salvarPedido("V101-3-sem-codigo", 3);
        Pedido pedido = PedidoDAO.getInstance().FindOneByUniqueID("V101-3-sem-codigo");
        // Code "0" marks a customer without a code; with precisaExportar false the order is not
        // exported again, so only incoming customer data can change it.
        pedido.setCodCliente("0");
        pedido.setPrecisaExportar(false);
        PedidoDAO.getInstance().salvar(pedido);
        // Touching a field of customer 1 on the server puts that customer among the partial sync's
        // changes; the assertion below shows that the order then takes code 1.
        servidor.alterar("Cliente", "1", "telefone2", "(19) 3222-9001");

        sincronizar();

        assertEquals("1", PedidoDAO.getInstance().FindOneByUniqueID("V101-3-sem-codigo").getCodCliente());
    }

    @Test
    public void vendedorEscolheQuaisPedidosPendentesVaoNaSincronizacao() throws Exception {
        sincronizarTocandoNoPedidoPendente2();

        assertNotNull(servidor.registro("Pedido", "V101-1-vai"));
        // The tapped order, number 2, stays on the device, still marked for export.
        assertNull("left for a later sync", servidor.registro("Pedido", "V101-2-fica"));
        assertTrue(PedidoDAO.getInstance().FindOneByUniqueID("V101-2-fica").getPrecisaExportar());
    }

    @Test
    public void pedidoQueOCampoObrigaAEnviarNaoFicaPeloToqueNaLinha() throws Exception {
        // the order form's "send in the next sync" box is required: the list locks it, and a tap on the row changes nothing
        servidor.salvar("ObrigatoriedadeCampo", Map.of("idObrigatoriedadeCampo", "1", "idClienteFennofen", "1",
                "descricaoCampo", "actPedidoCad.cbEnviarPedidoNaProximaSincronizacao", "idTipoObrigatoriedade", "1"));
        // With the field required, the same tap on order 2 leaves it selected, and it reaches the
        // server.
        sincronizarTocandoNoPedidoPendente2();

        assertNotNull(servidor.registro("Pedido", "V101-2-fica"));
    }

    /**
     * Turns on the pending-order screen for the company, logs in, saves orders 1 and 2, and taps
     * the sync button. It then opens the requested actListPedidoPendentes from its intent, taps
     * the row of order 2, closes the list, hands its result back to the sync screen and waits for
     * the sync to end.
     */
    private void sincronizarTocandoNoPedidoPendente2() throws Exception {
        // the company asks which pending orders go
        servidor.alterar("ClienteFennofen", "1", "exibirTelaLiberacaoPedidos", "1");
        entrarESincronizar();
        salvarPedido("V101-1-vai", 1);
        salvarPedido("V101-2-fica", 2);
        // Built without the "sincronizar" extra; this sync is started by the button click below.
        ActivityController<actSincronizacao> tela = Robolectric.buildActivity(actSincronizacao.class,
                new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class)).setup();
        tela.get().findViewById(R.id.btnSincronizar).performClick();

        // Robolectric records the activity started for a result instead of launching it, so the
        // test builds the list itself from the same intent.
        ShadowActivity.IntentForResult pendentes = shadowOf(tela.get()).getNextStartedActivityForResult();
        assertEquals(actListPedidoPendentes.class.getName(), pendentes.intent.getComponent().getClassName());
        actListPedidoPendentes lista = Robolectric.buildActivity(actListPedidoPendentes.class, pendentes.intent).setup().get();
        ListView pedidos = lista.findViewById(android.R.id.list);
        // The list fills in the background, so the test waits until both orders are in its
        // adapter.
        AppComServidor.aguardar("the pending orders are listed", () -> pedidos.getAdapter() != null && pedidos.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View linha = pedidos.getAdapter().getView(i, null, pedidos);
            // Each row's checkbox carries its Pedido as tag, which finds the row of order 2
            // whatever the list order.
            if (((Pedido) linha.findViewById(R.id.cbExportar).getTag()).getNumPedido() == 2) {
                linha.performClick();
            }
        }
        lista.findViewById(R.id.btnFechar).performClick();
        // Delivers the list's result code to the sync screen, as the system would when the list
        // finishes.
        shadowOf(tela.get()).receiveResult(pendentes.intent, shadowOf(lista).getResultCode(), null);
        // The test takes the close button becoming enabled as the end of the sync.
        AppComServidor.aguardar("the sync ends", () -> tela.get().findViewById(R.id.btnFechar).isEnabled());
    }

    @Test
    public void fotoDoPedidoEnviadaPeloTrabalhoAoFimDaSincronizacao() throws Exception {
        // A "foto" field named fotoFachada on order V101-3, with the extension given as "jpeg"
        // without a dot.
        byte[] imagem = pedidoComFotoNoCampo("fotoFachada", "foto", "V101-3", 3, "jpeg");

        sincronizar();

        // On the server the file is named field-order, under folder 1, and ends in .jpg although
        // the extension given was "jpeg".
        File noServidor = servidor.getPasta().resolve("arquivos/fotos-campos-auxiliares/1/fotoFachada-V101-3.jpg").toFile();
        // The upload runs after the sync returns, so the test polls the order's JSON until the
        // field shows "enviado" as "1". The quotes are escaped because the field's value is itself
        // a JSON string inside the outer JSON.
        AppComServidor.aguardar("the photo reaches the server", () -> PedidoDAO.getInstance().FindOneByUniqueID("V101-3").getJsonCamposAuxiliares().contains("\\\"enviado\\\":\\\"1\\\""));
        // The server's copy must match the device's photo byte for byte.
        assertArrayEquals(imagem, Files.readAllBytes(noServidor.toPath()));
    }

    /** Job 52: a payment on Ana's title 1001 (350.00, 100.00 received) goes at the sync and comes back as the same one row. */
    @Test
    public void recebimentoEnviadoVoltaComoUmaLinhaNaSincronizacao() throws Exception {
        entrarESincronizar();
        // A one-element array lets the transaction lambda hand the generated unique id out.
        String[] uniqueId = new String[1];
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                RecebimentoFinanceiro recebido = RecebimentoFinanceiro.criarNovo(r);
                recebido.setCodTituloFinanceiro("1001");
                recebido.setNumParcela("1");
                recebido.setCodFormaPagamento("1");
                recebido.setCodVendedor(1);
                // 200.00 on a title of 350.00 with 100.00 already received leaves 350 - 100 - 200
                // = 50.00, the balance checked at the end.
                recebido.setValor(200.0);
                recebido.setDataRecebimento(new Date());
                uniqueId[0] = recebido.getUniqueId();
            });
        }

        sincronizar();

        try (Realm realm = RealmUtils.getRealm()) {
            // Exactly one row with this unique id: the row brought back by the sync replaces the
            // local one instead of sitting beside it.
            assertEquals(1, realm.where(RecebimentoFinanceiro.class).equalTo("uniqueId", uniqueId[0]).count());
            assertFalse(realm.where(RecebimentoFinanceiro.class).equalTo("uniqueId", uniqueId[0]).findFirst().getPrecisaExportar());
        }
        // Opens the payment screen for "idRetaguarda" 1; its value field starts with the balance
        // left.
        actRecebimentoFinanceiroCad proximo = Robolectric.buildActivity(actRecebimentoFinanceiroCad.class,
                new Intent().putExtra("idRetaguarda", 1)).setup().get();
        assertEquals("the balance left", 50.0, proximo.edtValorPago.getValue(), 0.001);
    }

    /** The order's signature goes with the order, as its field names it (extension ".jpg"), and is fetched again by that name. */
    @Test
    public void assinaturaDoPedidoEnviadaEBaixadaDeNovoPeloNome() throws Exception {
        // The extension here is ".jpg", with a dot, unlike the "jpeg" of the photo test.
        byte[] imagem = pedidoComFotoNoCampo("assinatura", "assinatura_menor", "V101-5", 5, ".jpg");

        sincronizar();
        File assinatura = DirectoryUtils.fileArquivoCampoAdicionalFotoExiste("assinatura-V101-5");
        // Deleting the local copy makes the download below write it again.
        assertTrue(assinatura.delete());
        // Runs AsyncTask work on the calling thread, so execute returns only after the file has
        // been fetched.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new BaixarFotoCampoAdicionalTask(null, RuntimeEnvironment.getApplication()).comNomeFoto("assinatura-V101-5").execute();

        assertArrayEquals(imagem, Files.readAllBytes(assinatura.toPath()));
    }

    /**
     * An order photo field of the company's (synced at login) and an order, saved with that field's photo taken on the
     * device ("<field>-<order>") and not sent yet; returns the photo.
     */
    private byte[] pedidoComFotoNoCampo(String nomeCampo, String tipo, String uniqueId, int numero, String extensao) throws Exception {
        Map<String, String> campo = new LinkedHashMap<>();
        // The id is 90 plus the order number, so each order in these tests gets its own field.
        campo.put("idCamposAuxiliares", String.valueOf(90 + numero));
        campo.put("nomeCampoAuxiliar", nomeCampo);
        campo.put("classe", "actPedido");
        campo.put("tipo", tipo);
        campo.put("ativo", "1");
        // Saved on the server before login, so the first sync brings the field to the device.
        servidor.salvar("CamposAuxiliares", campo);
        entrarESincronizar();
        String nomeFoto = nomeCampo + "-" + uniqueId;
        File foto = DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto);
        foto.getParentFile().mkdirs();
        byte[] imagem = new byte[2048];
        // 2048 random bytes seeded with the order number; the returned array is what the server's
        // or the refetched copy is compared with.
        new Random(numero).nextBytes(imagem);
        Files.write(foto.toPath(), imagem);
        salvarPedido(uniqueId, numero);
        Pedido pedido = PedidoDAO.getInstance().FindOneByUniqueID(uniqueId);
        // The field's value is a JSON string nested in the order's JSON; "enviado" "0" marks the
        // photo as not yet sent.
        pedido.setJsonCamposAuxiliares(new JSONObject().put(nomeCampo,
                new JSONObject().put("enviado", "0").put("nomeFoto", nomeFoto).put("extensao", extensao).toString()).toString());
        PedidoDAO.getInstance().salvar(pedido);
        return imagem;
    }

    @Test
    public void historicoDosMesesAnterioresVemEmArquivosMensais() throws Exception {
        // The order is dated on the 15th of the month two months back, written in the server's
        // date text form.
        Calendar doisMesesAtras = Calendar.getInstance();
        doisMesesAtras.add(Calendar.MONTH, -2);
        Map<String, String> antigo = new LinkedHashMap<>();
        antigo.put("uniqueID", "V101-historico");
        antigo.put("codigo", "9001");
        antigo.put("codCliente", "1");
        antigo.put("uniqueIdCliente", CLIENTE_DA_ANA);
        antigo.put("codVendedor", "1");
        antigo.put("numPedido", "77");
        antigo.put("codTipoPedido", "1");
        antigo.put("origemPedido", "1");
        antigo.put("dataEmissao", String.format("%1$tY-%1$tm-15 10:00:00", doisMesesAtras));
        servidor.salvar("Pedido", antigo);

        entrarESincronizar();

        assertEquals(77, PedidoDAO.getInstance().FindOneByUniqueID("V101-historico").getNumPedido());
        // The server's log record with key 2 must be monthly and start on the first day of that
        // month, which is how the old order reached the device.
        Map<String, String> mensal = servidor.registro("LogSincronizacao", "2");
        assertEquals("mensal", mensal.get("tipo"));
        assertTrue(mensal.get("dataInicial").startsWith(String.format("%1$tY-%1$tm-01", doisMesesAtras)));
    }

    @Test
    public void pedidoReenviadoDoBackupLocal() throws Exception {
        entrarESincronizar();
        salvarPedido("V101-4-backup", 4);
        // the order screen's save keeps the JSON of the order in the day's backup folder
        PedidoEmEdicao.getInstance().setPedidoOriginal(PedidoDAO.getInstance().FindOneByUniqueID("V101-4-backup"));
        new BackupArquivoJsonPedido().executar();

        actBackupPedidos tela = Robolectric.buildActivity(actBackupPedidos.class,
                new Intent(RuntimeEnvironment.getApplication(), actBackupPedidos.class)).setup().get();
        ListView backups = tela.findViewById(android.R.id.list);
        // The backups are read in the background, so the test waits for the single entry.
        AppComServidor.aguardar("the backups are read", () -> backups.getAdapter() != null && backups.getAdapter().getCount() == 1);
        ((CheckBox) backups.getAdapter().getView(0, null, backups).findViewById(R.id.cbEnviar)).setChecked(true);
        // the other period lists the order again unticked: a tick from the earlier listing is not exported
        ListAdapter antes = backups.getAdapter();
        tela.findViewById(R.id.btnMenuContexto).performClick();
        // Picks the first option of the dialog opened by the context menu button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        AppComServidor.aguardar("the backups are read again", () -> backups.getAdapter() != antes && backups.getAdapter().getCount() == 1);
        tela.findViewById(R.id.btnNovo).performClick();
        // Waits for a dialog that is not the progress dialog, which is the outcome message.
        AppComServidor.aguardar("nothing is exported", () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(RString.obter(R.string.nenhum_pedido_selecionado_para_exportar), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Clears the recorded dialogs so the next wait cannot match the earlier message.
        ShadowAlertDialog.reset();
        ((CheckBox) backups.getAdapter().getView(0, null, backups).findViewById(R.id.cbEnviar)).setChecked(true);
        tela.findViewById(R.id.btnNovo).performClick();

        AppComServidor.aguardar("the order is sent", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(String.format(RString.obter(R.string.pedidos_exportados_x_de_x), 1, 1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server now has the order with its number 4.
        assertEquals("4", servidor.registro("Pedido", "V101-4-backup").get("numPedido"));

        // the backups also go to support as a zip, from the sync screen's menu
        actSincronizacao sincronizacao = Robolectric.buildActivity(actSincronizacao.class,
                new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class)).setup().get();
        sincronizacao.findViewById(R.id.btnMenuContexto).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Finds the menu item by its text, so the test does not depend on its position in the
        // menu.
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(RString.obter(R.string.enviar_backup_pedidos_por_email)));
        Intent[] compartilhamento = new Intent[1];
        // The assignment inside the condition keeps the first intent that is started.
        AppComServidor.aguardar("the zip is shared", () -> (compartilhamento[0] = shadowOf(sincronizacao).getNextStartedActivity()) != null);
        // The started intent wraps the e-mail intent in EXTRA_INTENT, as a chooser does, and the
        // attachment's URI ends with the zip's name.
        Intent email = compartilhamento[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(DirectoryUtils.getArquivoBackupPedidosCompactado().getName()));
        try (ZipFile zip = new ZipFile(DirectoryUtils.getArquivoBackupPedidosCompactado())) {
            // The zip's entry is the order's backup, named "Pedido_" followed by its unique id.
            assertTrue(zip.entries().nextElement().getName().startsWith("Pedido_V101-4-backup_"));
        }
    }

    @Test
    public void sincronizacaoParcialTrazPrecoAlteradoEExcluiClienteRemovido() throws Exception {
        entrarESincronizar();
        assertNotNull(ClienteDAO.getInstance().FindOneByUniqueId(CLIENTE_REMOVIDO));
        // Changes price list row 2 to 10.5 and removes customer 3 on the server; both reach the
        // device only through the partial sync below.
        servidor.alterar("ListaPrecoProduto", "2", "valor", "10.5");
        servidor.remover("Cliente", "3");

        sincronizar();

        assertEquals(10.5, ListaPrecoProdutoDAO.getInstance().FindOneByCodigoProdutoAndListaPreco("2", "1").getValor(), 0.001);
        // The removed customer is deleted on the device, while the other customer is kept.
        assertNull(ClienteDAO.getInstance().FindOneByUniqueId(CLIENTE_REMOVIDO));
        assertNotNull(ClienteDAO.getInstance().FindOneByUniqueId(CLIENTE_DA_ANA));
        // Log record 2 marks the second sync as partial.
        assertEquals("parcial", servidor.registro("LogSincronizacao", "2").get("tipo"));
    }

    @Test
    public void atualizacaoDoAppCompletaOBancoESincronizaAsTabelasAlteradas() throws Exception {
        entrarESincronizar();
        // the database as version 5.16 of the app left it: without a column of 5.17 and a table of 5.23
        SQLiteDatabase banco = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        banco.execSQL("DROP TABLE PoliticaCidadeVendedor");
        banco.execSQL("ALTER TABLE ConfigTipoPedido DROP COLUMN considerarValorPedidoComoDescontoDoPedidoPrincipal");
        // Lowers the stored version, so the next open treats the file as older than the app.
        banco.setVersion(50160000);
        // Closing the helper and clearing DBHelper.instance makes the next getInstance open the
        // file again and run the upgrade from that lowered version.
        DBHelper.instance.close();
        DBHelper.instance = null;

        // the updated app opens it on the next sync
        sincronizar();

        try (Cursor tipo = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().rawQuery(
                "SELECT considerarValorPedidoComoDescontoDoPedidoPrincipal FROM ConfigTipoPedido WHERE codTipoPedido = 1", null)) {
            assertTrue(tipo.moveToFirst());
            assertEquals("the server's value, not the new column's default", 0, tipo.getInt(0));
        }
        assertEquals("parcial", servidor.registro("LogSincronizacao", "2").get("tipo"));
        // After the upgrade the database version equals the app's version code.
        assertEquals(DBHelper.instance.getReadableDatabase().getVersion(), Util.getVersionCode());
    }

    /** An order of one item, saved as the order screen saves it with "send in the next sync" checked. */
    @Test
    public void politicaDeUtilizacaoSoEnviaPedidosNoDiaENoHorarioLiberados() throws Exception {
        Calendar agora = Calendar.getInstance();
        // a window of the whole day holds every minute but 00:00 and 23:59 (the bounds are left out)
        while (agora.get(Calendar.HOUR_OF_DAY) * 60 + agora.get(Calendar.MINUTE) == 0
                || agora.get(Calendar.HOUR_OF_DAY) * 60 + agora.get(Calendar.MINUTE) == 23 * 60 + 59) {
            // Sleeps one second at a time until the clock has left the two excluded minutes.
            Thread.sleep(1000);
            agora = Calendar.getInstance();
        }
        // At 14:20, for example, the window is 15:00 to 15:30, an hour ahead; from 23:00 on it is
        // 00:01 to 00:02, which has already passed today. Either way the current minute falls
        // outside it.
        String foraDoHorario = agora.get(Calendar.HOUR_OF_DAY) < 23
                ? String.format("{\"horaInicio\":\"%02d:00\",\"horaFim\":\"%02d:30\"}", agora.get(Calendar.HOUR_OF_DAY) + 1, agora.get(Calendar.HOUR_OF_DAY) + 1)
                : "{\"horaInicio\":\"00:01\",\"horaFim\":\"00:02\"}";
        servidor.alterar("Vendedor", "1", "jsonPoliticaUtilizacao", politicaDeHoje(agora, "Definido", foraDoHorario));
        entrarESincronizar();
        salvarPedido("V101-1-politica", 1);

        // The log must say that the time is outside the allowed intervals, and the order must be
        // absent from the server.
        String log = logDaSincronizacao();
        assertTrue(log, log.contains("não está dentro do intervalos liberado"));
        assertNull("outside the window nothing is sent", servidor.registro("Pedido", "V101-1-politica"));

        // "Bloqueado" for today blocks sending outright, and the order stays marked for export.
        servidor.alterar("Vendedor", "1", "jsonPoliticaUtilizacao", politicaDeHoje(agora, "Bloqueado", ""));
        entrarESincronizar();
        log = logDaSincronizacao();
        assertTrue(log, log.contains("está bloqueado"));
        assertTrue(PedidoDAO.getInstance().FindOneByUniqueID("V101-1-politica").getPrecisaExportar());

        // 00:00 to 23:59 holds the current minute, since the loop at the top avoided both bounds.
        servidor.alterar("Vendedor", "1", "jsonPoliticaUtilizacao",
                politicaDeHoje(agora, "Definido", "{\"horaInicio\":\"00:00\",\"horaFim\":\"23:59\"}"));
        entrarESincronizar();
        assertNotNull("inside the window the order goes", servidor.registro("Pedido", "V101-1-politica"));
    }

    /** The policy the server gives the seller at login: order sending limited on today's weekday only. */
    private static String politicaDeHoje(Calendar agora, String opcao, String horarios) throws Exception {
        // Listed from Sunday, so DAY_OF_WEEK - 1 (Calendar.SUNDAY is 1) gives today's index.
        String[] dias = {"domingo", "segunda", "terca", "quarta", "quinta", "sexta", "sabado"};
        JSONObject semana = new JSONObject();
        for (int i = 0; i < dias.length; i++) {
            boolean hoje = i == agora.get(Calendar.DAY_OF_WEEK) - 1;
            // Every other day is "Liberado" with no hours, so only today's option and hours can
            // restrict sending.
            semana.put(dias[i], new JSONObject("{\"opcao\":\"" + (hoje ? opcao : "Liberado") + "\",\"horarios\":[" + (hoje ? horarios : "") + "]}"));
        }
        // The restriction covers only the EnviarPedidoParaWs operation, with "bloqueado" false for
        // the seller as a whole.
        return new JSONObject().put("bloqueado", false).put("mensagemBloqueio", "Fora do horário da empresa")
                .put("operacoesBloqueadas", new org.json.JSONArray().put("EnviarPedidoParaWs"))
                .put("jsonConfiguracao", new JSONObject().put("horariosDeSincronizacao", semana)).toString();
    }

    /** Runs a sync from the sync screen and returns the lines of its log. */
    private static String logDaSincronizacao() throws Exception {
        ActivityController<actSincronizacao> tela = AppComServidor.sincronizar(
                new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true));
        ListView log = tela.get().findViewById(android.R.id.list);
        StringBuilder linhas = new StringBuilder();
        // Joins the descriptions with newlines, so a single contains can search the whole log.
        for (int i = 0; i < log.getAdapter().getCount(); i++) {
            linhas.append(((LogSincronizacao) log.getAdapter().getItem(i)).getDescricao()).append('\n');
        }
        return linhas.toString();
    }

    private static void salvarPedido(String uniqueId, int numero) {
        // Every order here is for customer 1, whose unique id and CPF/CNPJ are set alongside the
        // code, with list, payment and branch 1.
        Pedido pedido = new Pedido();
        pedido.setUniqueID(uniqueId);
        pedido.setCodCliente("1");
        pedido.setUniqueIdCliente(CLIENTE_DA_ANA);
        pedido.setCpfCNPJCliente("22333444000181");
        pedido.setCodVendedor("1");
        pedido.setCodListaPreco("1");
        pedido.setCodCondicaoPagamento("1");
        pedido.setCodFormaPagamento("1");
        pedido.setCodFilialUnidade("1");
        pedido.setCodTipoPedido(1);
        pedido.setNumPedido(numero);
        pedido.setDataEmissao(new Date());
        pedido.setQtdeItens(1);
        pedido.setValorTotalPedido(19.8);
        pedido.setOrigemPedido(1);
        pedido.setPrecisaExportar(true);
        pedido.liberarPedidoParaExportacao(true);
        PedidoDAO.getInstance().salvar(pedido);
        ItemPedido item = new ItemPedido();
        item.setUniqueIDPedido(uniqueId);
        item.setUniqueId(uniqueId + "-item");
        item.setCodProduto("2");
        item.setCodListaPreco("1");
        // 2 × 9.9 = 19.8, the order total set above.
        item.setQuantidade(2);
        item.setValorUnitarioDeVenda(9.9);
        item.setPrecisaExportar(true);
        ItemPedidoDAO.getInstance().salvar(item);
    }

    private void entrarESincronizar() throws Exception {
        // Logs in first; the sync that follows is the first one for that login.
        SincronizacaoDeTeste.entrar();
        sincronizar();
    }

    /** Opens the sync screen the way the app asks for a sync (extra "sincronizar") and waits for its end. */
    private void sincronizar() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true);
        // Fails unless the screen's result intent has SUCESSO true; a missing extra reads as
        // false.
        assertTrue(shadowOf(AppComServidor.sincronizar(intent).get()).getResultIntent().getBooleanExtra("SUCESSO", false));
    }
}
