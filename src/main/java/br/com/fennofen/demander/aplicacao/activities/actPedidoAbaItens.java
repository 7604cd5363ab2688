/*
 * Shows the items of the order held by the PedidoEmEdicao singleton as a searchable list, with
 * order totals, taxes and flex balance in a footer, and routes the user to the screens that add,
 * edit or delete items. Loading runs through PesquisaTask. Its doInBackground reads the items,
 * from the database when editing is blocked and otherwise from PedidoEmEdicao, then sorts and
 * recalculates them. Its onPostExecute stores them in lista, rebuilds listaFiltrada, sets an
 * ItemPedidoAdapter and fills the footer. Child screens report back through onActivityResult, and
 * most results end in atualizarAba, which reruns that load. The text filter works only on lista in
 * memory, and static position fields carry the scroll position across reloads.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.MyListActivity;
import br.com.fennofen.demander.aplicacao.holder.ItemPedidoHolder;
import br.com.fennofen.demander.aplicacao.tasks.RecalculoItensDoPedidoTask;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoGradeTempDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoTempDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ResumoFlexItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.DadosResumoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.dominio.sqlite.model.ResumoFlexItemPedido;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.enums.CampoAuxiliarClasse;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.uc.UcAbrirTelaCamposAuxiliaresItemPedido;
import br.com.fennofen.demander.flutter.negocio.app_demander.page_generica.AbrirPageGenerica;
import br.com.fennofen.demander.flutter.negocio.grade_produto.GradeProdutoController;
import br.com.fennofen.demander.infraestrutura.actions_menu.DialogActionMenu;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.sinc.Sincronizacao;
import br.com.fennofen.demander.infraestrutura.util.Enum.TipoFiltroSegmentoEnum;
import br.com.fennofen.demander.infraestrutura.util.MyContextMenu;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.grade.ViewGradeMatrizItemPedido;
import br.com.fennofen.demander.negocio.itempedido.FluxoValidacaoRegrasItemPedido;
import br.com.fennofen.demander.negocio.itempedido.RecalculoItemPedido;
import br.com.fennofen.demander.negocio.itempedido.naoesquecer.AdicaoProdutosNaoEsquecer;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.calculo.CalculoFreteSugeridoPedido;
import br.com.fennofen.demander.negocio.pedido.calculo.MargemContribuicaoController;
import br.com.fennofen.demander.negocio.pedido.recalculo.RecalculoItensDoPedido;
import br.com.fennofen.demander.negocio.produto.CamposPesquisaProduto;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.TipoValidacaoItemPedido;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.ui.DialogPoliticaDescAcresItem;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Registers itself with PedidoEmEdicao in onCreate, so the order being edited holds a reference to
 * this tab; atualizarAba, abrirTelaPedidoRapido and abrirInclusaoItensAutomaticamente are public
 * entry points.
 */
public class actPedidoAbaItens extends MyListActivity implements View.OnClickListener {

    /**
     * Items from the last completed load, after matrix-grid collapsing and sorting.
     * ExcluirRegistro removes rows from it directly, and filtrarLista reads it as its source.
     */
    protected List<ItemPedido> lista;
    /**
     * Rows actually handed to the adapter: either a copy of lista or the subset matching the
     * search text. Positions from taps and from the context menu index into this list, not into
     * lista.
     */
    protected List<ItemPedido> listaFiltrada;

    /**
     * The running load. Pesquisar cancels it before starting a new one, and a cancelled AsyncTask
     * does not reach onPostExecute, so only the latest load fills the screen.
     */
    private PesquisaTask threadPesquisa;

    private MyButton btnAdicionarItem;
    private MyButton btnAdicionarComIa;
    private MyButton btnPedidoRapido;
    private ImageButton btnLimparFiltroItens;

    private TextView tvResDescontoAcrescimo;
    private TextView tvDesontoAcrescimo;
    private TextView tvResTotalItens;
    private TextView tvResValorTotal;
    private TextView tvResValorFrete;
    private TextView tvResValorTotalPedido;
    private TextView tvResTotalIPI;
    private TextView tvResTotalIcmsST;

    private TextView tvDescDebitoFlex;
    private TextView tvDescDebitoFlexPendente;
    private TextView tvDebitoFlexPendente;
    private TextView tvDescCreditoFlex;
    private TextView tvDescCreditoFlexPendente;
    private TextView tvCreditoFlexPendente;
    private TextView tvDescSaldoFlexTotal;
    private TextView tvDescSaldoFlexPendente;
    private TextView tvSaldoFlexPendente;

    private TextView tvValorTotal;
    private TextView tvValorFrete;
    private TextView tvValorTotalPedido;
    private TextView tvTotalIPI;
    private TextView tvTotalIcmsST;
    private MyEditText edtPesquisaItens;
    private LinearLayout linearPesquisaItens;
    /**
     * Static, so the last touched row survives the reload that follows a child screen. It is set
     * by salvarPosicaoDoItemNaListagem and read by PesquisaTask when it restores the scroll.
     */
    public static int posicaoDoItemNaListagem;
    public static int posicaoDoPrimeiroItemVisivel;

    /**
     * Row to select after a deletion. onPostExecute consumes it once and then resets it to null.
     */
    public static Integer NOVA_POSICAO_LISTAGEM;
    private LinearLayout legendaImpostos;
    private LinearLayout lnlLegendaSaldoFlex;
    /**
     * Taken from the AI button's background by a cast, so the layout must give that button a
     * TransitionDrawable.
     */
    private TransitionDrawable transicao;
    private TextView tvMensagemListaVazia;

    //variável para verificar se a transição do botão Demander Ia está indo ou voltando
    private boolean indo = true;
    //variável que vai animar o botão Demander Ia
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Fields must be mapped before the visibility helpers run, because those helpers touch
            // the buttons found there. The load starts last, after the tab is registered with
            // PedidoEmEdicao.
            ActivityUtils.setContentView(this, R.layout.pedido_aba_itens);
            MapearCampos();
            ajustarVisibilidadeBotoesAdicionarItem();
            ajustarViibilidadeSaldoFlex();
            ajustarVisibilidadeBotaoAddComIa();
            vinculaClickListener();
            PedidoEmEdicao.getInstance().setActPedidoAbaItens(this);
            Pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending animation post. Without this, the self-reposting runnable in
        // iniciarAnimacaoBotaoDemanderIa would keep running after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        try {
            legendaImpostos = findViewById(R.id.legendaImpostos);
            tvDesontoAcrescimo = findViewById(R.id.tvDesontoAcrescimo);
            tvResDescontoAcrescimo = findViewById(R.id.tvResDescontoAcrescimo);

            tvResTotalItens = findViewById(R.id.tvResTotalItens);
            tvResValorTotal = findViewById(R.id.tvResValorTotal);
            tvValorTotal = findViewById(R.id.tvValorTotal);
            tvResValorFrete = findViewById(R.id.tvResValorFrete);
            tvValorFrete = findViewById(R.id.tvValorFrete);
            tvResValorTotalPedido = findViewById(R.id.tvResValorTotalPedido);
            tvValorTotalPedido = findViewById(R.id.tvValorTotalPedido);
            tvResTotalIPI = findViewById(R.id.tvResTotalIPI);
            tvTotalIPI = findViewById(R.id.tvTotalIPI);
            tvResTotalIcmsST = findViewById(R.id.tvResTotalIcmsST);
            tvTotalIcmsST = findViewById(R.id.tvTotalIcmsST);

            tvDescDebitoFlex = findViewById(R.id.tvDescDebitoFlex);
            tvDescDebitoFlexPendente = findViewById(R.id.tvDescDebitoFlexPendente);
            tvDescCreditoFlex = findViewById(R.id.tvDescCreditoFlex);
            tvDescCreditoFlexPendente = findViewById(R.id.tvDescCreditoFlexPendente);
            tvDescSaldoFlexTotal = findViewById(R.id.tvDescSaldoFlexTotal);
            tvDescSaldoFlexPendente = findViewById(R.id.tvDescSaldoFlexPendente);

            tvDebitoFlexPendente = findViewById(R.id.tvDebitoFlexPendente);
            tvCreditoFlexPendente = findViewById(R.id.tvCreditoFlexPendente);
            tvSaldoFlexPendente = findViewById(R.id.tvSaldoFlexPendente);

            btnAdicionarItem = findViewById(R.id.btnAdicionarItem);
            btnPedidoRapido = findViewById(R.id.btnPedidoRapido);

            linearPesquisaItens = findViewById(R.id.linearPesquisaItens);
            edtPesquisaItens = findViewById(R.id.edtPesquisaItens);
            btnLimparFiltroItens = findViewById(R.id.btnLimparFiltroItens);
            tvMensagemListaVazia = findViewById(R.id.tvMensagemListaVazia);

            btnAdicionarComIa = findViewById(R.id.btnAdicionarComIa);
            transicao = (TransitionDrawable) btnAdicionarComIa.getBackground();
            // The animation starts as soon as the drawable is known, whether or not the AI button
            // later ends up visible.
            iniciarAnimacaoBotaoDemanderIa();

            lnlLegendaSaldoFlex = findViewById(R.id.lnlLegendaSaldoFlex);
            // Needs lnlLegendaSaldoFlex, so it must come after that lookup.
            ajustarRodapeSaldoFlexParaAbrirTeclado();

            // The two add buttons share onClick and are told apart there by view id. The AI and
            // menu buttons get their own lambdas.
            this.btnAdicionarItem.setOnClickListener(this);
            this.btnPedidoRapido.setOnClickListener(this);
            this.btnAdicionarComIa.setOnClickListener(view -> onCLickAddComIa());
            findViewById(R.id.btnMenuContexto).setOnClickListener(view -> montarActionMenu());

