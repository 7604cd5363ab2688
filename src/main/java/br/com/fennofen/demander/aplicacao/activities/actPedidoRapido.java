/*
 * Shows the products of the order being edited and lets quantities be typed straight on each
 * product, either as a scrolling list that loads more pages or as a one-product-per-page catalog.
 * Text changes, barcode reads, the filters dialog, the product group search and returns from the
 * item or grade screens all call pesquisar, which cancels any running PesquisaTask and starts
 * another that rebuilds the listing. Rows, catalog pages and barcode reads write quantities into
 * ItemPedidoRealmModel and report back through onAlterarPedidoRapido, which refreshes the totals.
 * The static saving counter lets Salvar wait for pending writes before it converts, validates and
 * recalculates the Realm items, replaces the order's items and finishes with RESULT_OK. Leaving
 * without saving compares the totals taken in onCreate and, when they differ, asks whether to
 * save, stay or discard.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.adapter.ProdutoListAdapter;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.aplicacao.fragments.ProdutoCatalogoFragment;
import br.com.fennofen.demander.dominio.realm.model.ConfiguracaoTela;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoTempDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.GrupoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.codigobarras.UcObterProdutoCodigoBarras;
import br.com.fennofen.demander.negocio.configuracao_tela.ConfigTelaPedidoRapido;
import br.com.fennofen.demander.negocio.configuracao_tela.ConfiguracaoTelaController;
import br.com.fennofen.demander.negocio.historico_compras.services.ServiceAlertaHistoricoCompras;
import br.com.fennofen.demander.negocio.itempedido.FluxoValidacaoRegrasItemPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.recalculo.RecalculoItensDoPedido;
import br.com.fennofen.demander.negocio.pedidorapido.ChaveItemPedido;
import br.com.fennofen.demander.negocio.pedidorapido.CtrlFiltrosPedidoRapido;
import br.com.fennofen.demander.negocio.pedidorapido.FiltroPedidoRapido;
import br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_incremental.EdtQtdeIncrementalController;
import br.com.fennofen.demander.negocio.pedidorapido.OnAlterarPedidoRapido;
import br.com.fennofen.demander.negocio.produto.CamposPesquisaProduto;
import br.com.fennofen.demander.negocio.produto.UcCarregarPoliticaObservacaoProduto;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pedido rápido: os produtos da lista de preço do pedido em lista ou catálogo (páginas), com a
 * quantidade digitada direto na linha. As quantidades vão para o Realm (ItemPedidoRealmModel)
 * enquanto se digita; salvar passa o Realm para os itens do pedido em edição. Com tipoTela 1 a
 * mesma tela faz só a contagem do estoque do cliente, e com 3 faz pedido e contagem.
 */
public class actPedidoRapido extends AppCompatActivity {

    /**
     * Values of the "tipoTela" extra. CONTAGEM_ESTOQUE hides the totals and the Save menu, and it
     * leaves without asking. Any value other than PEDIDO also gets a count date and makes the
     * search use the client's stock.
     */
    public static final int CONTAGEM_ESTOQUE = 1;
    public static final int PEDIDO = 2;
    public static final int PEDIDO_E_CONTAGEM = 3;

    /**
     * Taken from actPedidoRapidoGrade, so the code that the static abrirTelaItemPedido starts with
     * is the same one that onActivityResult here checks, whichever activity calls it.
     */
    private static final int ABRIR_TELA_ADD_ITEM = actPedidoRapidoGrade.ABRIR_TELA_ADD_ITEM;
    /**
     * MENU_SALVAR and MENU_FILTROS are menu item ids added in onPrepareOptionsMenu.
     * PES_GRUPO_PRODUTO is the request code of the product group search.
     */
    private static final int MENU_SALVAR = 3;
    private static final int MENU_FILTROS = 4;
    private static final int PES_GRUPO_PRODUTO = 20;

    /**
     * Ligado pelos controles de quantidade enquanto gravam no Realm.
     */
    public static boolean estaSalvando;
    /**
     * Ligado pelo catálogo antes de abrir a tela do item: até a volta, os campos de quantidade não
     * gravam o que o reposicionamento das páginas escreve neles.
     */
    public static boolean retornoAddItemNoCatalogo;
    /**
     * Ligado na volta da tela do item; a pesquisa seguinte reaproveita os produtos já carregados.
     */
    public static boolean voltouTelaItemPedido;

