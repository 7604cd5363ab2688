/*
 * Saves an order with two items and a size grid through PedidoDAO.salvarPedidoAndItens and reads
 * it back: totals, counts, grid rows and the JSON that export sends. A second test checks the
 * seller's available flex balance over pending orders. setUp saves the seller and the company,
 * sets them as current through preferences, seeds the products and the grid, and starts a fresh
 * PedidoEmEdicao, which both tests rely on.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedidoGrade;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order saving job: the order being edited, its items (staged in ItemPedidoTemp) and the grid
 * quantities (ItemPedidoGradeTemp) go to Pedido, ItemPedido and ItemPedidoGrade, and read back as
 * the sync sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyBaseApplication.class)
public class PedidoDAOTest {

    @Before
    public void setUp() {
        RealmUtils.iniciarRealmDefault();
        SqliteTestes.abrirBancoNovo();
        // Seller codigo "7" is the codVendedor that the orders and flex rows below refer to.
        Vendedor vendedor = new Vendedor();
        vendedor.setIdVendedor(70);
        vendedor.setCodigo("7");
        vendedor.setIdClienteFennofen("100");
        VendedorDAO.getInstance().salvar(vendedor);
        Preferences.SavePreference(Preferences.Config.idVendedor, 70);
        Preferences.SavePreference(Preferences.Config.IdClienteFennofen, "100");
        executar("INSERT INTO ClienteFennofen (codigo, nomeFantasia, qtdeCasasDecimaisProduto) VALUES (100, 'Empresa', 2)");
        executar("INSERT INTO Produto (codigo, descricao) VALUES ('CAM', 'Camiseta')");
        executar("INSERT INTO Produto (codigo, descricao) VALUES ('BON', 'Bone')");
        // Two sizes of CAM, P and M, whose codProdutoGrade values are the ones grade() stages.
        executar("INSERT INTO GradeProduto (idRetaguarda, codProduto, codProdutoGrade, descricao, ativo) VALUES (1, 'CAM', 'CAM-P', 'P', 1)");
        executar("INSERT INTO GradeProduto (idRetaguarda, codProduto, codProdutoGrade, descricao, ativo) VALUES (2, 'CAM', 'CAM-M', 'M', 1)");
        PedidoEmEdicao.criarNovaInstancia();
    }

    @After
    public void tearDown() {
        SqliteTestes.fecharBanco();
    }

    @Test
    public void pedidoComItensEGradeSalvoELidoComoASincronizacaoEnvia() throws Exception {
        Pedido pedido = new Pedido();
        pedido.setUniqueID("V70-1");
        pedido.setCodigo(15);
        pedido.setNumPedido(15);
        pedido.setCodCliente("55");
        pedido.setCodVendedor("7");
        pedido.setCodVendedorEmissor("7");
        pedido.setDataEmissao(Data.Agora());
        pedido.setQtdeItens(2);
        pedido.setValorProdutosSemDescAcres(200);
        pedido.setValorProdutosComDescAcres(180);
        pedido.setValorFrete(10.0);
        pedido.setValorIPI(5.0);
        pedido.setDescontoDestacado(3);
        pedido.setPrecisaExportar(true);
        // Sets the block reason that is read back after saving.
        pedido.bloquearPedido("Acima do desconto");
        PedidoEmEdicao.getInstance().setPedidoOriginal(pedido);

        ItemPedido camiseta = item("CAM", 5, 30);
        ItemPedido bone = item("BON", 1, 30);
        PedidoEmEdicao.getInstance().setItensDoPedido(new ArrayList<>(Arrays.asList(camiseta, bone)));
        // Grid quantities 2 + 3 = 5 equal the CAM item's quantity of 5; they are staged in the
        // temp table for the save to move.
        ItemPedidoGradeTempDAO.getInstance().salvar(Arrays.asList(grade("CAM-P", 2), grade("CAM-M", 3)));

        PedidoDAO.getInstance().salvarPedidoAndItens();

        // The item staging table is empty after the save.
        assertEquals(0, ItemPedidoTempDAO.getInstance().ListarTodos().size());
        Pedido lido = PedidoDAO.getInstance().FindOneByUniqueID("V70-1");
        assertNotNull(lido);
        assertEquals(15, lido.getNumPedido());
        assertEquals("Acima do desconto", lido.getMotivoBloqueio());
        assertEquals(10.0, lido.calcularDescontoMaximoDoPedido(), 0.0001);
        // Total = freight 10 + IPI 5 + products with discounts and surcharges 180 − shown discount
        // 3 = 192.
        assertEquals(10 + 5 + 180 - 3, lido.obterValorTotalPedido(), 0.0001);
        // Counting rows gives 2 items, while summing their quantities gives 5 + 1 = 6.
        assertEquals(2, ItemPedidoDAO.getInstance().SomaQuantidadeItensPedido("V70-1"));
        assertEquals(6, lido.SomarQtdeItensDosItens(), 0.0001);

        List<ItemPedido> itens = lido.getItensPedido();
        // The order of the items read back is not assumed.
        ItemPedido camisetaLida = itens.get(0).getCodProduto().equals("CAM") ? itens.get(0) : itens.get(1);
        // 5 × 30 = 150, as set by item().
        assertEquals(150, camisetaLida.getValorTotalProdutosComDesconto(), 0.0001);
        List<ItemPedidoGrade> grades = ItemPedidoGradeDAO.getInstance().listarByItemPedido(camisetaLida);
        assertEquals(2, grades.size());
        // Grid rows carry the order's uniqueID as codPedido.
        assertEquals("V70-1", grades.get(0).getCodPedido());

        List<BasicNameValuePair> parametros = lido.obterParametrosExportacao();
        // The last export parameter holds the JSON; its Pedido.idPedido must equal the local
        // SQLite id.
        JSONObject enviado = new JSONObject(parametros.get(parametros.size() - 1).getValue());
        assertEquals((int) lido.getSQLLiteId(), enviado.getJSONObject("Pedido").getInt("idPedido"));
        JSONArray itensEnviados = enviado.getJSONArray("Itens");
        assertEquals(2, itensEnviados.length());
        // Grid rows are nested under each item; CAM has 2 and BON has none, for 2 in total.
        int gradesEnviadas = 0;
        for (int i = 0; i < itensEnviados.length(); i++) {
            gradesEnviadas += itensEnviados.getJSONObject(i).getJSONObject("ItemPedido").getJSONArray("ItensPedidoGrade").length();
        }
        assertEquals(2, gradesEnviadas);
    }

    @Test
    public void saldoFlexDisponivelDescontaOsPedidosAindaNaoEnviados() {
        // Type 2 counts toward flex and type 3 does not.
        executar("INSERT INTO ConfigTipoPedido (id, codTipoPedido, operacaoFlex) VALUES (1, 2, 'apurarFlex')");
        executar("INSERT INTO ConfigTipoPedido (id, codTipoPedido, operacaoFlex) VALUES (2, 3, 'naoApurarFlex')");
        // A is pending, type 2, with −15. B is already exported. C has type 3. EDIT is the order
        // being edited, with −7 saved and two staged items.
        pedidoPendente("A", 2, 1, -15);
        pedidoPendente("B", 2, 0, -100);
        pedidoPendente("C", 3, 1, -100);
        pedidoPendente("EDIT", 2, 1, -7);
        executar("INSERT INTO ItemPedidoTemp (uniqueIDPedido, codProduto, valorFlexMovimentado) VALUES ('EDIT', 'CAM', 4)");
        executar("INSERT INTO ItemPedidoTemp (uniqueIDPedido, codProduto, valorFlexMovimentado) VALUES ('EDIT', 'BON', -2)");

        Vendedor vendedor = VendedorDAO.getInstance().FindOneByCodigo("7");
        vendedor.setSaldoFlex(50);
        // 35 = 50 − 15: only A's saved flex is counted against the balance.
        assertEquals(35, VendedorDAO.getInstance().CalcularSaldoFlexDisponivelParaOPedido(vendedor, "EDIT"), 0.0001);
        // 39 = 35 + 4 from EDIT's staged CAM item; the staged BON item (−2), whose product is
        // passed in, is not added.
        assertEquals(39, VendedorDAO.getInstance().CalcularSaldoFlexDisponivel(vendedor, "EDIT", "BON"), 0.0001);
    }

    private static void pedidoPendente(String uniqueID, int codTipoPedido, int precisaExportar, double flex) {
        // Each pending order gets one saved CAM item carrying its flex value, with uniqueID
        // "<order>-1".
        executar("INSERT INTO Pedido (uniqueID, codVendedor, codTipoPedido, precisaExportar) VALUES ('" + uniqueID + "', 7, " + codTipoPedido + ", " + precisaExportar + ")");
        executar("INSERT INTO ItemPedido (uniqueIDPedido, uniqueID, codProduto, valorFlexMovimentado) VALUES ('" + uniqueID + "', '" + uniqueID + "-1', 'CAM', " + flex + ")");
    }

    private static ItemPedido item(String codProduto, double quantidade, double valorUnitario) {
        ItemPedido item = new ItemPedido();
        item.setCodProduto(codProduto);
        item.setQuantidade(quantidade);
        item.setValorUnitarioDeTabela(valorUnitario);
        item.setValorUnitarioDeVenda(valorUnitario);
        // The item total is quantity × unit price, with no discount, so the sale price equals the
        // list price.
        item.setValorTotalProdutosComDesconto(quantidade * valorUnitario);
        item.setPrecisaExportar(true);
        return item;
    }

    private static ItemPedidoGrade grade(String codProdutoGrade, double quantidade) {
        ItemPedidoGrade grade = new ItemPedidoGrade();
        // Every grid row belongs to CAM, the only product that has sizes.
        grade.setCodProduto("CAM");
        grade.setCodProdutoGrade(codProdutoGrade);
        grade.setQuantidade(quantidade);
        return grade;
    }

    private static void executar(String sql) {
        DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase().execSQL(sql);
    }
}
