/*
 * Renders one page of a paged product catalog for the quick order screen. The page shows the
 * description, price, free fields, brand, stock, legend markers, image and a "page x of n" label,
 * plus two quantity fields: one for the order quantity and one for the stock count. The arguments
 * constructor stores the product, Realm, callback, client, screen mode and page position, and
 * reads the screen configuration once into display flags and font factors. onCreateView fills the
 * views according to those flags and creates the count and order controllers that tipo_tela asks
 * for. It attaches a text watcher per field, kept in the field's tag, and scales the fonts. Each
 * event from the order controller runs atualizarValorDoItemNaLinha, which redraws the price, the
 * price with tax and the stock from the shared CenarioAlteracaoItemPedido.
 */
package br.com.fennofen.demander.aplicacao.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actPedidoRapido;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.realm.model.ConfiguracaoTela;
import br.com.fennofen.demander.dominio.sqlite.DAO.UltimosValoresVendaTempDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao_tela.ConfigTelaPedidoRapido;
import br.com.fennofen.demander.negocio.configuracao_tela.EscalonamentoDeView;
import br.com.fennofen.demander.negocio.estoque.uc.UcAtualizarTvSaldoEstoque;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedidorapido.CenarioAlteracaoItemPedido;
import br.com.fennofen.demander.negocio.pedidorapido.ChaveItemPedido;
import br.com.fennofen.demander.negocio.pedidorapido.OnAlterarPedidoRapido;
import br.com.fennofen.demander.negocio.pedidorapido.edt_contagem_estoque.EdtQtdeContagemEstoqueController;
import br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_incremental.EdtQtdeIncrementalController;
import br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_incremental.EdtQtdeIncrementalTextWatcher;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ProdutoCatalogoFragment extends Fragment {

    /**
     * May be null; onCreateView then only fills the page label and hides the tax price view,
     * leaving every product view and controller untouched.
     */
    private Produto produto;
    /**
     * Set only by the arguments constructor; it must be non-null when the brand check in
     * onCreateView runs.
     */
    private ClienteFennofen clienteFennofen = null;
    private OnAlterarPedidoRapido onAlterarPedidoRapido;
    private Cliente cliente;
    /**
     * Compared with actPedidoRapido.CONTAGEM_ESTOQUE, PEDIDO and PEDIDO_E_CONTAGEM to choose which
     * controllers are built and which layout blocks stay visible.
     */
    private int tipo_tela;
    private Date dataContagem;
    private int posicaoAtual;
    private int qtdeTotalPaginas;
    private Realm realm;
    /**
     * A value of exactly 1 means no font scaling is applied at all.
     */
    private double fatorMultiplicadorFonte;
    private boolean exibirCodigoDoProduto;
    private boolean exibirContagemEstoque;
    private boolean exibirEstoqueProduto;
    private boolean exibirCampoLivre1;
    private boolean exibirCampoLivre2;
    private boolean exibirMarca;
    private boolean exibirLegenda;
    /**
     * Derived in the constructor as the base factor minus 0.1; the field below subtracts 0.2, so a
     * base of 1.3 gives 1.2 and 1.1.
     */
    private double fatorMultiplicadormenos1;
    private double fatorMultiplicadormenos2;

    /**
     * Leaves every field at its default, so produto is null and onCreateView fills only the page
     * label, with both page numbers at 0; Android uses this constructor when it recreates a
     * fragment.
     */
    public ProdutoCatalogoFragment() {

    }

    /**
     * Stores the arguments and takes the client settings from MyApplication.
     */
    public ProdutoCatalogoFragment(Realm realm, Produto produto, OnAlterarPedidoRapido onAlterarPedidoRapido, Cliente cliente,
                                   int tipo_tela, Date dataContagem, int posicaoAtual, int qtdeTotalPaginas) {
        this.produto = produto;
        this.clienteFennofen = MyApplication.getClienteFennofen();
        this.onAlterarPedidoRapido = onAlterarPedidoRapido;
        this.cliente = cliente;
        this.tipo_tela = tipo_tela;
        this.dataContagem = dataContagem;
        this.posicaoAtual = posicaoAtual;
        this.qtdeTotalPaginas = qtdeTotalPaginas;
        this.realm = realm;
        // The configuration is read only here, so a setting changed after construction has no
        // effect until a new fragment is built.
        List<ConfiguracaoTela> configuracoes = ConfiguracaoTela.obterConfiguracoesDaTelaPedidoRapido();
        this.fatorMultiplicadorFonte = ConfigTelaPedidoRapido.obterFatorMultiplicadorFonte(configuracoes);
        this.exibirCodigoDoProduto = ConfigTelaPedidoRapido.exibirCodigoDoProduto(configuracoes);
        this.exibirContagemEstoque = ConfigTelaPedidoRapido.exibirContagemDeEstoque(configuracoes);
        this.exibirEstoqueProduto = ConfigTelaPedidoRapido.exibirEstoqueDoProduto(configuracoes);
        this.exibirCampoLivre1 = ConfigTelaPedidoRapido.exibirCampoLivre1(configuracoes);
        this.exibirCampoLivre2 = ConfigTelaPedidoRapido.exibirCampoLivre2(configuracoes);
        this.exibirMarca = ConfigTelaPedidoRapido.exibirMarca(configuracoes);
        this.exibirLegenda = ConfigTelaPedidoRapido.exibirLegenda(configuracoes);

        // The smaller factors are applied to the secondary texts so they stay below the
        // description size; for example a base of 0.8 gives 0.7 and 0.6.
        this.fatorMultiplicadormenos1 = fatorMultiplicadorFonte - 0.1d;
        this.fatorMultiplicadormenos2 = fatorMultiplicadorFonte - 0.2d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null if inflation throws, and the method then returns null after the alert.
        ViewGroup rootView = null;
        try {
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_produto, container, false);
            RelativeLayout layoutConteudo = (RelativeLayout) rootView.findViewById(R.id.content);
            TextView tvDescricao = (TextView) rootView.findViewById(R.id.tvDesc);
            TextView tvCampoLivre1 = (TextView) rootView.findViewById(R.id.tvCampoLivre1);
            TextView tvCampoLivre2 = (TextView) rootView.findViewById(R.id.tvCampoLivre2);
            TextView tvMarca = (TextView) rootView.findViewById(R.id.tvMarca);
            TextView tvPreco = (TextView) rootView.findViewById(R.id.tvPreco);
            TextView tvEstoqueProduto = rootView.findViewById(R.id.tvEstoqueProd);
            ImageView imgProduto = (ImageView) rootView.findViewById(R.id.imgProduto);
            View vStatus = rootView.findViewById(R.id.vStatus);
            View vPromocao = rootView.findViewById(R.id.vPromocao);
            View vLancamento = rootView.findViewById(R.id.vLancamento);
            TextView tvPaginaXDeN = rootView.findViewById(R.id.tvPaginaXDeN);
            MyDoubleEditText edtQtdeAdicionada = (MyDoubleEditText) rootView.findViewById(R.id.tvQtdeAdicionada);
            MyEditText edtQtdeAdicionada2 = (MyEditText) rootView.findViewById(R.id.tvQtdeAdicionada2);

            // Limpa os watchers anteriores
            EdtQtdeIncrementalTextWatcher watcherAnteriorDoEdtQtdeIncremental = (EdtQtdeIncrementalTextWatcher) edtQtdeAdicionada.getTag();
            // The tag holds the watcher attached by an earlier run on this view. Removing it first
            // keeps a single watcher per field, so one keystroke does not reach the controllers
            // twice. A tag of any other type fails the cast and goes to the catch below.
            if (watcherAnteriorDoEdtQtdeIncremental != null) {
                edtQtdeAdicionada.removeTextChangedListener(watcherAnteriorDoEdtQtdeIncremental);
            }

            // The count field uses the same watcher type, built with only the count controller,
            // and is cleared the same way.
            EdtQtdeIncrementalTextWatcher watcherAnteriorDoEdtQtdeContagemEstoque = (EdtQtdeIncrementalTextWatcher) edtQtdeAdicionada2.getTag();
            if (watcherAnteriorDoEdtQtdeContagemEstoque != null) {
                edtQtdeAdicionada2.removeTextChangedListener(watcherAnteriorDoEdtQtdeContagemEstoque);
            }

            tvPaginaXDeN.setText(RString.obter(R.string.x_de_x, posicaoAtual, qtdeTotalPaginas));

            TextView tvValorUnitComImposto = (TextView) rootView.findViewById(R.id.tvValorUnitComImposto);
            // Starts hidden; only atualizarValorDoItemNaLinha shows it again, and only when the
            // order item carries a tax value.
            ViewUtils.ocultarView(tvValorUnitComImposto);

            if (produto != null) {
                // Sets the payment condition interest and discount percentages of the order being
                // edited on the product before its listing price is read below.
                produto.setPercentuaisDeJurosDesc(PedidoEmEdicao.getInstance().getPercentualJurosDescCondFormaPag());

                if (!this.exibirCodigoDoProduto)
                    tvDescricao.setText(produto.getDescricao());
                else
                    tvDescricao.setText(produto.getCodigoEDescricao());

                double preco = produto.getPrecoListagemEmDouble(this.realm);
                tvPreco.setText(produto.formatarPreco(preco));

                // A free field is shown only when the screen configuration allows it and the
                // product value is not empty; in every other case the view is hidden.
                if (this.exibirCampoLivre1) {
                    if (!Util.isEmpty(produto.getCampoLivre1())) {
                        tvCampoLivre1.setText(produto.obterCampoLivre1());
                    } else {
                        ViewUtils.ocultarView(tvCampoLivre1);
                    }
                } else {
                    ViewUtils.ocultarView(tvCampoLivre1);
                }

                if (this.exibirCampoLivre2) {
                    if (!Util.isEmpty(produto.getCampoLivre2())) {
                        tvCampoLivre2.setText(produto.obterCampoLivre2());
                    } else {
                        ViewUtils.ocultarView(tvCampoLivre2);
                    }
                } else {
                    ViewUtils.ocultarView(tvCampoLivre2);
                }

                // The brand needs both the screen configuration flag and the client setting that
                // does not hide brands.
                if (this.exibirMarca) {
                    if (!clienteFennofen.isOcultarMarca()) {
                        tvMarca.setText(produto.getDescMarca());
                    } else {
                        ViewUtils.ocultarView(tvMarca);
                    }
                } else {
                    ViewUtils.ocultarView(tvMarca);
                }

                // Uses whatever value the order field holds before the controllers are initialized
                // and before any watcher is attached.
                atualizarEstoqueCalculadoNaTela(tvEstoqueProduto, produto, edtQtdeAdicionada.getValueAsDouble());

                // Appends the per-package value after the price, separated by a space, when the
                // client setting is on and the product has a different package value.
                if (Util.getClienteFennofen().isCalcularValorUnidadeEmbalagem() && produto.hasValorPorEmbalagemDiferente()) {
                    tvPreco.setText(String.format("%s %s",
                            tvPreco.getText(), produto.getValorPorEmbalagemFormatado()));
                }

                // When legends are off, these three markers keep the visibility defined in the
                // layout.
                if (this.exibirLegenda) {
                    vPromocao.setVisibility(produto.getListaPrecoProduto().temPromocao() ? View.VISIBLE : View.GONE);
                    vLancamento.setVisibility(produto.getListaPrecoProduto().IsLancamento() ? View.VISIBLE : View.GONE);
                    vStatus.setVisibility(UltimosValoresVendaTempDAO.getInstance().jaComprou(cliente, produto.getCodigo()) ? View.VISIBLE : View.GONE);
                }

                // BitmapFactory.decodeFile returns null when the file cannot be decoded, which
                // leaves the image empty instead of falling back to the unavailable-image
                // drawable.
                if (!Util.isEmpty(produto.getImgPath())) {
                    File imgFile = new File(produto.getImgPath());
                    String imagePath = imgFile.getAbsolutePath();
                    imgProduto.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                } else {
                    imgProduto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.imagem_indisponivel));
                }

                // Hides or moves the count and button blocks by screen mode before the controllers
                // are built.
                ajustaVisibiladeModulos(rootView);

                // Each controller stays null in modes that do not use it, and the watchers below
                // are still created with that null.
                EdtQtdeContagemEstoqueController controllerContagem = null;
                EdtQtdeIncrementalController controllerIncremental = null;

                // The count controller is built only in the count and combined modes, with the
                // date given to the constructor.
                if (tipo_tela == actPedidoRapido.CONTAGEM_ESTOQUE || tipo_tela == actPedidoRapido.PEDIDO_E_CONTAGEM) {
                    controllerContagem = new EdtQtdeContagemEstoqueController(rootView, edtQtdeAdicionada2)
                            .comContexto(getActivity())
                            .comProduto(produto)
                            .comCliente(cliente)
                            .comDataContagem(dataContagem);

                    controllerContagem.inicializar();
                }

                if (tipo_tela == actPedidoRapido.PEDIDO || tipo_tela == actPedidoRapido.PEDIDO_E_CONTAGEM) {
                    // Holds the price, tax price and stock views, so the event callback can update
                    // this page without looking the views up again.
                    CenarioAlteracaoItemPedido cenarioAlteracaoItemPedido = new CenarioAlteracaoItemPedido();
                    cenarioAlteracaoItemPedido.setTvValorUnitarioDeVenda(tvPreco);
                    cenarioAlteracaoItemPedido.setTvValorUnitarioDeVendaComImpostos(tvValorUnitComImposto);
                    cenarioAlteracaoItemPedido.setTvEstoqueCalculado(tvEstoqueProduto);

                    // The item key joins this product with the unique id of the order being
                    // edited. Each event from the controller redraws the price row through the
                    // scenario.
                    controllerIncremental = new EdtQtdeIncrementalController(this.realm, rootView, edtQtdeAdicionada)
                            .comChave(new ChaveItemPedido(this.produto, PedidoEmEdicao.getInstance().getUniqueIdPedido()))
                            .comContexto(getActivity())
                            .comTelaModoFolhar()
                            .setCenarioAlteracaoItemPedido(cenarioAlteracaoItemPedido)
                            .setOnAlterarPedidoRapido(onAlterarPedidoRapido)
                            .comProduto(produto)
                            .adicionarNaListaDeEventos(evento -> {
                                atualizarValorDoItemNaLinha(cenarioAlteracaoItemPedido);
                            });

                    controllerIncremental.inicializar();
                }

                if (tipo_tela == actPedidoRapido.PEDIDO || tipo_tela == actPedidoRapido.PEDIDO_E_CONTAGEM) {
                    // Tapping the page content sets the static return flag on actPedidoRapido
                    // before opening the item screen for this product.
                    layoutConteudo.setOnClickListener(v -> {
                        actPedidoRapido.retornoAddItemNoCatalogo = true;
                        actPedidoRapido.abrirTelaItemPedido(getActivity(), this.produto);
                    });
                }

                // A new watcher is attached on every run, and it is stored in the tag so the next
                // run can remove it.
                EdtQtdeIncrementalTextWatcher watcherDoIncremental = new EdtQtdeIncrementalTextWatcher(controllerIncremental, null);
                edtQtdeAdicionada.setTag(watcherDoIncremental);
                edtQtdeAdicionada.addTextChangedListener(watcherDoIncremental);

                EdtQtdeIncrementalTextWatcher watcherDoContagemEstoque = new EdtQtdeIncrementalTextWatcher(null, controllerContagem);
                edtQtdeAdicionada2.setTag(watcherDoContagemEstoque);
                edtQtdeAdicionada2.addTextChangedListener(watcherDoContagemEstoque);

                // Numeric fields get a fixed 0.9 when the base shrinks and 1.2 when it grows. For
                // example, a base of 1.5 gives the description 1.5, the fields 1.2, price, stock
                // and page label 1.4, and free fields and brand 1.3.
                if (this.fatorMultiplicadorFonte != 1) {
                    EscalonamentoDeView.aplicarFonte(tvDescricao, this.fatorMultiplicadorFonte);

                    double fatorMultiplicadorDaFonteDosEditsNumericos = this.fatorMultiplicadorFonte < 1 ? 0.9 : 1.2;
                    EscalonamentoDeView.aplicarFonte(edtQtdeAdicionada, fatorMultiplicadorDaFonteDosEditsNumericos);
                    EscalonamentoDeView.aplicarFonte(edtQtdeAdicionada2, fatorMultiplicadorDaFonteDosEditsNumericos);

                    EscalonamentoDeView.aplicarFonte(tvEstoqueProduto, fatorMultiplicadormenos1);
                    EscalonamentoDeView.aplicarFonte(tvPreco, fatorMultiplicadormenos1);
                    EscalonamentoDeView.aplicarFonte(tvValorUnitComImposto, fatorMultiplicadormenos1);
                    EscalonamentoDeView.aplicarFonte(tvPaginaXDeN, this.fatorMultiplicadormenos1);

                    EscalonamentoDeView.aplicarFonte(tvCampoLivre1, fatorMultiplicadormenos2);
                    EscalonamentoDeView.aplicarFonte(tvCampoLivre2, fatorMultiplicadormenos2);
                    EscalonamentoDeView.aplicarFonte(tvMarca, fatorMultiplicadormenos2);
                }
            }

        } catch (Exception e) {
            // Any failure while filling the page shows an alert, and the partly filled view is
            // still returned.
            Messages.ExibeExceptionAlert(getActivity(), e);
        }

        return rootView;
    }

    /**
     * Delegates to UcAtualizarTvSaldoEstoque, passing the quantity on the order and the display
     * flag for product stock read from the configuration.
     */
    public void atualizarEstoqueCalculadoNaTela(TextView tvEstoqueCalculado, Produto produto, Double quantidadeNoPedido) {
        new UcAtualizarTvSaldoEstoque()
                .setContext(this.getContext())
                .setProduto(produto)
                .setQtdeNaVenda(quantidadeNoPedido)
                .setTextview(tvEstoqueCalculado)
                .setPodeExibir(this.exibirEstoqueProduto)
                .executar();
    }

    /**
     * Runs after each event from the order controller. With no item on the order, the unformatted
     * listing price text is restored. Otherwise the unit value is formatted with the client's
     * product decimal places, the per-package value is appended when needed, the tax line is shown
     * or hidden, and the stock is recalculated.
     */
    public void atualizarValorDoItemNaLinha(CenarioAlteracaoItemPedido cenarioAlteracaoPedido) {
        if (cenarioAlteracaoPedido.getItem() == null) {
            cenarioAlteracaoPedido.getTvValorUnitarioDeVenda().setText(cenarioAlteracaoPedido.getProduto().getPrecoListagem());
        } else {

            String valorUnitarioDeVenda = Formatacao
                    .FormatarMoedaPorCasasDecimais(cenarioAlteracaoPedido.getItem().getValorUnitarioDeVenda(), Util.getClienteFennofen().getQtdeCasasDecimaisProduto());

            if (cenarioAlteracaoPedido.getProduto().precisaExibirValorPorUnidadeDaEmbalagem()) {
                // The per-package value is the item's unit value divided by the package quantity
                // of the price list; for example 12.00 over a package of 6 gives 2.00.
                double valorPorEmbalagem = cenarioAlteracaoPedido.getItem().getValorUnitarioDeVenda() / cenarioAlteracaoPedido.getProduto().getListaPrecoProduto().getQtdeEmbalagem();

                valorUnitarioDeVenda = String.format("%1$s %2$s",
                        valorUnitarioDeVenda,
                        cenarioAlteracaoPedido.getProduto().getValorPorEmbalagemFormatado(valorPorEmbalagem));
            }

            cenarioAlteracaoPedido.getTvValorUnitarioDeVenda().setText(valorUnitarioDeVenda);

            if (cenarioAlteracaoPedido.getItem().temValorDeImposto()) {
                // The price with tax is formatted with the fixed pattern "R$ 0.00###" instead of
                // the client's decimal places.
                String valorUnitarioComImpostosFormatado = Formatacao.FormatDouble("R$ 0.00###",
                        cenarioAlteracaoPedido.getItem().getValorUnitarioComImpostos());
                ViewUtils.preencherTextView(cenarioAlteracaoPedido.getTvValorUnitarioDeVendaComImpostos(), valorUnitarioComImpostosFormatado);
            } else {
                ViewUtils.ocultarView(cenarioAlteracaoPedido.getTvValorUnitarioDeVendaComImpostos());
            }

            // Stock is recalculated with the quantity now on the order item, not the value typed
            // in the field.
            atualizarEstoqueCalculadoNaTela(cenarioAlteracaoPedido.getTvEstoqueCalculado(), cenarioAlteracaoPedido.getProduto(), cenarioAlteracaoPedido.getItem().getQuantidade());
        }

    }

    /**
     * Count-only mode hides the buttons and moves the count block to the bottom right. Order-only
     * mode always hides the count block, whatever the configuration says. The combined mode shows
     * the count block only when configuration enables stock counting.
     */
    private void ajustaVisibiladeModulos(ViewGroup rootView) {
        RelativeLayout layoutContagem = (RelativeLayout) rootView.findViewById(R.id.contagem);
        RelativeLayout layoutBotoes = (RelativeLayout) rootView.findViewById(R.id.botoes);

        if (tipo_tela == actPedidoRapido.CONTAGEM_ESTOQUE) {
            ViewUtils.ocultarView(layoutBotoes);

            // The cast assumes the count block sits in a RelativeLayout, and the parameters are
            // set back so the new rules take effect.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutContagem.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            layoutContagem.setLayoutParams(layoutParams);
        } else {
            if (!this.exibirContagemEstoque)
                ViewUtils.ocultarView(layoutContagem);
        }

        if (tipo_tela == actPedidoRapido.PEDIDO) {
            ViewUtils.ocultarView(layoutContagem);
        }
    }

}
