/*
 * Checks the list screens that the app opens for customers, each over records written to the
 * database inside the test. preparar resets the scenario through CenarioTelasCliente and saves two
 * customers in two cities. Each test calls the app's own opener on a plain Activity, captures the
 * intent it starts, and builds that screen with abrir, which first checks the target class.
 * Helpers write opportunities and sales actions through their DAOs, and orders and their items
 * with raw SQL inserts.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDetalhamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.demander.dominio.sqlite.DAO.OportunidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TipoAcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVenda;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVendaDetalhamento;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Oportunidade;
import br.com.fennofen.demander.dominio.sqlite.model.TipoAcaoVenda;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.negocio.checkin.CheckinUtils;
import br.com.fennofen.demander.negocio.oportunidade.OportunidadeController;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * J30 and the customer lists opened from the check-in, the main screen, the sales actions and the
 * route map, each over data in the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ListasTelasClienteTest {

    /**
     * Customer code 10 in city 4205 and customer code 11 in city 4209; the city filter and the
     * purchase history tests rely on this split.
     */
    private Cliente mercado;
    private Cliente padaria;
    /**
     * A bare Activity used as the caller, so that the next started activity captured on it is
     * exactly what the app opened.
     */
    private Activity chamador;

    @Before
    public void preparar() {
        // Runs before the cities and customers are added below.
        CenarioTelasCliente.preparar();
        CenarioTelasCliente.cidade("4205", "JOINVILLE", "SC");
        CenarioTelasCliente.cidade("4209", "BLUMENAU", "SC");
        mercado = CenarioTelasCliente.cliente("10", "MERCADO BOA VISTA", "11.222.333/0001-81");
        mercado.setCodCidade("4205");
        ClienteDAO.getInstance().salvar(mercado);
        padaria = CenarioTelasCliente.cliente("11", "PADARIA CENTRAL", "22.333.444/0001-81");
        padaria.setCodCidade("4209");
        ClienteDAO.getInstance().salvar(padaria);
        // setup() takes the caller through create, start and resume, like a screen in use.
        chamador = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * After setup the main looper is drained, so rows loaded by tasks posted during start-up are
     * present before the test counts them.
     */
    private static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        T aberta = Robolectric.buildActivity(tela, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return aberta;
    }

    private static int linhas(Activity tela) {
        // Row count of the adapter behind the screen's android.R.id.list.
        return ((ListView) tela.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    /**
     * The last purchase date is today minus diasSemComprar, so the interval and the date agree;
     * for example, 35 gives a date 35 days back.
     */
    private static void oportunidade(int id, String uniqueIdCliente, int diasSemComprar, boolean oportunidade) {
        Oportunidade registro = new Oportunidade();
        registro.setIdOportunidade(id);
        registro.setUniqueIdCliente(uniqueIdCliente);
        registro.setIntervaloMedio(20);
        registro.setIntervaloUltimaCompra(diasSemComprar);
        registro.setDataUltimaCompra(Data.somarDias(Data.Hoje(), -diasSemComprar));
        registro.setValorMedio(500);
        registro.setValorUltimoPedido(450);
        registro.setOportunidade(oportunidade);
        OportunidadeDAO.getInstance().salvar(registro);
    }

    @Test
    public void oportunidadesDoVendedorFiltradasPorCidade() {
        CenarioTelasCliente.configuracao("habilitarModuloOportunidades", "1");
        oportunidade(1, "U10", 35, true);
        oportunidade(2, "U11", 50, true);
        // The third record is flagged false and no customer with its unique id is saved here, and
        // the list below shows two rows.
        oportunidade(3, "U12", 90, false);

        new OportunidadeController().setActivity(chamador).abrirWebviewOportunidade();
        ShadowActivity.IntentForResult aberta = shadowOf(chamador).getNextStartedActivityForResult();
        // The request code the controller uses is pinned here.
        assertEquals(64957, aberta.requestCode);
        actOportunidades tela = abrir(actOportunidades.class, aberta.intent);
        assertEquals("Oportunidades", texto(tela.getWindow().getDecorView(), R.id.tvTitulo));
        // Longest without buying first.
        assertEquals(2, linhas(tela));
        View primeira = tela.getListView().getAdapter().getView(0, null, tela.getListView());
        assertEquals("PADARIA CENTRAL", texto(primeira, R.id.tvNomeFantasia));
        assertTrue(texto(primeira, R.id.tvUltimaCompra).contains("50"));

        tela.findViewById(R.id.btnDescCidade).performClick();
        Intent cidades = shadowOf(tela).getNextStartedActivity();
        assertEquals(actListagemCidades.class.getName(), cidades.getComponent().getClassName());
        // The city list is asked to show only cities that have opportunities.
        assertTrue(cidades.getBooleanExtra("listarCidadesComOportunidades", false));
        // Returning city 4205 as the chosen city and draining the looper reloads the list with
        // only the customer in that city.
        shadowOf(tela).receiveResult(cidades, Activity.RESULT_OK, new Intent().putExtra("codigo", "4205").putExtra("descricao", "JOINVILLE"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, linhas(tela));
        assertEquals("MERCADO BOA VISTA", texto(tela.getListView().getAdapter().getView(0, null, tela.getListView()), R.id.tvNomeFantasia));
    }

    /**
     * With no types given, the action is marked as no action done; otherwise each type gets a
     * detail row whose id is the action id plus the type code, e.g. "A1D" and "A1L".
     */
    private static void acaoVenda(String uniqueID, Cliente cliente, String... tipos) {
        AcaoVenda acao = new AcaoVenda();
        acao.setUniqueID(uniqueID);
        acao.setUniqueIDPedido("");
        acao.setUniqueIdCliente(cliente.getUniqueId());
        acao.setCodCliente(Integer.parseInt(cliente.getCodigo()));
        acao.setCodVendedor(7);
        acao.setDataHora(Data.Agora());
        acao.setNenhumaAcaoRealizada(tipos.length == 0);
        AcaoVendaDAO.getInstance().salvar(acao);
        for (String tipo : tipos) {
            AcaoVendaDetalhamento detalhe = new AcaoVendaDetalhamento();
            detalhe.setUniqueID(uniqueID + tipo);
            detalhe.setUniqueIDAcaoVenda(uniqueID);
            detalhe.setCodTipoAcaoVenda(tipo);
            AcaoVendaDetalhamentoDAO.getInstance().salvar(detalhe);
        }
    }

    @Test
    public void acoesDeVendaDoCliente() {
        for (String[] tipo : new String[][]{{"D", "DEGUSTACAO"}, {"L", "LIMPEZA DE GONDOLA"}}) {
            TipoAcaoVenda registro = new TipoAcaoVenda();
            registro.setCodigo(tipo[0]);
            registro.setDescricao(tipo[1]);
            registro.setAtivo(true);
            TipoAcaoVendaDAO.getInstance().salvar(registro);
        }
        acaoVenda("A1", mercado, "D", "L");
        acaoVenda("A2", padaria);

        // Given a customer, only that customer's actions are listed; with null, below, both
        // actions are listed.
        AcaoVendaDAO.ExibirAcoesVenda(chamador, mercado);
        actListagemAcaoDeVenda tela = abrir(actListagemAcaoDeVenda.class, shadowOf(chamador).getNextStartedActivity());

        assertEquals(1, linhas(tela));
        View linha = tela.getListView().getAdapter().getView(0, null, tela.getListView());
        assertEquals("DEGUSTACAO, LIMPEZA DE GONDOLA", texto(linha, R.id.tvTiposAcaoVenda));
        // This action has an empty order id and shows as a visit without a sale.
        assertEquals(tela.getString(R.string.visita_sem_venda), texto(linha, R.id.tvOrigemAcaoVenda));

        AcaoVendaDAO.ExibirAcoesVenda(chamador, null);
        assertEquals(2, linhas(abrir(actListagemAcaoDeVenda.class, shadowOf(chamador).getNextStartedActivity())));
    }

    /**
     * Raw insert into ItemPedido; valorTotal is the item total after discount, and precoTabela is
     * the unit price before discount.
     */
    private static void venda(SQLiteDatabase db, String uniqueIDPedido, String codProduto, double qtde, double valorTotal, double precoTabela) {
        ContentValues item = new ContentValues();
        item.put("uniqueIDPedido", uniqueIDPedido);
        item.put("codProduto", codProduto);
        item.put("qtde", qtde);
        item.put("valorTotalProdutosComDesconto", valorTotal);
        item.put("valorUnitarioSemDesconto", precoTabela);
        db.insertOrThrow("ItemPedido", null, item);
    }

    /**
     * Raw insert into Pedido with order type 1 and an issue date ten days back.
     */
    private static void pedido(SQLiteDatabase db, String uniqueID, int numPedido, String codCliente) {
        ContentValues pedido = new ContentValues();
        pedido.put("uniqueID", uniqueID);
        pedido.put("numPedido", numPedido);
        pedido.put("codCliente", codCliente);
        pedido.put("codTipoPedido", 1);
        pedido.put("dataEmissao", Data.DateTimeToSqlLite(Data.somarDias(Data.Hoje(), -10)));
        db.insertOrThrow("Pedido", null, pedido);
    }

    @Test
    public void historicoDeComprasDoCliente() throws Exception {
        SQLiteDatabase db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        for (String[] produto : new String[][]{{"P1", "ARROZ 5KG"}, {"P2", "FEIJAO 1KG"}}) {
            ContentValues valores = new ContentValues();
            valores.put("codigo", produto[0]);
            valores.put("descricao", produto[1]);
            db.insertOrThrow("Produto", null, valores);
        }
        ContentValues tipoPedido = new ContentValues();
        tipoPedido.put("codTipoPedido", 1);
        tipoPedido.put("descTipoPedido", "VENDA");
        // Order type 1 is marked to count in the latest sales, which the history reads.
        tipoPedido.put("consideraNasUltimasVendas", 1);
        db.insertOrThrow("ConfigTipoPedido", null, tipoPedido);
        pedido(db, "9001", 1, "10");
        venda(db, "9001", "P1", 10, 250, 25);
        venda(db, "9001", "P2", 5, 40, 10);
        // This order belongs to customer 11, so its 99 units must not reach the first customer's
        // history, whose total is 250 + 40 = 290.
        pedido(db, "9002", 2, "11");
        venda(db, "9002", "P1", 99, 2475, 25);

        new CheckinUtils().exibirHistoricoCompras(chamador, mercado);
        actHistoricoComprasCliente tela = abrir(actHistoricoComprasCliente.class, shadowOf(chamador).getNextStartedActivity());

        // The client's products, largest total first, with the sum; the client can't be changed.
        assertFalse(tela.findViewById(R.id.btnDescCliente).isEnabled());
        assertEquals(2, linhas(tela));
        assertEquals(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(290), texto(tela.getWindow().getDecorView(), R.id.tvValorTotalHistorico));
        View arroz = tela.getListView().getAdapter().getView(0, null, tela.getListView());
        assertEquals("P1 - ARROZ 5KG", texto(arroz, R.id.tvDescricao));

        ((EditText) tela.findViewById(R.id.edtDescricao)).setText("FEIJAO");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, linhas(tela));
        assertEquals(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(40), texto(tela.getWindow().getDecorView(), R.id.tvValorTotalHistorico));

        // Tapping the product shows its last purchases.
        tela.getListView().performItemClick(null, 0, 0);
        View feijao = tela.getListView().getAdapter().getView(0, null, tela.getListView());
        TableLayout compras = feijao.findViewById(R.id.tlHistoricoCompras);
        // the last purchases are read in the background
        br.com.fennofen.demander.AppComServidor.aguardar("the purchases are shown", () -> compras.getVisibility() == View.VISIBLE);
        // The table holds at least two rows once the purchases are shown.
        assertTrue(compras.getChildCount() > 1);
    }

    @Test
    public void clientesQueOMapaNaoEncontrouAbremOCadastro() {
        Intent intent = new Intent(chamador, actClientesRotaNaoEncontrados.class);
        Bundle params = new Bundle();
        // The two customers are passed as a serializable list under the extra the screen reads.
        params.putSerializable("clientesNaoEncontrados", new ArrayList<>(Arrays.asList(mercado, padaria)));
        intent.putExtras(params);
        actClientesRotaNaoEncontrados tela = abrir(actClientesRotaNaoEncontrados.class, intent);
        assertEquals(2, linhas(tela));

        // Position 1 is the bakery, so the edit form opens in edit mode for unique id U11.
        tela.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult cadastro = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(actClienteCad.class.getName(), cadastro.intent.getComponent().getClassName());
        assertTrue(cadastro.intent.getBooleanExtra("modoEdicao", false));
        assertEquals("U11", cadastro.intent.getStringExtra("uniqueIdCliente"));
    }
}
