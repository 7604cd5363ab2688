/*
 * Robolectric tests that seed the stub server with orders, targets, billing and config rows, run
 * the first sync, then open one home screen entry and check what the reports, charts, flex
 * statement or support screen shows. Each test starts a fresh server in iniciar and stops it in
 * parar. Seeding has to come before entrarESincronizar, because the device only sees the rows that
 * sync downloads. abrir rebuilds the home screen, taps the entry, checks which activity the tap
 * asked for and builds that activity from the captured intent. pedido and item write the server
 * rows, deriving codes from the given unique ids.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.PedidoDeTeste;
import br.com.fennofen.demander.R;
import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.dominio.models_utilitarios.ItemSuporte;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MonitoramentoRealmDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemRelatorioCurvaABC;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.flutter.negocio.impressao_portatil.actImpressaoPortatilFlutter;
import br.com.fennofen.demander.infraestrutura.util.DataUtils;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.suporte.CriacaoItensDoSuporte;
import br.com.fennofen.framework.util.Data;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorDemander;

/**
 * The home screen's reports, charts, flex statement and support entries, each over what Ana's
 * first sync brought.
 */
@RunWith(RobolectricTestRunner.class)
public class TelasRelatoriosGraficosSuporteTest {
    /**
     * Today's date in the SQLite form with a fixed time, so every order pedido writes is dated the
     * day the test runs.
     */
    private static final String HOJE = Data.DateToSqlLite(new Date()) + " 10:00:00";
    private ServidorDemander servidor;
    /**
     * Set by abrir on every call. The support test reads it afterwards to check which entries the
     * home screen has.
     */
    private actMain telaPrincipal;

    @Before
    public void iniciar() throws Exception {
        servidor = AppComServidor.iniciar();
    }

    @After
    public void parar() throws InterruptedException {
        SincronizacaoDeTeste.parar(servidor);
    }

    @Test
    public void relatorioDeVendasPorClienteComTotalEImpresso() throws Exception {
        // Per customer: customer 1 gets 100 + 30 = 130 and customer 2 gets 50. The cancelled 999
        // must not count, so the report total is 180.
        pedido("P-1", "1", 100, false);
        pedido("P-2", "2", 50, false);
        pedido("P-3", "1", 30, false);
        pedido("P-4", "2", 999, true);
        SincronizacaoDeTeste.entrarESincronizar();

        actRelatorios relatorios = abrir(R.id.inicio_btnRelatorios, actRelatorios.class);
        ListView linhas = relatorios.getListView();
        // One row per customer. If the cancelled order counted, customer 2 would show 1049 and the
        // total 1179.
        assertEquals("the cancelled order left out", 2, linhas.getAdapter().getCount());
        ItemRelatorioCurvaABC primeiro = (ItemRelatorioCurvaABC) linhas.getAdapter().getItem(0);
        // The first row is customer 1's, whose description starts with its code followed by " - ".
        assertTrue(primeiro.getDescricao(), primeiro.getDescricao().startsWith("1 - "));
        assertEquals(130, primeiro.getValor(), 0.001);
        assertEquals(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(180), ((TextView) relatorios.findViewById(R.id.tvTotalRelatorio)).getText().toString());

        // The context menu's first item starts printing, which goes to the portable printing
        // screen for a result.
        relatorios.findViewById(R.id.btnMenuContexto).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        ShadowActivity.IntentForResult impressao = shadowOf(relatorios).getNextStartedActivityForResult();
        assertEquals(actImpressaoPortatilFlutter.class.getName(), impressao.intent.getComponent().getClassName());
        assertEquals(64965, impressao.requestCode);
        assertEquals("iniciarModuloImpressaoRelatorios", impressao.intent.getStringExtra("methodName"));
        // The print payload is a JSON string extra. Its "dados" object holds one entry per report
        // row under "itens", and the formatted total in the first footer entry's "descDireita".
        JSONObject dados = new JSONObject(impressao.intent.getStringExtra("jsonDados")).getJSONObject("dados");
        assertEquals(2, dados.getJSONArray("itens").length());
        assertEquals(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(180), dados.getJSONArray("rodape").getJSONObject(0).getString("descDireita"));
    }

