/*
 * Shows the variants of one main product as a paged list for quick ordering, with a side drawer of
 * grade types and their variations acting as filters. onCreate reads the extras, builds the
 * drawer, turns the checked boxes into the four variation lists and starts PesquisaTask, which
 * queries ProdutoDAO and rebuilds the adapter; scrolling to the end pages in more rows through
 * carregarMaisProdutos. Quantity and discount changes are written to the Realm
 * ItemPedidoRealmModel working copy, and the footer totals are read back from it. Saving validates
 * and recalculates these items, hands them to PedidoEmEdicao and clears Realm; backing out
 * unchanged reloads Realm from PedidoEmEdicao.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.adapter.MyActionBarDrawerTogle;
import br.com.fennofen.demander.aplicacao.adapter.ProdutoListAdapter;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.realm.model.SegmentoGradeTipoGrade;
import br.com.fennofen.demander.dominio.realm.model.TipoGrade;
import br.com.fennofen.demander.dominio.realm.model.TipoGradeVariacao;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoTempDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.GrupoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.grade.TipoGradeVariacoesListas;
import br.com.fennofen.demander.negocio.historico_compras.uc.UcAlertarHistoricoCompras;
import br.com.fennofen.demander.negocio.itempedido.ContextoTelaItemPedido;
import br.com.fennofen.demander.negocio.itempedido.FluxoValidacaoRegrasItemPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.recalculo.RecalculoItensDoPedido;
import br.com.fennofen.demander.negocio.pedidorapido.ChaveItemPedido;
import br.com.fennofen.demander.negocio.pedidorapido.OnAlterarPedidoRapido;
import br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_incremental.EdtQtdeIncrementalController;
import br.com.fennofen.demander.negocio.produto.CamposPesquisaProduto;
import br.com.fennofen.demander.negocio.ui.MyDrawerCheckBox;
import br.com.fennofen.demander.negocio.ui.MyDrawerTextView;
import br.com.fennofen.framework.classes.CampoFiltro;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Activity for the grade listing; the search fields, loaded list and variation filters below are
 * shared by the UI thread and its AsyncTask subclasses.
 */
@SuppressWarnings("unchecked")
public class actPedidoRapidoGrade extends AppCompatActivity {

    /**
     * Request code for the add-item screen; onActivityResult uses it to keep the list's scroll
     * position after that screen returns OK.
     */
    public final static int ABRIR_TELA_ADD_ITEM = 40;
    /**
     * Request code passed by abrirListagemPedidoRapidoGrade when it starts this screen for a
     * result.
     */
    public static final int ACTIVITY_GRADE = 200;
    /**
     * Screen mode stored in tipo_tela by onCreate; ajustarViewLegenda hides the stock and order
     * legend only in this mode, and the adapter also receives it.
     */
    public static final int PEDIDO = 2;
    public static boolean estaSalvando;

    /**
     * Request code for the product group search; a RESULT_OK reply carries the chosen group in the
     * "objGrupoProduto" extra.
     */
    public final int PES_GRUPO_PRODUTO = 20;
    /**
     * Id of the Save menu item; onOptionsItemSelected matches it to start the save flow.
     */
    public final int SAVE = 3;

    /**
     * Products currently loaded in the list. PesquisaTask replaces it with the first page,
     * carregarMaisProdutos appends later pages, and aplicarQuantidades and produtoTaNaLista only
     * see what is loaded here.
     */
    private List<Produto> listaProdutos;
    private ListView mListView;

    /**
     * Total number of matches reported by the first-page query; paging stays on while
     * listaProdutos.size() is below it.
     */
    private int contador; // Armazena o Total da Listagem
    /**
     * Current paging task, cancelled before a new one starts so two pages are not appended at
     * once.
     */
    private AsyncTask<Void, Void, List<Produto>> taskCarregarMaisProdutos;
    /**
     * Current search task; pesquisar cancels it before starting another.
     */
    private PesquisaTask threadPesquisa = null;
    /**
     * Rebuilt on every atualizarListagemNormal and notified when pages are appended or an item
     * screen returns.
     */
    private ProdutoListAdapter listAdapter;
    private Cliente cliente;
    private GrupoProduto grupoProduto;
    /**
     * Taken from the "data" extra and passed straight to the adapter.
     */
    private Date dataContagem;
    private ProgressBar progress;
    private Button btnLoadMore;
    private TextView tvCount, tvMessage, tvTotalItens, tvValorTotalPedidoRapido;
    private View vShadow;
    /**
     * Realm opened in onCreate for the UI thread; the adapter and aplicarDescontos read items
     * through it.
     */
    private Realm realm;
    /**
     * Created on the UI thread so the paging task can post error alerts from its background
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Unit count and total captured at onCreate; onBackPressed compares against them to decide
     * whether anything changed.
     */
    private double startItensCount = 0, startValorTotal = 0;
    private UcAlertarHistoricoCompras ctrlHistoricoCompras;
    /**
     * Assigned PEDIDO in onCreate before mapearCampos, so the first ajustarViewLegenda call
     * already sees the mode.
     */
    private int tipo_tela = 0;
    private ViewGroup rlBottom;
    private TextView tvEstoqueInfo, tvEstoqueInfo2, tvPedidoInfo, tvPedidoInfo2;
    private View vLineInfo, vLineInfo2;
    private Button btnAplicarQuantidade;
    private Button btnAplicarDesconto;
    /**
     * Indica a posição do item que deverá ser colocado no topo da listagem
     */
    private int posicaoInicial = 0;
    /**
     * Set after returning from the add-item screen so the next list rebuild restores the saved
     * scroll position once, instead of jumping to posicaoInicial.
     */
    private boolean naoVoltarPosicaoInicial = false;
    /**
     * Adapter position of the first visible row, saved in onActivityResult.
     */
    private int posicaoPrimeiroRegistroVisivel = 0;
    /**
     * Pixel offset of that row's top from the list's top; negative when the row is partly scrolled
     * off.
     */
    private int distanciaDoInicioAteRegistroVisivel = 0;
    /**
     * Main product whose variants are listed; read from the intent and used by the drawer, title
     * and every query.
     */
    private String codProdutoPrincipal = null;
    private Button btnFiltrosGrade;
    private DrawerLayout drawer;
    private LinearLayout llItensDrawer;
    /**
     * State of the mark/unmark button. It starts false while every checkbox starts checked, so the
     * first click unchecks all boxes and flips it to true.
     */
    private boolean marcarTodos = false;
    /**
     * Four code lists, one per grade position 1 to 4, holding the checked variation codes; passed
     * by reference into every product and group search.
     */
    private TipoGradeVariacoesListas tipoGradeVariacoesListas = new TipoGradeVariacoesListas();


    public actPedidoRapidoGrade() {
        super();
    }

    /**
     * Responsavel por controlar se esta salvando ou nao os itens.
     */
    private static int itensNaFilaParaSalvar;

    /**
     * True while the static queue counter is above zero; synchronized on the class so reads see
     * the latest count.
     */
    public static synchronized boolean isSalvando() {
        return itensNaFilaParaSalvar > 0;
    }


