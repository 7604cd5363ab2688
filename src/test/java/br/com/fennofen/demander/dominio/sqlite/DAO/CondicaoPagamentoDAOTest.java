/*
 * Checks how CondicaoPagamentoDAO.listar filters payment conditions by search text, client, order
 * type and price list, and which codes naoPodeUtilizarNoPedido rejects. It also checks how
 * ObrigatoriedadeCampo resolves a field's setting from the screen name and field name. Every test
 * starts from a fresh database with the same five conditions and one order-type restriction.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.framework.base.MyBaseApplication;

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
 * The payment conditions an order may use (the same restrictions ValidacaoCondPagRestrita
 * enforces) and the field settings of the order screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyBaseApplication.class)
public class CondicaoPagamentoDAOTest {

    @Before
    public void setUp() {
        RealmUtils.iniciarRealmDefault();
        // A fresh database for each test; tearDown closes it.
        SqliteTestes.abrirBancoNovo();
        // Conditions 1–3 are active and usable, 4 is inactive, and 5 is active but has
        // bloqueiaUsoDemander set.
        condicao("1", "A vista", true, false);
        condicao("2", "30 dias", true, false);
        condicao("3", "30/60", true, false);
        condicao("4", "Inativa", false, false);
        condicao("5", "So no ERP", true, true);
        // Ties order type 9 to condition '2', so listing for type 9 leaves condition 2 out.
        executar("INSERT INTO CondicaoPagamento_Restricoes (codigo, codTipoPedido, codCondicaoPagamento) VALUES (1, 9, '2')");
    }

    @After
    public void tearDown() {
        SqliteTestes.fecharBanco();
    }

    @Test
    public void condicoesListadasRespeitamTipoDePedidoListaDePrecoEClienteBloqueado() {
        CondicaoPagamentoDAO dao = CondicaoPagamentoDAO.getInstance();
        // Only 1, 2 and 3 qualify. The expected order 2, 3, 1 matches the descriptions sorted
        // ascending: "30 dias" comes before "30/60" because a space sorts before '/', and both
        // come before "A vista".
        assertEquals(Arrays.asList("2", "3", "1"), codigos(dao.listar("", null, null, null).getLista()));

        ConfigTipoPedido tipo = new ConfigTipoPedido();
        tipo.setCodTipoPedido(9);
        // With type 9, condition 2 drops out because of the restriction row, leaving 3 and 1.
        assertEquals(Arrays.asList("3", "1"), codigos(dao.listar(null, null, tipo, null).getLista()));

        ListaPreco lista = new ListaPreco();
        lista.setCondicoesAdicionais("1, 2");
        // With extra conditions "1, 2" on the price list and type 9, only 1 remains: 3 is not
        // listed and 2 is still restricted.
        assertEquals(Arrays.asList("1"), codigos(dao.listar(null, null, tipo, lista).getLista()));

        Cliente cliente = new Cliente();
        cliente.setCodCondPagamento("3");
        cliente.setBloqueiaCondPagamento(true);
        // A client that blocks its payment condition sees only its own condition 3, with an empty
        // search and also with "30/", which "30 dias" would not match.
        assertEquals(Arrays.asList("3"), codigos(dao.listar("", cliente, null, null).getLista()));
        assertEquals(Arrays.asList("3"), codigos(dao.listar("30/", cliente, null, null).getLista()));

        // Rejected: 4 is inactive, 5 is blocked for Demander, and 99 does not exist; 1 is
        // accepted.
        assertTrue(CondicaoPagamentoDAO.naoPodeUtilizarNoPedido("4"));
        assertTrue(CondicaoPagamentoDAO.naoPodeUtilizarNoPedido("5"));
        assertTrue(CondicaoPagamentoDAO.naoPodeUtilizarNoPedido("99"));
        assertFalse(CondicaoPagamentoDAO.naoPodeUtilizarNoPedido("1"));
    }

    @Test
    public void obrigatoriedadeDoCampoPelaTelaENomeDoCampo() {
        // descricaoCampo is the screen name and the field name joined by a dot. Type 1 reads back
        // as OBRIGATORIO; a field with no row reads as NAO_OBRIGATORIO.
        executar("INSERT INTO ObrigatoriedadeCampo (idObrigatoriedadeCampo, descricaoCampo, idTipoObrigatoriedade) VALUES (1, 'actPedidoCad.edtOrdemCompra', 1)");
        executar("INSERT INTO ObrigatoriedadeCampo (idObrigatoriedadeCampo, descricaoCampo, idTipoObrigatoriedade) VALUES (2, 'actPedidoAddItem.edtValorUnitVenda', 4)");

        assertEquals(ObrigatoriedadeCampo.OBRIGATORIO, ObrigatoriedadeCampo.getObrigatoriedade("actPedidoCad", "edtOrdemCompra"));
        assertEquals(ObrigatoriedadeCampo.NAO_OBRIGATORIO, ObrigatoriedadeCampo.getObrigatoriedade("actPedidoCad", "edtObservacao"));
        // Type 4 counts for isCampoNaoUtilizadoOrImpedirAlteracao but not for isCampoNaoUtilizado.
        assertTrue(ObrigatoriedadeCampo.isCampoNaoUtilizadoOrImpedirAlteracao("actPedidoAddItem", "edtValorUnitVenda"));
        assertFalse(ObrigatoriedadeCampo.isCampoNaoUtilizado("actPedidoAddItem", "edtValorUnitVenda"));
    }

    /**
     * Reduces a listing to its codes in the order the DAO returned them, so the assertions also
     * check ordering.
     */
    private static List<String> codigos(List<CondicaoPagamento> condicoes) {
        List<String> codigos = new ArrayList<>();
        for (CondicaoPagamento condicao : condicoes)
            codigos.add(condicao.getCodigo());
        return codigos;
    }

    private static void condicao(String codigo, String descricao, boolean ativo, boolean bloqueiaUsoDemander) {
        // The values are written straight into the SQL text, and the booleans go in as 1 or 0.
        executar(String.format("INSERT INTO CondicaoPagamento (codigo, descricao, ativo, bloqueiaUsoDemander) VALUES ('%s', '%s', %d, %d)",
                codigo, descricao, ativo ? 1 : 0, bloqueiaUsoDemander ? 1 : 0));
    }

    private static void executar(String sql) {
        DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase().execSQL(sql);
    }
}