    /**
     * Gravações de quantidade ainda em andamento (cada uma liga e desliga uma vez).
     */
    private static int itensNaFilaParaSalvar;

    /**
     * Opened in onCreate, handed to the list adapter, the catalog fragments and the barcode
     * controller, and closed in onDestroy. Salvar opens its own instance because a Realm instance
     * can only be used on the thread that opened it.
     */
    private Realm realm;
    /**
     * Created with the activity on the main thread, so carregarMaisProdutos can post its exception
     * alert from the background thread.
     */
    private final Handler handler = new Handler();
    private List<ConfiguracaoTela> configuracoes;

    private Cliente cliente;
    private int tipoTela = PEDIDO;
    private Date dataContagem;
    private String idSegmento;
    /**
     * Baselines compared by semAlteracoes when leaving. A startItensCount of -1 makes that
     * comparison fail unless the unit total is also -1, so recovered items always ask before
     * leaving.
     */
    private double startItensCount;
    private double startValorTotal;

    private MyEditText edtPesquisaProduto;
    private ListView mListView;
    private ViewPager vpCatalogo;
    private ProgressBar progress;
    private TextView tvCount;
    private TextView tvMessage;
    private TextView tvTotalItens;
    private TextView tvValorTotalPedidoRapido;

    private CtrlFiltrosPedidoRapido ctrlFiltros;
    /**
     * The first page from PesquisaTask, with each further page that carregarMaisProdutos appends.
     * The adapter and catalog read this same list object.
     */
    private List<Produto> listaProdutos;
    /**
     * Total number of products matching the search, not just those loaded. It drives the count
     * label, the check for more pages and the page total given to catalog fragments.
     */
    private int contador;
    private ProdutoListAdapter listAdapter;
    /**
     * Both running tasks are kept so that starting a new one cancels the old one.
     */
    private PesquisaTask threadPesquisa;
    private AsyncTask<Void, Void, List<Produto>> taskCarregarMaisProdutos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup only shows an alert and leaves the activity open, so later
        // fields may still be unset.
        try {
            ActivityUtils.setContentView(this, R.layout.activity_pedido_rapido);
            realm = RealmUtils.getRealm();

            // Runs before the configurations are read. The list read next decides between list and
            // catalog mode and supplies the search's filter and ordering.
            new ConfiguracaoTelaController().setContext(this).setTela(getClass().getName()).executar();
            configuracoes = ConfiguracaoTela.obterConfiguracoesDaTelaPedidoRapido();

            // Extras are read before the views are mapped and the title is set, because both
            // depend on tipoTela.
            lerExtras();
            mapearCampos();

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(tipoTela == CONTAGEM_ESTOQUE ? R.string.contagem_de_estoque : R.string.pedido_rapido_titulo);

            // Referência para saber, na saída, se algo mudou. Itens recuperados da memória
            // (showMessage) contam sempre como alteração.
            startItensCount = ItemPedidoRealmModel.quantidadeUnidades();
            // Also taken before the "showMessage" check, which only overrides the unit count.
            startValorTotal = ItemPedidoRealmModel.valorTotalComImpostos();
            if (getIntent().getBooleanExtra("showMessage", false)) {
                startItensCount = -1;
                Messages.ExibeToastLong(this, getString(R.string.pedido_rapido_itens_recuperados));
            }

            // The filters controller is given pesquisar as its callback, so changing an applied
            // filter from it also searches again.
            ctrlFiltros = new CtrlFiltrosPedidoRapido().setActivity(this).setPesquisar(this::pesquisar).inicializar();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // First search. Its result decides which of the two listing views is shown.
            pesquisar();
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(this, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate failed before the Realm was opened.
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Also runs after returning from other screens, since quantities may have changed
            // there.
            atualizarQuantidadeDeItens();
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(this, e);
        }
    }