    /**
     * Builds the drawer as one red header per grade type followed by a checkbox for each of its
     * variations that at least one product of the main product uses. ordem is the position of the
     * type and selects which codTipoGrade1..4 field of Produto is matched. A grade type that is
     * not found is skipped without advancing ordem, so the next found type takes that position.
     */
    private void inicializarGaveta(Produto produto) {
        /**
         * Vai montar o Drawer de acordo com os segmentos retornados pelo produto
         * exemplo: Produto é da 'camiseta e calça' montar os seguintes segmentos: M, G, GG
         * OBS: não listar as variações que não possuem produtos
         */
        inicializarDrawer();

        // Uses a Realm of its own, closed when the block ends, for the segment, grade type and
        // variation lookups.
        try (Realm realm = RealmUtils.getRealm()){
            List<SegmentoGradeTipoGrade> segmentoGradeTipoGradeList = SegmentoGradeTipoGrade.listarPorCodSegmentoGrade(realm, produto.getCodSegmentoGrade());
            // lista de produtos com base no produto principal (eles serao utilizados p/ validar quais sub variacoes tem produtos)
            List<Produto> produtosDoProdutoPrincipal = ProdutoDAO.getInstance().obterProdutosDoProdutoPrincipal(codProdutoPrincipal);


            // Grade positions start at 1 to match Produto's codTipoGrade1 to codTipoGrade4
            // getters.
            int ordem = 1;
            for (SegmentoGradeTipoGrade segmentoGradeTipoGrade : segmentoGradeTipoGradeList) {

                TipoGrade tipoGrade = TipoGrade.obterPorCodTipoGrade(realm, segmentoGradeTipoGrade.getCodTipoGrade());
                if (tipoGrade == null) {
                    continue;
                }

                adicionarTipoGradeNoDrawer(ordem, tipoGrade);

                List<TipoGradeVariacao> variacoes = TipoGradeVariacao.listarPorTipoGrade(realm, tipoGrade.getCodTipoGrade());
                for (TipoGradeVariacao variacao : variacoes) {
                    adicionarVariacaoTipoGradeNoDrawer(ordem, produtosDoProdutoPrincipal, variacao);
                }

                ordem++;
                // After the fourth type has been added ordem becomes 5 and the loop stops, so at
                // most four grade groups appear even if the segment lists more.
                if (ordem == 5) { // no maximo quatro tipos de grade
                    break;
                }
            }
        }
    }

    /**
     * Prepares the drawer and its two buttons and empties the item container, so building it again
     * does not duplicate headers or checkboxes.
     */
    private void inicializarDrawer() {

        drawer = (DrawerLayout) findViewById(R.id.navigation_drawer);

        MyActionBarDrawerTogle mDrawerToggle = new MyActionBarDrawerTogle(
                this, //Host Activity
                drawer, // DrawerLayout object
                R.string.ABRIR, //Open drawer
                R.string.Fechar //Close drawer
        );

        // The toggle listens to drawer events; with its indicator disabled, btnFiltrosGrade is
        // what opens the drawer.
        drawer.setDrawerListener(mDrawerToggle);

        mDrawerToggle.setDrawerIndicatorEnabled(false);

        mDrawerToggle.syncState();

        // containers

        final Button btnMarcarDesmarcarTodos = findViewById(R.id.btnMarcarDesmarcarTodos);
        final Button btnAplicarFiltros = findViewById(R.id.btnAplicarFiltros);
        llItensDrawer = (LinearLayout) findViewById(R.id.llItensDrawer);
        // Cleared before inicializarGaveta adds the headers and checkboxes.
        llItensDrawer.removeAllViews();


        // listeners

        btnMarcarDesmarcarTodos.setOnClickListener(view -> {
            if (marcarTodos) { // ele marca todas as variacoes
                marcarTodosCheckBox();
                btnMarcarDesmarcarTodos.setText(RString.obter(R.string.DesmarcarTodos));
                marcarTodos = false;
            }
            else {  // ele desmarca todas as variacoes
                marcarTodos = true;
                btnMarcarDesmarcarTodos.setText(RString.obter(R.string.marcar_todos));
                desmarcarTodosCheckBox();
            }

        });


        // The lists must be rebuilt before pesquisar, since the new task reads
        // tipoGradeVariacoesListas when it runs; the drawer then closes so the refreshed list is
        // visible.
        btnAplicarFiltros.setOnClickListener(view -> {
            preencherListasVariacoes();// preenche as listas de variacoes de acordo com quais tipo de grade estao marcados
            pesquisar();
            drawer.closeDrawer(Gravity.LEFT);
        });
    }

    /**
     * Variations no product uses at this grade position are left out of the drawer, so they cannot
     * be picked as filters.
     */
    private void adicionarVariacaoTipoGradeNoDrawer(int ordem, List<Produto> produtosDoProdutoPrincipal, TipoGradeVariacao variacao) {
        // para poder exibir no Drawer so variacoes que possuem produtos

        boolean temProdutosDessaVariacao = temProdutosDessaVariacao(ordem, produtosDoProdutoPrincipal, variacao);
        if (!temProdutosDessaVariacao) {
            return;
        }

        adicionarVariacaoGradeNoDrawer(ordem, variacao);
    }

    /**
     * Linear scan that returns true on the first product whose code at position ordem equals the
     * variation code. For example, with ordem 2 each product's getCodTipoGrade2 is compared. An
     * ordem outside 1 to 4 matches no case and the result is false; a null code on a product at
     * that position raises a NullPointerException from equals.
     */
    private boolean temProdutosDessaVariacao(int ordem, List<Produto> produtosDoProdutoPrincipal, TipoGradeVariacao variacao) {

        for (Produto produto : produtosDoProdutoPrincipal) {

            String codTipoGradeVariacao = variacao.getCodTipoGradeVariacao();

            switch (ordem) {

                case 1:
                    if (produto.getCodTipoGrade1().equals(codTipoGradeVariacao)) {
                        return true;
                    }
                    break;
                case 2:
                    if (produto.getCodTipoGrade2().equals(codTipoGradeVariacao)) {
                        return true;
                    }
                    break;
                case 3:
                    if (produto.getCodTipoGrade3().equals(codTipoGradeVariacao)) {
                        return true;
                    }
                    break;
                case 4:
                    if (produto.getCodTipoGrade4().equals(codTipoGradeVariacao)) {
                        return true;
                    }
                    break;
            }

        }

        return false;

    }

    /**
     * The header keeps ordem like the checkboxes, but the select and collect loops skip it because
     * it is not a MyDrawerCheckBox.
     */
    private void adicionarTipoGradeNoDrawer(int ordem, TipoGrade tipoGrade) {
        MyDrawerTextView textView = new MyDrawerTextView(this, ordem);
        textView.setText(tipoGrade.getDescTipoGrade());
        textView.setTextColor(getResources().getColor(R.color.vermelho));
        llItensDrawer.addView(textView);
    }

