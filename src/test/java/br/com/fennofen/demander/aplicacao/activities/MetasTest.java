/*
 * Drives three goal screens and one commission screen under Robolectric, against the app's SQLite
 * database. Before each test, preparar imports pipe-separated sync lines: a client, a goal
 * perspective and its level, and two goal values. One goal's period runs from ten days ago to
 * twenty days ahead, and the other ended a month ago. It then inserts three orders for that
 * client, dated two days ago, straight into the tables. Each test builds its activity, drains the
 * main looper so work posted there finishes, and reads rows from the list adapter. The commission
 * test imports its own ranges first.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.ComissaoConfigDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ComissaoNivelDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaNivelPerspectivaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaPerspectivaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaValorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.negocio.comissao.CenarioComissao;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

/**
 * J31 (a client's goal and how much of it the orders reached), J71 (the goals tracking screen) and
 * J72 (picking a seller's goal period), over goals imported from sync lines; J73 (commission
 * ranges of a sale).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MetasTest {

    @Before
    public void preparar() {
        CenarioTelasCliente.preparar();
        CenarioTelasCliente.cliente("10", "MERCADO BOA VISTA", "11.222.333/0001-81");
        // The current period spans today minus 10 to today plus 20 days, so orders issued two days
        // ago fall inside it.
        String inicio = Data.DateToSqlLite(Data.somarDias(Data.Hoje(), -10));
        String fim = Data.DateToSqlLite(Data.somarDias(Data.Hoje(), 20));
        CenarioTelasCliente.importar(MetaPerspectivaDAO.getInstance(), "1|CLI|POR CLIENTE|1");
        CenarioTelasCliente.importar(MetaNivelPerspectivaDAO.getInstance(), "1|CLI|1|Cliente");
        // Goal 31 is the one the tests see: 31 comes back as idRetaguarda from the seller picker,
        // and 1000 is the goal amount shown on the rows.
        CenarioTelasCliente.importar(MetaValorDAO.getInstance(),
                "31|CLI|" + inicio + "|" + fim + "|1000|0|7|NULL|NULL|NULL|NULL|NULL|10|NULL|0|0|22");
        // Goal 32 differs only in id, period and value; its period ended 31 days ago. It stays off
        // the client goal list but is still offered by the seller's period picker, which is why
        // that list has 2 rows.
        CenarioTelasCliente.importar(MetaValorDAO.getInstance(),
                "32|CLI|" + Data.DateToSqlLite(Data.somarDias(Data.Hoje(), -60)) + "|" + Data.DateToSqlLite(Data.somarDias(Data.Hoje(), -31))
                        + "|500|0|7|NULL|NULL|NULL|NULL|NULL|10|NULL|0|0|22");

        SQLiteDatabase db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        ContentValues tipo = new ContentValues();
        tipo.put("codTipoPedido", 1);
        tipo.put("descTipoPedido", "VENDA");
        tipo.put("consideraPedido", 1);
        // Every order inserted below uses type 1, so this row must exist before them;
        // insertOrThrow makes a failed insert fail the setup.
        db.insertOrThrow("ConfigTipoPedido", null, tipo);
        // One order in the period (counts), one cancelled (doesn't).
        pedido(db, "9001", 0, 300);
        // Orders 9001 and 9002 are not cancelled, and their items add up to 300 + 450 = 750, the
        // attained value. The 999 of cancelled order 9003 stays out, leaving 1000 − 750 = 250 to
        // reach.
        pedido(db, "9002", 0, 450);
        pedido(db, "9003", 1, 999);
    }

    /**
     * Writes one order header for client 10 with type 1, plus a single P1 item whose totals, with
     * taxes and with discount, both equal valor.
     */
    private static void pedido(SQLiteDatabase db, String uniqueID, int cancelado, double valor) {
        ContentValues pedido = new ContentValues();
        pedido.put("uniqueID", uniqueID);
        pedido.put("codCliente", "10");
        pedido.put("codTipoPedido", 1);
        pedido.put("cancelado", cancelado);
        // Two days ago lies inside goal 31's period and outside goal 32's.
        pedido.put("dataEmissao", Data.DateTimeToSqlLite(Data.somarDias(Data.Hoje(), -2)));
        db.insertOrThrow("Pedido", null, pedido);
        ContentValues item = new ContentValues();
        item.put("uniqueIDPedido", uniqueID);
        item.put("codProduto", "P1");
        item.put("valorTotalComImpostos", valor);
        item.put("valorTotalProdutosComDesconto", valor);
        db.insertOrThrow("ItemPedido", null, item);
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper
     * afterwards runs any load the screen posted, so the list is filled when it is returned.
     */
    private static <T extends Activity> ListView abrir(Class<T> tela, Intent intent) {
        T aberta = Robolectric.buildActivity(tela, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return aberta.findViewById(android.R.id.list);
    }

    /**
     * The view with that id must be a TextView, or the cast throws and fails the test.
     */
    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    @Test
    public void metaDoClienteNoPeriodoAtual() {
        ListView lista = abrir(actListaMetaCliente.class, new Intent().putExtra(actListaMetaCliente.COD_CLIENTE, "10"));

        // Only goal 31's period contains today.
        assertEquals(1, lista.getAdapter().getCount());
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("10 - MERCADO BOA VISTA", texto(linha, R.id.tvDescRegistro));
        assertEquals(Formatacao.FormatarMoeda(1000), texto(linha, R.id.tvValorMeta));
        assertEquals(Formatacao.FormatarMoeda(750), texto(linha, R.id.tvValorAtingido));
        assertEquals(Formatacao.FormatarMoeda(250), texto(linha, R.id.tvQtdRestante));

        // A client with no goal gets an empty list rather than an error.
        assertEquals(0, abrir(actListaMetaCliente.class, new Intent().putExtra(actListaMetaCliente.COD_CLIENTE, "11")).getAdapter().getCount());
    }

    @Test
    public void periodoDeMetaDoVendedorEscolhido() {
        Intent intent = new Intent().putExtra("codVendedor", "7");
        actMetaPes tela = Robolectric.buildActivity(actMetaPes.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = tela.getListView();
        // The latest period first.
        assertEquals(2, lista.getAdapter().getCount());
        // Position 0 is goal 31, whose period ends later than goal 32's.
        lista.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals(31, shadowOf(tela).getResultIntent().getIntExtra("idRetaguarda", 0));
        // The screen returns the seller code it was opened with, along with the chosen goal's id.
        assertEquals("7", shadowOf(tela).getResultIntent().getStringExtra("codVendedor"));
    }

    /** J71: the goals of the latest period, by the perspective's first level. */
    @Test
    public void acompanhamentoDasMetas() {
        // Opened with no extras at all.
        actMetasAcompanhamento tela = Robolectric.buildActivity(actMetasAcompanhamento.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must load on its own and stay open, not close for lack of input.
        assertFalse(tela.isFinishing());
        ListView lista = tela.getListView();
        assertEquals(1, lista.getAdapter().getCount());
        View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("10 - MERCADO BOA VISTA", texto(linha, R.id.tvDescRegistro));
        assertEquals(Formatacao.FormatarMoeda(1000), texto(linha, R.id.tvValorMeta));
        assertEquals(Formatacao.FormatarMoeda(750), texto(linha, R.id.tvValorAtingido));
    }

    /** J73: the commission ranges that apply to the sale, the current one in green. */
    @Test
    public void faixasDeComissaoDaVenda() {
        // Only the two configs with 7 in their second field are expected on the list. The third,
        // with 8, must be left out: 3% for 95–100, 2% for 90–94.99.
        CenarioTelasCliente.importar(ComissaoNivelDAO.getInstance(), "1|1|Vendedor");
        CenarioTelasCliente.importar(ComissaoNivelDAO.getInstance(), "2|2|Produto");
        CenarioTelasCliente.importar(ComissaoConfigDAO.getInstance(), "1|7|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|95|100|0|0|3");
        CenarioTelasCliente.importar(ComissaoConfigDAO.getInstance(), "2|7|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|90|94.99|0|0|2");
        CenarioTelasCliente.importar(ComissaoConfigDAO.getInstance(), "3|8|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|XX|90|100|0|0|9");
        // Client 10 is the one imported in preparar.
        Pedido pedido = new Pedido();
        pedido.setUniqueIdCliente("U10");
        pedido.setCodCliente("10");
        Produto produto = new Produto();
        produto.setCodigo("P1");
        produto.setDescricao("ARROZ 5KG");
        // The ranges are shares of the list price (95-100%: up to 5% off). 50.00 sold at 48.00: 4% off.
        CenarioComissao cenario = new CenarioComissao().doPedido(pedido).doProduto(produto).comQtde(1)
                .comValorUnitarioDeTabela(50).comValorUnitarioDeVenda(48);

        // The scenario travels as an intent extra, so CenarioComissao has to be Serializable or
        // Parcelable.
        actComissaoConfigListagem tela = Robolectric.buildActivity(actComissaoConfigListagem.class,
                new Intent().putExtra("cenario", cenario)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = tela.getListView();
        assertEquals(2, lista.getAdapter().getCount());
        int verde = tela.getResources().getColor(R.color.verde);
        // Collects the single row painted green. assertNull fails the test if a second row is also
        // green.
        View faixaAtual = null;
        for (int i = 0; i < 2; i++) {
            View linha = lista.getAdapter().getView(i, null, lista);
            if (((TextView) linha.findViewById(R.id.percentComissao)).getCurrentTextColor() == verde) {
                assertNull(faixaAtual);
                faixaAtual = linha;
            }
        }
        // 48 / 50 = 96% of the list price falls in 95–100, so that range's 3% is the current one;
        // 96 is above 94.99, so the 2% range is not.
        assertEquals("3,00%", texto(faixaAtual, R.id.percentComissao));
    }
}
