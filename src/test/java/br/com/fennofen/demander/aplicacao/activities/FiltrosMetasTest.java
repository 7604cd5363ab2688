/*
 * Robolectric tests of the goals follow-up screen. They run against a local test server seeded in
 * setup with a four-level perspective (seller, branch, product group, customer), one goal for each
 * of groups 1 and 2, and group 3 under group 1, then log in and sync. Each test drills down by
 * tapping the first row, and each tap starts a new screen for a result, which the test builds from
 * the started intent. Filter buttons start picker screens; the picker's result intent is delivered
 * back with receiveResult. The salvar helper turns "campo=valor|..." strings into ordered maps for
 * the server.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.model.GrupoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.negocio.global.TipoNavegacao;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import servidor.ServidorDemander;

/**
 * The goals follow-up's filters on Ana's synced goals (by seller, branch, product group, product and
 * customer): each opens its picker and the choice filters the goals; the product-group picker's
 * tree, with its path in the header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FiltrosMetasTest {
    private ServidorDemander servidor;

    @Before
    public void entrarESincronizar() throws Exception {
        servidor = SincronizacaoDeTeste.iniciarServidor();
        // Goals run from January 1 to December 31 of the current year, so they always cover today.
        int ano = Calendar.getInstance().get(Calendar.YEAR);
        // The code VFG ties the perspective to its levels and goal values.
        salvar("MetaPerspectiva", "idRetaguarda=5|codigo=VFG|descricao=VENDEDOR, FILIAL, GRUPO E CLIENTE|ativo=1");
        String[] niveis = {"Vendedor", "FilialUnidade", "GrupoProduto", "Cliente"};
        // Gives level ids 50 to 53 and levels 1 to 4; for i = 2 the row is
        // "idRetaguarda=52|codMetaPerspectiva=VFG|nivel=3|descricao=GrupoProduto".
        for (int i = 0; i < niveis.length; i++)
            salvar("MetaNivelPerspectiva", "idRetaguarda=5" + i + "|codMetaPerspectiva=VFG|nivel=" + (i + 1) + "|descricao=" + niveis[i]);
        // drinks at customer 1, groceries at customer 2; juices are drinks
        for (int grupo = 1; grupo <= 2; grupo++)
            salvar("MetaValor", "idRetaguarda=50" + grupo + "|codPerspectivaMeta=VFG|dataInicio=" + ano + "-01-01|dataFim=" + ano
                    + "-12-31|valorMeta=1000|qtdeMeta=0|codVendedor=1|codFilialUnidade=1|codGrupoProduto=" + grupo + "|codCliente=" + grupo);
        // codGrupoPai=1 puts Sucos under group 1, the only child in the group tree.
        salvar("GrupoProduto", "codigo=3|descricao=Sucos|ativo=1|codGrupoPai=1");
        // The sync runs after every row is saved, so the app receives all of them in one pass.
        SincronizacaoDeTeste.entrarESincronizar();
    }

    @After
    public void parar() throws InterruptedException {
        SincronizacaoDeTeste.parar(servidor);
    }

    @Test
    public void cadaFiltroAbreSuaPesquisaEOEscolhidoFiltraAsMetas() {
        actMetasAcompanhamento clientes = clientesDasBebidas();
        // The customer filter's container is hidden on this screen, which lists the customers
        // themselves.
        assertEquals(View.GONE, ((View) clientes.findViewById(R.id.btnDescCliente).getParent()).getVisibility());

        // the seller: the sellers' list answers the one picked, by name
        ShadowActivity.IntentForResult vendedores = clicar(clientes, R.id.tvDescVendedor);
        // The seller filter opens the seller list as a separate screen.
        assertEquals(actVendedorLista.class.getName(), vendedores.intent.getComponent().getClassName());
        actVendedorLista listaVendedores = Robolectric.buildActivity(actVendedorLista.class, vendedores.intent).setup().get();
        idle();
        listaVendedores.getListView().performItemClick(null, 0, 0);
        // RESULT_OK is passed explicitly, and the list's own result intent is used as the data.
        shadowOf(clientes).receiveResult(vendedores.intent, Activity.RESULT_OK, shadowOf(listaVendedores).getResultIntent());
        idle();
        assertEquals("Ana Souza", texto(clientes, R.id.tvDescVendedor));

        // the branch, in a list of the branches
        clientes.findViewById(R.id.btnDescFilialUnidade).performClick();
        AlertDialog filiais = ShadowAlertDialog.getLatestAlertDialog();
        // The branch filter is a dialog list rather than a screen; only its first entry is
        // checked.
        assertEquals("1 - Matriz Campinas", filiais.getListView().getAdapter().getItem(0));

        // the product group: groceries, whose only goal is customer 2's
        ShadowActivity.IntentForResult grupos = clicar(clientes, R.id.btnDescGrupoProduto);
        actGrupoProdutoPes pesquisa = Robolectric.buildActivity(actGrupoProdutoPes.class, grupos.intent).setup().get();
        idle();
        // Position 1 in the flat search holds Mercearia, the group whose code is 2.
        assertEquals("Mercearia", ((GrupoProduto) pesquisa.getListView().getItemAtPosition(1)).getDescricao());
        pesquisa.getListView().performItemClick(null, 1, 0);
        shadowOf(clientes).receiveResult(grupos.intent, Activity.RESULT_OK, shadowOf(pesquisa).getResultIntent());
        idle();
        assertEquals("Mercearia", texto(clientes, R.id.btnDescGrupoProduto));
        // One row is left: goal 502 is the only one with group 2, and its customer is 2.
        assertEquals(1, clientes.getListView().getAdapter().getCount());
        assertEquals("2 - Padaria Pão Quente", texto(clientes.getListView().getAdapter().getView(0, null, clientes.getListView()), R.id.tvDescRegistro));
    }

    @Test
    public void grupoDeProdutoEmArvoreAbreOsDeBaixoComOCaminhoNoCabecalho() {
        // Saved before the screens open, so the picker reads tree mode when it is created.
        Preferences.SavePreference(Preferences.Config.tipoNavegacaoGrupoProduto, TipoNavegacao.arvore.toInt());
        actMetasAcompanhamento clientes = clientesDasBebidas();
        ShadowActivity.IntentForResult grupos = clicar(clientes, R.id.btnDescGrupoProduto);
        actGrupoProdutoPes pesquisa = Robolectric.buildActivity(actGrupoProdutoPes.class, grupos.intent).setup().get();
        idle();
        ListView lista = pesquisa.getListView();
        // the groups without a parent; drinks opens juices
        assertEquals(2, lista.getAdapter().getCount());
        // The " >" suffix marks a group that has groups under it; Bebidas has Sucos.
        assertEquals("Bebidas >", texto(lista.getAdapter().getView(0, null, lista), R.id.tvDescricao));
        // Tapping a group that has children opens them in place instead of returning it, and the
        // header shows the parent's name.
        lista.performItemClick(null, 0, 0);
        idle();
        assertEquals("Bebidas", texto(pesquisa, R.id.tvTitulo));
        assertEquals("Sucos", ((GrupoProduto) lista.getItemAtPosition(0)).getDescricao());

        // Back goes up one level instead of closing the picker: the title returns to
        // grupo_de_produto and both root groups are listed again.
        pesquisa.onBackPressed();
        idle();
        assertEquals(pesquisa.getString(R.string.grupo_de_produto), texto(pesquisa, R.id.tvTitulo));
        assertEquals(2, lista.getAdapter().getCount());

        lista.performItemClick(null, 0, 0);
        idle();
        // Sucos has no children, so this tap returns it, with code "3" and the object itself.
        lista.performItemClick(null, 0, 0);
        assertEquals("3", shadowOf(pesquisa).getResultIntent().getStringExtra("codigo"));
        assertEquals("Sucos", ((GrupoProduto) shadowOf(pesquisa).getResultIntent().getSerializableExtra("objGrupoProduto")).getDescricao());
    }

    /** With a product level, its filter opens the product search: every active product, outside an order; the one tapped filters the goals. */
    @Test
    public void filtroDeProdutoEscolhidoNaPesquisaDeProdutos() throws Exception {
        // the drinks' goals by product: water at customer 1, grape juice at customer 2
        servidor.alterar("MetaNivelPerspectiva", "53", "descricao", "Produto");
        // Level 4 (id 53) becomes Produto, and a new level 5 is Cliente, so the order is seller,
        // branch, group, product, customer.
        salvar("MetaNivelPerspectiva", "idRetaguarda=54|codMetaPerspectiva=VFG|nivel=5|descricao=Cliente");
        // Goal 501 now carries product 1, and goal 503 adds product 2 at customer 2, both under
        // group 1.
        servidor.alterar("MetaValor", "501", "codProduto", "1");
        int ano = Calendar.getInstance().get(Calendar.YEAR);
        salvar("MetaValor", "idRetaguarda=503|codPerspectivaMeta=VFG|dataInicio=" + ano + "-01-01|dataFim=" + ano
                + "-12-31|valorMeta=500|qtdeMeta=0|codVendedor=1|codFilialUnidade=1|codGrupoProduto=1|codProduto=2|codCliente=2");
        // A second sync brings the changed and new rows to the app.
        SincronizacaoDeTeste.entrarESincronizar();
        actMetasAcompanhamento produtos = clientesDasBebidas();
        produtos.getListView().performItemClick(null, 0, 0);
        // At the product level, the first row's tap opens the customer level, built from the
        // started intent.
        actMetasAcompanhamento clientes = Robolectric.buildActivity(actMetasAcompanhamento.class, shadowOf(produtos).getNextStartedActivityForResult().intent).setup().get();
        idle();

        ShadowActivity.IntentForResult pesquisa = clicar(clientes, R.id.btnDescProduto);
        actPesquisaAdicionaProduto lista = Robolectric.buildActivity(actPesquisaAdicionaProduto.class, pesquisa.intent).setup().get();
        idle();
        ListView linhas = lista.findViewById(android.R.id.list);
        // Scans the rows for the product whose code is "2" instead of relying on a fixed position;
        // the loop assumes that product is listed.
        int suco = 0;
        while (!((Produto) linhas.getAdapter().getItem(suco)).getCodigo().equals("2"))
            suco++;
        shadowOf(linhas).performItemClick(suco);
        idle();
        assertEquals("2", shadowOf(lista).getResultIntent().getStringExtra("codigo"));
        shadowOf(clientes).receiveResult(pesquisa.intent, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
        idle();
        assertEquals("Suco de uva integral 1 l", texto(clientes, R.id.btnDescProduto));
        // With product 2 chosen, only goal 503 remains, and its customer is 2.
        assertEquals(1, clientes.getListView().getAdapter().getCount());
        assertEquals("2 - Padaria Pão Quente", texto(clientes.getListView().getAdapter().getView(0, null, clientes.getListView()), R.id.tvDescRegistro));
    }

    /** The goals by seller, then Ana's branch, then the drinks: its customers, with those three filters. */
    private static actMetasAcompanhamento clientesDasBebidas() {
        // An explicit intent with no extras opens the first level.
        actMetasAcompanhamento tela = Robolectric.buildActivity(actMetasAcompanhamento.class,
                new Intent(RuntimeEnvironment.getApplication(), actMetasAcompanhamento.class)).setup().get();
        idle();
        // Three first-row taps pick the seller, then the branch, then the group; each builds the
        // next screen from the started intent, and the assert below confirms group 1 was reached.
        for (int nivel = 1; nivel <= 3; nivel++) {
            tela.getListView().performItemClick(null, 0, 0);
            tela = Robolectric.buildActivity(actMetasAcompanhamento.class, shadowOf(tela).getNextStartedActivityForResult().intent).setup().get();
            idle();
        }
        assertEquals("1 - Bebidas", texto(tela, R.id.btnDescGrupoProduto));
        return tela;
    }

    /**
     * The screen starts each picker with the filter view's id as its request code, and the
     * assertion enforces that.
     */
    private static ShadowActivity.IntentForResult clicar(Activity tela, int filtro) {
        tela.findViewById(filtro).performClick();
        ShadowActivity.IntentForResult aberta = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(filtro, aberta.requestCode);
        return aberta;
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity overload, but reads a row view made by the adapter's getView.
     */
    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fields split on '|' (escaped, since split takes a regex) and each at its first '=', so
     * values may hold '=' but every field must contain one; "codigo=3|descricao=Sucos" becomes
     * {codigo=3, descricao=Sucos}, kept in order by LinkedHashMap.
     */
    private void salvar(String tabela, String linha) throws Exception {
        Map<String, String> registro = new LinkedHashMap<>();
        for (String campo : linha.split("\\|"))
            registro.put(campo.substring(0, campo.indexOf('=')), campo.substring(campo.indexOf('=') + 1));
        servidor.salvar(tabela, registro);
    }
}