    /**
     * Each checkbox carries its variation code and grade position and starts checked, so the first
     * search in onCreate includes every listed variation.
     */
    private void adicionarVariacaoGradeNoDrawer(int ordem, TipoGradeVariacao variacao) {
        MyDrawerCheckBox cb = new MyDrawerCheckBox(this, variacao.getCodTipoGradeVariacao(), ordem);
        cb.setText(variacao.getDescTipoGradeVariacao());
        cb.setChecked(true);
        llItensDrawer.addView(cb);
    }

    /**
     * Checks only MyDrawerCheckBox children; header text views are skipped by the instanceof test.
     */
    private void marcarTodosCheckBox() {
        for (int i = 0; i < llItensDrawer.getChildCount(); i++) {
            View childAt = llItensDrawer.getChildAt(i);
            if (childAt instanceof MyDrawerCheckBox) {
                MyDrawerCheckBox myDrawerCheckBox = (MyDrawerCheckBox) childAt;
                myDrawerCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Same walk as marcarTodosCheckBox, clearing each checkbox instead.
     */
    private void desmarcarTodosCheckBox() {
        for (int i = 0; i < llItensDrawer.getChildCount(); i++) {
            View childAt = llItensDrawer.getChildAt(i);
            if (childAt instanceof MyDrawerCheckBox) {
                MyDrawerCheckBox myDrawerCheckBox = (MyDrawerCheckBox) childAt;
                myDrawerCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Rebuilds the four variation lists from the checked boxes. The lists are cleared first
     * because the same object is reused for every search, so a box unchecked since the last run
     * would otherwise stay in its list. For example, a checked box with ordem 3 adds its code to
     * list 3, and a group with nothing checked leaves its list empty.
     */
    private void preencherListasVariacoes() {

        // força limpar listas para que seja reescrito as strings
        tipoGradeVariacoesListas.getCodigosVariacoesTipoGrade1().clear();
        tipoGradeVariacoesListas.getCodigosVariacoesTipoGrade2().clear();
        tipoGradeVariacoesListas.getCodigosVariacoesTipoGrade3().clear();
        tipoGradeVariacoesListas.getCodigosVariacoesTipoGrade4().clear();

        // iterar em todos os ckecbox e preencher variacoes de acordo com as variacaoes marcadas

        for (int i = 0; i < llItensDrawer.getChildCount(); i++) {
            View childAt = llItensDrawer.getChildAt(i);

            if (childAt instanceof MyDrawerCheckBox) {

                MyDrawerCheckBox cb = (MyDrawerCheckBox) childAt;

                if (cb.isChecked()) {

                    switch (cb.getOrdem()) {

                        case 1:
                            tipoGradeVariacoesListas.getCodigosVariacoesTipoGrade1().add(cb.getCodigo());
                            break;
                        case 2:
                            tipoGradeVariacoesListas.getCodigosVariacoesTipoGrade2().add(cb.getCodigo());
                            break;
                        case 3:
                            tipoGradeVariacoesListas.getCodigosVariacoesTipoGrade3().add(cb.getCodigo());
                            break;
                        case 4:
                            tipoGradeVariacoesListas.getCodigosVariacoesTipoGrade4().add(cb.getCodigo());
                            break;
                    }
                }
            }
        }

    }

    /**
     * Passed as the segment filter to the product searches and to the group search.
     */
    private String segmentos = null;

    /**
     * Chamado quando inicia activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are mapped before footer text is set, the intent extras give
        // codProdutoPrincipal before the product lookup, the drawer exists before
        // preencherListasVariacoes reads its boxes, and pesquisar runs last.
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.activity_pedido_rapido_grade);

            realm = RealmUtils.getRealm();

            tipo_tela = actPedidoRapidoGrade.PEDIDO;
            mapearCampos();

            // Turns off the only-already-added preference so this screen starts from the full
            // variant list.
            Preferences.SavePreference(Preferences.Config.ExibirSomenteProdutosJaAdicionados, false);

            // Snapshot of the Realm working copy for the unchanged check in onBackPressed.
            startItensCount = ItemPedidoRealmModel.quantidadeUnidades();
            startValorTotal = ItemPedidoRealmModel.valorTotalComImpostos();
            if (getIntent().getExtras() != null) {
                this.cliente = (Cliente) getIntent().getExtras().getSerializable("cliente");
                this.dataContagem = (Date) getIntent().getExtras().getSerializable("data");
                if (getIntent().getExtras().getBoolean("showMessage", false)) {
                    // A start count of -1 cannot equal a unit total that is zero or more, so
                    // backing out goes to the confirm dialog even without edits.
                    this.startItensCount = -1;
                }
                codProdutoPrincipal = getIntent().getStringExtra("codProdutoPrincipal");
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The main product supplies the title and, in inicializarGaveta, the segment used to
            // list grade types.
            Produto produto = ProdutoDAO.getInstance().FindOneByCodigoProdutoPrincipal(codProdutoPrincipal);
            getSupportActionBar().setTitle(String.format("%s %s", RString.obter(R.string.grade), produto.getDescProdutoPrincipal()));

            // Clears the list filters and the group before the first search, so only the variation
            // lists narrow it.
            ExibirTodosProdutos();
            inicializarGaveta(produto);  // inicializa o drawer popu-up
            preencherListasVariacoes(); // preenche as listas de variacoes de acordo com quais tipo de grade estao marcados
            pesquisar();

            // Keeps the soft keyboard hidden when the screen opens.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // The flag is cleared before the banner shows, so it appears only once for the order
            // being edited.
            if (PedidoEmEdicao.getInstance().isExibirBannerPromocial()) {
                PedidoEmEdicao.getInstance().setExibirBannerPromocial(false);
                Util.ExibirBannerPromocional(this);
            }
        }
        catch (Exception ex) {
            // Any setup failure, including a missing product, is shown as an alert and the
            // activity stays open.
            Messages.ExibeExceptionAlert(this, ex);
        }

    }

    /**
     * Opens this screen for one main product and client; the result comes back under
     * ACTIVITY_GRADE.
     */
    public static void abrirListagemPedidoRapidoGrade(Activity activity, Produto produto, Cliente cliente) {
        Intent it = new Intent(activity, actPedidoRapidoGrade.class);
        it.putExtra("cliente", cliente);
        it.putExtra("codProdutoPrincipal", produto.getCodProdutoPrincipal());
        activity.startActivityForResult(it, ACTIVITY_GRADE);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Binds the views and wires the buttons, then fills the footer totals and applies the legend
     * for the current tipo_tela.
     */
    private void mapearCampos() {

        ((MyButton) findViewById(R.id.btnMenuContexto)).setVisibility(View.GONE);

        progress = (ProgressBar) findViewById(R.id.progress);
        vShadow = (View) findViewById(R.id.vShadow);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvCount.setText(String.format("0 %s", RString.obter(R.string.produtos)));
        tvMessage = (TextView)findViewById(R.id.tvMessage);
        tvTotalItens = (TextView)findViewById(R.id.tvTotalItens);
        tvValorTotalPedidoRapido = (TextView)findViewById(R.id.tvValorTotalPedidoRapido);
        rlBottom = (ViewGroup)findViewById(R.id.rlBottom);
        tvEstoqueInfo = (TextView)findViewById(R.id.tvEstoqueInfo);
        tvEstoqueInfo2 = (TextView)findViewById(R.id.tvEstoqueInfo2);
        tvPedidoInfo = (TextView)findViewById(R.id.tvPedidoInfo);
        tvPedidoInfo2 = (TextView)findViewById(R.id.tvPedidoInfo2);
        vLineInfo2 = findViewById(R.id.vLineInfo2);
        vLineInfo = findViewById(R.id.vLineInfo);
        btnFiltrosGrade = findViewById(R.id.btnFiltrosGrade);
        // drawer is assigned later in inicializarGaveta; the lambda reads the field only when
        // clicked.
        btnFiltrosGrade.setOnClickListener(view -> drawer.openDrawer(Gravity.START));
        // Errors building the group search are shown as alerts instead of escaping the click
        // handler.
        findViewById(R.id.btnGrupoProduto).setOnClickListener(view -> {
            try {
                abrirPesquisaGrupoProduto();
            } catch (Exception ex) {
                Messages.ExibeExceptionAlert(this, ex);
            }
        });
        btnAplicarQuantidade = findViewById(R.id.btnAplicarQuantidade);
        btnAplicarQuantidade.setOnClickListener(v -> abrirDialogQuantidade());
        btnAplicarDesconto = findViewById(R.id.btnAplicarDesconto);
        btnAplicarDesconto.setOnClickListener(v -> abrirDialogDescontos());

        MyButton btnFechar = findViewById(R.id.btnFechar);
        btnFechar.setVisibility(View.VISIBLE);
        btnFechar.setImageLeft(R.drawable.fechar);
        // Closing goes through onBackPressed, so the same changed/unchanged check and discard
        // dialog apply.
        btnFechar.setOnClickListener(v -> onBackPressed());

        Button btnNovo = findViewById(R.id.btnNovo);
        btnNovo.setVisibility(View.GONE);



        atualizarQuantidadeDeItens();
        ajustarViewLegenda();

        ctrlHistoricoCompras = new UcAlertarHistoricoCompras();
    }

    /**
     * A pesquisa de grupos lista só os grupos das variações deste produto principal.
     */
    private void abrirPesquisaGrupoProduto() throws ETryedException {
        CamposPesquisaProduto campos = new CamposPesquisaProduto();
        campos.setCliente(cliente);
        campos.setConfiguracaoDeFiltro(obterColunaFiltro());
        campos.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
        campos.setSegmento(segmentos);
        campos.setTipoGradeVariacoesListas(tipoGradeVariacoesListas);
        campos.setCodProdutoPrincipal(codProdutoPrincipal);
        actGrupoProdutoPes.abrirComGruposDaPesquisa(this, campos, PES_GRUPO_PRODUTO);
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Asks for an integer quantity; on OK it applies it to every loaded product and runs the
     * search again so the rows show the new values. Errors from reading or applying are shown as
     * alerts.
     */
    private void abrirDialogQuantidade() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.popup_setar_quantidade, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final MyEditText edtQuantidade = (MyEditText) promptsView.findViewById(R.id.edtQuantidade);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(this.getResources().getString(R.string.ok),
                        (dialog, id) -> {
                            try {
                                int quantidade = edtQuantidade.getValueAsInt();
                                aplicarQuantidades(quantidade);
                                pesquisar();
                            }
                            catch (Exception e) {
                                MetodosBaseActivity.ExibeExceptionAlert(this, e);
                            }
                        })
                .setNegativeButton(this.getResources().getString(R.string.Cancelar),
                        (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Applies a percentage discount in two passes. The first, in one Realm transaction, recomputes
     * price fields for items whose product is currently loaded and has a price-list entry; others
     * stay as they were. The second pass copies all items and pushes each loaded product's
     * discount and quantity through EdtQtdeIncrementalController, so its save path and
     * onAlterarPedidoRapido callback run. The footer is refreshed last.
     */
    private void aplicarDescontos(double valorDesconto) throws Exception {
        List<ItemPedidoRealmModel> itensDoPedido = ItemPedidoRealmModel.obterTodos(realm);
        try (Realm realm = RealmUtils.getRealm()){
            realm.executeTransaction(r->{
                for (ItemPedidoRealmModel itemPedidoRealmModel : itensDoPedido) {
                    // The product gets the order's price list before getListaPrecoProduto is read,
                    // so the price comes from that list.
                    Produto produto = ProdutoDAO.getInstance().FindOneByCodigo(itemPedidoRealmModel.getCodProduto());
                    produto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
                    boolean produtoNaListagem = produtoTaNaLista(produto);
                    if(produtoNaListagem){
                        ListaPrecoProduto listaPrecoProduto = produto.getListaPrecoProduto();
                        if(listaPrecoProduto != null){
                            // calcular desconto
                            double desconto = (listaPrecoProduto.getValor() * (valorDesconto /100));
                            itemPedidoRealmModel.setValorUnitarioDeVenda(listaPrecoProduto.getValor() - desconto);
                            itemPedidoRealmModel.setValorDescontoUnitario(desconto);
                            itemPedidoRealmModel.setPercentualDesconto(valorDesconto);
                            itemPedidoRealmModel.setValorTotalProdutosComDesconto(itemPedidoRealmModel.getValorUnitarioDeVenda() * itemPedidoRealmModel.getQuantidade());

                        }
                    }
                }
            });
        }

        // para salvar os descontos no realm do ITEM PEDIDO
        for (ItemPedidoRealmModel itemPedidoRealmModel : ItemPedidoRealmModel.copiarTodos()) {
            // Copied items carry the values written in the first pass, which are passed to
            // setDescontoItemPedido below.
            Produto produto = ProdutoDAO.getInstance().FindOneByCodigo(itemPedidoRealmModel.getCodProduto());
            produto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
            boolean produtoNaListagem = produtoTaNaLista(produto);
            if(produtoNaListagem){
                new EdtQtdeIncrementalController()
                        .comChave(new ChaveItemPedido(produto, PedidoEmEdicao.getInstance().getUniqueIdPedido()))
                        .setOnAlterarPedidoRapido(onAlterarPedidoRapido)
                        .comProduto(produto)
                        .comContexto(this)
                        .restaurarItemPedido()
                        .setDescontoItemPedido(itemPedidoRealmModel.getValorDescontoUnitario(), itemPedidoRealmModel.getPercentualDesconto())
                        .salvarQtdeNoRealm(itemPedidoRealmModel.getQuantidade());
            }

        }

        atualizarQuantidadeDeItens(); //  força o refresh em cima dos itens do Realm para refletir as alterações em tela
    }

    /**
     * Matches by getCodigo against the loaded list only, so products on pages not yet loaded count
     * as absent; each call scans the whole list in the worst case.
     */
    private boolean produtoTaNaLista(Produto produto) {
        Iterator<Produto> iterator = listaProdutos.iterator();
        boolean produtoNaListagem = false;
        while (iterator.hasNext()) {
            Produto next = iterator.next();
            if (next.getCodigo().equals(produto.getCodigo())) {
                produtoNaListagem = true;
                break;
            }
        }
        return produtoNaListagem;
    }

    /**
     * Aplicar descontos em todos os itens do pedido
     */
    private void abrirDialogDescontos() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.popup_desconto_pedido, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final MyDoubleEditText edtQuantidade = (MyDoubleEditText) promptsView.findViewById(R.id.edtValor);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(this.getResources().getString(R.string.ok),
                        (dialog, id) -> {
                            try {
                                double valorDesconto = edtQuantidade.getValueAsDouble();
                                aplicarDescontos(valorDesconto);
                                pesquisar();
                            }
                            catch (Exception e) {
                                MetodosBaseActivity.ExibeExceptionAlert(this, e);
                            }
                        })
                .setNegativeButton(this.getResources().getString(R.string.Cancelar),
                        (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Saves the same quantity for every product in listaProdutos, that is, only the pages loaded
     * so far, each through its own controller keyed by product and the order's unique id.
     */
    private void aplicarQuantidades(int quantidade) {
        for (Produto produto : listaProdutos) {
            new EdtQtdeIncrementalController()
                    .comChave(new ChaveItemPedido(produto, PedidoEmEdicao.getInstance().getUniqueIdPedido()))
                    .setOnAlterarPedidoRapido(onAlterarPedidoRapido)
                    .comProduto(produto)
                    .comContexto(this)
                    .salvarQtdeNoRealm(quantidade);
        }
        atualizarQuantidadeDeItens(); //  força o refresh em cima dos itens do Realm para refletir as alterações em tela
    }

    /**
     * In PEDIDO mode hides the stock and order legend texts and lines and shrinks the bottom bar
     * to 24 dp; in any other mode nothing changes.
     */
    private void ajustarViewLegenda() {
        // Vai fazer a troca na legenda dependendo do layout
        if (tipo_tela == PEDIDO) {
            ViewUtils.ocultarView(tvEstoqueInfo);
            ViewUtils.ocultarView(tvEstoqueInfo2);
            ViewUtils.ocultarView(tvPedidoInfo);
            ViewUtils.ocultarView(tvPedidoInfo2);
            ViewUtils.ocultarView(vLineInfo2);
            ViewUtils.ocultarView(vLineInfo);
            rlBottom.getLayoutParams().height = dipToPixels(this, 24);
        }
    }

    /**
     * Metodo responsavel por converter Dip(Pixels independente de densidade) para Pixels<br>
     * Ex: dipToPixels(this, 75); <br>
     * R: Valor em Pixels <br>
     * @param context = Activity ou contexto esperado
     * @param dip = Pixels independente de densidade
     * @return Retorna inteiro que foi passado em dip convertido em Pixels
     */
    public static int dipToPixels(Context context, float dip) {
        // Example: on a display with density 2.0, 24 dp becomes 48 px; the int cast drops
        // fractions, so 75 dp at density 1.5 gives 112 rather than 112.5.
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        return value;
    }

    /**
     * Refreshes the item count text and the total with taxes from Realm, then lets the credit
     * limit check, if one is set for the order, warn against that total.
     */
    public void atualizarQuantidadeDeItens() {
        tvTotalItens.setText(obterMensagemRodape());
        double valorTotal = ItemPedidoRealmModel.valorTotalComImpostos();
        tvValorTotalPedidoRapido.setText(String.format("%s: %s", RString.obter(R.string.ValorTotal), Formatacao.FormatarMoeda(valorTotal)));

        // Caso tenha regra para exibir aviso de limite de credito
        if (PedidoEmEdicao.getInstance().getValidacaoLimiteDeCredito() != null) {
            PedidoEmEdicao.getInstance().getValidacaoLimiteDeCredito().alertarLimiteComToast(valorTotal);
        }
    }

    /**
     * Counts rows in Realm for the item figure and sums units separately. Exactly one row uses the
     * singular label; zero or more than one use the plural. Units use the pattern ###,##0.##, so
     * at most two decimals show and whole numbers show none.
     */
    public String obterMensagemRodape() {
        int qtdeItens = CustomRealmQuerys.contarTodos(ItemPedidoRealmModel.class);
        double qtdeUnidades = ItemPedidoRealmModel.quantidadeUnidades();
        StringBuilder mensagem = new StringBuilder();
        mensagem.append(Formatacao.FormatarCasaMilhar(qtdeItens, 0));
        if (qtdeItens == 1) {
            mensagem.append(String.format(" %s", RString.obter(R.string.item)));
        }
        else {
            mensagem.append(String.format(" %s", RString.obter(R.string.Itens)));
        }

        mensagem.append(String.format(" %s ", RString.obter(R.string.e)) + Formatacao.FormatDouble("###,##0.##", qtdeUnidades) + " UN");
        return mensagem.toString();
    }

    /**
     * Refills Realm from the order's saved items; called after Realm is wiped so the working copy
     * matches the last saved state again.
     */
    private void recarregarItensTemporariosParaRealm() {
        ItemPedidoRealmModel.atualizarListaDePedido(PedidoEmEdicao.getInstance().getItensDoPedido());
    }

    /**
     * Cancela a pesquisa em andamento e inicia uma nova pesquisa de produtos
     */
    private void pesquisar() {
        try {
            if (threadPesquisa != null) {
                threadPesquisa.cancel(true);
            }

            threadPesquisa = new PesquisaTask();
            threadPesquisa.execute();
        } catch (Exception ex) {
            Messages.ExibeExceptionAlert(this, ex);
        }
    }

    /**
     * Cria menu de opções na action bar
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removing before adding keeps repeated menu preparation from stacking several Save items.
        menu.removeItem(SAVE);
        menu.add(1, SAVE, 3, RString.obter(R.string.Salvar)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Picks the filter column from the stored preference index. An index outside the list falls
     * back to column 1: with two entries, index 1 yields column 2, while index 5 or -1 yields 1.
     */
    protected Integer obterColunaFiltro() throws ETryedException {
        List<CampoFiltro> lstCamposFiltro = obterListaDeCamposFiltro();
        int indexPreferenciaDeFiltro = ObterIndexDaPreferenciaDeFiltro();
        return (lstCamposFiltro.size() <= indexPreferenciaDeFiltro || indexPreferenciaDeFiltro < 0) ? 1 : lstCamposFiltro.get(indexPreferenciaDeFiltro).indexFiltro;
    }

    /**
     * The preference key includes the class name so each screen keeps its own choice; a missing or
     * unparsable value leaves the index at 0.
     */
    protected int ObterIndexDaPreferenciaDeFiltro() {
        int indexPreferenciaDeFiltro = 0;
        try {
            indexPreferenciaDeFiltro = Integer.parseInt(Preferences.getPreference("FiltroAcompanhamentoMeta-" + getClass().getName(), "0"));
        } catch (Exception ex) {
        }
        return indexPreferenciaDeFiltro;
    }

    /**
     * Two filter options: column 1 for code, description or reference, and column 2 for reference
     * only.
     */
    protected List<CampoFiltro> obterListaDeCamposFiltro() {
        List<CampoFiltro> lstCamposFiltro = new ArrayList<CampoFiltro>();
        lstCamposFiltro.add(new CampoFiltro(getString(R.string.filtro_padrao_texto), 1, getString(R.string.filtrar_por) + " " + getString(R.string.Codigo_descricao_ou_referencia)));
        lstCamposFiltro.add(new CampoFiltro(getString(R.string.filtrar_por) + " " + getString(R.string.filtro_referencia), 2, getString(R.string.filtrar_por) + " " + getString(R.string.filtro_referencia)));
        return lstCamposFiltro;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home: {
                    onBackPressed();
                    break;
                }
                case SAVE:
                    item.setEnabled(false);
                    salvarItens();
                    break;
            }
        } catch (Exception ex) {
            item.setEnabled(true);
            Messages.ExibeExceptionAlert(actPedidoRapidoGrade.this, ex);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rules run on the UI thread first so a violation throws here and the background save never
     * starts.
     */
    private void salvarItens() throws Exception {
        validarRegras();
        new Salvar().execute();
    }

    /**
     * Converts each Realm item to its SQLite form, sets the order's price list on its product and
     * runs the item rule flow; the first exception stops the loop and reaches the caller.
     */
    private void validarRegras() throws Exception {
        ContextoTelaItemPedido context = new ContextoTelaItemPedido();
        context.activity = this;
        context.isEdicao = true;
        context.pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();

        List<ItemPedidoRealmModel> itens = ItemPedidoRealmModel.copiarTodos();
        for (ItemPedidoRealmModel itemPedidoRealmModel : itens) {
            ItemPedido itemPedido = itemPedidoRealmModel.criarItemPedidoSqlite();
            context.itemPedidoEdicao = itemPedido;
            context.produto = context.itemPedidoEdicao.getProduto();
            context.produto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
            FluxoValidacaoRegrasItemPedido fluxo = new FluxoValidacaoRegrasItemPedido();
            fluxo.setItemPedido(context.itemPedidoEdicao).executar();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (startItensCount == ItemPedidoRealmModel.quantidadeUnidades()
                    && !ItemPedidoRealmModel.temItensModificados()
                    && startValorTotal == ItemPedidoRealmModel.valorTotalComImpostos()) {

                CustomRealmQuerys.excluirTodos(ItemPedidoRealmModel.class);
                recarregarItensTemporariosParaRealm();

                super.onBackPressed();
            }
            else {
                actPedidoRapido.exibirDialogDescartarProdutosDoCache(this, getString(R.string.atencao), getString(R.string.voce_quer_sair_sem_salvar_as_alteracoes),
                        (dialog, which) -> {
                            try {
                                salvarItens();
                            }
                            catch (Exception e) {
                                MetodosBaseActivity.ExibeExceptionAlert(this, e);
                            }
                        }, null,
                        (dialog, which) -> {
                            try {

                                CustomRealmQuerys.excluirTodos(ItemPedidoRealmModel.class);
                                recarregarItensTemporariosParaRealm();

                                finish();
                            }
                            catch (Exception e) {
                                MetodosBaseActivity.ExibeExceptionAlert(this, e);
                            }
                        });
            }
        }
        catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    }

    /**
     * Turns off the bought, expiring-lot, launch and promotion filters and clears the group, so
     * atualizarFiltro shows nothing for them until a group is chosen.
     */
    private void ExibirTodosProdutos() {
        Preferences.SavePreference(Preferences.Config.ExibirSomenteProdutosJaComprados, false);
        Preferences.SavePreference(Preferences.Config.ExibirSomenteProdutosComLotesVencendo, false);
        Preferences.SavePreference(Preferences.Config.ExibirSomenteProdutosEmLancamento, false);
        Preferences.SavePreference(Preferences.Config.ExibirSomenteProdutosComPromocao, false);
        grupoProduto = null;
    }

    /**
     * Trata o retorno da pesquisa de grupo de produtos e da tela de inclusão de item
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == PES_GRUPO_PRODUTO && resultCode == RESULT_OK) {

                this.grupoProduto = (GrupoProduto) data.getExtras().get("objGrupoProduto");
                if (this.grupoProduto != null) {
                    pesquisar();
                }
            }
            if (requestCode == ABRIR_TELA_ADD_ITEM && resultCode == RESULT_OK && listAdapter != null) {
                this.posicaoPrimeiroRegistroVisivel = getListView().getFirstVisiblePosition();
                View view = getListView().getChildAt(0);
                this.distanciaDoInicioAteRegistroVisivel = view != null ? (view.getTop()) : 0;
                listAdapter.notifyDataSetChanged();
                this.naoVoltarPosicaoInicial = true;
            }
            actPedidoRapido.guardarCamposAuxiliaresDoItem(requestCode, resultCode, data);

            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            Messages.ExibeExceptionAlert(this, ex);
        }
    }

    /**
     * Rebuilds the list and reapplies the legend.
     */
    public void atualizarListagem() {
        atualizarListagemNormal();
        ajustarViewLegenda();
    }

    /**
     * Creates a fresh adapter on the current list. The load-more footer is shown only while fewer
     * rows are loaded than contador: with 30 of 45 loaded it is added, with 45 of 45 it is
     * removed. The footer is handled before setAdapter, which older ListView versions require. The
     * scroll position is then restored once or reset to posicaoInicial.
     */
    protected void atualizarListagemNormal() {
        listAdapter = new ProdutoListAdapter(this, this.listaProdutos, onAlterarPedidoRapido, this.cliente, this.tipo_tela, this.dataContagem, realm, true);
        ViewUtils.exibirView(getListView());

        // Caso a listagem seja menor que o valor da paginação ela não
        // necessita de carregar marcadores dos produtos que estão mais abaixo
        if (listaProdutos.size() < contador) {
            criarBotaoCarregarMais(); // inicializa botao carregar mais
        } else {
            getListView().removeFooterView(btnLoadMore);
        }

        getListView().setOnScrollListener(onScrollListener());// responsavel por monitorar o scroll da listagem para carregar mais produtos
        getListView().setAdapter(listAdapter);
        // responsavel pela posição do cursor quando retornar de alguma activity
        if (naoVoltarPosicaoInicial) {
            getListView().setSelectionFromTop(this.posicaoPrimeiroRegistroVisivel, this.distanciaDoInicioAteRegistroVisivel);
            this.naoVoltarPosicaoInicial = false;
        } else {
            getListView().setSelection(posicaoInicial);
            posicaoInicial = 0;
        }
    }

    /**
     * Looks up the list view once and caches it.
     */
    protected ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) findViewById(android.R.id.list);
        }

        return mListView;
    }

    /**
     * The button is created once and has no click handler; paging is triggered by the scroll
     * listener. Removing before adding keeps a single footer.
     */
    public void criarBotaoCarregarMais() {
        if (btnLoadMore == null) {
            btnLoadMore = new Button(this);
            btnLoadMore.setText(RString.obter(R.string.aguarde_carregando_mais_produtos));
        }

        getListView().removeFooterView(btnLoadMore);
        getListView().addFooterView(btnLoadMore);
    }

    /**
     * An empty string means no group filter; PesquisaTask treats a non-empty value as a reason to
     * search again.
     */
    public String getFiltroGrupoProduto() {
        if (grupoProduto != null) {
            return grupoProduto.getCodigo();
        } else {
            return "";
        }
    }

    @Override
    protected void onResume() {
        try {
            atualizarQuantidadeDeItens();
        } catch (Exception ex) {
            Messages.ExibeExceptionAlert(actPedidoRapidoGrade.this, ex);
        }
        super.onResume();
    }

    /**
     * Pages are requested only when scrolling stops near the end and rows remain to load.
     */
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == 0) {
                    int loaded = getListView().getCount(); // Listagem atual
                    // scrollState 0 is SCROLL_STATE_IDLE. getCount includes the footer button. For
                    // example, 30 rows plus the footer gives 31, so loading starts once the last
                    // visible position is 29 or more and the 30 rows are still below contador.
                    int startRequestMore = loaded - 2; // Quando inicializar o carregamento dos mais itens
                    int lastVisible = getListView().getLastVisiblePosition(); // Ultimo Registro visível da listagem

                    // Verifica se a listagem atual é menor que o contado da pesquisa
                    if (listaProdutos.size() < contador && lastVisible >= startRequestMore) {
                        carregarMaisProdutos();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        };
    }

    /**
     * Loads the next page with the same filters as PesquisaTask, skipping the rows already loaded
     * and not asking for a new count. The previous paging task is cancelled first. On a query
     * error the alert is posted through handler and null is returned, which onPostExecute ignores.
     */
    public void carregarMaisProdutos(){
        if(taskCarregarMaisProdutos != null)
            taskCarregarMaisProdutos.cancel(true);

        taskCarregarMaisProdutos = new AsyncTask<Void, Void, List<Produto>>() {

            Pedido pedido;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The order is read on the UI thread before the background query runs.
                pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();
            }

            @Override
            protected List<Produto> doInBackground(Void... arg0) {
                CamposPesquisaProduto camposPesquisaProduto;
                List<Produto> produtos = null;
                try {
                    camposPesquisaProduto = new CamposPesquisaProduto();
                    camposPesquisaProduto.setDescricao("");
                    camposPesquisaProduto.setCliente(cliente);
                    camposPesquisaProduto.setPedido(pedido);
                    camposPesquisaProduto.setCodGrupoProduto(getFiltroGrupoProduto());
                    // The skip is read when the task runs, so it equals the number of rows loaded
                    // at that moment.
                    camposPesquisaProduto.setQtdeSkip(listaProdutos.size());
                    camposPesquisaProduto.setConfiguracaoDeFiltro(obterColunaFiltro());
                    camposPesquisaProduto.setSegmento(segmentos);
                    camposPesquisaProduto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
                    camposPesquisaProduto.setCampoOrdenacao("");
                    camposPesquisaProduto.setModoEdicaoPedido(PedidoEmEdicao.getInstance().isEdicaoBloqueada());
                    camposPesquisaProduto.setEstoqueCliente(false);
                    camposPesquisaProduto.setTipoGradeVariacoesListas(tipoGradeVariacoesListas);
                    camposPesquisaProduto.setCodProdutoPrincipal(codProdutoPrincipal);
                    produtos = ProdutoDAO.getInstance().listarTodosParaEmissaoPedido(camposPesquisaProduto,false).getLista();

                } catch (Exception e1) {
                    MetodosBaseActivity.ExibirRunableException(actPedidoRapidoGrade.this, e1, handler);
                }
                return produtos;
            }

            @Override
            protected void onPostExecute(List<Produto> result) {
                // A failed or empty-handed query leaves the list and footer as they are.
                if (result == null) return;
                try {
                    listaProdutos.addAll(result);
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                    // Caso a listagem tenha chegado a quantidade limite desabilitar paginação
                    if (listaProdutos.size() >= contador) {
                        getListView().removeFooterView(btnLoadMore);
                    }
                } catch (Exception ex) {
                    MetodosBaseActivity.ExibeExceptionAlert(actPedidoRapidoGrade.this, ex);
                }
            }
        };
        taskCarregarMaisProdutos.execute();
    }

    /**
     * Pesquisa os produtos do produto principal e atualiza a listagem
     */
    class PesquisaTask extends AsyncTask<Void, Void, String> {

        Pedido pedido;

        @Override
        protected void onPreExecute() {
            ViewUtils.exibirView(progress);
            ViewUtils.exibirView(vShadow);
            ViewUtils.ocultarView(tvMessage);
            // The order is captured on the UI thread for use in the background query.
            pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                // Sem vendedor selecionado a listagem fica vazia
                if (Util.getVendedorSelecionado() == null)
                    listaProdutos = new ArrayList<>();
                // Pesquisa novamente se a listagem estiver vazia, se houver filtro por grupo
                // ou se não voltou da tela de item do pedido
                else if (listaProdutos == null || listaProdutos.size() == 0 || !getFiltroGrupoProduto().isEmpty() || !actPedidoRapido.voltouTelaItemPedido) {
                    // The first page starts at skip 0 and asks for the total count, which becomes
                    // contador.
                    CamposPesquisaProduto camposPesquisaProduto;
                    camposPesquisaProduto = new CamposPesquisaProduto();
                    camposPesquisaProduto.setDescricao("");
                    camposPesquisaProduto.setCliente(cliente);
                    camposPesquisaProduto.setPedido(pedido);
                    camposPesquisaProduto.setCodGrupoProduto(getFiltroGrupoProduto());
                    camposPesquisaProduto.setQtdeSkip(0);
                    camposPesquisaProduto.setConfiguracaoDeFiltro(obterColunaFiltro());
                    camposPesquisaProduto.setSegmento(segmentos);
                    camposPesquisaProduto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
                    camposPesquisaProduto.setCampoOrdenacao("");
                    camposPesquisaProduto.setModoEdicaoPedido(PedidoEmEdicao.getInstance().isEdicaoBloqueada());
                    camposPesquisaProduto.setEstoqueCliente(false);
                    camposPesquisaProduto.setTipoGradeVariacoesListas(tipoGradeVariacoesListas);
                    camposPesquisaProduto.setCodProdutoPrincipal(codProdutoPrincipal);
                    RetornoListagem<Produto> retornoListagem = ProdutoDAO.getInstance().listarTodosParaEmissaoPedido(camposPesquisaProduto,true);
                    listaProdutos = retornoListagem.getLista();
                    contador = retornoListagem.getCount();
                }
                // Clearing the flag makes the next search query again even if the list is
                // unchanged.
                actPedidoRapido.voltouTelaItemPedido = false;
                return "Ok";
            } catch (Exception ex) {
                // A failure returns its message; a null message is also treated as an error by
                // onPostExecute.
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String retorno) {
            ViewUtils.ocultarView(progress);
            ViewUtils.ocultarView(vShadow);

            // On error the list is emptied before rebuilding, and contador keeps its last value.
            if (retorno == null || !retorno.equals("Ok")) {
                listaProdutos = new ArrayList<>();
                final String msg = String.format("%s.\n%s: %s", RString.obter(R.string.Ocorreu_um_erro), RString.obter(R.string.detalhes), retorno);
                Messages.ExibeAlertDialog(actPedidoRapidoGrade.this, getString(R.string.atencao), msg);
            }

            atualizarListagem();
            // Exactly one match uses the singular label; zero and more than one use the plural.
            if (contador == 1) {
                tvCount.setText(String.format("%s %s", contador, RString.obterToLower(R.string.Produto2)));
            } else {
                tvCount.setText(String.format("%s %s", contador, RString.obterToLower(R.string.produtos)));
            }

            // Caso a listagem estiver vazio exibir mensagem para ser utilizada com algum filtro
            if (listaProdutos.size() == 0) {
                ViewUtils.exibirView(tvMessage);
                ViewUtils.preencherTextView(tvMessage, RString.obter(R.string.nenhum_produto_encontrado));
            }

            // Atualiza os filtros
            atualizarFiltro();
            ajustarViewLegenda();
        }

        /**
         * Builds the filter summary shown above the list. Preference labels are appended one after
         * another, and a comma is added only before the group label when text already precedes it.
         */
        private void atualizarFiltro() {
            StringBuilder filtro = new StringBuilder();
            if (Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirSomenteProdutosJaComprados, false))
                filtro.append(RString.obter(R.string.ja_comprados));

            if (Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirSomenteProdutosComPromocao, false))
                filtro.append(RString.obter(R.string.com_promocao));

            if (Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirSomenteProdutosComLotesVencendo, false))
                filtro.append(RString.obter(R.string.com_lote_vencendo));

            if (Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirSomenteProdutosEmLancamento, false))
                filtro.append(RString.obter(R.string.lancamentos));

            if (grupoProduto != null) {
                String descricao = grupoProduto.getDescricao();
                if (filtro.toString().length() > 0) filtro.append(", ");
                filtro.append(String.format("%s %s", RString.obter(R.string.grupo), descricao));
            }
            ((TextView) findViewById(R.id.tvFiltro)).setText(filtro);
        }
    }


    /**
     * Classe responsável por salvar todos os itens do pedido
     */
    class Salvar extends AsyncTask<Void, String, String> {

        /**
         * Dialog for this task; it hides the activity's ProgressBar field of the same name inside
         * the class.
         */
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(actPedidoRapidoGrade.this);
            progress.setMessage(getString(R.string.salvando));
            progress.show();
            // Set after show; it still takes effect, so the dialog cannot be dismissed by the user
            // during the save.
            progress.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Uses a Realm opened on the background thread, since Realm instances are bound to
            // their thread; it closes when the block ends.
            try (Realm realmLocal = RealmUtils.getRealm()) {
                aguardarSeAindaEstiverSalvandoOsItens();
                List<ItemPedido> itensDoPedido = obterItensDoPedidoSqlite(realmLocal);
                validarItensDoPedido(itensDoPedido);
                recalcularItensDoPedido(itensDoPedido);
                salvarItensDoPedidoNoSqlite(realmLocal, itensDoPedido);
                return getString(R.string.ok);
            } catch (Exception ex) {
                return ex.getMessage();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progress.setMessage(values[0]);
        }

        /**
         * Polls up to 150 times at 100 ms, about 15 seconds, while actPedidoRapido reports a save
         * in progress, then continues either way.
         */
        private void aguardarSeAindaEstiverSalvandoOsItens() throws InterruptedException {
            // Verificado se ele já está coletando os registros, caso esteja
            // ele aguarda para poder continuar
            int i = 0;
            while (i < 150 && actPedidoRapido.isSalvando()) {
                synchronized (this) {
                    // Timed wait on this task's own monitor, used only as a pause between checks.
                    this.wait(100);
                    i++;
                }
            }
        }

        /**
         * Copies all Realm items and converts each to its SQLite form for the rule and
         * recalculation steps.
         */
        private List<ItemPedido> obterItensDoPedidoSqlite(Realm realmLocal) throws Exception {
            List<ItemPedidoRealmModel> itensRealm = ItemPedidoRealmModel.copiarTodos(realmLocal);
            List<ItemPedido> itensSqlite = new ArrayList<>();
            for (ItemPedidoRealmModel itemPedidoRealmModel : itensRealm) {
                itensSqlite.add(itemPedidoRealmModel.criarItemPedidoSqlite());
            }
            return itensSqlite;
        }

        /**
         * Reports progress to the dialog, then runs the rule flow per item; the first violation
         * aborts the save.
         */
        private void validarItensDoPedido(List<ItemPedido> itensDoPedido) throws Exception {
            publishProgress(new String[]{"Validando itens.."});
            for (ItemPedido itemPedidoSqlite : itensDoPedido) {
                FluxoValidacaoRegrasItemPedido fluxo = new FluxoValidacaoRegrasItemPedido();
                fluxo.setItemPedido(itemPedidoSqlite).executar();
            }
        }

        /**
         * Recalculates the converted items, only where the recalculation decides it is needed.
         */
        private void recalcularItensDoPedido(List<ItemPedido> itensDoPedido) throws Exception {
            publishProgress(new String[]{"Recalculando itens.."});

            RecalculoItensDoPedido recalculo = new RecalculoItensDoPedido();
            recalculo.setItensDoPedido(itensDoPedido);
            recalculo.somenteRecalcularSeNecessario().executar();
        }

        /**
         * Clears the temporary SQLite item table and every Realm item, then makes the recalculated
         * list the order's item list.
         */
        private void salvarItensDoPedidoNoSqlite(Realm realmLocal, List<ItemPedido> itensDoPedido) {
            publishProgress(new String[]{"Salvando itens.."});
            ItemPedidoTempDAO.getInstance().excluirTodos();
            realmLocal.executeTransaction(realm -> realm.delete(ItemPedidoRealmModel.class));
            PedidoEmEdicao.getInstance().setItensDoPedido(itensDoPedido);
        }

        /**
         * On success Realm is refilled from the order's items and the screen closes; otherwise the
         * message is shown. A null message makes equals throw, which the catch also shows as an
         * alert.
         */
        @Override
        protected void onPostExecute(String retorno) {
            try {
                fecharDialog();
                if (retorno.equals(getString(R.string.ok))) {
                    ItemPedidoRealmModel.atualizarListaDePedido(PedidoEmEdicao.getInstance().getItensDoPedido());
                    finish();
                } else {
                    Exception ex = new Exception(retorno);
                    Messages.ExibeExceptionAlert(actPedidoRapidoGrade.this, ex);
                }
            } catch (Exception ex) {
                Messages.ExibeExceptionAlert(actPedidoRapidoGrade.this, ex);
            }
            super.onPostExecute(retorno);
        }

        /**
         * Dismiss errors are only printed, so closing the dialog cannot stop the result handling.
         */
        private void fecharDialog() {
            try {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Callback given to the adapter and the quantity controllers; each quantity change refreshes
     * the footer totals and credit warning.
     */
    private final OnAlterarPedidoRapido onAlterarPedidoRapido = () -> {
        try {
            atualizarQuantidadeDeItens();
        }
        catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(getParent(), e);
        }
    };

}
