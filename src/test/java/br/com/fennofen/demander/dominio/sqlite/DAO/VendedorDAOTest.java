/*
 * Checks that sellers saved through VendedorDAO, together with an imported company line, give back
 * the logged-in seller, his company's settings and a manager's view of the sellers of his sales
 * teams. Each test opens a freshly created database through SqliteTestes and closes and deletes it
 * afterwards, so rows written by one test never reach the next. The first test feeds one company
 * line through an ImportacaoSqlite built around ClienteFennofenDAO. The second writes the team
 * tables with raw SQL and then walks the manager's choices: listing, filtering, selecting a seller
 * and selecting everyone.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.com.fennofen.demander.dominio.sqlite.ImportacaoSqlite;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.sinc.Sincronizacao;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.base.MyBaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The seller and company the app works with after login: the seller AutenticacaoVendedor saves,
 * the company of sync key 30, and a manager's choice among the sellers of his teams.
 */
@RunWith(RobolectricTestRunner.class)
public class VendedorDAOTest {

    @Before
    public void setUp() {
        // abrirBancoNovo first closes and deletes any earlier database, so the schema is created
        // anew here and the Realm is emptied.
        SqliteTestes.abrirBancoNovo();
    }

    @After
    public void tearDown() {
        // Closes the helper, resets the company cached by MyApplication and deletes the database
        // file, so no company read here survives into the next test.
        SqliteTestes.fecharBanco();
    }

    @Test
    public void vendedorLogadoEEmpresaVemDoBanco() {
        // What AutenticacaoVendedor keeps of the login answer.
        salvarVendedor(70, "7", "Ana");
        // The logged-in seller's id matches the idVendedor given to salvarVendedor just above;
        // this is how Util.getVendedorLogado is expected to reach seller code 7.
        Preferences.SavePreference(Preferences.Config.idVendedor, 70);
        // The same company id "100" is given to the sellers in salvarVendedor and to the first
        // column of the company line below.
        Preferences.SavePreference(Preferences.Config.IdClienteFennofen, "100");

        // The company line has 94 pipe-separated columns. Each one starts as "0" so that it parses
        // as a number or flag, and only a few columns are then overwritten.
        String[] empresa = new String[94];
        Arrays.fill(empresa, "0");
        empresa[0] = "100";
        empresa[1] = "Comercial Exemplo";
        empresa[20] = "1";   // bloquearPedidoClenteInadimplente
        empresa[32] = "2";   // qtdeCasasDecimaisProduto
        empresa[35] = "1";   // fazerCalculoReversivo
        empresa[50] = "NULL";
        empresa[51] = "1";   // calcularImpostos
        empresa[53] = "3";   // tipoValidacaoDescontoMaximoPorPedido: both
        empresa[69] = "Qtde";
        empresa[72] = "Metas";
        empresa[90] = "hashPdf";
        empresa[91] = "hashInicial";
        empresa[92] = "hashBanner";
        empresa[93] = "5511999999999";
        // The importer is built by hand with an empty key rather than taken from the sync key map;
        // SqliteTestes.importar only uses its DAO.
        ImportacaoSqlite importacao = new ImportacaoSqlite(ClienteFennofenDAO.getInstance(), "");
        // Imported as a full block, not a partial one. SqliteTestes.importar fails the test if the
        // DAO reports an import error.
        SqliteTestes.importar(importacao, false, String.join("|", empresa));

        Vendedor logado = Util.getVendedorLogado();
        assertEquals("7", logado.getCodigo());
        ClienteFennofen daEmpresa = logado.getClienteFennofen();
        assertEquals("Comercial Exemplo", daEmpresa.getNomeFantasia());
        // The seller's company and the company ClienteFennofenDAO currently holds have the same
        // code.
        assertEquals(daEmpresa.getCodigo(), ClienteFennofenDAO.getInstance().getClienteFennofen().getCodigo());
        assertTrue(daEmpresa.isBloquearEmissaoPedido());
        assertEquals(2, daEmpresa.getQtdeCasasDecimaisProduto());
        assertTrue(daEmpresa.isCalculoImpostoReversoAtivo());
        // Type "3" counts as "both" and not as the products-only check.
        assertTrue(daEmpresa.isValidacaoDescontoMaximoPedido_Ambos());
        assertFalse(daEmpresa.isValidacaoDescontoMaximoPedido_DescontoMaximoProdutos());
        assertEquals("5511999999999", daEmpresa.getNumeroWhatsappSuporte());
        // The import also copies column 90 into Sincronizacao.hashLogoPDFPedido and column 92 into
        // hashBannerPromocional; column 91 is not checked.
        assertEquals("hashPdf", Sincronizacao.hashLogoPDFPedido);
        assertEquals("hashBanner", Sincronizacao.hashBannerPromocional);
    }