    @Test
    public void estoqueProntaEntregaDoTipoDePedidoDescontaOsPedidosDoVendedor() throws Exception {
        // Server stock of 10 units of product 2 for order type 1 and seller 1, generated today.
        servidor.salvar("EstoqueTipoPedidoVendedor", Map.of("codigo", "1", "dataGeracao", Data.DateToSqlLite(new Date()) + " 00:00:00",
                "codTipoPedido", "1", "codVendedor", "1", "codProduto", "2", "saldoEstoque", "10"));
        // Turns on the flag for order type 1 that makes the report take the sellers' orders off
        // the stock balance.
        servidor.alterar("ConfigTipoPedido", "1", "descontarSaldoNoEstoqueCalculado", "1");
        pedido("P-1", "1", 100, false);
        // The synced order takes 3 units; the device order below takes 2 more. Used is 3 + 2 = 5,
        // so 10 - 5 leaves 5 available.
        servidor.salvar("ItemPedido", Map.of("uniqueId", "I-1", "uniqueIDPedido", "P-1", "codProduto", "2", "quantidade", "3"));
        SincronizacaoDeTeste.entrarESincronizar();
        // and one saved on the device: 2 more of product 2
        actPedidoCad tela = PedidoDeTeste.novoPedido(PedidoDeTeste.abrirLista());
        PedidoDeTeste.adicionarItem("2", 2);
        PedidoDeTeste.salvar(tela);

        actRelatorios relatorios = abrir(R.id.inicio_btnRelatorios, actRelatorios.class);
        Spinner consulta = relatorios.findViewById(R.id.spTipoConsulta);
        // The last option of the query spinner switches the screen to the ready-delivery stock
        // view. idle then runs the work the selection posted to the main looper before the text is
        // read.
        consulta.setSelection(consulta.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        String texto = ((TextView) relatorios.findViewById(R.id.tvRelatorioProntaEntrega)).getText().toString();
        assertTrue(texto, texto.contains("Saldo total: 10\nSaldo utilizado: 5\nSaldo disponível: 5"));
        // In this view the text replaces the list, so the list is hidden.
        assertEquals(View.GONE, relatorios.getListView().getVisibility());
    }

    @Test
    public void graficoDaMetaDoMesContraOFaturadoPorDiaUtil() throws Exception {
        Calendar mes = Calendar.getInstance();
        // Day 1 of the current month, keeping the current time of day. The target row spans from
        // this day to the month's last day.
        mes.set(Calendar.DAY_OF_MONTH, 1);
        Date primeiroDia = mes.getTime();
        servidor.salvar("MetaPerspectiva", Map.of("idRetaguarda", "1", "codigo", "V", "descricao", "Por vendedor", "ativo", "1"));
        servidor.salvar("MetaNivelPerspectiva", Map.of("idRetaguarda", "1", "codMetaPerspectiva", "V", "nivel", "1", "descricao", "Vendedor"));
        // A target of 2000 with 20 working days gives 100 a day.
        servidor.salvar("MetaValor", Map.of("idRetaguarda", "1", "codPerspectivaMeta", "V", "dataInicio", Data.DateToSqlLite(primeiroDia),
                "dataFim", Data.DateToSqlLite(Data.getUltimoDiaMes(primeiroDia)), "valorMeta", "2000", "codVendedor", "1", "numDiasUteisMes", "20"));
        // One billing of 350 on day 1 for seller 1.
        servidor.salvar("Faturamento", Map.of("idRetaguarda", "1", "codigo", "F1", "codVendedor", "1", "numPedido", "1", "codCliente", "1",
                "data", Data.DateToSqlLite(primeiroDia) + " 09:00:00", "valorTotal", "350", "ativo", "1"));
        pedido("P-1", "1", 100, false);
        SincronizacaoDeTeste.entrarESincronizar();

        actGraficos graficos = abrir(R.id.inicio_btnGraficos, actGraficos.class);
        LineChart grafico = (LineChart) ((LinearLayout) graficos.findViewById(R.id.llGraficoMetaFaturado)).getChildAt(0);
        List<Entry> meta = ((LineDataSet) grafico.getData().getDataSets().get(0)).getEntries();
        List<Entry> faturado = ((LineDataSet) grafico.getData().getDataSets().get(1)).getEntries();
        // The target line has one point per working day, as counted by DataUtils between the first
        // and last day of the month.
        assertEquals("a point a working day", DataUtils.diasUteisDoMesAtual(primeiroDia, Data.getUltimoDiaMes(primeiroDia)), meta.size());
        assertEquals("2000 over 20 working days", 100, meta.get(0).getY(), 0.001);
        // The target line accumulates. Point i holds 100 × (i + 1), so the last point is 100 times
        // the number of points.
        assertEquals(100 * meta.size(), meta.get(meta.size() - 1).getY(), 0.001);
        // Billing also accumulates, so the only billing, 350, is still the value at the last
        // point.
        assertEquals(350, faturado.get(faturado.size() - 1).getY(), 0.001);
        ViewGroup maioresClientes = graficos.findViewById(R.id.llMaioresClientes);
        assertEquals(1, maioresClientes.getChildCount());
        assertTrue(((TextView) maioresClientes.getChildAt(0).findViewById(R.id.tvDescricao)).getText().toString().startsWith("Mercado Bom Preço"));
        // The single order P-1 gives a single row in the orders-per-day list.
        assertEquals(1, ((ViewGroup) graficos.findViewById(R.id.llPedidosPorDia)).getChildCount());
    }

    @Test
    public void extratoDoSaldoFlexComOsPedidosPendentes() throws Exception {
        // A config key set to "1" makes the home screen show the flex balance entry, which the
        // support test shows is absent without it.
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "3",
                "chaveConfigChaveClienteFennofen", "saldoFlexMobile", "valorConfiguradoConfigClienteFennofen", "1"));
        servidor.alterar("ConfigTipoPedido", "1", "operacaoFlex", "debitoCredito");
        pedido("P-1", "1", 100, false);
        // P-1 has two unbilled items, +12 and -5 of flex. P-2's only item, +8, has all its 4 units
        // billed.
        item("I-1", "P-1", "2", "0", "12");
        item("I-2", "P-1", "1", "0", "-5");
        pedido("P-2", "2", 50, false);
        item("I-3", "P-2", "4", "4", "8");
        SincronizacaoDeTeste.entrarESincronizar();

