/*
 * Checks the table importers that ConstrucaoHashMapTabelasImportacaoSqlite maps to sync keys: "08"
 * for brands, "02" for sellers and "13" for product prices. Lines are fed to each importer's DAO
 * through SqliteTestes.importar, either as a full block or as a partial one that replaces rows by
 * key. The test's excluir helper plays a "D" block. The map is rebuilt for each test after the
 * fresh database is opened.
 */
package br.com.fennofen.demander.dominio.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MarcaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Marca;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.sinc.ConstrucaoHashMapTabelasImportacaoSqlite;
import br.com.fennofen.framework.base.MyBaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Blocks of the sync file imported into the real schema the way Sincronizacao does it: the key
 * picks the DAO through ConstrucaoHashMapTabelasImportacaoSqlite, each line goes through the DAO's
 * criarByTokenizer, a partial sync replaces rows by key, and "D" lines delete them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportacaoSqliteTest {

    /**
     * Maps each sync key to its importer. It is filled in setUp, and a key missing from it gives
     * null in importar and excluir.
     */
    private final Map<String, ImportacaoSqlite> mapa = new HashMap<>();

    @Before
    public void setUp() {
        SqliteTestes.abrirBancoNovo();
        // Built only after the fresh database exists, so the importers reach the new schema.
        new ConstrucaoHashMapTabelasImportacaoSqlite().setCtx(MyBaseApplication.getContext()).setMap(mapa).executar();
    }

    @After
    public void tearDown() {
        SqliteTestes.fecharBanco();
    }

    @Test
    public void blocoDeMarcasInsereSubstituiPelaChaveEExclui() {
        // Each brand line holds code, description and active flag.
        importar("08", false, "10|NIKE|1", "20|PUMA|1");
        assertEquals("NIKE", MarcaDAO.getInstance().FindOneByCodigo("10").getDescricao());

        // A partial sync deletes each row by its code before inserting it again.
        importar("08", true, "10|NIKE BRASIL|0");
        List<Marca> marcas = MarcaDAO.getInstance().ListarTodos();
        // Still two rows: brand 10 was replaced, not added again, and brand 20 was left alone.
        assertEquals(2, marcas.size());
        Marca nike = MarcaDAO.getInstance().FindOneByCodigo("10");
        assertEquals("NIKE BRASIL", nike.getDescricao());
        // An active flag of "0" reads back as false.
        assertFalse(nike.getAtivo());

        // Deletes brand 20 the way a "D08" block would.
        excluir("D08", "20");
        assertNull(MarcaDAO.getInstance().FindOneByCodigo("20"));
        assertEquals(1, MarcaDAO.getInstance().ListarTodos().size());
    }

    @Test
    public void vendedoresSaoSempreSubstituidosPeloCodigo() {
        String vendedor = linhaVendedor("7", "Ana", "ana@exemplo.example");
        importar("02", false, vendedor);
        // Sincronizacao always marks the seller block for deletion by key, even on a full sync.
        importar("02", true, linhaVendedor("7", "Ana Maria", "ana@exemplo.example"));

        // Even though the same seller was sent twice, only one row remains.
        assertEquals(1, VendedorDAO.getInstance().ListarTodos().size());
        Vendedor ana = VendedorDAO.getInstance().FindOneByCodigo("7");
        assertEquals("Ana Maria", ana.getNome());
        // The id, the company and the flags below come from the fixed columns of linhaVendedor.
        assertEquals(Integer.valueOf(70), ana.getIdVendedor());
        assertEquals("100", ana.getIdClienteFennofen());
        assertTrue(ana.getPermiteAdicionarRota());
        assertEquals(Vendedor.RegraPedidoClienteOutroVendedor.SOMENTE_ATIVOS, ana.obterRegraPedidoClienteOutroVendedor());
        // The single ignored validation, QTDE_POR_EMBALAGEM, turns off the package-quantity check
        // but not the check on the payment condition's minimum value.
        assertEquals(Collections.singletonList("QTDE_POR_EMBALAGEM"), ana.obterListaValidacoesIgnoradas());
        assertFalse(ana.precisaValidarQtdePorEmbalagem());
        assertTrue(ana.precisaValidarValorMinimoCondicaoPagamento());
    }

    @Test
    public void precosDeProdutoGuardamADataDaImportacaoEUmPrecoReenviadoNaoDuplica() {
        // The empty column ("||") is read as NULL by SqliteTestes' line reader before the DAO
        // tokenizes the line.
        String preco = "500|CX|12|L1|P1|10|0|8.5|2020-01-01|2099-12-31|10.9|24|NULL|0|NULL|NULL||0.5|0.4|0.01|5|6.2|2024-01-01 10:00:00|CX12|NULL|NULL";
        importar("13", false, preco);
        // The same price in a later block of the same (first) synchronization.
        importar("13", false, preco.replace("10.9", "11.9"));

        List<ListaPrecoProduto> precos = ListaPrecoProdutoDAO.getInstance().ListarTodos();
        // One row, not two, and the value from the later block (11.9) wins.
        assertEquals(1, precos.size());
        ListaPrecoProduto lpp = precos.get(0);
        assertEquals(11.9, lpp.getValor(), 0.0001);
        assertEquals(12, lpp.getQtdeEmbalagem(), 0.0001);
        assertNotNull(lpp.getDataAlteracaoSincronizacao());
        assertTrue(lpp.temPromocao());
        // The package holds 12, so 48 (4 × 12) is accepted and 30 is not, because it is not a
        // multiple of 12.
        assertTrue(lpp.isQtdeVendaCompativelComEmbalagem(48));
        assertFalse(lpp.isQtdeVendaCompativelComEmbalagem(30));
        assertEquals(lpp.getCodigo(), ListaPrecoProdutoDAO.getInstance().FindOneByCodigoProdutoAndListaPreco("P1", "L1").getCodigo());
        // Empties the list of codes the DAO gathered while importing, so it does not carry into
        // later imports.
        ListaPrecoProdutoDAO.getInstance().limparListaCodigosImportados();
    }

    /**
     * Only the code, name and email change between calls; every other column keeps the fixed
     * values below.
     */
    private static String linhaVendedor(String codigo, String nome, String email) {
        // The table's columns after id, in order.
        return codigo + "|IMEI1|0|" + nome + "|1|" + email + "|senha|1|5|100|L1,L2|H1|100|G1|1|0|1|0|70|NULL|1|0|150.5|0|S1|token|0|F1|0|NULL|100|30|0|1|2|0|1|1|0|1|1|0|1|0|0|500|NULL|SOMENTE_ATIVOS|1,2|1|QTDE_POR_EMBALAGEM|NULL|0|-1";
    }

    private void importar(String chave, boolean parcial, String... linhas) {
        // Passes the key's importer from mapa, as a full or partial block.
        SqliteTestes.importar(mapa.get(chave), parcial, linhas);
    }

    private void excluir(String chave, String... valores) {
        // The "D" prefix is dropped to find the table's importer.
        ImportacaoSqlite exclusao = mapa.get(chave.substring(1));
        // For each value, getQtdePulosToken tokens are skipped before the key. The key is then
        // passed with the block's size and its 1-based position; for "20" with no skips, the call
        // is ("20", 1, 1).
        for (int i = 0; i < valores.length; i++) {
            StringTokenizer token = new StringTokenizer(valores[i], "|");
            for (int pulo = 0; pulo < exclusao.getQtdePulosToken(); pulo++)
                token.nextToken();
            exclusao.getCustomDAO().adicionarNaListaParaExclusao(token.nextToken(), valores.length, i + 1);
        }
    }
}