    /**
     * Seller code 7 manages team E1, whose members are 8 and 9 (active) and 10 (inactive in the
     * team).
     */
    @Test
    public void gerenteEscolheEntreOsVendedoresDasSuasEquipes() {
        salvarVendedor(70, "7", "Gerente");
        salvarVendedor(80, "8", "Bia");
        salvarVendedor(90, "9", "Caio");
        salvarVendedor(100, "10", "Davi");
        Preferences.SavePreference(Preferences.Config.idVendedor, 70);
        executar("INSERT INTO EquipeDeVenda (codigo, descricao, codFilial, ativo) VALUES ('E1', 'Sul', '01', 1)");
        executar("INSERT INTO EquipeDeVenda_Gerente (codEquipeVenda, codGerente, ativo) VALUES ('E1', '7', 1)");
        executar("INSERT INTO EquipeDeVenda_Vendedor (codEquipeVenda, codVendedor, ativo) VALUES ('E1', '8', 1)");
        executar("INSERT INTO EquipeDeVenda_Vendedor (codEquipeVenda, codVendedor, ativo) VALUES ('E1', '9', 1)");
        // Seller 10 is kept out of the managed lists below only because this membership has ativo
        // 0.
        executar("INSERT INTO EquipeDeVenda_Vendedor (codEquipeVenda, codVendedor, ativo) VALUES ('E1', '10', 0)");

        VendedorDAO dao = VendedorDAO.getInstance();
        // Called twice, so the four choices counted below also cover a repeated call.
        dao.criarVendedorTODOSSeNaoExistir();
        dao.criarVendedorTODOSSeNaoExistir();

        Vendedor gerente = Util.getVendedorLogado();
        // Clears leaks recorded earlier, so the check below only sees cursors left open by
        // isGerente.
        ShadowCloseGuard.reset();
        assertTrue(gerente.isGerente());
        // the check closes its cursor (a leaked one was logged at every sync)
        System.gc();
        // Garbage collection and finalization make any cursor that was never closed report through
        // its close guard. The loop then fails if any such report comes from GerenciaAlgumaEquipe.
        System.runFinalization();
        for (Throwable vazado : ShadowCloseGuard.getErrors())
            assertFalse(android.util.Log.getStackTraceString(vazado).contains("GerenciaAlgumaEquipe"));
        assertFalse(dao.FindOneByCodigo("8").isGerente());
        // The managed codes are only the team's active members, 8 and 9. The comma-separated
        // string also holds the manager's own code 7. Sets are compared because the order of the
        // results isn't checked.
        assertEquals(new HashSet<>(Arrays.asList("8", "9")), new HashSet<>(dao.obterListaCodVendedoresGerenciados()));
        assertEquals(new HashSet<>(Arrays.asList("7", "8", "9")),
                new HashSet<>(Arrays.asList(dao.ListarVendedoresGerenciadosSeparadosPorVirgula().split(","))));

        List<Vendedor> escolhas = dao.ListarVendedoresGerenciados(gerente, "", true);
        assertEquals(4, escolhas.size());
        assertTrue(escolhas.get(0).isVendedorTODOS());
        assertEquals(Arrays.asList("Bia"), nomes(dao.ListarVendedoresGerenciados(gerente, "Bi", false)));
        // Seller 9 is passed as an integer id. The only team where the manager manages him is E1,
        // which gives branch "01".
        assertEquals(Arrays.asList("01"), gerente.obterCodFiliaisDasEquipesQueGerenteGerenciaVendedorSelecionado(Arrays.asList(9)));

        dao.SalvarVendedorSelecionado(dao.FindOneByCodigo("9"));
        assertEquals("9", dao.obterVendedorSelecionado().getCodigo());
        assertTrue(dao.isVendedorSelecionadoNaListaDeVendedoresGerenciados());
        dao.SalvarVendedorSelecionado(dao.FindOneByCodigo("10"));
        // Seller 10 exists and is active, but his E1 membership is inactive, so he does not count
        // as managed.
        assertFalse(dao.isVendedorSelecionadoNaListaDeVendedoresGerenciados());
        dao.SalvarVendedorSelecionado(dao.FindOneByColunaValor("idVendedor", Vendedor.ID_VENDEDOR_TODOS));
        assertTrue(Util.getVendedorSelecionado().isVendedorTodosSelecionados());
    }

    /**
     * Returns the sellers' names in the same order as the list.
     */
    private static List<String> nomes(List<Vendedor> vendedores) {
        List<String> nomes = new ArrayList<>();
        for (Vendedor vendedor : vendedores)
            nomes.add(vendedor.getNome());
        return nomes;
    }

    private static void executar(String sql) {
        // Runs the statement on the helper's writable database with no DAO and no bound arguments,
        // so the caller must write the values into the SQL text.
        DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase().execSQL(sql);
    }

    private static void salvarVendedor(int idVendedor, String codigo, String nome) {
        Vendedor vendedor = new Vendedor();
        vendedor.setIdVendedor(idVendedor);
        vendedor.setCodigo(codigo);
        vendedor.setNome(nome);
        vendedor.setEmail(nome.toLowerCase() + "@exemplo.example");
        vendedor.setIdClienteFennofen("100");
        vendedor.setAtivo(true);
        // An active seller of company "100", with an email made from the lower-cased name. The
        // test fails if salvar returns null.
        assertNotNull(VendedorDAO.getInstance().salvar(vendedor));
    }
}