            this.btnAdicionarItem.setImageLeft(R.drawable.adicionar);
            this.btnPedidoRapido.setImageLeft(R.drawable.adicionar);

            // The context menu is registered only when editing is allowed; see
            // adicionarContextMenuNaListagem.
            adicionarContextMenuNaListagem();
            ajustarVisibilidadeCampoFrete();
            configurarCampoPesquisa();

            if (edtPesquisaItens != null) {
                edtPesquisaItens.clearFocus();
            }

            // The search key only hides the keyboard, because the watcher has already filtered on
            // every change of text.
            edtPesquisaItens.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            });

        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * Loops until onDestroy clears the handler. Each run starts a 3000 ms fade, forward or
     * reversed according to indo, then flips indo and posts itself again 3000 ms later, so the
     * button keeps fading back and forth.
     */
    private void iniciarAnimacaoBotaoDemanderIa() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (indo) {
                    transicao.startTransition(3000);
                } else {
                    transicao.reverseTransition(3000);
                }
                indo = !indo;
                iniciarAnimacaoBotaoDemanderIa();
            }
        }, 3000);
    }

    private void adicionarContextMenuNaListagem() {
        // With editing blocked no context menu is registered. A tap on a row still opens its
        // details through vinculaClickListener.
        if (!PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            registerForContextMenu(getListView());
        }
    }

    /**
     * Sets the initial state of the flex footer. ajustarRodapeSaldoFlexParaAbrirTeclado applies
     * the same config rule again whenever the keyboard closes.
     */
    private void ajustarViibilidadeSaldoFlex() {
        LinearLayout lnlLegendaSaldoFlex = findViewById(R.id.lnlLegendaSaldoFlex);
        if (ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex()) {
            lnlLegendaSaldoFlex.setVisibility(View.VISIBLE);
        } else {
            lnlLegendaSaldoFlex.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons start hidden, and each branch reveals only what applies. None are shown when
     * editing is blocked. Only the quick-order button is shown, relabelled, when the client setup
     * asks for it, or only the add button, relabelled. Otherwise both are shown. The quick-order
     * flag is checked first, so it wins if both flags are set.
     */
    private void ajustarVisibilidadeBotoesAdicionarItem() {
        this.btnPedidoRapido.setVisibility(View.GONE);
        this.btnAdicionarItem.setVisibility(View.GONE);
        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            return;
        }

        if (Util.getClienteFennofen().isExibirSomentePedidoRapido()) {
            this.btnPedidoRapido.setVisibility(View.VISIBLE);
            this.btnPedidoRapido.setText(R.string.adicionar_itens);
            return;
        }

        if (Util.getClienteFennofen().isExibirSomenteAdicionarItens()) {
            this.btnAdicionarItem.setVisibility(View.VISIBLE);
            this.btnAdicionarItem.setText(R.string.adicionar_itens);
            return;
        }

        this.btnPedidoRapido.setVisibility(View.VISIBLE);
        this.btnAdicionarItem.setVisibility(View.VISIBLE);
        return;
    }

    private void ajustarVisibilidadeCampoFrete() {
        if (PedidoEmEdicao.getInstance().isMostrarTvFrete()) {
            this.tvResValorFrete.setVisibility(View.VISIBLE);
            this.tvValorFrete.setVisibility(View.VISIBLE);
        } else {
            this.tvResValorFrete.setVisibility(View.GONE);
            this.tvValorFrete.setVisibility(View.GONE);
        }
    }

    private void configurarCampoPesquisa() {
        // Setting empty text fires the watcher, which filters with an empty string. The explicit
        // call that follows repeats this, and the adapter ends up with every item.
        btnLimparFiltroItens.setOnClickListener(view -> {
            try {
                getListView().clearFocus();

                edtPesquisaItens.setText("");
                edtPesquisaItens.requestFocus();
                filtrarLista("");

            } catch (Exception e) {
                ExibeExceptionAlert(e);

            }
        });

        edtPesquisaItens.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke, with no delay.
                String textoPesquisa = s.toString();
                filtrarLista(textoPesquisa);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Hides the flex footer while the soft keyboard is open and restores it afterwards, using the
     * same config rule as ajustarViibilidadeSaldoFlex. The listener runs on every layout pass, and
     * it sets visibility only when the value differs from the current one.
     */
    private void ajustarRodapeSaldoFlexParaAbrirTeclado() {
        if (lnlLegendaSaldoFlex == null) {
            return;
        }

        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

            Rect r = new Rect();

            // istanciando objeto Rect r obtendo a janela visivel, hight, width, etc...
            contentView.getWindowVisibleDisplayFrame(r);

            // obtendo a altura da view
            int altura = contentView.getRootView().getHeight();

            // se a diferenca da altura da view com a bottom da janela visivel for maior que 15% da altura
            if (altura - r.bottom > altura * 0.15) {
                if (lnlLegendaSaldoFlex.getVisibility() != View.GONE) {
                    lnlLegendaSaldoFlex.setVisibility(View.GONE);
                }
            } else {
                if (ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex()) {
                    if (lnlLegendaSaldoFlex.getVisibility() != View.VISIBLE) {
                        lnlLegendaSaldoFlex.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (lnlLegendaSaldoFlex.getVisibility() != View.GONE) {
                        lnlLegendaSaldoFlex.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds listaFiltrada from lista and resets the adapter, and does nothing until a load has
     * filled lista. With empty text every item is kept. Otherwise an item is kept when the text is
     * a case-insensitive substring of its product code or description, so "abc" matches code
     * "ABC123". Items with no product are left out.
     */
    private void filtrarLista(String textoBusca) {
        if (lista == null) return;

        // Inicializa a lista mutável
        listaFiltrada = new ArrayList<>();

        if (Util.isEmpty(textoBusca)) {
            // Se não tem texto para filtrar, adiciona todos os itens
            listaFiltrada.addAll(lista);
        } else {
            // Both sides are lower-cased. A null code or description becomes an empty string, so
            // it never matches the non-empty text here.
            String buscaMinuscula = textoBusca.toLowerCase();

            for (ItemPedido item : lista) {
                if (item.getProduto() != null) {
                    String codigo = item.getProduto().getCodigo() != null
                            ? item.getProduto().getCodigo().toLowerCase()
                            : "";

                    String descricao = item.getProduto().getDescricao() != null
                            ? item.getProduto().getDescricao().toLowerCase()
                            : "";

                    // busca por código e descrição
                    if (codigo.contains(buscaMinuscula) || descricao.contains(buscaMinuscula)) {
                        listaFiltrada.add(item);
                    }
                }
            }
        }
        atualizarAdapterComListaFiltrada();
    }

    /**
     * A new adapter is built each time instead of notifying the old one, so the list always
     * reflects listaFiltrada as it stands now.
     */
    private void atualizarAdapterComListaFiltrada() {
        if (listaFiltrada != null) {
            setListAdapter(new ItemPedidoAdapter(actPedidoAbaItens.this, listaFiltrada));
            atualizarMensagemListaVazia();
        }
    }

    /**
     * The "no results" message appears only when three things hold: the search bar is shown, the
     * filtered list is empty and there is search text. An order with few items never shows it,
     * because the bar is hidden under 20 items.
     */
    private void atualizarMensagemListaVazia() {
        if (tvMensagemListaVazia == null) return;

        boolean campoPesquisaVisivel = linearPesquisaItens != null
                && linearPesquisaItens.getVisibility() == View.VISIBLE;

        boolean listaFiltradaVazia = listaFiltrada != null && listaFiltrada.isEmpty();

        String textoPesquisa = (edtPesquisaItens != null && edtPesquisaItens.getText() != null)
                ? edtPesquisaItens.getText().toString()
                : "";

        boolean mostrarMensagem = campoPesquisaVisivel
                && listaFiltradaVazia
                && !Util.isEmpty(textoPesquisa);

        if (mostrarMensagem) {
            tvMensagemListaVazia.setVisibility(View.VISIBLE);
            return;
        }
        tvMensagemListaVazia.setVisibility(View.GONE);
    }

    /**
     * Hiding the bar also clears its text. Through the watcher this refilters with an empty
     * string, so a search left from a longer list cannot hide rows once the bar is gone. For
     * example, deleting down to 19 items hides the bar and shows all 19 rows.
     */
    private void ajustarVisibilidadeCampoPesquisa() {
        if (lista != null && lista.size() >= 20) {
            // campo de pesquisa exibido somente a partir de 20 itens no pedido
            linearPesquisaItens.setVisibility(View.VISIBLE);
            return;
        }
        linearPesquisaItens.setVisibility(View.GONE);
        edtPesquisaItens.setText("");
    }

    /**
     * Dispatches in a fixed order. Deletion comes first, and the int argument is then a list
     * position, not a button id. Next, a matrix-grid item opens its main product's grid. Then a
     * button id opens the matching add screen, and any other item opens its detail screen. An
     * unknown button id does nothing.
     */
    private void abrirTelaProdutos(ItemPedido libItemPedido, Integer idBotao, boolean excluirItem) {
        if (excluirItem) {
            ExcluirRegistro(idBotao);
            return;
        }

        // item de grade por matriz: abre a grade do produto principal com todas as suas variações
        if (libItemPedido != null
                && libItemPedido.getProduto() != null
                && libItemPedido.getProduto().temGradePorMatrizValida()) {

            // The main product's variation list holds every variation the order's price list sells,
            // in the order or not yet.
            Produto produtoPrincipal = libItemPedido.getProduto().obterProdutoPrincipal();
            // The variations are cleared first, so the loop below does not add to variations the
            // product already holds.
            produtoPrincipal.limparProdutosGradeVariacao();

            CamposPesquisaProduto campos = new CamposPesquisaProduto();
            campos.setCliente(PedidoEmEdicao.getInstance().getCliente());
            campos.setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal());
            campos.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
            campos.setConfiguracaoDeFiltro(ProdutoDAO.FILTRO_PADRAO);
            // Narrows the product search to the variations of this one main product code, with no
            // text filter, using the order's client, order and price list.
            campos = CamposPesquisaProduto.criarNovoParaGradeVariacoes(campos, "", Collections.singletonList(produtoPrincipal.getCodigo()));
            for (Produto variacao : ProdutoDAO.getInstance().listarTodosParaEmissaoPedido(campos, false).getLista()) {
                produtoPrincipal.adicionarProdutoGradeVariacao(variacao);
            }
            ActivityUtils.abrirTelaGradeProdutoFlutter(this, produtoPrincipal, GradeProdutoController.TipoTelaEntrada.ABA_ITENS);
            return;
        }

        if (idBotao != null) {
            if (idBotao == R.id.btnAdicionarItem) {
                this.abrirTelaAdicionarItens();
                return;
            }
            if (idBotao == R.id.btnPedidoRapido) {
                this.abrirTelaPedidoRapido();
                return;
            }
            return;
        }
        this.abrirDetalhesDoItem(libItemPedido);
    }

    private void abrirTelaAdicionarItens() {
        // Resets the search screen's static flag before each opening of that screen.
        actPesquisaAdicionaProduto.jaExibiuBanner = false;
        Intent intent = new Intent(this, actPesquisaAdicionaProduto.class);
        intent.putExtra("modoPesquisaAddItem", true);

        // Segment extras are sent only in APLICAR_MOSTRAR_GRAVAR mode, and the same rule is
        // repeated for the quick-order screen.
        if (ConfiguracoesAdicionais.getTipoFiltroSegmento() == TipoFiltroSegmentoEnum.APLICAR_MOSTRAR_GRAVAR) {
            intent.putExtra("GRAVAR_SEGMENTO", true);
            intent.putExtra("idSegmento", PedidoEmEdicao.getInstance().getCodSegmento());
        }

        // The result comes back under ACT_PESQUISA_ADICIONAR_PRODUTO. onActivityResult answers it
        // by flagging the summary and reloading, whatever the result code.
        startActivityForResult(intent, RequestCode.ACT_PESQUISA_ADICIONAR_PRODUTO);

    }

    public void abrirTelaPedidoRapido() {
        // Any leftover ItemPedidoRealmModel row counts as unsaved items, and the user must choose
        // to recover or discard them before the quick-order screen opens.
        boolean existemItensNaoSalvos = CustomRealmQuerys.contarTodos(ItemPedidoRealmModel.class) != 0;
        if (existemItensNaoSalvos) {
            solicitarAcaoAoEncontrarItensNaoSalvos();
        } else {
            abrirItensPedidoParaRealm(false);
        }
    }

    /**
     * Copies the order's items into Realm first and only then opens actPedidoRapido.
     * exibirMensagem is passed on as showMessage, and only the recover path passes true.
     */
    private void abrirItensPedidoParaRealm(boolean exibirMensagem) {
        try {
            moverItensDoPedidoParaRealm();

            Intent intent = new Intent(this, actPedidoRapido.class);
            intent.putExtra("cliente", PedidoEmEdicao.getInstance().getCliente());
            intent.putExtra("showMessage", exibirMensagem);

            if (!ConfiguracoesAdicionais.getInstance().isOcultarBotaoEstoqueCliente()) {
                intent.putExtra("tipoTela", 3);
            } else {
                intent.putExtra("tipoTela", 2);
            }

            if (ConfiguracoesAdicionais.getTipoFiltroSegmento() == TipoFiltroSegmentoEnum.APLICAR_MOSTRAR_GRAVAR) {
                intent.putExtra("GRAVAR_SEGMENTO", true);
                intent.putExtra("idSegmento", PedidoEmEdicao.getInstance().getCodSegmento());
            }

            // Uses the same request code as the add-items screen, so one branch in
            // onActivityResult reloads after either screen.
            startActivityForResult(intent, RequestCode.ACT_PESQUISA_ADICIONAR_PRODUTO);

        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    public void solicitarAcaoAoEncontrarItensNaoSalvos() {
        String descricaoQuestionandoUsiario = getString(R.string.Voce_tem_tens_nao_salvos_na_memoria) + "\n\n" + getString(R.string.O_que_deseja_fazer_com_eles);

        // Recover rebinds the leftover rows to this order's unique id and opens with a message.
        // Discard deletes all Realm items and all temp grid rows, then opens without a message.
        // Errors in both go to the static alert helper.
        Messages.ExibeAlertDialog(this, getString(R.string.atencao), descricaoQuestionandoUsiario, true, getString(R.string.Recuper_itens), (dialog, which) -> {
            try {
                //passa o uniqueID para recuperar
                ItemPedidoRealmModel.atualizarUniqueID(PedidoEmEdicao.getInstance().getUniqueIdPedido());
                abrirItensPedidoParaRealm(true);
            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(this, e);
            }
        }, getString(R.string.descartar), (dialog, which) -> {
            try {
                CustomRealmQuerys.excluirTodos(ItemPedidoRealmModel.class);
                ItemPedidoGradeTempDAO.getInstance().excluirTodos();
                abrirItensPedidoParaRealm(false);
            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(this, e);
            }
        });
    }

    private void moverItensDoPedidoParaRealm() {
        // With matrix grids, lista holds one row per main product. The full item list from
        // PedidoEmEdicao is copied instead, so no variation is lost.
        if (ConfiguracoesAdicionais.getInstance().isHabilitadoGradePorMatriz()) {
            ItemPedidoRealmModel.atualizarListaDePedido(PedidoEmEdicao.getInstance().getItensDoPedido());
        } else {
            ItemPedidoRealmModel.atualizarListaDePedido(lista);
        }
    }

    /**
     * The item is opened in edit mode by its SQLite id, with the order's current price list. The
     * result comes back as ACT_PEDIDO_ADD_ITENS.
     */
    private void abrirDetalhesDoItem(ItemPedido libItemPedido) {
        Intent intent = new Intent(this, actPedidoAddItem.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("produto", libItemPedido.getProduto());
        intent.putExtras(bundle);
        intent.putExtra("id", libItemPedido.getSQLLiteId());
        intent.putExtra("codListaPreco", PedidoEmEdicao.getInstance().getCodListaPreco());
        intent.putExtra("modoEdicao", true);
        startActivityForResult(intent, RequestCode.ACT_PEDIDO_ADD_ITENS);

    }

    /**
     * The saved product filter is cleared on every click. The validation throws to abort the flow.
     * The steps run in this order: validate, add "não esquecer" products (if any were added,
     * stop), show the AI tutorial once via ACT_TUTORIAL_IA carrying the button id, and only then
     * open the screen.
     */
    @Override
    public void onClick(View view) {
        try {
            Preferences.SavePreference(Preferences.Config.DescFiltroProdutos, "");

            if (view.getId() == R.id.btnAdicionarItem || view.getId() == R.id.btnPedidoRapido) {
                PedidoEmEdicao.getInstance().validarSePodeAdicionarItensAoPedido();
                if (seAdicionouProdutosNaoEsquecer()) {
                    return;
                }

                if (!Preferences.getPreferenceAsBoolean(Preferences.Config.jaExibiuTutorialIA, false)) {
                    AbrirPageGenerica.tutorialDemanderIa(this, RequestCode.ACT_TUTORIAL_IA, view.getId());
                    return;
                }
                // A null item makes abrirTelaProdutos choose the screen by button id.
                this.abrirTelaProdutos(null, view.getId(), false);
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    public void onCLickAddComIa() {
        // Runs the same gates as onClick, validation and "não esquecer", but shows no tutorial. A
        // client still flagged for export whose code is "0" must be synced first. Otherwise the
        // importer opens with JSON prepared from the order.
        try {
            PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
            pedidoEmEdicao.validarSePodeAdicionarItensAoPedido();

            if (seAdicionouProdutosNaoEsquecer()) {
                return;
            }

            if (pedidoEmEdicao.getCliente().getPrecisaExportar() && Objects.equals(pedidoEmEdicao.getCliente().getCodigo(), "0")) {
                mostrarDialogClientePrecisaExportar(pedidoEmEdicao);
                return;
            }

            AbrirPageGenerica.importadorIA(this, RequestCode.ACT_ADICIONAR_COM_IA, pedidoEmEdicao.prepararJsonImportacaoIA());
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    private void mostrarDialogClientePrecisaExportar(PedidoEmEdicao pedidoEmEdicao) {
        // Sync exports the original order's client and then opens the importer directly, reading
        // the JSON again from PedidoEmEdicao. Close is given no listener.
        MetodosBaseActivity.ExibeDialogDoisBotoes(this, getString(R.string.atencao), getString(R.string.necessario_sincronizar_o_cliente_antes_de_emitir_pedidos), getString(R.string.Sincronizar),
                getString(R.string.fechar), (dialogInterface, i) -> {
                    try {
                        Pedido pedidoOriginal = pedidoEmEdicao.getPedidoOriginal();
                        new Sincronizacao().ExportarCliente(pedidoOriginal);
                        AbrirPageGenerica.importadorIA(this, RequestCode.ACT_ADICIONAR_COM_IA, PedidoEmEdicao.getInstance().prepararJsonImportacaoIA());
                    } catch (Exception e) {
                        ExibeExceptionAlert(e);
                    }
                }, null);
    }

    private void ajustarVisibilidadeBotaoAddComIa() {
        // The button is shown only when editing is allowed and the logged-in seller has the AI
        // module.
        btnAdicionarComIa.setVisibility(View.GONE);

        if (!PedidoEmEdicao.getInstance().isEdicaoBloqueada() && Util.getVendedorLogado().moduloIaHabilitado()) {
            btnAdicionarComIa.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adiciona ao pedido os produtos "não esquecer", quando habilitado
     *
     * @return true se algum produto foi adicionado
     */
    private boolean seAdicionouProdutosNaoEsquecer() throws Exception {
        if (!PedidoEmEdicao.getInstance().isAdicionarProdutosNaoEsquecer()) {
            return false;
        }

        // Works against lista, the rows currently loaded. When something is added, a background
        // recalculation starts and the caller returns without opening any screen. The
        // recalculation reloads the tab when it finishes.
        boolean adicionouItens = new AdicaoProdutosNaoEsquecer()
                .setActivity(this)
                .setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal())
                .setItensDoPedido(lista)
                .executar();

        if (adicionouItens) {
            recalcularItensAposAdicaoProdutoNaoEsquecer();
        }
        return adicionouItens;
    }

    private void recalcularItensAposAdicaoProdutoNaoEsquecer() {
        // Used after both "não esquecer" additions and deletions. It recalculates the order's
        // items in a task and calls atualizarAba when done.
        new RecalculoItensDoPedidoTask()
                .setContext(this)
                .setActivity(this)
                .comExecutarAoFinalizar(this::atualizarAba)
                .execute();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the order screen's closing routine instead of simply finishing this
        // tab.
        actPedidoCad.onFecharTelaPedido(this);
    }


    /**
     * ACT_ADICIONAR_COM_IA has no return, so the checks below still run for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // This branch and the tutorial branches do not return. For these request codes,
            // control also reaches super.onActivityResult at the end.
            if (requestCode == RequestCode.ACT_ADICIONAR_COM_IA) {
                atualizarAba();
            }

            // After the tutorial, OK leads into the AI import. CANCELED with data resumes the flow
            // for the button that was tapped, and falls back to the add-items button when the
            // extra is absent.
            if (requestCode == RequestCode.ACT_TUTORIAL_IA && resultCode == RESULT_OK) {
                onCLickAddComIa();
            } else if (requestCode == RequestCode.ACT_TUTORIAL_IA && resultCode == RESULT_CANCELED && data != null) {
                int idBotao = data.getIntExtra("idBotaoClicado", R.id.btnAdicionarItem);
                abrirTelaProdutos(null, idBotao, false);
            }

            if (requestCode == RequestCode.ACT_CAMPOS_AUXILIARES_FLUTTER && resultCode == RESULT_OK) {
                // The result is a JSON string with codProduto and jsonCamposAuxiliares, and a
                // missing key makes getString throw into the alert below. The temp item is found
                // by product code, updated, saved and pushed back into PedidoEmEdicao. An unknown
                // code just reloads.
                String cenarioJsonCamposAuxiliares = data.getStringExtra("cenarioJsonCamposAuxiliares");
                JSONObject config = new JSONObject(cenarioJsonCamposAuxiliares);
                String codProduto = config.getString("codProduto");
                String jsonCamposAuxiliares = config.getString("jsonCamposAuxiliares");

                ItemPedido itemPedido = ItemPedidoTempDAO.getInstance().FindOneByColunaValor("codProduto", codProduto);
                if (itemPedido != null) {
                    itemPedido.setJsonCamposAuxiliares(jsonCamposAuxiliares);
                    ItemPedidoTempDAO.getInstance().salvar(itemPedido);
                    PedidoEmEdicao.getInstance().adicionarItemPedido(itemPedido);
                }

                atualizarAba();
                return;
            }

            // Success flags the summary for recalculation before reloading, while cancel only
            // reloads. Both toasts are skipped when editing is blocked.
            if (requestCode == RequestCode.ACT_PEDIDO_ADD_ITENS && resultCode == RESULT_OK) {
                if (!PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
                    MyToast.rapidoComFundoPreto(getString(R.string.ItemPedidoSalvo), Gravity.BOTTOM);
                }

                PedidoEmEdicao.getInstance().setPrecisaAtualizarResumo(true);
                atualizarAba();
                return;
            }

            if (requestCode == RequestCode.ACT_PEDIDO_ADD_ITENS && resultCode == RESULT_CANCELED) {
                if (!PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
                    MyToast.rapidoComFundoPreto(getString(R.string.ItemPedidoNaoSalvo), Gravity.BOTTOM);
                }
                atualizarAba();
                return;
            }

            // Any result from the add-items or quick-order screens, cancelled or not, flags the
            // summary and reloads.
            if (requestCode == RequestCode.ACT_PESQUISA_ADICIONAR_PRODUTO) {
                PedidoEmEdicao.getInstance().setPrecisaAtualizarResumo(true);
                atualizarAba();
                return;
            }

            if (requestCode == RequestCode.ACT_GRADE_PRODUTO_FLUTTER) {
                atualizarAba();
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    private void vinculaClickListener() {
        // A tap edits the row at its position in listaFiltrada.
        this.getListView().setOnItemClickListener((adapterView, view, i, l) -> {
            try {
                EditarRegistro(i);
            } catch (Exception e) {
                ExibeExceptionAlert(e);
            }
        });
    }

    /**
     * 200 and 202 are added here; onContextItemSelected also handles MyContextMenu's edit and
     * delete.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.selecione_uma_acao);
        MyContextMenu.addContextMenuEditar(menu, 1);
        // Both extra entries use group 1 and order 32. The edit and delete entries, with their
        // ids, come from MyContextMenu.
        if (ConfiguracoesAdicionais.getInstance().podeExibirDialogDescontosAcrescimosNoItemPedido()) {
            menu.add(1, 200, 32, RString.obter(R.string.ver_descontos_acrescimos));
        }
        // The auxiliary-fields entry appears only when such fields exist for the item class under
        // the order's type configuration.
        if (CamposAuxiliares.existeParaClasseAndCodTipoPedido(CampoAuxiliarClasse.itemPedido.name(), PedidoEmEdicao.getInstance().getCodConfigTipoPedido())) {
            menu.add(1, 202, 32, R.string.ver_campos_auxiliares);
        }
        MyContextMenu.addContextMenuExcluir(menu, 15);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // Positions refer to the adapter's rows, that is listaFiltrada, and are passed on
            // unchanged.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int menuItemIndex = item.getItemId();
            if (menuItemIndex == MyContextMenu.ID_EDITAR) {
                EditarRegistro(info.position);
                return true;
            } else if (menuItemIndex == MyContextMenu.ID_EXCLUIR) {
                // Deletion goes through abrirTelaProdutos with excluirItem set, and the position
                // travels in its idBotao parameter.
                abrirTelaProdutos(null, info.position, true);
                return true;
            }
            if (menuItemIndex == 200) {
                verPoliticasDePreco(info.position);
                return true;
            }

            if (menuItemIndex == 202) {
                verCamposAuxiliares(info.position);
                return true;
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
        return false;
    }

    private void verCamposAuxiliares(int aposicao) {
        try {
            // The position is saved first, so the next reload scrolls back to this row.
            salvarPosicaoDoItemNaListagem(aposicao);
            ItemPedido itempedido = (ItemPedido) getListView().getAdapter().getItem(aposicao);

            try {
                new UcAbrirTelaCamposAuxiliaresItemPedido()
                        .setActivity(this)
                        .setJsonCampos(itempedido.getJsonCamposAuxiliares())
                        .setTipoPedido(PedidoEmEdicao.getInstance().getConfigTipoPedido())
                        .setProduto(itempedido.getProduto())
                        .setEdicaoBloqueada(PedidoEmEdicao.getInstance().isEdicaoBloqueada())
                        .executar();
            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(this, e);
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    private void verPoliticasDePreco(int aPosicao) {
        try {
            // The dialog starts from the item's table price and current quantity. On save, the
            // chosen rules are stored on the item as JSON. The item is recalculated against the
            // original order without reloading its price-list entry. It is checked only for a
            // unit-value change and pushed back into PedidoEmEdicao. The tab reloads afterwards.
            salvarPosicaoDoItemNaListagem(aPosicao);
            ItemPedido itemSelecionado = (ItemPedido) getListView().getAdapter().getItem(aPosicao);

            new DialogPoliticaDescAcresItem()
                    .setActivity(this)
                    .setProduto(itemSelecionado.getProduto())
                    .setItemPedido(itemSelecionado)
                    .setValorBaseInicial(itemSelecionado.getValorUnitarioDeTabela())
                    .setQtdeJaAdicionada(itemSelecionado.getQuantidade())
                    .setOnSalvarPoliticasDescAcres((jsonDescontosAcrescimos, valorBaseAplicado) -> {
                        itemSelecionado.setJsonDescontosAcrescimos(jsonDescontosAcrescimos);
                        new RecalculoItemPedido()
                                .setItemPedido(itemSelecionado)
                                .setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal())
                                .recarregarLPP(false)
                                .executar();

                        new FluxoValidacaoRegrasItemPedido()
                                .setItemPedido(itemSelecionado)
                                .setTipoValidacaoItemPedido(TipoValidacaoItemPedido.SOMENTE_ALTERACAO_VALOR_UNITARIO)
                                .executar();

                        PedidoEmEdicao.getInstance().adicionarItemPedido(itemSelecionado);

                    })
                    .setExecutarAposSalvar(this::atualizarAba)
                    .inicializar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    public void EditarRegistro(int position) {

        // The position is saved before the null check, so even a missing row updates the scroll
        // memory. Validation failures show as a plain message, not as an exception alert.
        ItemPedido item = (ItemPedido) this.getListView().getAdapter().getItem(position);
        this.salvarPosicaoDoItemNaListagem(position);

        if (item == null) return;

        try {
            validarEdicaoDoItem(item);
            this.abrirTelaProdutos(item, null, false);
        } catch (Exception e) {
            ExibeMensagemAlert(e.getMessage());
        }
    }

    /**
     * An item whose product or price-list entry is missing from the local database cannot be
     * edited. The message thrown here is what EditarRegistro shows.
     */
    private void validarEdicaoDoItem(ItemPedido item) throws Exception {
        if (item.getProduto() == null) {
            throw new Exception(RString.obter(R.string.produto_nao_encontrada_na_base_de_dados));
        }
        if (item.getListaPrecoProduto() == null) {
            throw new Exception(RString.obter(R.string.lista_preco_produto_nao_encontrada_na_base_de_dados));
        }
    }

    private void salvarPosicaoDoItemNaListagem(int position) {
        // Both values are static, and PesquisaTask.setPosicaoDoItemNaListagem reads them after the
        // next load.
        posicaoDoItemNaListagem = position;
        posicaoDoPrimeiroItemVisivel = this.getListView().getFirstVisiblePosition();
    }

    @Override
    protected String getTituloTela() {
        return null;
    }

    protected void ExcluirRegistro(int position) {
        // The row is read from the list view and swapped for the instance in lista with the same
        // product code, if there is one. A matrix-grid item first removes every variation of its
        // main product from the order and from lista. The row itself is then removed from
        // PedidoEmEdicao, the temp item table, the temp grid rows and lista. Finally the order is
        // recalculated in the background, which reloads the tab.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.excluir_registro);
        builder.setMessage(getString(R.string.DesejaExcluirRegistro));
        builder.setPositiveButton(R.string.Sim, (dialog, which) -> {
            try {
                ItemPedido itemAtPosition = (ItemPedido) this.getListView().getItemAtPosition(position);

                if (itemAtPosition != null) {
                    String codProduto = itemAtPosition.getCodProduto();
                    ItemPedido itemPedido = null;

                    if (lista != null) {
                        for (ItemPedido item : lista) {
                            if (item.getCodProduto().equals(codProduto)) {
                                itemPedido = item;
                                break;
                            }
                        }
                    }
                    if (itemPedido != null) {
                        itemAtPosition = itemPedido;
                    }
                    //exclui todos os itens de produtos que estavam ad varios numa grade
                    if (itemAtPosition.getProduto() != null && itemAtPosition.getProduto().temGradePorMatrizValida()) {
                        List<Produto> listaCodProdutos = ItemPedidoTempDAO.getInstance().obterListaProdutosPorCodPrdoutoPrincipal(itemAtPosition.getProduto().getCodProdutoPrincipal());
                        for (Produto produto : listaCodProdutos) {
                            ItemPedido itempdToDelete = ItemPedidoTempDAO.getInstance().FindOneByCodigoProduto(produto.getCodigo());
                            if (itempdToDelete != null) {
                                PedidoEmEdicao.getInstance().excluirItemPedidoSQLIte(itempdToDelete);
                                if (lista != null) {
                                    lista.removeIf(item -> item.getCodProduto().equals(itempdToDelete.getCodProduto()));
                                }
                            }
                        }
                    }

                    PedidoEmEdicao.getInstance().excluirItemPedidoSQLIte(itemAtPosition);
                    ItemPedidoTempDAO.getInstance().excluir(itemAtPosition);
                    // remove também os itens de grade vinculados ao produto
                    ItemPedidoGradeTempDAO.getInstance().excluirByCodProduto(itemAtPosition.getCodProduto());
                    if (lista != null) {
                        lista.removeIf(item -> item.getCodProduto().equals(codProduto));
                    }
                    String textoPesquisa = edtPesquisaItens.getText() != null
                            ? edtPesquisaItens.getText().toString()
                            : "";
                    // With search text, a full refilter keeps the visible rows consistent. Without
                    // it, the row is removed from listaFiltrada directly and the adapter is
                    // rebuilt.
                    if (!Util.isEmpty(textoPesquisa)) {
                        filtrarLista(textoPesquisa);
                    } else if (listaFiltrada != null) {
                        listaFiltrada.removeIf(item -> item.getCodProduto().equals(codProduto));
                        atualizarAdapterComListaFiltrada();
                    }

                    PedidoEmEdicao.getInstance().setPrecisaAtualizarResumo(true);
                    MyToast.rapidoComFundoPreto(getString(R.string.RegistroRemovido), Gravity.BOTTOM);
                    recalcularItensAposAdicaoProdutoNaoEsquecer();
                }
                // Set even when no row was found, so the next reload selects this position.
                NOVA_POSICAO_LISTAGEM = position;
            } catch (Exception e) {
                ExibeExceptionAlert(e);
            }
        });
        builder.setNegativeButton(R.string.Nao, null);
        builder.show();
    }

    public void montarActionMenu() {
        // Offers a single toggle, the inverse of the current ExibirReferencia preference. Either
        // choice saves the new value and reloads, so every row is redrawn with or without its
        // reference.
        List<ItemActionMenu> actionMenuList = new ArrayList<>();
        if (Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirReferencia)) {
            actionMenuList.add(new ItemActionMenu(RString.obter(R.string.ocultar_referencia), this::ocultarReferencia));
        } else {
            actionMenuList.add(new ItemActionMenu(RString.obter(R.string.exibir_referencia), this::exibirReferencia));
        }
        new DialogActionMenu()
                .setContext(this)
                .setListaItensActionMenu(actionMenuList)
                .executar();
    }

    private void exibirReferencia() {
        Preferences.SavePreference(Preferences.Config.ExibirReferencia, true);
        Pesquisar();
    }

    private void ocultarReferencia() {
        Preferences.SavePreference(Preferences.Config.ExibirReferencia, false);
        Pesquisar();
    }

    @Override
    public void Pesquisar() {
        try {
            // Cancels the running load before starting a new one. The empty-string argument is
            // never read by doInBackground.
            if (threadPesquisa != null) threadPesquisa.cancel(true);

            this.threadPesquisa = new PesquisaTask();
            this.threadPesquisa.execute("");
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    public void abrirInclusaoItensAutomaticamente() {
        // Opens an add screen on its own only when three things hold: editing is allowed, the
        // order has no items and at most one of the two add buttons is visible. With both visible,
        // the user chooses. It runs the same gates as onClick and shows the tutorial with the
        // quick-order button id. It then prefers quick order when that button is visible. Any
        // exception ends it quietly, with no alert.
        if (!PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            if (PedidoEmEdicao.getInstance().temItensAdicionado()) {
                return;
            }
            boolean existeBotaoPedidoRapido = this.btnPedidoRapido.getVisibility() == View.VISIBLE;
            boolean existeBotaoAdicionarItem = this.btnAdicionarItem.getVisibility() == View.VISIBLE;

            if (!existeBotaoPedidoRapido || !existeBotaoAdicionarItem) {
                try {
                    PedidoEmEdicao.getInstance().validarSePodeAdicionarItensAoPedido();
                    if (seAdicionouProdutosNaoEsquecer()) {
                        return;
                    }
                    if (!Preferences.getPreferenceAsBoolean(Preferences.Config.jaExibiuTutorialIA, false)) {
                        AbrirPageGenerica.tutorialDemanderIa(this, RequestCode.ACT_TUTORIAL_IA, R.id.btnPedidoRapido);
                        return;
                    }
                    if (existeBotaoPedidoRapido) {
                        abrirTelaProdutos(null, this.btnPedidoRapido.getId(), false);

                    } else {
                        this.abrirTelaProdutos(null, this.btnAdicionarItem.getId(), false);
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    public void atualizarAba() {
        // Every refresh of the tab is a full reload through Pesquisar.
        this.Pesquisar();
    }

    public static double CalculaPercentualMedioDescontoOuAcrescimo(Double valorBruto, Double valorLiquido) {
        // Returns the average discount or markup as a signed percentage. Net 180 over gross 200
        // gives 180*100/200 - 100 = -10, a 10% discount, and net 220 gives +10, a markup. A zero
        // gross returns 0 instead of dividing.
        if (valorBruto == 0) {
            return 0;
        }
        return ((valorLiquido * 100) / valorBruto) - 100;
    }

    private void SetaDadosResumoPedido(DadosResumoPedido dadosResumo) {
        // The percentage starts at 0.00%. The label is switched to discount or markup only when
        // net and gross differ; when they are equal it keeps its previous text.
        tvResDescontoAcrescimo.setText("0.00%");
        double valorDescontoAcrescimo = CalculaPercentualMedioDescontoOuAcrescimo(dadosResumo.getValorBrutoPedido(), dadosResumo.getValorLiquidoPedido());
        if (dadosResumo.getValorLiquidoPedido() < dadosResumo.getValorBrutoPedido()) {
            tvDesontoAcrescimo.setText(getString(R.string.desconto_));
        } else if (dadosResumo.getValorLiquidoPedido() > dadosResumo.getValorBrutoPedido()) {
            tvDesontoAcrescimo.setText(getString(R.string.acrescimo_));
        }

        if (!Double.isNaN(valorDescontoAcrescimo)) {
            // The minus sign is stripped, because the label already says whether the figure is a
            // discount or a markup.
            tvResDescontoAcrescimo.setText(Formatacao.FormatDouble2Casas(valorDescontoAcrescimo).replace("-", "") + "%");
        }

        tvResValorTotal.setText(Formatacao.FormatarMoeda(dadosResumo.getValorLiquidoPedido()));
        tvResValorFrete.setText(Formatacao.FormatarMoeda(dadosResumo.getFrete()));

        double totalPedido = dadosResumo.obterValorTotalPedido();
        tvResValorTotalPedido.setText(Formatacao.FormatarMoeda(totalPedido));

        //impostos
        if (Util.getClienteFennofen().isCalcularImpostos()) {
            legendaImpostos.setVisibility(View.VISIBLE);
            if (PedidoEmEdicao.getInstance().exibirLabelIpi()) {
                ViewUtils.exibirView(tvTotalIPI);
                ViewUtils.preencherTextView(tvResTotalIPI, Formatacao.FormatarMoeda(dadosResumo.getValorIPI()));
            } else {
                ViewUtils.ocultarView(tvResTotalIPI);
                ViewUtils.ocultarView(tvTotalIPI);
            }

            if (PedidoEmEdicao.getInstance().exibirLabelIcms()) {
                ViewUtils.exibirView(tvTotalIcmsST);
                ViewUtils.preencherTextView(tvResTotalIcmsST, Formatacao.FormatarMoeda(dadosResumo.getValorIcmsSt()));
            } else {
                ViewUtils.ocultarView(tvResTotalIcmsST);
                ViewUtils.ocultarView(tvTotalIcmsST);
            }
        } else {
            legendaImpostos.setVisibility(View.GONE);
        }

        // When the order total equals the net products value, the total line is hidden and the
        // products line reads "Valor Total". Otherwise both lines show, and the first reads
        // "Produtos".
        if (totalPedido == dadosResumo.getValorLiquidoPedido()) {
            this.tvResValorTotalPedido.setVisibility(View.GONE);
            this.tvValorTotalPedido.setVisibility(View.GONE);
            this.tvValorTotal.setText("Valor Total");
        } else {
            this.tvResValorTotalPedido.setVisibility(View.VISIBLE);
            this.tvValorTotalPedido.setVisibility(View.VISIBLE);
            this.tvValorTotal.setText("Produtos");
        }

        // When freight is configured hidden, its line is removed entirely if there is no separate
        // total. If there is one, the line is kept invisible and still takes up its space.
        if (!PedidoEmEdicao.getInstance().isMostrarTvFrete()) {
            if (totalPedido == dadosResumo.getValorLiquidoPedido()) {
                this.tvResValorFrete.setVisibility(View.GONE);
                this.tvValorFrete.setVisibility(View.GONE);
            } else {
                this.tvResValorFrete.setVisibility(View.INVISIBLE);
                this.tvValorFrete.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void SetarDadosResumoSaldoFlex() {
        // Does nothing unless flex balance is enabled. Blocked orders read the saved summary by
        // unique id and their stored highlighted discount. Editable orders read the temporary
        // summary and the live discount. The discount is subtracted from the debit, and the total
        // balance is credit plus that debit: credit 50, debit -20 and discount 10 give debit -30
        // and balance 20.
        if (!ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex()) return;

        ResumoFlexItemPedido resumoFlexItemPedido = null;
        double descontoDestacado = 0;
        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            resumoFlexItemPedido = ResumoFlexItemPedidoDAO.getInstance().GetDadosResumoFlexItemPedido(PedidoEmEdicao.getInstance().getUniqueIdPedido());
            descontoDestacado = PedidoEmEdicao.getInstance().getPedidoOriginal().getDescontoDestacado();
        } else {
            resumoFlexItemPedido = ResumoFlexItemPedidoDAO.getInstance().GetDadosResumoFlexItemPedidoTemp();
            descontoDestacado = PedidoEmEdicao.getInstance().getValorDescontoDestacado();
        }

        double credito = resumoFlexItemPedido.getCredito();
        double debito = resumoFlexItemPedido.getDebito() - descontoDestacado;

        Util.SetarVermelhoVerdePretoEmValores(getWindow().getDecorView().getRootView(), tvDescDebitoFlex, debito);
        Util.SetarVermelhoVerdePretoEmValores(getWindow().getDecorView().getRootView(), tvDescDebitoFlexPendente, resumoFlexItemPedido.getDebitoPendente());

        Util.SetarVermelhoVerdePretoEmValores(getWindow().getDecorView().getRootView(), tvDescCreditoFlex, credito);
        Util.SetarVermelhoVerdePretoEmValores(getWindow().getDecorView().getRootView(), tvDescCreditoFlexPendente, resumoFlexItemPedido.getCreditoPendente());

        Util.SetarVermelhoVerdePretoEmValores(getWindow().getDecorView().getRootView(), tvDescSaldoFlexTotal, credito + debito);
        Util.SetarVermelhoVerdePretoEmValores(getWindow().getDecorView().getRootView(), tvDescSaldoFlexPendente, resumoFlexItemPedido.getSaldoPendente());

        // The pending columns are made INVISIBLE rather than GONE, so the footer keeps its layout.
        if (resumoFlexItemPedido.ocultarCamposFlexPendente())
            defineVisibilityCamposSaldoFlex(View.INVISIBLE);
        else
            defineVisibilityCamposSaldoFlex(View.VISIBLE);
    }

    private void defineVisibilityCamposSaldoFlex(int visibilidade) {
        tvDebitoFlexPendente.setVisibility(visibilidade);
        tvCreditoFlexPendente.setVisibility(visibilidade);
        tvSaldoFlexPendente.setVisibility(visibilidade);
        tvDescDebitoFlexPendente.setVisibility(visibilidade);
        tvDescCreditoFlexPendente.setVisibility(visibilidade);
        tvDescSaldoFlexPendente.setVisibility(visibilidade);
    }

    /**
     * Loads and prepares the item rows off the main thread. onPreExecute swaps the list for the
     * loading view, and onPostExecute swaps them back.
     */
    class PesquisaTask extends AsyncTask<String, Void, List<ItemPedido>> {
        @Override
        protected void onPreExecute() {
            try {
                ViewUtils.exibirView(findViewById(R.id.linearLoadig));
                ViewUtils.ocultarView(getListView());
            } catch (Exception e) {
                actPedidoAbaItens.this.ExibirRunableException(e);
            }
        }

        /**
         * This builds a new list on the background thread and only returns it; the field lista is
         * assigned in onPostExecute. Collections.sort requires ItemPedido to be Comparable. The
         * recalculation only touches items that need it.
         */
        @Override
        protected List<ItemPedido> doInBackground(String... params) {
            List<ItemPedido> listaCarregada = null;
            try {
                // A blocked order is read from the saved item table by unique id. An editable one
                // is read from a copy of PedidoEmEdicao's list, so the sort below does not reorder
                // the shared list.
                if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
                    listaCarregada = ItemPedidoDAO.getInstance().ListarByUniqueIDPedido(PedidoEmEdicao.getInstance().getUniqueIdPedido());
                } else {
                    listaCarregada = new ArrayList<>(PedidoEmEdicao.getInstance().getItensDoPedido());
                }
                if (ConfiguracoesAdicionais.getInstance().isHabilitadoGradePorMatriz()) {
                    //exibe somente o item principal
                    listaCarregada = PedidoEmEdicao.getInstance().obterItensDoPedidoGradeUnicos(listaCarregada);
                }

                Collections.sort(listaCarregada);
                new RecalculoItensDoPedido()
                        .somenteRecalcularSeNecessario()
                        .setItensDoPedido(listaCarregada)
                        .executar();
            } catch (Exception e) {
                // On failure the list is still returned, possibly null. onPostExecute keeps the
                // previous lista when it receives null.
                actPedidoAbaItens.this.ExibirRunableException(e);
            }
            return listaCarregada;
        }

        private void setPosicaoDoItemNaListagem(ListView lv) {
            // Restores the scroll to the first visible row saved with the last touched item. Item
            // 12 with first visible 8 gives a distance of 4 and a selection of 12 - 4 = 8.
            int distanciaDoPrimeiroElementoVisivel = posicaoDoItemNaListagem - posicaoDoPrimeiroItemVisivel;

            lv.setSelection(posicaoDoItemNaListagem - distanciaDoPrimeiroElementoVisivel);
        }

        /**
         * The order matters here. listaFiltrada is first reset to the full list. Then the search
         * field's visibility is adjusted, and that can clear the text, which fires the watcher and
         * refilters. Only after that is the current text re-applied or the adapter set directly.
         * The result value, when present, becomes the field lista before anything else reads it.
         */
        @Override
        protected void onPostExecute(List<ItemPedido> listaExecutada) {
            if (listaExecutada != null) {
                lista = listaExecutada;
            }
            if (listaFiltrada == null) {
                listaFiltrada = new ArrayList<>();
            }
            listaFiltrada.clear();
            if (lista != null) {
                listaFiltrada.addAll(lista);
            }

            ajustarVisibilidadeCampoPesquisa();

            String textoPesquisa = edtPesquisaItens.getText() != null
                    ? edtPesquisaItens.getText().toString()
                    : "";

            // Text kept across reloads is applied again, so an active search survives edits and
            // deletions.
            if (!Util.isEmpty(textoPesquisa)) {
                filtrarLista(textoPesquisa);
            } else {
                setListAdapter(new ItemPedidoAdapter(actPedidoAbaItens.this, listaFiltrada));
                atualizarMensagemListaVazia();
            }

            ListView listView = getListView();
            ViewUtils.ocultarView(findViewById(R.id.linearLoadig));
            ViewUtils.exibirView(listView);

            // The saved scroll is applied first. A pending NOVA_POSICAO_LISTAGEM below overrides
            // it.
            setPosicaoDoItemNaListagem(listView);

            try {
                // Blocked orders fill the summary from the values stored on the original Pedido.
                // Editable orders first store the suggested freight, unless the setting says not
                // to suggest one, and then read the live summary.
                if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
                    DadosResumoPedido dados = new DadosResumoPedido();
                    Pedido pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();
                    dados.setValorLiquidoPedido(pedido.getValorProdutosComDescAcres());
                    dados.setValorBrutoPedido(pedido.getValorProdutosSemDescAcres());
                    dados.setValorIPI(pedido.getValorIPI());
                    dados.setValorIcmsSt(pedido.getValorICMS_ST());
                    dados.setFrete(pedido.getValorFrete());
                    dados.setTaxaAdicional(pedido.getTotalTaxaAdicional());
                    dados.setDescontoDestacado(pedido.getDescontoDestacado());
                    dados.setValorDespesasAcessorias(pedido.getValorDespesasAcessorias());
                    SetaDadosResumoPedido(dados);
                } else {
                    if (!ConfiguracoesAdicionais.isSugestaoFreteNaoSugerir()) {
                        PedidoEmEdicao.getInstance().setValorFrete(CalculoFreteSugeridoPedido.obterValorFreteSugerido());
                    }
                    SetaDadosResumoPedido(PedidoEmEdicao.getInstance().getDadosResumoPedido());
                }
                SetarDadosResumoSaldoFlex();

                String resumoItens = "";
                // The quantity summary is built only for a non-empty list. Quantities are summed
                // over all rows. The unit is that of the first row's price-list entry, or "UN" if
                // any row differs, and a missing entry counts as "N/C". Rows of 2 CX and 3 CX give
                // 5 with CX, while 2 CX and 3 UN give 5 with UN.
                if (PedidoEmEdicao.getInstance().temItensAdicionado() && !lista.isEmpty()) {
                    String codListaPreco = PedidoEmEdicao.getInstance().getCodListaPreco();

                    if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
                        // When blocked, the price list stored on the first item's order is used
                        // instead of the one being edited.
                        codListaPreco = lista.get(0).getPedido().getCodListaPreco();
                    }

                    double qtdItens = 0;
                    // quando os itens têm unidades diferentes, o resumo usa "UN"
                    boolean temConversaoOuAgrupamentoItens = false;
                    String unidade = lista.get(0).getListaPrecoProduto(codListaPreco) != null ? lista.get(0).getListaPrecoProduto(codListaPreco).getUnidade() : "N/C";
                    for (ItemPedido item : lista) {
                        qtdItens += item.getQuantidade();
                        String unidade2 = item.getListaPrecoProduto(codListaPreco) != null ? item.getListaPrecoProduto(codListaPreco).getUnidade() : "N/C";
                        if (!unidade.equals(unidade2)) {
                            temConversaoOuAgrupamentoItens = true;
                        }
                    }

                    unidade = temConversaoOuAgrupamentoItens ? "UN" : unidade;

                    resumoItens = String.format("(%s %s)", Formatacao.AjustarCasaDecimal(qtdItens), unidade);
                }

                // The count comes from PedidoEmEdicao's full item list, not from lista, so with
                // matrix grids it can exceed the number of rows shown.
                tvResTotalItens.setText(String.format("%d %s", PedidoEmEdicao.getInstance().getItensDoPedido().size(), resumoItens));

                // Applied once, then cleared.
                if (NOVA_POSICAO_LISTAGEM != null) {
                    listView.setSelection(NOVA_POSICAO_LISTAGEM);
                    NOVA_POSICAO_LISTAGEM = null;
                }
            } catch (Exception e) {
                ExibeExceptionAlert(e);
            }
        }
    }

    /**
     * One instance is created per rebuild, bound to the list it is given. Every row is drawn
     * through montarViewRegistro using the shared holder, obj and view fields, so those fields
     * describe only the row currently being drawn.
     */
    public class ItemPedidoAdapter extends MyBaseAdapter<ItemPedido> {
        private ItemPedidoHolder holder;
        private String unidadeVenda;
        private final Context context;

        ItemPedidoAdapter(Context context, List<ItemPedido> lisArray) {
            super(context, new Handler(), lisArray);
            this.context = context;
            // this.lista is the adapter's own field, not the activity's.
            this.lista = lisArray;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter's view, posicao and obj fields are set on each call, and the fill
            // methods below read them.
            this.view = convertView;
            this.posicao = position;
            try {
                this.obj = lista.get(position);
                holder = null;

                // A new row inflates the layout and builds its holder. A recycled row gets its
                // holder back from the view's tag.
                if (this.view == null) {
                    this.view = LayoutInflater.from(context).inflate(R.layout.row_item_pedido, parent, false);
                    holder = new ItemPedidoHolder().carregarHolder(this.view);

                } else {
                    holder = (ItemPedidoHolder) this.view.getTag();
                }

                mudarCorLinha(position, this.view);
                this.montarViewRegistro();

            } catch (Exception e) {
                actPedidoAbaItens.this.ExibeExceptionAlert(e);
            }
            return this.view;
        }

        @Override
        protected void montarViewRegistro() {
            try {
                // Reset before filling, so a row without a product does not inherit the previous
                // row's unit.
                this.unidadeVenda = "";
                this.preencherDadosProduto();

                // Matrix-grid rows get a summary view, and other rows get the full set of value
                // sections.
                if (((ItemPedido) this.obj).getProduto() != null && ((ItemPedido) this.obj).getProduto().temGradePorMatrizValida()) {
                    this.preencherRowGradeMatriz();
                } else {
                    this.carregarRowNormal();
                }
            } catch (Exception e) {
                actPedidoAbaItens.this.ExibeExceptionAlert(e);
            }
        }

        private void preencherRowGradeMatriz() {
            // grade por matriz: exibe um resumo do item
            new ViewGradeMatrizItemPedido()
                    .setContext(actPedidoAbaItens.this)
                    .setItemPedidoHolder(this.holder)
                    .setItemPedido((ItemPedido) this.obj)
                    .setMudarCorDaLinha(true)
                    .carregar();
        }

        private void carregarRowNormal() throws Exception {
            // The grid section is hidden because a recycled view may have drawn a grid row before.
            ocultarView(this.holder.layoutExpansivelGradeMatriz);

            this.preencherValoresTabelaEUnitarios();
            this.preencherCanceladoFatura();
            this.preencherValorPorUnidadeEmbalagem();
            this.preecnherImpostos();
            this.preencherSaldoFlex();
            this.preencherMargemContribuicao();
            this.preencherDescontoOuAcrescimo();
        }

        private void preencherDadosProduto() {
            // Shows "code - description", or a not-found message when the item has no product. The
            // reference line needs both a non-empty reference and the ExibirReferencia preference.
            if (((ItemPedido) this.obj).getProduto() != null) {
                Produto produto = ((ItemPedido) this.obj).getProduto();
                preencherTextView(this.holder.tvDescProduto, String.format("%1$s - %2$s", produto.getCodigo(), produto.getDescricao()));

                this.unidadeVenda = " " + produto.getUnidadeVenda();

                if (!Util.isEmpty(produto.getReferencia()) && Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirReferencia)) {
                    preencherTextView(this.holder.tvReferencia, actPedidoAbaItens.this.getString(R.string.referencia_));
                    preencherTextView(this.holder.tvDescricaoReferencia, produto.getReferencia());
                } else {
                    ocultarView(this.holder.tvReferencia);
                    ocultarView(this.holder.tvDescricaoReferencia);
                }
            } else {
                preencherTextView(this.holder.tvDescProduto, actPedidoAbaItens.this.getString(R.string.produto_nao_encontrado_na_lista_de_preco));
            }
        }

        private void preencherValoresTabelaEUnitarios() {

            String qtdeFormatada = String.format("%1$s%2$s", br.com.fennofen.demander.infraestrutura.util.Formatacao.formatarQuantidadeParaEstoque(((ItemPedido) this.obj).getQuantidade()), this.unidadeVenda);
            preencherTextView(this.holder.tvDescQtde, qtdeFormatada);

            preencherTextView(this.holder.tvDescValorUnitario, Formatacao.FormatarMoeda(((ItemPedido) this.obj).getValorUnitarioDeVenda()));
            preencherTextView(this.holder.tvDescPrecoTabela, Formatacao.FormatarMoeda(((ItemPedido) this.obj).getValorUnitarioDeTabela()));
            preencherTextView(this.holder.tvDescValorTotal, Formatacao.FormatarMoeda(((ItemPedido) this.obj).getValorTotalProdutosComDescontoRateado()));

            // The table price is shown only when it differs from the sale price, by exact double
            // comparison.
            if (((ItemPedido) this.obj).getValorUnitarioDeTabela() == ((ItemPedido) this.obj).getValorUnitarioDeVenda()) {
                ocultarView(this.holder.tvDescPrecoTabela);
                ocultarView(this.holder.tvPrecoTabela);
            } else {
                exibirView(this.holder.tvDescPrecoTabela);
                exibirView(this.holder.tvPrecoTabela);
            }
        }

        private void preencherDescontoOuAcrescimo() {

            // This setting hides all four discount views, whatever the values.
            if (ConfiguracoesAdicionais.getInstance().isOcultarLabelDescontoNoItem()) {
                ocultarView(this.holder.tvDescontoAcrescimo);
                ocultarView(this.holder.tvDescDescontoAcrescimo);
                ocultarView(this.holder.tvTituloValorDescontoAcrescimo);
                ocultarView(this.holder.tvValorRsDescontoAcrescimo);
                return;
            }

            if (this.holder.tvDescDescontoAcrescimo != null) {
                //caso possua desconto, nao pode ter acrescimo
                if (((ItemPedido) this.obj).getPercentualDesconto() > 0) {
                    String textoDesconto = String.format("%s", actPedidoAbaItens.this.getString(R.string.desconto_));
                    preencherTextView(this.holder.tvDescontoAcrescimo, textoDesconto);
                    preencherTextView(this.holder.tvTituloValorDescontoAcrescimo, actPedidoAbaItens.this.getString(R.string.desconto_));

                    String percentualDesconto = String.format("%s%%", Formatacao.FormatDouble("0.##", ((ItemPedido) this.obj).getPercentualDesconto()));
                    preencherTextView(this.holder.tvDescDescontoAcrescimo, percentualDesconto);

                    String valorDesconto = Formatacao.FormatarMoeda(((ItemPedido) this.obj).calcularValorTotaldeDesconto());
                    preencherTextView(this.holder.tvValorRsDescontoAcrescimo, valorDesconto);
                } else if (((ItemPedido) this.obj).getPercentualAcrescimo() > 0) {
                    String textoAcrescimo = String.format("%s", actPedidoAbaItens.this.getString(R.string.acrescimo_));
                    preencherTextView(this.holder.tvDescontoAcrescimo, textoAcrescimo);
                    preencherTextView(this.holder.tvTituloValorDescontoAcrescimo, actPedidoAbaItens.this.getString(R.string.acrescimo_));

                    String percentualAcrescimo = String.format("%s%%", Formatacao.FormatDouble("0.##", ((ItemPedido) this.obj).getPercentualAcrescimo()));
                    preencherTextView(this.holder.tvDescDescontoAcrescimo, percentualAcrescimo);

                    // Negated, so the markup amount shows with the opposite sign of
                    // calcularValorTotaldeDesconto's result.
                    String valorAcrescimo = Formatacao.FormatarMoeda(((ItemPedido) this.obj).calcularValorTotaldeDesconto() * -1);
                    preencherTextView(this.holder.tvValorRsDescontoAcrescimo, valorAcrescimo);
                } else {
                    ocultarView(this.holder.tvDescontoAcrescimo);
                    ocultarView(this.holder.tvDescDescontoAcrescimo);
                    ocultarView(this.holder.tvTituloValorDescontoAcrescimo);
                    ocultarView(this.holder.tvValorRsDescontoAcrescimo);
                }
            }
        }

        private void preecnherImpostos() {
            // Builds a "(taxes) total: value" text from whichever taxes are shown. trim drops the
            // leading space left when only ICMS ST is present. With neither tax, or with tax
            // calculation off, the text is set to null.
            if (Util.getClienteFennofen().isCalcularImpostos()) {

                String stringIpiIcms = "";

                String ipi = "";
                if (PedidoEmEdicao.getInstance().exibirLabelIpi()) {
                    ipi = String.format("%s: %s", RString.obter(R.string.ipi), Formatacao.FormatarMoeda(((ItemPedido) this.obj).getValorTotalIPI()));
                }

                String icms = "";
                if (PedidoEmEdicao.getInstance().exibirLabelIcms()) {
                    icms = String.format("%s: %s", RString.obter(R.string.IcmsSt), Formatacao.FormatarMoeda(((ItemPedido) this.obj).getValorTotalICMSST()));
                }

                if (Util.isNotEmpty(ipi))
                    stringIpiIcms = ipi;

                if (Util.isNotEmpty(icms))
                    stringIpiIcms = String.format("%s %s", stringIpiIcms, icms);

                if (Util.isNotEmpty(stringIpiIcms)) {

                    String impostosEtotal = String.format("(%s) %s: %s", stringIpiIcms.trim(), RString.obter(R.string.total_do_item), Formatacao.FormatarMoeda(((ItemPedido) this.obj).getValorTotalComImpostos()));
                    preencherTextView(this.holder.tvDescIpiIcms, impostosEtotal);

                } else {
                    preencherTextView(this.holder.tvDescIpiIcms, null);
                }
            } else {
                preencherTextView(this.holder.tvDescIpiIcms, null);
            }
        }

        private void preencherCanceladoFatura() {
            // Both rows appear when either quantity is positive, so an item that is only invoiced
            // still shows 0 cancelled.
            if (((ItemPedido) this.obj).getQtdeCancelado() > 0 || ((ItemPedido) this.obj).getQtdeFaturado() > 0) {
                String qtdeCanceladoFormatado = String.format("%1$s%2$s", Formatacao.FormatDouble("0.#####", ((ItemPedido) this.obj).getQtdeCancelado()), this.unidadeVenda);
                String qtdeFaturadoFormatado = String.format("%1$s%2$s", Formatacao.FormatDouble("0.#####", ((ItemPedido) this.obj).getQtdeFaturado()), this.unidadeVenda);
                this.holder.llQtdeFaturado.setVisibility(View.VISIBLE);
                this.holder.llQtdeCancelado.setVisibility(View.VISIBLE);
                preencherTextView(this.holder.tvDescQtdeCancelado, qtdeCanceladoFormatado);
                preencherTextView(this.holder.tvDescQtdeFaturado, qtdeFaturadoFormatado);
            } else {
                this.holder.llQtdeFaturado.setVisibility(View.GONE);
                this.holder.llQtdeCancelado.setVisibility(View.GONE);
            }
        }

        private void preencherValorPorUnidadeEmbalagem() throws Exception {
            // The item's price-list entry is set on the product before
            // obterDescricaoUnidadeEmbalagem is called, and with no product the label falls back
            // to UN. The value per packaging unit appears only when the client setup asks for it
            // and the item has a valid price-list entry.
            String siglaEmbalagem = "UN";
            if (((ItemPedido) this.obj).getProduto() != null) {
                ((ItemPedido) this.obj).getProduto().setListaPrecoProduto(((ItemPedido) this.obj).getListaPrecoProduto());
                siglaEmbalagem = ((ItemPedido) this.obj).getProduto().obterDescricaoUnidadeEmbalagem();
            }
            if (Util.getClienteFennofen().isCalcularValorUnidadeEmbalagem() && ((ItemPedido) this.obj).temListaPrecoProdutoValida()) {
                String siglaExibir = String.format(RString.obter(R.string.rs_por_un_da_embalagem), siglaEmbalagem);
                preencherTextView(this.holder.tvValorPorUnidadeEmbalagem, siglaExibir + ":");
                preencherTextView(this.holder.tvDescValorPorUnidadeEmbalagem, Formatacao.FormatarMoeda(((ItemPedido) this.obj).CalculaValorUnidadeEmbalagem()));
            } else {
                ocultarView(this.holder.tvValorPorUnidadeEmbalagem);
                ocultarView(this.holder.tvDescValorPorUnidadeEmbalagem);
            }
        }

        private void preencherSaldoFlex() {
            // Pending billing is shown only when it is positive, and the flex values are filled
            // whenever flex is enabled. With flex off, every flex view in the row is hidden.
            if (ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex()) {
                if (((ItemPedido) this.obj).getFaturamentoPendente() > 0) {
                    String faturaPendenteFormatado = String.format("%1$s%2$s", Formatacao.FormatDouble("0.#####", ((ItemPedido) this.obj).getFaturamentoPendente()), this.unidadeVenda);
                    preencherTextView(this.holder.tvDescFaturaPendente, faturaPendenteFormatado);
                } else {
                    ocultarView(this.holder.tvFaturaPendente);
                    ocultarView(this.holder.tvDescFaturaPendente);
                }
                Util.SetarVermelhoVerdePretoEmValores(this.view, this.holder.tvDescFlexTotal, ((ItemPedido) this.obj).getValorFlexMovimentado());
                Util.SetarVermelhoVerdePretoEmValores(this.view, this.holder.tvDescFlexBloqueado, ((ItemPedido) this.obj).getValorFlexBloqueado());
            } else {
                ocultarView(this.holder.llValorSaldoFlex);
                ocultarView(this.holder.llFlexBloqueado);
                ocultarView(this.holder.tvFaturaPendente);
                ocultarView(this.holder.tvDescFaturaPendente);
            }
        }

        private void preencherMargemContribuicao() {

            // The margin is computed per row by MargemContribuicaoController and written straight
            // into the holder's text view.
            if (PedidoEmEdicao.getInstance().podeExibirMargemContribuicao()) {
                exibirView(this.holder.llMargemContribuicao);

                MargemContribuicaoController controller = new MargemContribuicaoController();
                controller.calcularESetarPercMergemDoItemPedido((ItemPedido) this.obj, this.holder.tvPercMargemContribuicao);

            } else {
                ocultarView(this.holder.llMargemContribuicao);
            }
        }

        @Override
        protected int setViewResource() {
            // The same layout that getView inflates for new rows.
            return R.layout.row_item_pedido;
        }
    }
}