        actExtratoSaldoFlex extrato = abrir(R.id.inicio_btnSaldoFlex, actExtratoSaldoFlex.class);
        // Credit adds the positive movements: 12 + 8 = 20. Balance adds all of them: 12 - 5 + 8 =
        // 15.
        assertEquals(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(20), texto(extrato, R.id.tvExtratoCredito));
        assertEquals(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(15), texto(extrato, R.id.tvExtratoSaldo));
        assertEquals("the billed item's credit is no longer pending", Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(12), texto(extrato, R.id.tvExtratoCreditoPendente));
        // Pending counts only unbilled items: credit 12, and balance 12 - 5 = 7.
        assertEquals(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(7), texto(extrato, R.id.tvExtratoSaldoPendente));
        ListView pendentes = extrato.getListView();
        // Only P-1 is still pending, since every item of P-2 is billed.
        assertEquals(1, pendentes.getAdapter().getCount());
        assertEquals("P-1", ((Pedido) pendentes.getAdapter().getItem(0)).getUniqueID());
    }

    @Test
    public void cadaItemDoSuporteFazOSeuTrabalho() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registers the chat app's package with the shadow package manager before the support
        // screen opens, so that entry finds an app to hand the intent to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        SincronizacaoDeTeste.entrarESincronizar();
        actSuporte suporte = abrir(R.id.inicio_btnSuporte, actSuporte.class);
        assertNull("the flex balance is off by default", telaPrincipal.findViewById(R.id.inicio_btnSaldoFlex));
        ListView itens = suporte.getListView();
        // Ten support entries.
        assertEquals(10, itens.getAdapter().getCount());

        // clicar matches entries by code, not by position, so the checks do not depend on the
        // order of the list.
        clicar(itens, CriacaoItensDoSuporte.FALAR_COM_SUPORTE_WHATSAPP);
        assertEquals("com.whatsapp", shadowOf(suporte).getNextStartedActivity().getPackage());
        clicar(itens, CriacaoItensDoSuporte.BACKUP_PEDIDOS);
        assertEquals(actBackupPedidos.class.getName(), shadowOf(suporte).getNextStartedActivity().getComponent().getClassName());
        clicar(itens, CriacaoItensDoSuporte.ENVIAR_BACKUP);
        // The backup is shared off the main thread, so aguardar keeps polling until a chooser
        // intent has started.
        AppComServidor.aguardar("the databases' backup is shared", () -> compartilhado(suporte));
        clicar(itens, CriacaoItensDoSuporte.BACKUP_PEDIDOS_TXT);
        AppComServidor.aguardar("the orders' backup is shared", () -> compartilhado(suporte));
        clicar(itens, CriacaoItensDoSuporte.OTIMIZAR_DESEMPENHO);
        // Success is detected by the toast text the screen shows when the indexes have been
        // rebuilt.
        AppComServidor.aguardar("the indexes are made again", () -> RString.obter(R.string.indices_recriados).equals(ShadowToast.getTextOfLatestToast()));
        clicar(itens, CriacaoItensDoSuporte.COMPACTAR_REALM);
        // The Realm compaction writes a monitoring record; the test waits for the first one.
        AppComServidor.aguardar("the compaction is recorded", () -> MonitoramentoRealmDAO.getInstance().CountTodos() > 0);
        clicar(itens, CriacaoItensDoSuporte.COPIAR_ANDROID_ID);
        ClipboardManager clipboard = (ClipboardManager) suporte.getSystemService(Context.CLIPBOARD_SERVICE);
        // The id copied to the clipboard must equal the one Util computes for the same context.
        assertEquals(Util.getAndroidID(suporte), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clicar(itens, CriacaoItensDoSuporte.BAIXAR_FOTOS);
        assertTrue("the photos' choice", ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Clears the recorded dialogs, so the next check cannot pass on the photos dialog that is
        // still showing.
        ShadowAlertDialog.reset();
        clicar(itens, CriacaoItensDoSuporte.SINCRONIZAR_ARQUIVO_TXT);
        assertTrue("the file chooser", ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void limparABaseESincronizarTrazOsDadosDeNovo() throws Exception {
        SincronizacaoDeTeste.entrarESincronizar();
        actSuporte suporte = abrir(R.id.inicio_btnSuporte, actSuporte.class);
        clicar(suporte.getListView(), CriacaoItensDoSuporte.LIMPAR_BASE_E_SINC);
        // Confirms the dialog that asks before the base is wiped. idle then runs the work that
        // wiping posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult sincronizacao = shadowOf(suporte).getNextStartedActivityForResult();
        // Right after the wipe the synced customer is gone, while the seller is still logged in.
        assertNull("the local data is gone", ClienteDAO.getInstance().FindOneByUniqueId(SincronizacaoDeTeste.CLIENTE_DA_ANA));
        assertEquals("logged in again", "ana@distribuidora.example", Util.getVendedorLogado().getEmail());
        assertTrue(sincronizacao.intent.getBooleanExtra("sincronizar", false));
        // Running the sync from the intent the screen started brings the customer back.
        AppComServidor.sincronizar(sincronizacao.intent);
        assertNotNull(ClienteDAO.getInstance().FindOneByUniqueId(SincronizacaoDeTeste.CLIENTE_DA_ANA));
    }

    /** Ana's order of today for customer 1 or 2, of the sales type. */
    private void pedido(String uniqueId, String cliente, double valor, boolean cancelado) throws Exception {
        // Writes the order under customer code cliente, seller 1, order type 1, dated HOJE.
        Map<String, String> pedido = new HashMap<>();
        pedido.put("uniqueID", uniqueId);
        // Codes come from everything after the first two characters, e.g. "P-1" becomes "1".
        pedido.put("codigo", uniqueId.substring(2));
        pedido.put("numPedido", uniqueId.substring(2));
        pedido.put("codCliente", cliente);
        // The customer's unique id is the first 35 characters of the synced customer's id followed
        // by the customer code.
        pedido.put("uniqueIdCliente", SincronizacaoDeTeste.CLIENTE_DA_ANA.substring(0, 35) + cliente);
        pedido.put("codVendedor", "1");
        pedido.put("codVendedorEmissor", "1");
        pedido.put("codTipoPedido", "1");
        pedido.put("dataEmissao", HOJE);
        pedido.put("valorProdutosComDescAcres", String.valueOf(valor));
        pedido.put("cancelado", cancelado ? "1" : "0");
        servidor.salvar("Pedido", pedido);
    }

    private void item(String uniqueId, String pedido, String quantidade, String faturado, String flex) throws Exception {
        // The product code comes from the item id after its first two characters, e.g. "I-3"
        // becomes "3". No quantity is cancelled.
        servidor.salvar("ItemPedido", Map.of("uniqueId", uniqueId, "uniqueIDPedido", pedido, "codProduto", uniqueId.substring(2), "quantidade", quantidade,
                "qtdeCancelado", "0", "qtdeFaturado", faturado, "valorFlexMovimentado", flex));
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static boolean compartilhado(Activity tela) {
        // getNextStartedActivity removes the intent it returns, so each poll consumes one started
        // activity. Anything that is not a chooser is dropped and the poll returns false.
        Intent compartilhamento = shadowOf(tela).getNextStartedActivity();
        return compartilhamento != null && Intent.ACTION_CHOOSER.equals(compartilhamento.getAction());
    }

    private static void clicar(ListView itens, int codigo) {
        // Clicks every row whose code matches, with the position doubling as the id. When nothing
        // matches, nothing is clicked.
        for (int i = 0; i < itens.getAdapter().getCount(); i++)
            if (((ItemSuporte) itens.getAdapter().getItem(i)).getCodigo() == codigo)
                itens.performItemClick(null, i, i);
    }

    /** The home screen as the login opens it; taps the entry and starts the screen it asks for. */
    private <T extends Activity> T abrir(int botao, Class<T> tela) {
        // setup takes the home screen through create, start and resume.
        telaPrincipal = Robolectric.buildActivity(actMain.class, new Intent(RuntimeEnvironment.getApplication(), actMain.class)).setup().get();
        // Clears the dialogs recorded while the home screen was created, so later
        // getLatestAlertDialog calls see only those that follow.
        ShadowAlertDialog.reset();
        telaPrincipal.findViewById(botao).performClick();
        Intent intent = shadowOf(telaPrincipal).getNextStartedActivity();
        // Fails when the tapped entry asks for a different screen than the caller expects.
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(tela, intent).setup().get();
        // Runs the work the new screen posted while it was created, such as loading its lists,
        // before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