    private void lerExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        // With no client, no purchase history alert is set up and no observation policies are
        // loaded for the products.
        cliente = (Cliente) extras.getSerializable("cliente");
        if (cliente != null) {
            // quantidade ou preço fora do histórico de compras do cliente é alertado nas linhas
            ServiceAlertaHistoricoCompras.inicializar(cliente);
        }
        tipoTela = extras.getInt("tipoTela", PEDIDO);
        dataContagem = (Date) extras.getSerializable("data");
        // For example, tipoTela 3 without a "data" extra counts at the current moment, while
        // tipoTela 2 keeps a null date.
        if (dataContagem == null && tipoTela != PEDIDO) {
            dataContagem = Data.Agora();
        }
        // Without GRAVAR_SEGMENTO set to true, the segment stays null in the search fields.
        if (extras.getBoolean("GRAVAR_SEGMENTO", false)) {
            idSegmento = extras.getString("idSegmento");
        }
    }

    private void mapearCampos() {
        edtPesquisaProduto = findViewById(R.id.edtPesquisaProduto);
        mListView = findViewById(android.R.id.list);
        vpCatalogo = findViewById(R.id.vpCatalogo);
        progress = findViewById(R.id.progress);
        tvCount = findViewById(R.id.tvCount);
        tvMessage = findViewById(R.id.tvMessage);
        tvTotalItens = findViewById(R.id.tvTotalItens);
        tvValorTotalPedidoRapido = findViewById(R.id.tvValorTotalPedidoRapido);

        // Clearing the text fires afterTextChanged, so the clear button also starts a new search.
        findViewById(R.id.btnLimparFiltro).setOnClickListener(v -> edtPesquisaProduto.setText(""));
        edtPesquisaProduto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke cancels the running search and starts another with the current
                // text.
                pesquisar();
            }
        });

        // Returning true consumes the editor action. That happens after a handled barcode and also
        // after an exception. Returning false lets the field's default action run.
        edtPesquisaProduto.setOnEditorActionListener((v, acao, evento) -> adicionarPeloCodigoBarras(v.getText().toString().trim()));

        // A contagem de estoque não mexe no pedido, então não há totais do pedido a mostrar.
        if (tipoTela == CONTAGEM_ESTOQUE) {
            ViewUtils.ocultarView(tvTotalItens);
            ViewUtils.ocultarView(tvValorTotalPedidoRapido);
        }
    }

    /**
     * Um código de barras lido na pesquisa (o leitor digita o código e confirma) soma uma unidade
     * do seu produto ao pedido e conta a leitura, que a linha do produto mostra. Um texto que não é
     * código de barras de nenhum produto segue como pesquisa.
     */
    private boolean adicionarPeloCodigoBarras(String codigoBarras) {
        try {
            UcObterProdutoCodigoBarras.Resultado resultado = new UcObterProdutoCodigoBarras(codigoBarras).executar();
            // In stock count mode a barcode adds nothing, and the text stays in the field as an
            // ordinary search.
            if (resultado == null || tipoTela == CONTAGEM_ESTOQUE) {
                return false;
            }
            Produto produto = resultado.getProduto();
            // The product is given the order's price list before it is used to build the item key.
            produto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
            // Current quantity comes from the Realm copy, or 0 when the product has no item yet.
            // For example, an item already at 2 is saved as 3.
            ItemPedidoRealmModel item = ItemPedidoRealmModel.copiarUmPorCodProduto(produto.getCodigo());
            new EdtQtdeIncrementalController(realm, null, null)
                    .comContexto(this)
                    .comChave(new ChaveItemPedido(produto, PedidoEmEdicao.getInstance().getUniqueIdPedido()))
                    .comProduto(produto)
                    .restaurarItemPedido()
                    .salvarQtdeNoRealm((item == null ? 0 : item.getQuantidade()) + 1);
            // Clearing the field triggers the TextWatcher, so the listing is searched again after
            // the read.
            PedidoEmEdicao.getInstance().registrarLeituraCodigoBarras(produto.getCodigo());
            edtPesquisaProduto.setText("");
            atualizarQuantidadeDeItens();
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(this, e);
        }
        return true;
    }

    //region Estáticos usados pelas linhas, pelo catálogo e pela grade

    /**
     * Abre a tela do item para o produto; a volta chega em onActivityResult de quem chamou.
     */
    public static void abrirTelaItemPedido(Context context, Produto produto) {
        Intent intent = new Intent(context, actPedidoAddItem.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("produto", produto);
        intent.putExtras(bundle);
        intent.putExtra("novaTelaPedido", true);
        ((Activity) context).startActivityForResult(intent, ABRIR_TELA_ADD_ITEM);
    }

    /**
     * Os campos adicionais preenchidos pelo botão de uma linha (ProdutoListAdapter) vão para o item
     * dela, que está no Realm enquanto a tela está aberta.
     */
    public static void guardarCamposAuxiliaresDoItem(int requestCode, int resultCode, Intent data) throws JSONException {
        // Does nothing for any other request code or for a result other than RESULT_OK, so
        // onActivityResult can pass every result through it. The returned JSON must hold
        // codProduto and jsonCamposAuxiliares, or getString throws JSONException.
        if (requestCode != RequestCode.ACT_CAMPOS_AUXILIARES_FLUTTER || resultCode != RESULT_OK)
            return;
        JSONObject campos = new JSONObject(data.getStringExtra("cenarioJsonCamposAuxiliares"));
        ItemPedidoRealmModel.atualizarJsonCamposAuxiliares(campos.getString("codProduto"), campos.getString("jsonCamposAuxiliares"));
    }

    /**
     * Counts pending writes instead of holding a flag, so overlapping writes are tracked. For
     * example, two true calls and one false leave isSalvando true. Extra false calls never take
     * the count below zero. It is synchronized because Salvar reads it from a background thread.
     */
    public static synchronized void setSalvando(boolean salvando) {
        if (salvando) {
            itensNaFilaParaSalvar++;
        } else if (itensNaFilaParaSalvar > 0) {
            itensNaFilaParaSalvar--;
        }
    }

    public static synchronized boolean isSalvando() {
        return itensNaFilaParaSalvar > 0;
    }

    /**
     * Saída com itens alterados: salvar, continuar na tela (quando ao continuar é nulo, só fecha o
     * diálogo) ou descartar.
     */
    public static void exibirDialogDescartarProdutosDoCache(Activity activity, String titulo, String mensagem,
                                                            DialogInterface.OnClickListener aoSalvar,
                                                            DialogInterface.OnClickListener aoContinuar,
                                                            DialogInterface.OnClickListener aoDescartar) {
        // Not cancelable, so one of the three buttons must be chosen. A null listener on the
        // neutral button only closes the dialog and stays on the screen.
        new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(R.string.Salvar, aoSalvar)
                .setNeutralButton(R.string.Cancelar, aoContinuar)
                .setNegativeButton(R.string.descartar, aoDescartar)
                .show();
    }

    //endregion

    //region Pesquisa dos produtos

    private CamposPesquisaProduto montarCamposPesquisa(int qtdeSkip) throws Exception {
        // The same fields serve the first search, every further page and the group search; only
        // qtdeSkip changes between them.
        CamposPesquisaProduto campos = new CamposPesquisaProduto();
        campos.setDescricao(edtPesquisaProduto.getText().toString());
        campos.setCliente(cliente);
        campos.setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal());
        // With no group chosen, an empty code is passed instead of null.
        campos.setCodGrupoProduto(ctrlFiltros.grupoProduto == null ? "" : ctrlFiltros.grupoProduto.getCodigo());
        campos.setQtdeSkip(qtdeSkip);
        campos.setConfiguracaoDeFiltro(ConfigTelaPedidoRapido.obterFiltroEOrdenacaoListagem(configuracoes));
        campos.setSegmento(idSegmento);
        campos.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
        campos.setCampoOrdenacao("");
        campos.setModoEdicaoPedido(PedidoEmEdicao.getInstance().isEdicaoBloqueada());
        // True for both stock count modes (1 and 3).
        campos.setEstoqueCliente(tipoTela != PEDIDO);
        campos.setConfiguracoesTelas(configuracoes);
        return campos;
    }

    /**
     * Cancela a pesquisa em andamento e começa outra.
     */
    private void pesquisar() {
        // cancel only flags the old task. Under AsyncTask rules a cancelled task gets onCancelled
        // instead of onPostExecute, so its result never reaches the screen.
        if (threadPesquisa != null) {
            threadPesquisa.cancel(true);
        }
        threadPesquisa = new PesquisaTask();
        threadPesquisa.execute();
    }

    /**
     * onPreExecute builds the search fields on the main thread from the current views,
     * doInBackground queries, and onPostExecute rebuilds the listing and labels.
     */
    class PesquisaTask extends AsyncTask<Void, Void, String> {
        private CamposPesquisaProduto campos;

        @Override
        protected void onPreExecute() {
            ViewUtils.exibirView(progress);
            ViewUtils.ocultarView(tvMessage);
            try {
                // When building the fields fails, campos stays null and the alert is shown.
                campos = montarCamposPesquisa(0);
            } catch (Exception e) {
                Messages.ExibeExceptionAlert(actPedidoRapido.this, e);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (Util.getVendedorSelecionado() == null) {
                    // With no selected seller the listing is empty and contador keeps its previous
                    // value.
                    listaProdutos = new ArrayList<>();
                } else if (listaProdutos == null || listaProdutos.isEmpty() || !voltouTelaItemPedido) {
                    RetornoListagem<Produto> retorno = ProdutoDAO.getInstance().listarTodosParaEmissaoPedido(campos, true);
                    listaProdutos = carregarPoliticasObservacao(retorno.getLista());
                    contador = retorno.getCount();
                }
                // Reset on every run, so only the first search after a return reuses the list.
                voltouTelaItemPedido = false;
                return null;
            } catch (Exception e) {
                // The exception's message goes back as the result. onPostExecute then empties the
                // list and shows it.
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String erro) {
            ViewUtils.ocultarView(progress);
            if (erro != null) {
                listaProdutos = new ArrayList<>();
                Messages.ExibeAlertDialog(actPedidoRapido.this, getString(R.string.atencao),
                        String.format("%s.\n%s: %s", RString.obter(R.string.Ocorreu_um_erro), RString.obter(R.string.detalhes), erro));
            }

            atualizarListagem();
            // For example, contador 1 gives the singular "1 produto" and 0 or 2 give the plural.
            tvCount.setText(String.format("%s %s", contador, contador == 1 ? RString.obterToLower(R.string.Produto2) : RString.obterToLower(R.string.produtos)));
            if (listaProdutos.isEmpty()) {
                ViewUtils.exibirView(tvMessage);
                ViewUtils.preencherTextView(tvMessage, RString.obter(R.string.nenhum_produto_encontrado));
            }
            ctrlFiltros.carregarFiltrosAplicados();
            // Cleared only after a search has rebuilt the pages, so quantity fields stay quiet
            // while the catalog is repositioned.
            retornoAddItemNoCatalogo = false;
        }
    }

    /**
     * Os produtos com as políticas de observação do cliente, que as linhas mostram.
     */
    private List<Produto> carregarPoliticasObservacao(List<Produto> produtos) {
        // Policies are loaded into the given products, and the same list is returned, so the
        // search and the paging code can call it inline.
        if (cliente != null) {
            new UcCarregarPoliticaObservacaoProduto().setCodCliente(cliente.getCodigo()).setListaProdutos(produtos).executar();
        }
        return produtos;
    }

    /**
     * Lista (uma linha por produto, com páginas carregadas ao rolar) ou catálogo (uma página por
     * produto), conforme a configuração da tela.
     */
    private void atualizarListagem() {
        if (ConfigTelaPedidoRapido.isModoListagem(configuracoes)) {
            ViewUtils.ocultarView(vpCatalogo);
            ViewUtils.exibirView(mListView);
            // A new adapter on every search. The first visible row is read first so the scroll
            // position survives the swap.
            listAdapter = new ProdutoListAdapter(this, listaProdutos, onAlterarPedidoRapido, cliente, tipoTela, dataContagem, realm, false);
            listAdapter.comAbrirGradeDoProduto(produto -> actPedidoRapidoGrade.abrirListagemPedidoRapidoGrade(this, produto, cliente));
            int primeiraVisivel = mListView.getFirstVisiblePosition();
            mListView.setAdapter(listAdapter);
            mListView.setSelection(primeiraVisivel);
            mListView.setOnScrollListener(onScrollListener());
        } else {
            ViewUtils.ocultarView(mListView);
            ViewUtils.exibirView(vpCatalogo);
            int paginaAtual = vpCatalogo.getCurrentItem();
            vpCatalogo.setAdapter(new CatalogoAdapter());
            // Keeps the page within range. For example, page 7 with 5 products becomes 4, and an
            // empty list gives 0.
            vpCatalogo.setCurrentItem(Math.min(paginaAtual, Math.max(listaProdutos.size() - 1, 0)));
        }
    }

    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops, more products exist and the last
                // visible row is within the last two. For example, with 20 loaded, contador 50 and
                // the last visible index 18, the next page starts at skip 20.
                if (scrollState == SCROLL_STATE_IDLE && listaProdutos.size() < contador
                        && mListView.getLastVisiblePosition() >= listaProdutos.size() - 2) {
                    carregarMaisProdutos();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    private void carregarMaisProdutos() {
        // The loaded count is captured before the task starts and used as the skip of the next
        // page.
        if (taskCarregarMaisProdutos != null) {
            taskCarregarMaisProdutos.cancel(true);
        }
        final int qtdeCarregada = listaProdutos.size();
        taskCarregarMaisProdutos = new AsyncTask<Void, Void, List<Produto>>() {
            private CamposPesquisaProduto campos;

            @Override
            protected void onPreExecute() {
                try {
                    campos = montarCamposPesquisa(qtdeCarregada);
                } catch (Exception e) {
                    Messages.ExibeExceptionAlert(actPedidoRapido.this, e);
                }
            }

            @Override
            protected List<Produto> doInBackground(Void... params) {
                try {
                    return carregarPoliticasObservacao(ProdutoDAO.getInstance().listarTodosParaEmissaoPedido(campos, false).getLista());
                } catch (Exception e) {
                    // The alert is posted to the main thread through handler. Returning null makes
                    // onPostExecute add nothing.
                    MetodosBaseActivity.ExibirRunableException(actPedidoRapido.this, e, handler);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Produto> produtos) {
                if (produtos == null) {
                    return;
                }
                // The adapter holds this same list, so notifying it shows the new rows without
                // rebuilding it.
                listaProdutos.addAll(produtos);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        };
        taskCarregarMaisProdutos.execute();
    }

    class CatalogoAdapter extends FragmentStatePagerAdapter {
        CatalogoAdapter() {
            // With this behavior only the visible page's fragment is resumed. Each page gets its
            // 1-based position and the total count.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return new ProdutoCatalogoFragment(realm, listaProdutos.get(position), onAlterarPedidoRapido, cliente, tipoTela,
                    dataContagem, position + 1, contador);
        }

        @Override
        public int getCount() {
            return listaProdutos.size();
        }
    }

    //endregion

    //region Totais

    private final OnAlterarPedidoRapido onAlterarPedidoRapido = () -> {
        try {
            atualizarQuantidadeDeItens();
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    };

    public void atualizarQuantidadeDeItens() {
        // Totals are hidden in stock count mode, so nothing is computed.
        if (tipoTela == CONTAGEM_ESTOQUE) {
            return;
        }
        // Items are the number of Realm records and units are the sum of their quantities, giving
        // text such as "3 itens e 12 UN".
        int qtdeItens = CustomRealmQuerys.contarTodos(ItemPedidoRealmModel.class);
        double qtdeUnidades = ItemPedidoRealmModel.quantidadeUnidades();
        tvTotalItens.setText(String.format("%s %s %s %s UN",
                Formatacao.FormatarCasaMilhar(qtdeItens, 0),
                qtdeItens == 1 ? RString.obter(R.string.item) : RString.obter(R.string.Itens),
                RString.obter(R.string.e),
                Formatacao.FormatDouble("###,##0.##", qtdeUnidades)));

        double valorTotal = ItemPedidoRealmModel.valorTotalComImpostos();
        tvValorTotalPedidoRapido.setText(String.format("%s: %s", RString.obter(R.string.ValorTotal), Formatacao.FormatarMoeda(valorTotal)));

        // Only orders with a credit limit validation are checked against the new total.
        if (PedidoEmEdicao.getInstance().getValidacaoLimiteDeCredito() != null) {
            PedidoEmEdicao.getInstance().getValidacaoLimiteDeCredito().alertarLimiteComToast(valorTotal);
        }
    }

    //endregion

    //region Menu, volta e retorno

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs each time the menu is prepared, so both items are removed
        // before being added again to avoid duplicates.
        menu.removeItem(MENU_FILTROS);
        menu.removeItem(MENU_SALVAR);
        menu.add(1, MENU_FILTROS, 2, RString.obter(R.string.filtros_para_a_listagem)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (tipoTela != CONTAGEM_ESTOQUE) {
            menu.add(1, MENU_SALVAR, 3, RString.obter(R.string.Salvar)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                case MENU_FILTROS:
                    exibirDialogFiltros();
                    return true;
                case MENU_SALVAR:
                    // Disabled to block a second save. It is only enabled again through the
                    // failure callback, because a successful save finishes the activity.
                    item.setEnabled(false);
                    salvarItens(() -> item.setEnabled(true));
                    return true;
            }
        } catch (Exception e) {
            item.setEnabled(true);
            Messages.ExibeExceptionAlert(this, e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cada filtro marcado vira uma preferência que a pesquisa de produtos lê, e um selo na tela. O
     * grupo de produto é escolhido na pesquisa de grupos, entre os que têm produtos para o pedido.
     */
    private void exibirDialogFiltros() {
        // filtros, descricoes and marcados are parallel arrays matched by index.
        final Preferences.Config[] filtros = {
                Preferences.Config.ExibirSomenteProdutosJaComprados,
                Preferences.Config.ExibirSomenteProdutosComPromocao,
                Preferences.Config.ExibirSomenteProdutosEmLancamento,
                Preferences.Config.ExibirSomenteProdutosComLotesVencendo,
                Preferences.Config.ExibirSomenteProdutosComEstoque};
        String[] descricoes = {RString.obter(R.string.ja_comprados), RString.obter(R.string.em_promocao), RString.obter(R.string.lancamentos),
                RString.obter(R.string.lote_vencendo), RString.obter(R.string.somente_com_estoque)};
        // Loaded from the preferences. Ticking boxes only changes this array, so Cancel leaves the
        // preferences untouched.
        final boolean[] marcados = new boolean[filtros.length];
        for (int i = 0; i < filtros.length; i++) {
            marcados[i] = Preferences.getPreferenceAsBoolean(filtros[i], false);
        }

        final DialogInterface.OnClickListener aplicar = (dialog, which) -> {
            for (int i = 0; i < filtros.length; i++) {
                Preferences.SavePreference(filtros[i], marcados[i]);
            }
            pesquisar();
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.filtros_para_a_listagem)
                .setMultiChoiceItems(descricoes, marcados, (dialog, which, marcado) -> marcados[which] = marcado)
                .setPositiveButton(R.string.ok, aplicar)
                .setNeutralButton(R.string.grupo_de_produto, (dialog, which) -> {
                    // The ticked boxes are saved and searched first, so the group search starts
                    // from the same filters.
                    aplicar.onClick(dialog, which);
                    abrirPesquisaGrupoProduto();
                })
                .setNegativeButton(R.string.Cancelar, null)
                .show();
    }

    private void abrirPesquisaGrupoProduto() {
        try {
            actGrupoProdutoPes.abrirComGruposDaPesquisa(this, montarCamposPesquisa(0), PES_GRUPO_PRODUTO);
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(this, e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Stock count mode and unchanged totals both reset the Realm from the order and leave
            // without asking.
            if (tipoTela == CONTAGEM_ESTOQUE || semAlteracoes()) {
                descartarAlteracoes();
                super.onBackPressed();
                return;
            }

            // Saving from here passes no failure callback: on failure it only shows the alert and
            // stays on the screen.
            exibirDialogDescartarProdutosDoCache(this, getString(R.string.atencao), getString(R.string.voce_quer_sair_sem_salvar_as_alteracoes),
                    (dialog, which) -> salvarItens(null),
                    null,
                    (dialog, which) -> {
                        descartarAlteracoes();
                        finish();
                    });
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    }

    private boolean semAlteracoes() {
        // All three must match exactly, compared as doubles. Any change in units, modified items
        // or total value opens the dialog.
        return startItensCount == ItemPedidoRealmModel.quantidadeUnidades()
                && !ItemPedidoRealmModel.temItensModificados()
                && startValorTotal == ItemPedidoRealmModel.valorTotalComImpostos();
    }

    /**
     * O Realm volta a ter exatamente os itens do pedido em edição.
     */
    private void descartarAlteracoes() {
        // Clearing everything first means no item added here survives the reload.
        CustomRealmQuerys.excluirTodos(ItemPedidoRealmModel.class);
        ItemPedidoRealmModel.atualizarListaDePedido(PedidoEmEdicao.getInstance().getItensDoPedido());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any result from the item or grade screens, including a cancelled one, marks the next
            // search to reuse the loaded products.
            if (requestCode == ABRIR_TELA_ADD_ITEM || requestCode == actPedidoRapidoGrade.ACTIVITY_GRADE) {
                voltouTelaItemPedido = true;
                pesquisar();
            }
            if (requestCode == PES_GRUPO_PRODUTO && resultCode == RESULT_OK) {
                // The chosen group is stored in the filters controller, shown as an applied filter
                // and used by montarCamposPesquisa in the new search.
                ctrlFiltros.grupoProduto = (GrupoProduto) data.getSerializableExtra("objGrupoProduto");
                ctrlFiltros.adicionarFiltro(FiltroPedidoRapido.grupoProduto);
                pesquisar();
            }
            // Called for every result; it filters by request code itself.
            guardarCamposAuxiliaresDoItem(requestCode, resultCode, data);
            atualizarQuantidadeDeItens();
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(this, e);
        }
    }

    //endregion

    //region Salvar

    private void salvarItens(Runnable aoFalhar) {
        new Salvar(aoFalhar).execute();
    }

    /**
     * Espera as gravações de quantidade em andamento, valida cada item, recalcula os que precisam e
     * troca os itens do pedido em edição pelos do Realm.
     */
    class Salvar extends AsyncTask<Void, String, Exception> {
        private final Runnable aoFalhar;
        private ProgressDialog progressDialog;

        Salvar(Runnable aoFalhar) {
            this.aoFalhar = aoFalhar;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(actPedidoRapido.this);
            progressDialog.setMessage(getString(R.string.salvando));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // try-with-resources closes this background Realm on every path, including exceptions.
            try (Realm realmLocal = RealmUtils.getRealm()) {
                // Waiting first lets quantity writes still running be part of the copy taken next.
                aguardarGravacoesDeQuantidade();

                List<ItemPedido> itensDoPedido = new ArrayList<>();
                for (ItemPedidoRealmModel itemRealm : ItemPedidoRealmModel.copiarTodos(realmLocal)) {
                    itensDoPedido.add(itemRealm.criarItemPedidoSqlite());
                }

                for (ItemPedido itemPedido : itensDoPedido) {
                    // An exception from any item aborts the save. Until the deletions below, the
                    // Realm, the temporary table and the order's items are still unchanged.
                    new FluxoValidacaoRegrasItemPedido().setItemPedido(itemPedido).executar();
                }

                RecalculoItensDoPedido recalculo = new RecalculoItensDoPedido();
                recalculo.setItensDoPedido(itensDoPedido);
                recalculo.somenteRecalcularSeNecessario().executar();

                // Temporary items and Realm items are cleared, and only then are the order's items
                // replaced with the validated and recalculated list.
                ItemPedidoTempDAO.getInstance().excluirTodos();
                realmLocal.executeTransaction(r -> r.delete(ItemPedidoRealmModel.class));
                PedidoEmEdicao.getInstance().setItensDoPedido(itensDoPedido);
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        private void aguardarGravacoesDeQuantidade() throws InterruptedException {
            int tentativas = 0;
            // Waits at most 150 checks of 100 ms, about 15 seconds, and then goes on even if
            // writes are still pending.
            while (tentativas < 150 && isSalvando()) {
                Thread.sleep(100);
                tentativas++;
            }
        }

        @Override
        protected void onPostExecute(Exception erro) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On failure the screen stays open and the caller's callback runs before the alert,
            // which is how the Save menu item is enabled again.
            if (erro != null) {
                if (aoFalhar != null) {
                    aoFalhar.run();
                }
                Messages.ExibeExceptionAlert(actPedidoRapido.this, erro);
                return;
            }
            // The Realm is refilled from the saved order items before leaving, then RESULT_OK
            // tells the caller the order changed.
            ItemPedidoRealmModel.atualizarListaDePedido(PedidoEmEdicao.getInstance().getItensDoPedido());
            PedidoEmEdicao.getInstance().setPrecisaAtualizarResumo(true);
            setResult(RESULT_OK);
            finish();
        }
    }

    //endregion
}
