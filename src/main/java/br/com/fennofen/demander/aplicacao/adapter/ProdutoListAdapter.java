/*
 * Renders one row per product for a quick-order screen, where the user types quantities, prices
 * and freight for the order being edited, and for a stock-counting screen. The constructor reads
 * the screen configuration once into final flags. getView then inflates or reuses a row holder and
 * fills it, either as a grid-matrix row or as a simple row whose edit fields each get a controller
 * and a text watcher. Those controllers call atualizarTotaisAposAlterarItem after an item changes,
 * passing a CenarioAlteracaoItemPedido that carries the row's views, so price, taxes, stock,
 * margin, validation text and panels are refreshed. Taps and a long-press menu open item, grid,
 * history, stock, lot, note, attachment, discount and removal actions, all reading the
 * PedidoEmEdicao singleton and the adapter's Realm.
 */
package br.com.fennofen.demander.aplicacao.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actHistoricoComprasCliente;
import br.com.fennofen.demander.aplicacao.activities.actPedidoRapido;
import br.com.fennofen.demander.aplicacao.activities.actProdutoLoteVis;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.extensoes.MPicasso;
import br.com.fennofen.demander.aplicacao.helpers.MyClickListener;
import br.com.fennofen.demander.aplicacao.holder.PedidoRapidoHolder;
import br.com.fennofen.demander.aplicacao.tasks.AlertaVencimentoLoteTaskNew;
import br.com.fennofen.demander.aplicacao.tasks.CarregaHistoricoComprasTask;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.realm.model.ConfiguracaoTela;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.sqlite.DAO.UltimosValoresVendaTempDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.enums.CampoAuxiliarClasse;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.uc.UcAbrirTelaCamposAuxiliaresItemPedido;
import br.com.fennofen.demander.flutter.negocio.app_demander.page_generica.AbrirPageGenerica;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.VisualizadorDeImagem;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.configuracao_tela.ConfigTelaPedidoRapido;
import br.com.fennofen.demander.negocio.estoque.enums.ComportamentoEstoque;
import br.com.fennofen.demander.negocio.estoque.pronta_entrega.CenarioEstoqueProntaEntrega;
import br.com.fennofen.demander.negocio.estoque.uc.UcAtualizarTvSaldoEstoque;
import br.com.fennofen.demander.negocio.estoque.ui.PopupEstoquePorFilial;
import br.com.fennofen.demander.negocio.estoque.ui.PopupEstoqueProntaEntrega;
import br.com.fennofen.demander.negocio.estoque.ui.PopupRelatorioEstoqueReservado;
import br.com.fennofen.demander.negocio.exceptions.ValidacaoItemPedidoException;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.grade.ViewGradeMatrizPedidoRapido;
import br.com.fennofen.demander.negocio.historico_compras.services.ServiceAlertaHistoricoCompras;
import br.com.fennofen.demander.negocio.itempedido.FluxoValidacaoRegrasItemPedido;
import br.com.fennofen.demander.negocio.itempedido.RecalculoItemPedido;
import br.com.fennofen.demander.negocio.itempedido.novo.CriacaoNovoItemPedidoRapido;
import br.com.fennofen.demander.negocio.itempedido.ultimosprecos.CenarioHistoricoCompra;
import br.com.fennofen.demander.negocio.itempedido.ultimosprecos.ConstrutorTabelaUltimaVendas;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.calculo.MargemContribuicaoController;
import br.com.fennofen.demander.negocio.pedidorapido.CenarioAlteracaoItemPedido;
import br.com.fennofen.demander.negocio.pedidorapido.ChaveItemPedido;
import br.com.fennofen.demander.negocio.pedidorapido.EdtPedidoRapidoCustomController;
import br.com.fennofen.demander.negocio.pedidorapido.OnAlterarPedidoRapido;
import br.com.fennofen.demander.negocio.pedidorapido.edt_contagem_estoque.EdtQtdeContagemEstoqueController;
import br.com.fennofen.demander.negocio.pedidorapido.edt_preco.EdtPrecoController;
import br.com.fennofen.demander.negocio.pedidorapido.edt_preco.EdtPrecoTextWatcher;
import br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_digitada.EdtQtdeDigitadaController;
import br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_digitada.EdtQtdeDigitadaTextWatcher;
import br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_incremental.EdtQtdeIncrementalController;
import br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_incremental.EdtQtdeIncrementalTextWatcher;
import br.com.fennofen.demander.negocio.pedidorapido.edt_valor_redespacho.EdtValorRedespachoController;
import br.com.fennofen.demander.negocio.pedidorapido.edt_valor_redespacho.EdtValorRedespachoTextWatcher;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.TipoValidacaoItemPedido;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.ui.DialogPoliticaDescAcresItem;
import br.com.fennofen.demander.negocio.produto.CtrlPoliticaRestricaoProduto;
import br.com.fennofen.demander.negocio.produto.VisualizacaoObservacaoProduto;
import br.com.fennofen.demander.negocio.ui.WebViewDialog;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Rows, getCount and getItem all read the list passed to the constructor, which is the same list
 * handed to the ArrayAdapter superclass.
 */
public class ProdutoListAdapter extends ArrayAdapter<Produto> {
    private final List<Produto> produtos;
    private final Cliente cliente;
    private final Activity context;
    private final OnAlterarPedidoRapido onAlterarPedidoRapido;
    /**
     * Passed both to the counting controller and to the purchase-history task, so counted
     * quantities and history rows refer to the same date.
     */
    private final Date dataContagem;
    /**
     * Realm used to read prices and items while binding rows and to run the delete transaction in
     * excluirItemDoPedido; the discount-save callback in verPoliticasDePreco opens its own Realm
     * instead.
     */
    private final Realm realm;
    /**
     * Built from the first counting row's layout params, with bottom and right alignment rules
     * added, then set on every later counting row of this adapter.
     */
    private RelativeLayout.LayoutParams contagemRight = null;
    /**
     * True when the adapter lists the variations of one grid product; a grid product then opens
     * the item screen instead of the grid callback, and the quantity controller is flagged as a
     * grid listing.
     */
    private final boolean listagemDeGrade;
    private final boolean exibirCodigoDoProduto;
    /**
     * Compared with actPedidoRapido.PEDIDO, PEDIDO_E_CONTAGEM and CONTAGEM_ESTOQUE to decide which
     * panels and controllers a row gets.
     */
    private final int tipoTela;
    private final boolean exibirContagemEstoque;
    /**
     * Applied to a row's fonts only when the row is inflated, so recycled rows keep the scaling
     * they already have.
     */
    private final double fatorMultiplicadorFonte;
    private final double fatorMultiplicadorFonteHistorico;
    /**
     * Selects the row layout: MODO_VISUALIZACAO_PADRAO uses the incremental quantity field,
     * MODO_VISUALIZACAO_SIMPLIFICADA separate price and quantity fields.
     */
    private final int modoVisualizacao;
    private final boolean exibirPrecosProduto;
    private final boolean exibirReferenciaProduto;
    private final boolean exibirFotoProduto;
    private final boolean exibirEstoqueProduto;
    private final boolean exibirCampoLivre1;
    private final boolean exibirCampoLivre2;
    private final boolean exibirMarca;
    private final boolean exibirLegenda;
    private final boolean exibirMargemContribuicao;
    private final boolean exibirhistoricoVendas;
    private final boolean exibirBotaoDescontosAcrescimos;
    private final boolean exibirRedespacho;
    /**
     * Zero when the history is switched off, since the history task is then never started.
     */
    private final int qtdelinhasHistoricoCompras;
    /**
     * When true, the unit-price field is disabled on inflation and stays disabled when
     * configurarEdtQtdeNovo re-enables fields for an unblocked product.
     */
    private final boolean bloquearCampoEdtPreco;
    /**
     * Read once at construction for the order type being edited then; it gates the
     * auxiliary-fields panel shown after an item changes.
     */
    private final boolean temCamposAuxiliares;
    /**
     * Null until comAbrirGradeDoProduto is called; configurarEdtQtdeAntigo hands the current value
     * to each quantity controller while the row is bound, and abrirListagemGradeOuTelaItem reads
     * it at tap time.
     */
    private OnAbrirGradeDoProduto onAbrirGradeDoProduto = null;
    /**
     * Runs at the start of visualizarImagem, before the path checks, so it fires even when no
     * image ends up being shown.
     */
    private Runnable eventoClickImagem = null;


    /**
     * Besides storing the arguments, reads the quick-order screen configuration and derives every
     * display flag from it; a configuration change therefore needs a new adapter.
     */
    public ProdutoListAdapter(Activity context, List<Produto> produtos,
                              OnAlterarPedidoRapido onAlterarPedidoRapido, Cliente cliente,
                              int tipoTela, Date dataContagem, Realm realm, boolean listagemDeGrade) {

        // The row layout given here is the same one inflated in getView.
        super(context, R.layout.row_produto_pedido_rapido, produtos);

        this.produtos = produtos;
        this.cliente = cliente;
        this.context = context;
        this.onAlterarPedidoRapido = onAlterarPedidoRapido;
        this.dataContagem = dataContagem;
        this.realm = realm;
        this.listagemDeGrade = listagemDeGrade;

        // Fetched once; every flag set below comes from this list, apart from tipoTela, the
        // freight setting and the price-field lock.
        List<ConfiguracaoTela> configuracoesDaTelaPedidoRapido = ConfiguracaoTela.obterConfiguracoesDaTelaPedidoRapido();
        this.exibirCodigoDoProduto = ConfigTelaPedidoRapido.exibirCodigoDoProduto(configuracoesDaTelaPedidoRapido);
        this.tipoTela = tipoTela;
        // Stock counting is always on when tipoTela is CONTAGEM_ESTOQUE, whatever the screen
        // configuration says.
        this.exibirContagemEstoque = ConfigTelaPedidoRapido.exibirContagemDeEstoque(configuracoesDaTelaPedidoRapido) || (tipoTela == actPedidoRapido.CONTAGEM_ESTOQUE);
        this.fatorMultiplicadorFonte = ConfigTelaPedidoRapido.obterFatorMultiplicadorFonte(configuracoesDaTelaPedidoRapido);
        this.fatorMultiplicadorFonteHistorico = ConfigTelaPedidoRapido.obterFatorMultiplicadorFonteHisotrico(configuracoesDaTelaPedidoRapido);
        this.modoVisualizacao = ConfigTelaPedidoRapido.obterTipoRowModoVisualizacao(configuracoesDaTelaPedidoRapido);
        this.exibirPrecosProduto = ConfigTelaPedidoRapido.exibirPrecosProduto(configuracoesDaTelaPedidoRapido);
        this.exibirReferenciaProduto = ConfigTelaPedidoRapido.exibirReferenciaProduto(configuracoesDaTelaPedidoRapido);
        this.exibirFotoProduto = ConfigTelaPedidoRapido.exibirFotoDoProduto(configuracoesDaTelaPedidoRapido);

        this.exibirEstoqueProduto = ConfigTelaPedidoRapido.exibirEstoqueDoProduto(configuracoesDaTelaPedidoRapido);
        this.exibirCampoLivre1 = ConfigTelaPedidoRapido.exibirCampoLivre1(configuracoesDaTelaPedidoRapido);
        this.exibirCampoLivre2 = ConfigTelaPedidoRapido.exibirCampoLivre2(configuracoesDaTelaPedidoRapido);
        this.exibirMarca = ConfigTelaPedidoRapido.exibirMarca(configuracoesDaTelaPedidoRapido);
        this.exibirLegenda = ConfigTelaPedidoRapido.exibirLegenda(configuracoesDaTelaPedidoRapido);
        this.exibirMargemContribuicao = ConfigTelaPedidoRapido.exibirMargenDeContribuicao(configuracoesDaTelaPedidoRapido);
        this.exibirhistoricoVendas = ConfigTelaPedidoRapido.exibirHistoricoDeVendas(configuracoesDaTelaPedidoRapido);
        this.exibirBotaoDescontosAcrescimos = ConfigTelaPedidoRapido.exibirBotaoDescontosAcrescimos(configuracoesDaTelaPedidoRapido);
        // Freight needs both the screen flag and the global freight setting;
        // podeExibirEdtValorRedesapcho also checks the order's price list per row.
        this.exibirRedespacho = ConfigTelaPedidoRapido.exibirEdtRedespacho(configuracoesDaTelaPedidoRapido) && ConfiguracoesAdicionais.getInstance().utilizarRedespacho();

        if (exibirhistoricoVendas) {
            this.qtdelinhasHistoricoCompras = ConfigTelaPedidoRapido.qtdeLinhasHistoricoDeVendas(configuracoesDaTelaPedidoRapido);
        } else {
            this.qtdelinhasHistoricoCompras = 0;
        }

        bloquearCampoEdtPreco = isBloquearEdtValorUnitarioVenda();

        // Looks for auxiliary fields of the item-order class for the order type currently in
        // PedidoEmEdicao.
        temCamposAuxiliares = CamposAuxiliares.existeParaClasseAndCodTipoPedido(
                CampoAuxiliarClasse.itemPedido.name(), PedidoEmEdicao.getInstance().getCodConfigTipoPedido());
    }

    /**
     * Decides the lock in order: if the item screen's configuration marks edtValorUnitVenda as
     * unused or not editable, the field is locked; otherwise, when the item discount dialog may be
     * shown, it is locked unless manual discount apportioning in price policies is enabled;
     * otherwise it stays editable. Example: field editable and dialog allowed but apportioning off
     * gives true.
     */
    private boolean isBloquearEdtValorUnitarioVenda() {
        if (ObrigatoriedadeCampo.isCampoNaoUtilizadoOrImpedirAlteracao("actPedidoAddItem", "edtValorUnitVenda")) {
            return true;
        }

        if (ConfiguracoesAdicionais.getInstance().podeExibirDialogDescontosAcrescimosNoItemPedido()) {
            return !ConfigGlobais.getInstance().habilitadoRateioDoDescontoManualNasPoliticasDePreco();
        }

        return false;
    }

    /**
     * Returns the adapter so it can be chained right after the constructor; comAbrirGradeDoProduto
     * below returns nothing.
     */
    public ProdutoListAdapter comEventoClickImagem(Runnable eventoClickImagem) {
        this.eventoClickImagem = eventoClickImagem;
        return this;
    }

    public void comAbrirGradeDoProduto(OnAbrirGradeDoProduto onAbrirGradeDoProduto) {
        this.onAbrirGradeDoProduto = onAbrirGradeDoProduto;
    }

    /**
     * Inflates on first use and reuses the holder afterwards, then fills the row in a fixed order:
     * badge, description, grid or simple content, then the shared visibility and listener steps.
     * RejectedExecutionException and ClassCastException are only printed, any other exception is
     * shown in an alert, and in every case the row view is returned, possibly only partly filled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            PedidoRapidoHolder holder;
            if (rowView == null) {

                // Only a newly inflated row goes through holder creation, font scaling and hiding
                // of unused fields.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    rowView = inflater.inflate(R.layout.row_produto_pedido_rapido, parent, false);
                }
                // The reuse branch below reads the holder from the row's tag, so a recycled row
                // must carry a PedidoRapidoHolder there; any other tag type ends in the
                // ClassCastException catch.
                holder = new PedidoRapidoHolder().carregarHolder(rowView);
                holder.definirTamanhosFonte(fatorMultiplicadorFonte);

                // Done only on inflation because these flags are final for the adapter's lifetime;
                // later per-product steps can still show or hide some of the same views.
                ocultarCamposNaoUtilizados(holder);

            } else {
                // A recycled row keeps listeners, watchers and visibility from its previous
                // product; the steps below reset what each product needs.
                holder = (PedidoRapidoHolder) rowView.getTag();
            }

            // Position indexes the same list that getCount reports, so it is within range for any
            // position the list view asks for.
            Produto produto = this.produtos.get(position);

            ajustarBadgeLeiturasCodigoBarras(holder, produto);
            preencherDescricaoDoProduto(holder, produto);

            // In the grid's own listing each row is one variation, sold on its own row.
            if (produto.temGradePorMatrizValida() && !listagemDeGrade) {
                carregarRowProdutoGradeMatriz(produto, holder);
                // Grade-matrix rows start no history task, so a task still pending from this
                // row's previous product must find the tag changed and drop its result.
                holder.myTableLayoutHistoricoCompras.setTag(null);
                // Grid rows show stock against whatever quantity is currently in edtQtdeAntigo.
                atualizarEstoqueCalculadoNaTela(holder.tvEstoqueProduto, produto, holder.edtQtdeAntigo.getValueAsDouble());
            } else {
                // Throws on failure, which lands in the generic catch and its alert.
                carregarRowProdutoSimples(produto, holder, position, rowView);
            }

            // The steps from here on run for both row kinds.
            exibirPoliticaObservacaoProduto(holder, produto);
            ajustarVisibilidadeLegenda(holder, produto);
            ajustarBotaoAnexosProduto(holder, produto);
            ajustaVisibilidadeFotoProduto(holder, produto);
            ajustarVisibilidadePrecosProduto(holder);
            ajustarVisibilidadeReferenciaProduto(produto, holder);
            ajustarVisibilidadeMargemContribuicao(holder);
            // Runs after carregarRowProdutoSimples, so its click listeners replace any set earlier
            // on the same views, including edtQtdeAntigo.
            definirClickListeners(position, holder);


            // Reads the product from the list at tap time using the position captured when the row
            // was bound.
            holder.tvVerDescontosAcrescimos.setOnClickListener(new MyClickListener() {
                @Override
                public void onMyClick(View v) {
                    verPoliticasDePreco(produtos.get(position));
                }
            });

            return rowView;
        } catch (RejectedExecutionException | ClassCastException jCC) {
            // These two failures produce no alert and the row is returned as it stands.
            jCC.printStackTrace();
        } catch (Exception ex) {
            MetodosBaseActivity.ExibeExceptionAlert(context, ex);
        }

        return rowView;
    }

    /**
     * Visibility set here is the starting state of an inflated row. The discount panel always
     * starts hidden and atualizarDescontosAcrescimos shows it after an item changes; the price
     * field is disabled here and re-enabled per product in configurarEdtQtdeNovo, subject to the
     * same lock.
     */
    private void ocultarCamposNaoUtilizados(PedidoRapidoHolder holder) {
        exibirOuOcultarView(holder.imgProduto, exibirFotoProduto);
        exibirOuOcultarView(holder.tvCampoLivre1, exibirCampoLivre1);
        exibirOuOcultarView(holder.tvCampoLivre2, exibirCampoLivre2);
        exibirOuOcultarView(holder.tvDescMarca, exibirMarca);
        exibirOuOcultarView(holder.tvEstoqueProduto, exibirEstoqueProduto);
        exibirOuOcultarView(holder.painelLegendas, exibirLegenda);
        exibirOuOcultarView(holder.painelBotaoDescontosAcrescimos, false);
        if (bloquearCampoEdtPreco) {
            holder.edtValorUnitarioDeVenda.setEnabled(false);
        }
    }

    /**
     * With the code flag on, the row shows the product's combined code and description text;
     * otherwise the description alone.
     */
    private void preencherDescricaoDoProduto(PedidoRapidoHolder holder, Produto produtoAtual) {
        if (exibirCodigoDoProduto) {
            ViewUtils.preencherTextView(holder.tvDescProduto, produtoAtual.getCodigoEDescricao());
        } else {
            ViewUtils.preencherTextView(holder.tvDescProduto, produtoAtual.getDescricao());
        }
    }

    /**
     * With no policy note the frame is hidden; otherwise the note is rendered in the web view and
     * tapping the area opens it larger. Without the hide branch a recycled row would keep the
     * previous product's note.
     */
    void exibirPoliticaObservacaoProduto(PedidoRapidoHolder holder, Produto produto) {
        if (produto.getPoliticaObservacaoProduto() == null) {
            holder.framePoliticaObservacao.setVisibility(View.GONE);
        } else {
            // JavaScript is disabled before the note's HTML is loaded.
            holder.wvPoliticaObservacao.getSettings().setJavaScriptEnabled(false);

            // The style resets margins and padding on every element so the note fits tightly in
            // the small frame.
            String htmlFormatado = "<html><head><style>* {margin: 0 !important; padding: 0 !important;}</style></head>" +
                    "<body>" + produto.getPoliticaObservacaoProduto().getObservacao() + "</body></html>";
            holder.wvPoliticaObservacao.loadDataWithBaseURL(null, htmlFormatado, "text/html", "UTF-8", null);

            // The dialog receives the raw note, not the wrapped HTML built above.
            holder.linearPoliticaObservacao.setOnClickListener(view -> new WebViewDialog(context).abrirHtml(produto.getPoliticaObservacaoProduto().getObservacao()));

            holder.framePoliticaObservacao.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The matrix row is built entirely by ViewGradeMatrizPedidoRapido from the holder, product and
     * Realm; no controllers or watchers are attached here.
     */
    private void carregarRowProdutoGradeMatriz(Produto produto, PedidoRapidoHolder holder) {
        new ViewGradeMatrizPedidoRapido()
                .setContext(context)
                .setProduto(produto)
                .setRealm(realm)
                .setPedidoRapidoHolder(holder).carregar();
    }


    /**
     * Hides the grid-matrix views a recycled row may still show, starts the history task, then
     * configures the edit fields for the layout mode, and finishes with freight, brand, free
     * fields, reference and per-package price, which run whatever the mode.
     */
    private void carregarRowProdutoSimples(Produto produto, PedidoRapidoHolder holder, int position, View rowView) throws Exception {
        ViewUtils.ocultarView(holder.layoutExpansivelGradeMatriz);
        ViewUtils.ocultarView(holder.fbGradeVariacoesTags);

        // The task records this product in the history table's tag first, so a task still running
        // for the row's previous product discards its result.
        iniciarHistoricoComprasTask(holder, produto);
        // Runs before any watcher is attached further down; each new watcher is also stored in its
        // field's tag.
        holder.removerTextWatchers();

        // Set on the product before any price below is read, so listing and edit prices use the
        // order's payment-condition percentages.
        produto.setPercentuaisDeJurosDesc(PedidoEmEdicao.getInstance().getPercentualJurosDescCondFormaPag());

        // modoVisualizacao PADRAO, or tipoTela CONTAGEM_ESTOQUE, uses the compact layout. In that
        // layout tipoTela CONTAGEM_ESTOQUE also hides the quantity, stock and price.
        // modoVisualizacao SIMPLIFICADA uses separate price and quantity fields. Any other mode
        // value only gets the shared steps after this block.
        if (this.modoVisualizacao == ConfiguracaoTela.MODO_VISUALIZACAO_PADRAO || tipoTela == actPedidoRapido.CONTAGEM_ESTOQUE) {
            ViewUtils.ocultarView(holder.painelPrecoQuantidade);
            ViewUtils.ocultarView(holder.tvDescPrecoQtdeInvalido);

            if (tipoTela == actPedidoRapido.CONTAGEM_ESTOQUE) {
                ViewUtils.ocultarView(holder.painelQtdeAutoincremento);
                ViewUtils.ocultarView(holder.tvEstoqueProduto);
                ViewUtils.ocultarView(holder.painelPreco);
            } else {
                ViewUtils.exibirView(holder.painelQtdeAutoincremento);
                ViewUtils.exibirView(holder.tvEstoqueProduto);
                ViewUtils.exibirView(holder.painelPreco);

                // Read from the Realm with the payment percentages set above.
                double precoListagem = produto.getPrecoListagemEmDouble(realm);
                holder.tvPrecoDeVenda.setText(produto.formatarPreco(precoListagem));
                // A promotional price is shown in regular weight and any other price in bold.
                if (produto.getListaPrecoProduto().temPromocao()) {
                    holder.tvPrecoDeVenda.setTypeface(Typeface.DEFAULT);
                } else {
                    holder.tvPrecoDeVenda.setTypeface(Typeface.DEFAULT_BOLD);
                }

                // Its own guard repeats this branch's condition, so it returns at once on the
                // counting screen.
                configurarEdtQtdeAntigo(holder, rowView, produto, position);
            }

            // Runs for both the standard mode and the counting screen; it decides itself whether
            // the counting panel is shown.
            configurarQuantidadeContagemEstoque(holder, rowView, produto);
        } else if (this.modoVisualizacao == ConfiguracaoTela.MODO_VISUALIZACAO_SIMPLIFICADA) {
            ViewUtils.ocultarView(holder.painelContagemEstoque);
            ViewUtils.ocultarView(holder.painelQtdeAutoincremento);
            ViewUtils.ocultarView(holder.tvDescPrecoQtdeInvalido);
            ViewUtils.ocultarView(holder.painelPreco);
            ViewUtils.ocultarView(holder.tvPrecoDeVendaComImposto);
            ViewUtils.ocultarView(holder.tvEstoqueProduto);
            ViewUtils.exibirView(holder.painelPrecoQuantidade);

            // The total starts at zero; it is rewritten only when a controller reports a change
            // through atualizarTvValorUnitarioComImpostos.
            ViewUtils.preencherTextView(holder.tvDescValorTotalComImpostos, Formatacao.FormatarMoeda(0.0));

            // The price field is set up before the quantity field because configurarEdtQtdeNovo,
            // for a blocked product, replaces the price field's click listener and disables it.
            configurarEdtValorUnitarioDeVenda(holder, position);
            configurarEdtQtdeNovo(holder, position);
        }

        // Freight, brand, free fields, reference and per-package price are applied whatever
        // modoVisualizacao is.
        configurarEdtValorRedespacho(holder, position);
        ajustarVisibilidadeCampoMarca(produto, holder);
        ajustarVisibilidadeCampoLivre1E2(produto, holder);
        ajustarVisibilidadeReferenciaProduto(produto, holder);
        ajustarVisibilidadeQtdePorEmbalagem(produto, holder);
    }

    /**
     * Does nothing when the brand is switched off for the screen. Otherwise the brand is hidden
     * when the global client setting hides brands or the product has none, and filled in
     * otherwise.
     */
    private void ajustarVisibilidadeCampoMarca(Produto produto, PedidoRapidoHolder holder) {
        if (!exibirMarca) {
            return;
        }

        boolean ocultarMarca = Util.getClienteFennofen().isOcultarMarca() || Util.isEmpty(produto.getDescMarca());

        if (ocultarMarca) {
            ViewUtils.ocultarView(holder.tvDescMarca);
        } else {
            ViewUtils.preencherTextView(holder.tvDescMarca, produto.getDescMarca());

        }
    }

    /**
     * Appends the per-package value to the listing price only for products that need it.
     */
    private void ajustarVisibilidadeQtdePorEmbalagem(Produto produto, PedidoRapidoHolder holder) {

        if (!produto.precisaExibirValorPorUnidadeDaEmbalagem())
            return;

        // Skips appending when the price text already contains " (R", so a text that already
        // carries that marker is left unchanged.
        if (holder.tvPrecoDeVenda.getText().toString().contains(" (R")) {
            return;
        }

        // Joins the current price text and the formatted per-package value with one space.
        ViewUtils.preencherTextView(holder.tvPrecoDeVenda, String.format("%1$s %2$s",
                holder.tvPrecoDeVenda.getText(),
                produto.getValorPorEmbalagemFormatado()));
    }

    /**
     * Each free field is checked on its raw getter but filled with the obter variant; an empty
     * value hides the view. With the field switched off, nothing is done, leaving the state from
     * inflation.
     */
    private void ajustarVisibilidadeCampoLivre1E2(Produto produto, PedidoRapidoHolder holder) {
        if (exibirCampoLivre1) {
            if (Util.isNotEmpty(produto.getCampoLivre1())) {
                ViewUtils.preencherTextView(holder.tvCampoLivre1, produto.obterCampoLivre1());
            } else {
                ViewUtils.ocultarView(holder.tvCampoLivre1);
            }
        }

        if (exibirCampoLivre2) {
            if (Util.isNotEmpty(produto.getCampoLivre2())) {
                ViewUtils.preencherTextView(holder.tvCampoLivre2, produto.obterCampoLivre2());
            } else {
                ViewUtils.ocultarView(holder.tvCampoLivre2);
            }
        }
    }

    /**
     * The reference row is shown only when the product has a reference and the screen shows
     * references; otherwise all three reference views are hidden.
     */
    private void ajustarVisibilidadeReferenciaProduto(Produto produto, PedidoRapidoHolder holder) {
        boolean ocultarProdutoSemReferencia = Util.isEmpty(produto.getReferencia());
        if (!ocultarProdutoSemReferencia && exibirReferenciaProduto) {
            ViewUtils.exibirView(holder.llReferencia);
            ViewUtils.preencherTextView(holder.tvReferencia, RString.obter(R.string.referencia_));
            ViewUtils.preencherTextView(holder.tvDescricaoReferencia, produto.getReferencia());
        } else {
            ViewUtils.ocultarView(holder.llReferencia);
            ViewUtils.ocultarView(holder.tvReferencia);
            ViewUtils.ocultarView(holder.tvDescricaoReferencia);
        }
    }

    /**
     * The panel is hidden unless isTelaParaContagemEstoque allows counting. On tipoTela
     * CONTAGEM_ESTOQUE the incremental quantity is hidden and the panel is pinned bottom-right; on
     * PEDIDO_E_CONTAGEM, for example, it keeps its layout position. A counting controller and
     * watcher are then attached.
     */
    private void configurarQuantidadeContagemEstoque(PedidoRapidoHolder holder, View rowView, Produto produto) {
        if (!isTelaParaContagemEstoque()) {
            ViewUtils.ocultarView(holder.painelContagemEstoque);
            return;
        }

        if (tipoTela == actPedidoRapido.CONTAGEM_ESTOQUE) {
            ViewUtils.ocultarView(holder.painelQtdeAutoincremento);

            if (contagemRight == null) {
                // alinha o painel de contagem no canto inferior direito
                contagemRight = (RelativeLayout.LayoutParams) holder.painelContagemEstoque.getLayoutParams();
                // Rules are added only once, while the shared params are created; later rows reuse
                // the same object.
                contagemRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                contagemRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            holder.painelContagemEstoque.setLayoutParams(contagemRight);
        }
        ViewUtils.exibirView(holder.painelContagemEstoque);
        // The counting controller gets the client and counting date, so counts are recorded for
        // that client and date.
        EdtQtdeContagemEstoqueController controller =
                new EdtQtdeContagemEstoqueController(rowView, holder.edtQtdeContagemEstoque)
                        .comContexto(context)
                        .comProduto(produto)
                        .comCliente(cliente)
                        .comDataContagem(dataContagem);
        // Initialized before the watcher is attached, so text set during initialization does not
        // reach the watcher.
        controller.inicializar();
        // The counting controller goes in the second argument; configurarEdtQtdeAntigo passes its
        // controller in the first.
        EdtQtdeIncrementalTextWatcher textWatcher = new EdtQtdeIncrementalTextWatcher(null, controller);
        holder.edtQtdeContagemEstoque.setTag(textWatcher);
        holder.edtQtdeContagemEstoque.addTextChangedListener(textWatcher);

    }

    /**
     * Returns without change when the holder lacks the attachment views or the product is null. A
     * positive count shows the frame with the count in parentheses, e.g. 3 gives "(3)"; zero hides
     * it.
     */
    private void ajustarBotaoAnexosProduto(PedidoRapidoHolder holder, Produto produtoAtual) {
        if (holder.frameAnexos == null || holder.tvQtdeAnexos == null || produtoAtual == null) {
            return;
        }

        if (produtoAtual.getQtdeAnexos() > 0) {
            holder.frameAnexos.setVisibility(View.VISIBLE);
            holder.tvQtdeAnexos.setText(String.format("(%d)", produtoAtual.getQtdeAnexos()));
        } else {
            holder.frameAnexos.setVisibility(View.GONE);
        }
    }

    /**
     * The badge shows the number of barcode reads recorded in the order for this product only when
     * it exceeds one, e.g. 2 reads show "2"; 0 or 1 hide it.
     */
    private void ajustarBadgeLeiturasCodigoBarras(PedidoRapidoHolder holder, Produto produtoAtual) {
        if (holder.tvBadgeLeiturasCodigoBarras == null || produtoAtual == null) {
            return;
        }

        int qtdeLeituras = PedidoEmEdicao.getInstance().obterQtdeLeiturasCodigoBarras(produtoAtual.getCodigo());

        if (qtdeLeituras > 1) {
            holder.tvBadgeLeiturasCodigoBarras.setVisibility(View.VISIBLE);
            holder.tvBadgeLeiturasCodigoBarras.setText(String.valueOf(qtdeLeituras));
        } else {
            holder.tvBadgeLeiturasCodigoBarras.setVisibility(View.GONE);
        }
    }

    /**
     * Only reached from the simplified-mode branch; the guard returns for the standard mode and
     * the counting screen.
     */
    private void configurarEdtValorUnitarioDeVenda(PedidoRapidoHolder holder, int position) throws Exception {

        if (this.modoVisualizacao == ConfiguracaoTela.MODO_VISUALIZACAO_PADRAO || tipoTela == actPedidoRapido.CONTAGEM_ESTOQUE) {
            return;
        }

        // This scenario has no unit-price text view, so atualizarTvValorUnitarioDeVenda returns
        // early for simplified rows.
        CenarioAlteracaoItemPedido cenarioAlteracaoItemPedido = new CenarioAlteracaoItemPedido();
        cenarioAlteracaoItemPedido.setTvEstoqueCalculado(holder.tvEstoqueProduto);
        cenarioAlteracaoItemPedido.setTvPercMC(holder.tvPercMC);
        cenarioAlteracaoItemPedido.setTvDescValorTotalComImpostos(holder.tvDescValorTotalComImpostos);
        cenarioAlteracaoItemPedido.setTvDescPrecoQtdeInvalido(holder.tvDescPrecoQtdeInvalido);
        cenarioAlteracaoItemPedido.setPainelBotaoDescontosAcrescimos(holder.painelBotaoDescontosAcrescimos);
        cenarioAlteracaoItemPedido.setTvVerDescontosAcrescimos(holder.tvVerDescontosAcrescimos);
        cenarioAlteracaoItemPedido.setLinearValorRedespacho(holder.linearValorRedespacho);
        cenarioAlteracaoItemPedido.setViewItemBloqueado(holder.viewItemBloqueado);
        cenarioAlteracaoItemPedido.setTvVerCamposAuxiliares(holder.tvVerCamposAuxiliares);
        cenarioAlteracaoItemPedido.setPainelCamposAuxiliares(holder.painelCamposAuxiliares);

        // Both panels start hidden; atualizarDescontosAcrescimos and
        // ajustarVisibilidadeDoBotaoCamposAuxiliares decide after an item changes.
        ViewUtils.ocultarView(cenarioAlteracaoItemPedido.getPainelBotaoDescontosAcrescimos());
        ViewUtils.ocultarView(cenarioAlteracaoItemPedido.getPainelCamposAuxiliares());


        EdtPedidoRapidoCustomController controller = new EdtPrecoController()
                .setActivity(context)
                .setRealm(realm)
                .setProduto(produtos.get(position))
                .setEdtValorUnitario(holder.edtValorUnitarioDeVenda)
                .setOnAlterarPedidoRapido(onAlterarPedidoRapido)
                .setCenarioAlteracaoItemPedido(cenarioAlteracaoItemPedido)
                .addEventoChanged(this::atualizarTotaisAposAlterarItem);

        // Initialized before the watcher is attached, so any text it sets does not trigger the
        // watcher.
        controller.inicializar();

        // The cast holds because the controller above was created as an EdtPrecoController.
        EdtPrecoTextWatcher textWatcher = new EdtPrecoTextWatcher((EdtPrecoController) controller);
        holder.edtValorUnitarioDeVenda.setTag(textWatcher);
        holder.edtValorUnitarioDeVenda.addTextChangedListener(textWatcher);

        // A locked price removes the tap action and lets the field take focus only when discounts
        // on locked prices are allowed. A prefixed price within the hierarchy is not focusable and
        // a tap asks for one of the prefixed prices instead. Otherwise the field is a normal
        // focusable input.
        if (produtos.get(position).getListaPrecoProduto().temPrecoTravado()) {
            holder.edtValorUnitarioDeVenda.setOnClickListener(null);
            holder.edtValorUnitarioDeVenda.setFocusable(ConfiguracoesAdicionais.getInstance().isPermitirDescontoEmProdutoComPrecoTravado());
        } else if (produtos.get(position).getListaPrecoProduto().isPrecoPrefixadoEnquadradoNaHierarquia()) {
            holder.edtValorUnitarioDeVenda.setOnClickListener(v -> controller.solicitarPrecoPrefixado());
            holder.edtValorUnitarioDeVenda.setFocusable(false);
        } else {
            holder.edtValorUnitarioDeVenda.setOnClickListener(null);
            holder.edtValorUnitarioDeVenda.setFocusable(true);
        }
    }


    /**
     * For a blocked product the block panel is shown, the price field is disabled and a tap on it
     * shows the block reason through abrirListagemGradeOuTelaItem, the quantity field is hidden,
     * and no controller or watcher is attached. Otherwise the fields are restored before the
     * controller is built.
     */
    private void configurarEdtQtdeNovo(PedidoRapidoHolder holder, int position) throws Exception {

        if (this.modoVisualizacao == ConfiguracaoTela.MODO_VISUALIZACAO_PADRAO || tipoTela == actPedidoRapido.CONTAGEM_ESTOQUE) {
            return;
        }

        Produto produtoAtual = this.produtos.get(position);

        if (produtoAtual.isProdutoBloqueado()) {
            holder.painelProdutoBloqueado.setVisibility(View.VISIBLE);
            holder.edtValorUnitarioDeVenda.setEnabled(false);
            holder.edtValorUnitarioDeVenda.setOnClickListener(v -> abrirListagemGradeOuTelaItem(position));
            holder.edtQtdeNovo.setVisibility(View.GONE);
            holder.edtQtdeNovo.setClickable(false);
            holder.edtQtdeNovo.setEnabled(false);
            return;
        } else {
            holder.painelProdutoBloqueado.setVisibility(View.GONE);
            // Restores the fields a recycled row may have had disabled for a previously bound
            // blocked product, while keeping the configured price lock.
            holder.edtValorUnitarioDeVenda.setEnabled(!bloquearCampoEdtPreco);
            holder.edtQtdeNovo.setVisibility(View.VISIBLE);
            holder.edtQtdeNovo.setClickable(true);
            holder.edtQtdeNovo.setEnabled(true);
        }

        // Same scenario as the price field's, with a separate instance for this controller.
        CenarioAlteracaoItemPedido cenarioAlteracaoItemPedido = new CenarioAlteracaoItemPedido();
        cenarioAlteracaoItemPedido.setTvEstoqueCalculado(holder.tvEstoqueProduto);
        cenarioAlteracaoItemPedido.setTvPercMC(holder.tvPercMC);
        cenarioAlteracaoItemPedido.setTvDescValorTotalComImpostos(holder.tvDescValorTotalComImpostos);
        cenarioAlteracaoItemPedido.setTvDescPrecoQtdeInvalido(holder.tvDescPrecoQtdeInvalido);
        cenarioAlteracaoItemPedido.setPainelBotaoDescontosAcrescimos(holder.painelBotaoDescontosAcrescimos);
        cenarioAlteracaoItemPedido.setTvVerDescontosAcrescimos(holder.tvVerDescontosAcrescimos);
        cenarioAlteracaoItemPedido.setLinearValorRedespacho(holder.linearValorRedespacho);
        cenarioAlteracaoItemPedido.setViewItemBloqueado(holder.viewItemBloqueado);
        cenarioAlteracaoItemPedido.setTvVerCamposAuxiliares(holder.tvVerCamposAuxiliares);
        cenarioAlteracaoItemPedido.setPainelCamposAuxiliares(holder.painelCamposAuxiliares);

        ViewUtils.ocultarView(cenarioAlteracaoItemPedido.getPainelBotaoDescontosAcrescimos());
        ViewUtils.ocultarView(cenarioAlteracaoItemPedido.getPainelCamposAuxiliares());

        EdtPedidoRapidoCustomController controller =
                new EdtQtdeDigitadaController()
                        .setEdtQtde(holder.edtQtdeNovo)
                        .setEdtValorUnitario(holder.edtValorUnitarioDeVenda)
                        .setRealm(realm)
                        .setActivity(context)
                        .setProduto(produtos.get(position))
                        .setCenarioAlteracaoItemPedido(cenarioAlteracaoItemPedido)
                        .setOnAlterarPedidoRapido(onAlterarPedidoRapido)
                        .addEventoChanged(this::atualizarTotaisAposAlterarItem);
        // Initialized before its watcher is attached, as for the price field.
        controller.inicializar();

        EdtQtdeDigitadaTextWatcher textWatcher = new EdtQtdeDigitadaTextWatcher((EdtQtdeDigitadaController) controller);
        holder.edtQtdeNovo.setTag(textWatcher);
        holder.edtQtdeNovo.addTextChangedListener(textWatcher);
        // Stock is shown against the quantity already in the field after initialization.
        atualizarEstoqueCalculadoNaTela(cenarioAlteracaoItemPedido.getTvEstoqueCalculado(), produtos.get(position), holder.edtQtdeNovo.getValueAsDouble());
    }

    /**
     * Applies the configured requirement level for valorUnitarioRedespacho to the freight field
     * and its label.
     */
    private void atualizarObrigatoriedadeValorRedespachoUnitario(PedidoRapidoHolder holder) {
        String campoObrigatoriedade = "valorUnitarioRedespacho";
        int obrigatoriedade = ObrigatoriedadeCampo.getObrigatoriedade(campoObrigatoriedade);
        holder.edtValorUnitarioRedespacho.setObrigatoriedade(obrigatoriedade, holder.tvValorUnitarioRedespacho);
    }

    /**
     * When freight is not allowed the row's freight area is hidden and no controller is attached.
     * Otherwise the controller is attached here, and atualizarEdtValorUnitarioRedespacho shows the
     * area with animation once the item has a positive quantity.
     */
    private void configurarEdtValorRedespacho(PedidoRapidoHolder holder, int position) throws Exception {

        if (!podeExibirEdtValorRedesapcho(produtos.get(position))) {
            holder.linearValorRedespacho.setVisibility(View.GONE);
            return;
        }
        atualizarObrigatoriedadeValorRedespachoUnitario(holder);

        EdtValorRedespachoController controller = new EdtValorRedespachoController()
                .setContext(context)
                .setEdtValorRedespacho(holder.edtValorUnitarioRedespacho)
                .setLinearRedespacho(holder.linearValorRedespacho)
                .setRealm(realm)
                .setProduto(produtos.get(position));
        controller.inicializar();

        EdtValorRedespachoTextWatcher textWatcher = new EdtValorRedespachoTextWatcher(controller);
        holder.edtValorUnitarioRedespacho.setTag(textWatcher);
        holder.edtValorUnitarioRedespacho.addTextChangedListener(textWatcher);

    }

    /**
     * Freight is never shown on tipoTela CONTAGEM_ESTOQUE, when it is switched off for the screen,
     * when the order's price list does not use it, or for a blocked product.
     */
    private boolean podeExibirEdtValorRedesapcho(Produto produto) {
        if (this.tipoTela == actPedidoRapido.CONTAGEM_ESTOQUE) {
            return false;
        }

        if (!exibirRedespacho) {
            return false;
        }

        // Reads the price list of the order in PedidoEmEdicao at each call, so it follows a price
        // list change without rebuilding the adapter.
        if (!PedidoEmEdicao.getInstance().getListaPreco().isUtilizaRedespacho()) {
            return false;
        }


        return !produto.isProdutoBloqueado();
    }

    /**
     * Only the standard mode outside the counting screen gets this field. Non-grid products get a
     * typed decimal quantity with a watcher; grid products get a field with no keyboard that opens
     * the grid or the item screen. Stock is refreshed against the field's value at the end.
     */
    private void configurarEdtQtdeAntigo(PedidoRapidoHolder holder, View rowView, Produto produto, int position) throws Exception {

        if (this.modoVisualizacao != ConfiguracaoTela.MODO_VISUALIZACAO_PADRAO || tipoTela == actPedidoRapido.CONTAGEM_ESTOQUE) {
            return;
        }

        // Unlike the other scenarios this one carries the listing price views, so
        // atualizarTvValorUnitarioDeVenda rewrites the price after a change.
        CenarioAlteracaoItemPedido cenarioAlteracaoItemPedido = new CenarioAlteracaoItemPedido();
        cenarioAlteracaoItemPedido.setTvEstoqueCalculado(holder.tvEstoqueProduto);
        cenarioAlteracaoItemPedido.setTvPercMC(holder.tvPercMC);
        cenarioAlteracaoItemPedido.setTvDescValorTotalComImpostos(holder.tvDescValorTotalComImpostos);
        cenarioAlteracaoItemPedido.setTvDescPrecoQtdeInvalido(holder.tvDescPrecoQtdeInvalido);
        cenarioAlteracaoItemPedido.setPainelBotaoDescontosAcrescimos(holder.painelBotaoDescontosAcrescimos);
        cenarioAlteracaoItemPedido.setTvVerDescontosAcrescimos(holder.tvVerDescontosAcrescimos);
        cenarioAlteracaoItemPedido.setLinearValorRedespacho(holder.linearValorRedespacho);
        cenarioAlteracaoItemPedido.setTvValorUnitarioDeVenda(holder.tvPrecoDeVenda);
        cenarioAlteracaoItemPedido.setTvValorUnitarioDeVendaComImpostos(holder.tvPrecoDeVendaComImposto);
        cenarioAlteracaoItemPedido.setViewItemBloqueado(holder.viewItemBloqueado);
        cenarioAlteracaoItemPedido.setTvVerCamposAuxiliares(holder.tvVerCamposAuxiliares);
        cenarioAlteracaoItemPedido.setPainelCamposAuxiliares(holder.painelCamposAuxiliares);

        // The tax-inclusive price starts hidden and is shown only when
        // atualizarTvValorUnitarioComImpostos finds tax on the item.
        ViewUtils.ocultarView(cenarioAlteracaoItemPedido.getTvValorUnitarioDeVendaComImpostos());
        ViewUtils.ocultarView(cenarioAlteracaoItemPedido.getPainelBotaoDescontosAcrescimos());
        ViewUtils.ocultarView(cenarioAlteracaoItemPedido.getPainelCamposAuxiliares());

        // A controller exists only on order screens (tipoTela PEDIDO or PEDIDO_E_CONTAGEM).
        // Elsewhere the watcher is built with a null controller.
        EdtQtdeIncrementalController controller = null;
        if (isTelaParaPedido()) {
            controller = new EdtQtdeIncrementalController(realm, rowView, holder.edtQtdeAntigo)
                    .comContexto(context)
                    .comChave(new ChaveItemPedido(produto, PedidoEmEdicao.getInstance().getUniqueIdPedido()))
                    .comTelaModoListagem()
                    .comProduto(produto)
                    .setCenarioAlteracaoItemPedido(cenarioAlteracaoItemPedido)
                    .setOnAlterarPedidoRapido(onAlterarPedidoRapido)
                    .adicionarNaListaDeEventos(this::atualizarTotaisAposAlterarItem);

            // Marked before inicializar so initialization already treats the row as part of a grid
            // listing.
            if (listagemDeGrade) {
                controller.marcarComoListagemDeGrade();
            }
            // The callback set when the row is bound is what the controller gets.
            controller.comOnAbrirGrade(this.onAbrirGradeDoProduto).inicializar();
        }

        // The watcher takes the controller as first argument, which is null on counting-only
        // screens.
        if (!produto.isGrade()) {
            EdtQtdeIncrementalTextWatcher textWatcher = new EdtQtdeIncrementalTextWatcher(controller, null);
            holder.edtQtdeAntigo.setTag(textWatcher);
            holder.edtQtdeAntigo.addTextChangedListener(textWatcher);

            holder.edtQtdeAntigo.setVisibility(View.VISIBLE);
            holder.edtQtdeAntigo.setOnFocusChangeListener(null);
            holder.edtQtdeAntigo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            // definirClickListeners, run later in getView, clears edtQtdeAntigo's click listener,
            // so for grid products the focus listener below is what opens the grid or item screen.
            holder.edtQtdeAntigo.setOnClickListener(v -> abrirListagemGradeOuTelaItem(position));
            // TYPE_NULL keeps the soft keyboard from opening, since grid quantities are entered
            // elsewhere.
            holder.edtQtdeAntigo.setInputType(InputType.TYPE_NULL);
            holder.edtQtdeAntigo.setOnKeyListener(null);
            holder.edtQtdeAntigo.setSelectAllOnFocus(false);
            holder.edtQtdeAntigo.setSelection(0, 0);

            // Focus is always cleared afterwards so the field can gain focus again and reopen the
            // screen on the next tap.
            holder.edtQtdeAntigo.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    abrirListagemGradeOuTelaItem(position);
                }
                v.clearFocus();
            });
        }

        // tipoTela PEDIDO never shows the counting panel.
        if (tipoTela == actPedidoRapido.PEDIDO) {
            ViewUtils.ocultarView(holder.painelContagemEstoque);
        }

        // Uses the quantity already in the field, so a recycled row shows stock for its new
        // product.
        atualizarEstoqueCalculadoNaTela(holder.tvEstoqueProduto, produto, holder.edtQtdeAntigo.getValueAsDouble());
    }

    /**
     * PEDIDO_E_CONTAGEM counts as an order screen here and also allows counting in
     * isTelaParaContagemEstoque.
     */
    private boolean isTelaParaPedido() {
        return this.tipoTela == actPedidoRapido.PEDIDO || this.tipoTela == actPedidoRapido.PEDIDO_E_CONTAGEM;
    }

    /**
     * The global setting that hides customer stock always wins, and tipoTela PEDIDO never counts
     * stock.
     * Otherwise the constructor's exibirContagemEstoque decides.
     */
    private boolean isTelaParaContagemEstoque() {
        if (ConfiguracoesAdicionais.getInstance().isOcultarBotaoEstoqueCliente()) {
            return false;
        } else if (this.tipoTela == actPedidoRapido.PEDIDO) {
            return false;
        } else {
            return this.exibirContagemEstoque;
        }
    }

    /**
     * Taps on the history table, central panel, main panel and variation tags open the grid or
     * item screen; the attachment frame opens the product sheet; long presses on the two panels
     * open the action menu.
     */
    private void definirClickListeners(int position, PedidoRapidoHolder holder) {
        holder.edtQtdeAntigo.setOnClickListener(null);

        holder.myTableLayoutHistoricoCompras.setOnClickListener(view -> abrirListagemGradeOuTelaItem(position));

        holder.painelCentral.setOnClickListener(view -> abrirListagemGradeOuTelaItem(position));

        holder.painelPrincipal.setOnClickListener(view -> abrirListagemGradeOuTelaItem(position));

        holder.fbGradeVariacoesTags.setOnClickListener(view -> abrirListagemGradeOuTelaItem(position));

        holder.frameAnexos.setOnClickListener(view -> vincularEventoBotaoAnexosProduto(position));

        // Returns false, so the long press is reported as not consumed.
        holder.painelCentral.setOnLongClickListener(view -> {
            criaDialogLongClick(position);
            return false;
        });

        holder.painelPrincipal.setOnLongClickListener(view -> {
            criaDialogLongClick(position);
            return false;
        });

        // Gives the counting panel a click listener with no action, making the panel take its own
        // taps.
        holder.painelContagemEstoque.setOnClickListener(view -> {
        });
    }

    /**
     * With legends switched off nothing is changed. Otherwise markers for already bought,
     * promotion, launch and grid are set from the product, and the lot-expiry marker is set by an
     * asynchronous task.
     */
    private void ajustarVisibilidadeLegenda(PedidoRapidoHolder holder, Produto produto) {
        if (!exibirLegenda) {
            return;
        }

        boolean jaComprou = UltimosValoresVendaTempDAO.getInstance().jaComprou(realm, cliente, produto.getCodigo());
        exibirOuOcultarView(holder.viewJaComprados, jaComprou);

        exibirOuOcultarView(holder.viewEmPromocao, produto.getListaPrecoProduto().temPromocao());
        exibirOuOcultarView(holder.viewLancamentos, produto.getListaPrecoProduto().IsLancamento());
        exibirOuOcultarView(holder.viewTemGrade, produto.temGradePorMatriz());

        // A new task is started on every bind of the row.
        new AlertaVencimentoLoteTaskNew(holder.viewLoteVencendo).execute(produto);
    }


    /**
     * When the screen shows margins the panel is reset to zero percent in black, then hidden again
     * if the order does not allow margins; the real value is set by atualizarMargemContribuicao
     * after a change.
     */
    private void ajustarVisibilidadeMargemContribuicao(PedidoRapidoHolder holder) {

        if (!exibirMargemContribuicao) {
            ViewUtils.ocultarView(holder.painelMC);
            return;
        }

        ViewUtils.exibirView(holder.painelMC);
        holder.tvPercMC.setText(R.string.zeroPecentual);
        holder.tvPercMC.setTextColor(Color.BLACK);

        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        boolean exibirMC = pedidoEmEdicao.podeExibirMargemContribuicao();
        exibirOuOcultarView(holder.painelMC, exibirMC);

    }

    /**
     * Returns when prices are shown; otherwise hides the four price views, which a previous bind
     * may have shown.
     */
    private void ajustarVisibilidadePrecosProduto(PedidoRapidoHolder holder) {
        if (exibirPrecosProduto) {
            return;
        }

        ViewUtils.ocultarView(holder.tvDescValorTotalComImpostos);
        ViewUtils.ocultarView(holder.tvPrecoDeVendaComImposto);
        ViewUtils.ocultarView(holder.tvPrecoDeVenda);
        ViewUtils.ocultarView(holder.tvDescPrecoQtdeInvalido);
    }

    /**
     * Loads the product image from its file path with the same drawable as placeholder and error,
     * so a missing file shows that drawable. The tap opens the full image.
     */
    private void ajustaVisibilidadeFotoProduto(PedidoRapidoHolder holder, Produto produto) {
        if (!exibirFotoProduto) {
            return;
        }
        ViewUtils.exibirView(holder.imgProduto);

        // Software layer on the image view.
        holder.imgProduto.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        MPicasso.getInstance()
                .picasso()
                .load("file:////" + produto.getImgPath())
                .placeholder(R.drawable.imagem_indisponivel)
                .error(R.drawable.imagem_indisponivel)
                .into(holder.imgProduto);
        holder.imgProduto.invalidate();
        holder.imgProduto.setOnClickListener(v -> visualizarImagem(produto.getImgPath()));
    }

    /**
     * Does nothing when the history is switched off. The table's tag holds the product being
     * loaded, and both callbacks compare it by identity, so when a row moves from product A to B
     * before A's task ends, A's result is discarded.
     */
    private void iniciarHistoricoComprasTask(PedidoRapidoHolder holder, Produto produto) {
        if (!exibirhistoricoVendas) {
            return;
        }

        holder.myTableLayoutHistoricoCompras.setTag(produto);
        new CarregaHistoricoComprasTask()
                .setCliente(cliente)
                .setProduto(produto)
                .setDataEstoqueCliente(dataContagem)
                .setLinhasDeHistoricoCompras(qtdelinhasHistoricoCompras)
                .setOnCarregarHistoricoComprasListener(new CarregaHistoricoComprasTask.OnCarregarHistoricoComprasListener() {
                    @Override
                    public void onHistoricoEncontrado(List<CenarioHistoricoCompra> cenarios) {
                        if (holder.myTableLayoutHistoricoCompras.getTag() != produto) {
                            return;
                        }
                        ViewUtils.exibirView(holder.myTableLayoutHistoricoCompras);
                        // Old rows are cleared before the new table is built so results do not
                        // pile up on a recycled row.
                        holder.myTableLayoutHistoricoCompras.removeAllViews();

                        new ConstrutorTabelaUltimaVendas()
                                .setContext(context)
                                .setTableLayout(holder.myTableLayoutHistoricoCompras)
                                .setCenarios(cenarios)
                                .setFatorFonte(fatorMultiplicadorFonteHistorico)
                                .setExibirContagemEstoque(exibirContagemEstoque && !ConfiguracoesAdicionais.getInstance().isOcultarBotaoEstoqueCliente())
                                .executar();
                    }

                    @Override
                    public void onHistoricoNaoEncontrado() {
                        if (holder.myTableLayoutHistoricoCompras.getTag() != produto) {
                            return;
                        }
                        // The table is hidden and emptied so a recycled row does not show the
                        // previous product's history.
                        ViewUtils.ocultarView(holder.myTableLayoutHistoricoCompras);
                        holder.myTableLayoutHistoricoCompras.removeAllViews();
                    }
                })
                .execute();
    }

    @Override
    public int getCount() {
        // Counts the list held by this adapter, so removals through that list are reflected after
        // notifyDataSetChanged.
        return produtos.size();
    }

    @Override
    public Produto getItem(int position) {
        return produtos.get(position);
    }

    /**
     * Runs the click callback first, then opens the viewer only when the path is not null and the
     * file exists; any exception is shown in an alert.
     */
    private void visualizarImagem(String fullPath) {
        try {
            if (this.eventoClickImagem != null) {
                this.eventoClickImagem.run();
            }

            if (fullPath == null) {
                return;
            }

            File foto = new File(fullPath);

            if (!foto.exists()) {
                return;
            }

            new VisualizadorDeImagem().setActivity(context).setFoto(foto).executar();
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(context, e);
        }
    }


    /**
     * Items are added in a fixed order, each gated by a setting or by the product; History is
     * always present. The chosen item is matched back to its action by text in onLongClickDialog.
     */
    private void criaDialogLongClick(final int position) {

        List<String> items = new ArrayList<>();

        if (ConfiguracoesAdicionais.getInstance().podeExibirDialogDescontosAcrescimosNoItemPedido()) {
            items.add(RString.obter(R.string.ver_descontos_acrescimos));
        }

        items.add(context.getResources().getString(R.string.VerHistorico));

        if (ComportamentoEstoque.controlaPorFilial()) {
            items.add(context.getResources().getString(R.string.VerEstoqueFilial));
        }

        if (ComportamentoEstoque.controlaProntaEntrega()) {
            items.add(context.getResources().getString(R.string.VerEstoqueTipoPedido));
        }

        // The reserved-stock report appears only when stock is controlled and ready-delivery stock
        // is not, so it never sits next to the ready-delivery entry.
        if (ComportamentoEstoque.controla() && !ComportamentoEstoque.controlaProntaEntrega()) {
            items.add(context.getResources().getString(R.string.relat_rio_do_estoque));
        }

        if (produtos.get(position).getControlePorLote()) {
            items.add(context.getResources().getString(R.string.VerLotes));
        }

        if (!Util.isEmpty(produtos.get(position).getObservacao())) {
            items.add(context.getResources().getString(R.string.VerObservacao));
        }

        if (produtos.get(position).getQtdeAnexos() > 0) {
            items.add(context.getResources().getString(R.string.VerAnexos));
        }

        // Remove appears only on order screens and only when an item for the product with quantity
        // above zero is stored in the Realm.
        boolean podeExibirLongClickRemover = isTelaParaPedido() && temItemComQuantidadeMaiorQueZero(position);
        if (podeExibirLongClickRemover) {
            items.add(context.getResources().getString(R.string.Remover));
        }

        CharSequence[] itemsCharSequence = new CharSequence[items.size()];
        items.toArray(itemsCharSequence);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.SelecioneAcao));
        // The lambda passes the text of the chosen item, not its index, because the list varies
        // with the checks above.
        builder.setItems(itemsCharSequence, (dialog, which) -> onLongClickDialog(itemsCharSequence[which], position));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Compares the chosen text with each action's resource string in turn; the first equal one
     * runs. Any exception from the action is shown in an alert.
     */
    private void onLongClickDialog(CharSequence charSequence, int position) {
        try {
            if (context.getResources().getString(R.string.VerHistorico).equals(charSequence)) {
                abrirTelaHistoricoCompras(produtos.get(position));
            } else if (context.getResources().getString(R.string.VerEstoqueFilial).equals(charSequence)) {
                exibirDialogEstoqueFilial(produtos.get(position));
            } else if (context.getResources().getString(R.string.VerEstoqueTipoPedido).equals(charSequence)) {
                exibirDialogEstoqueProntaEntrega(produtos.get(position));
            } else if (context.getResources().getString(R.string.relat_rio_do_estoque).equals(charSequence)) {
                exibirRelatorioEstoqueReservado(produtos.get(position));
            } else if (context.getResources().getString(R.string.VerLotes).equals(charSequence)) {
                abrirTelaLotesVencendo(produtos.get(position));
            } else if (context.getResources().getString(R.string.VerObservacao).equals(charSequence)) {
                exibirDialogObsProduto(produtos.get(position));
            } else if (RString.obter(R.string.ver_descontos_acrescimos).equals(charSequence)) {
                verPoliticasDePreco(produtos.get(position));
            } else if (RString.obter(R.string.VerAnexos).equals(charSequence)) {
                abrirFichaDoProduto(position);
            } else if (context.getResources().getString(R.string.Remover).equals(charSequence)) {
                solicitarConfirmacaoRemocao(position);
            }
        } catch (Exception ex) {
            MetodosBaseActivity.ExibeExceptionAlert(getContext(), ex);
        }
    }

    /**
     * The attachment frame and the menu's attachments entry both end in abrirFichaDoProduto.
     */
    private void vincularEventoBotaoAnexosProduto(final int position) {
        abrirFichaDoProduto(position);
    }

    /**
     * Opens the product sheet by code; the product is read from the list at the given position.
     */
    private void abrirFichaDoProduto(final int position) {
        Produto produto = produtos.get(position);
        AbrirPageGenerica.abrirFichaDeProduto(context, produto.getCodigo());
    }

    /**
     * The checks run in order. A blocked product shows its reason, even on tipoTela
     * CONTAGEM_ESTOQUE. Then tipoTela CONTAGEM_ESTOQUE does nothing. A product without a grid opens
     * the item screen. A grid product opens the item screen inside a grid listing, otherwise the
     * callback if one is set, otherwise nothing.
     */
    private void abrirListagemGradeOuTelaItem(Integer position) {

        Produto produto = produtos.get(position);
        if (produto.isProdutoBloqueado()) {
            CtrlPoliticaRestricaoProduto.exibirDialogComMotivoDoBloqueio(context, produto);
            return;
        }


        if (tipoTela == actPedidoRapido.CONTAGEM_ESTOQUE) {
            return;
        }

        // Only a product that passes neither grid check opens the item screen directly.
        if (!produtos.get(position).temGradePorMatriz() && !produtos.get(position).temGradePorMatrizValida()) {
            actPedidoRapido.abrirTelaItemPedido(context, produtos.get(position));
            return;
        }

        if (listagemDeGrade) {
            actPedidoRapido.abrirTelaItemPedido(context, produtos.get(position));
        } else if (this.onAbrirGradeDoProduto != null) {
            this.onAbrirGradeDoProduto.abrirGradeDoProduto(produtos.get(position));
        }

    }


    /**
     * The history screen receives the client, a flag true for bloqueiaBotaoCliente and the product
     * description.
     */
    private void abrirTelaHistoricoCompras(Produto produto) {
        Intent intentHist = new Intent(context, actHistoricoComprasCliente.class);
        intentHist.putExtra("objCliente", cliente);
        intentHist.putExtra("bloqueiaBotaoCliente", true);
        intentHist.putExtra("descricaoProduto", produto.getDescricao());
        context.startActivity(intentHist);
    }

    /**
     * The product is passed whole as a serializable extra under PRODUTO.
     */
    private void abrirTelaLotesVencendo(Produto produto) {
        Intent loteVenc = new Intent(context, actProdutoLoteVis.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PRODUTO", produto);
        loteVenc.putExtras(bundle);
        context.startActivity(loteVenc);
    }

    /**
     * The report is limited to the order's branch and order id.
     */
    private void exibirRelatorioEstoqueReservado(Produto produto) throws Exception {
        new PopupRelatorioEstoqueReservado()
                .setContext(getContext())
                .setProduto(produto)
                .setCodFilial(PedidoEmEdicao.getInstance().getCodFilialUnidade())
                .setUniqueIDPedido(PedidoEmEdicao.getInstance().getUniqueIdPedido())
                .executar();
    }

    private void exibirDialogEstoqueFilial(Produto produto) throws Exception {
        new PopupEstoquePorFilial()
                .comContexto(getContext())
                .comProduto(produto)
                .setCodFilial(PedidoEmEdicao.getInstance().getCodFilialUnidade())
                .executar();
    }

    /**
     * The ready-delivery popup is set for a single order type: the one of the order being edited.
     */
    private void exibirDialogEstoqueProntaEntrega(Produto produto) throws Exception {
        CenarioEstoqueProntaEntrega cenario = new CenarioEstoqueProntaEntrega()
                .setUniqueIDPedido(PedidoEmEdicao.getInstance().getUniqueIdPedido())
                .setProduto(produto.getCodigo())
                .setTipoPedido(PedidoEmEdicao.getInstance().getConfigTipoPedido());

        new PopupEstoqueProntaEntrega()
                .comContexto(getContext())
                .comCenarioEstoqueTipoPedidoVendedor(cenario)
                .comTipoPedido(PopupEstoqueProntaEntrega.UNICO_TIPO_DE_PEDIDO)
                .comTelaPedido(true)
                .executar();
    }

    private void exibirDialogObsProduto(Produto produto) {
        new VisualizacaoObservacaoProduto()
                .setContext(context)
                .setProduto(produto)
                .executar();
    }


    /**
     * Works only for a product already stored as an order item; otherwise nothing opens. The
     * dialog starts from the item's table price and quantity. On save a fresh Realm is opened, the
     * item re-read or created, its discounts set, recalculated, validated, saved and added to the
     * order; after saving, the screen and this list are refreshed.
     */
    private void verPoliticasDePreco(Produto produto) {
        try {
            ItemPedido item = ItemPedidoRealmModel.resturarItemDoBanco(realm, null, produto.getCodigo());

            if (item == null) {
                return;
            }

            new DialogPoliticaDescAcresItem()
                    .setActivity(context)
                    .setProduto(produto)
                    .setItemPedido(item)
                    .setValorBaseInicial(item.getValorUnitarioDeTabela())
                    .setQtdeJaAdicionada(item.getQuantidade())
                    .setOnSalvarPoliticasDescAcres((listaDescAcresJson, valorDescAcresUnitario) -> {
                        // A separate Realm is opened for the save, and try-with-resources closes
                        // it when the block ends.
                        try(Realm realm = RealmUtils.getRealm()) {
                            ItemPedido itemPedido = ItemPedidoRealmModel.resturarItemDoBanco(realm, null, produto.getCodigo());
                            if (itemPedido == null) {
                                // Recreates the item when it is no longer stored, e.g. removed
                                // while the dialog was open, with no prefixed option and the
                                // product's locked price.
                                itemPedido = new CriacaoNovoItemPedidoRapido()
                                        .setProduto(produto)
                                        .setNumOpcaoPrefixado(0)
                                        .setValorTravado(produto.getListaPrecoProduto().getPrecoTravado())
                                        .setValorPreFixado(0.0)
                                        .setRealm(realm)
                                        .executar();
                                // A recreated item starts with one package, e.g. 12 when the
                                // package holds 12 units.
                                itemPedido.setQuantidade(itemPedido.getQtdeEmbalagem());
                            }

                            itemPedido.setJsonDescontosAcrescimos(listaDescAcresJson);

                            // Recalculation runs before validation so the rules check the values
                            // produced by the new discounts.
                            new RecalculoItemPedido()
                                    .setItemPedido(itemPedido)
                                    .setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal())
                                    .recarregarLPP(false)
                                    .executar();

                            new FluxoValidacaoRegrasItemPedido()
                                    .setItemPedido(itemPedido)
                                    .setTipoValidacaoItemPedido(TipoValidacaoItemPedido.SOMENTE_ALTERACAO_VALOR_UNITARIO)
                                    .executar();


                            // Saved only after recalculation and validation, then registered in
                            // PedidoEmEdicao.
                            ItemPedidoRealmModel.converterESalvarItemPedidoNoRealmDB(realm, itemPedido);

                            PedidoEmEdicao.getInstance().adicionarItemPedido(itemPedido);
                        }
                    })
                    .setExecutarAposSalvar(() -> {
                        onAlterarPedidoRapido.atualizarTela();
                        notifyDataSetChanged();
                    })
                    .inicializar();
        } catch (Exception ex) {
            MetodosBaseActivity.ExibeExceptionAlert(context, ex);
        }
    }

    /**
     * With no item the auxiliary-fields views are hidden and the product's history alert cache is
     * cleared. Otherwise discounts, price, tax, stock, margin, validation text, block marker and
     * freight are refreshed in that order, then the auxiliary-fields button.
     */
    private void atualizarTotaisAposAlterarItem(CenarioAlteracaoItemPedido cenario) {
        if (cenario.getItem() == null) {
            cenario.getTvVerCamposAuxiliares().setVisibility(View.GONE);
            cenario.getPainelCamposAuxiliares().setVisibility(View.GONE);

            if (cenario.getProduto() != null) {
                ServiceAlertaHistoricoCompras.limparCache(cenario.getProduto());
            }
            return;
        }

        atualizarDescontosAcrescimos(cenario);
        atualizarTvValorUnitarioDeVenda(cenario);
        atualizarTvValorUnitarioComImpostos(cenario);
        // Stock is recomputed against the quantity now on the item.
        atualizarEstoqueCalculadoNaTela(cenario.getTvEstoqueCalculado(), cenario.getProduto(), cenario.getItem().getQuantidade());
        atualizarMargemContribuicao(cenario);
        atualizarRowPrecoQtdeInvalido(cenario);
        atualizarLinhaItemBloqueado(cenario);
        atualizarEdtValorUnitarioRedespacho(cenario);

        // Re-hides the tax-inclusive price, which atualizarTvValorUnitarioComImpostos may have
        // just shown.
        if (!this.exibirPrecosProduto) {
            ViewUtils.ocultarView(cenario.getTvValorUnitarioDeVendaComImpostos());
        }

        ajustarVisibilidadeDoBotaoCamposAuxiliares(cenario);
    }

    /**
     * The panel is hidden first and shown again only if the checks below pass, so a quantity of
     * zero hides it.
     */
    private void ajustarVisibilidadeDoBotaoCamposAuxiliares(CenarioAlteracaoItemPedido cenario) {
        ViewUtils.ocultarView(cenario.getPainelCamposAuxiliares());

        // The auxiliary-fields panel appears only when the order type has auxiliary fields for
        // items and the quantity is not zero. A failure when opening the screen is shown in an
        // alert from the click.
        if (!temCamposAuxiliares || cenario.getItem().getQuantidade() == 0) {
            return;
        }

        br.com.fennofen.demander.infraestrutura.util.ViewUtils.exibirViewComAnimacaoSeNaoVisivel(cenario.getPainelCamposAuxiliares(), true);

        // The listener is reset on every call so it reads the item of the latest change.
        cenario.getPainelCamposAuxiliares().setOnClickListener(view -> {
            try {
                new UcAbrirTelaCamposAuxiliaresItemPedido()
                        .setActivity(context)
                        .setJsonCampos(cenario.getItem().getJsonCamposAuxiliares())
                        .setTipoPedido(PedidoEmEdicao.getInstance().getConfigTipoPedido())
                        .setProduto(cenario.getItem().getProduto())
                        .setEdicaoBloqueada(false)
                        .executar();
            } catch (Exception ex) {
                MetodosBaseActivity.ExibeExceptionAlert(context, ex);
            }
        });

    }

    /**
     * Does nothing when freight is not allowed for the row, since configurarEdtValorRedespacho
     * already hid it. Otherwise the area is shown only when there is an item with quantity above
     * zero.
     */
    private void atualizarEdtValorUnitarioRedespacho(CenarioAlteracaoItemPedido cenario) {
        if (podeExibirEdtValorRedesapcho(cenario.getProduto())) {
            boolean exibir = cenario.getItem() != null && cenario.getItem().getQuantidade() > 0;
            br.com.fennofen.demander.infraestrutura.util.ViewUtils.exibirViewComAnimacaoSeNaoVisivel(cenario.getLinearValorRedespacho(), exibir);
        }
    }

    /**
     * With the price-policy module disabled nothing is changed. When manual rules are not allowed
     * the button is hidden while no policy applies and follows the screen flag otherwise; with
     * manual rules it always follows the flag. The label gets the description of applied policies.
     */
    private void atualizarDescontosAcrescimos(CenarioAlteracaoItemPedido cenario) {
        if (ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaDesabilitado()) {
            return;
        }

        int qtdePoliticas = PedidoEmEdicao.getInstance().qtdePoliticasAplicadas(cenario.getItem());
        if (ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().naoPermiteAddRegraManual()) {
            if (qtdePoliticas == 0) {
                br.com.fennofen.demander.infraestrutura.util.ViewUtils.ocultarViewComAnimacao(cenario.getPainelBotaoDescontosAcrescimos());
            } else {
                br.com.fennofen.demander.infraestrutura.util.ViewUtils.exibirViewComAnimacaoSeNaoVisivel(cenario.getPainelBotaoDescontosAcrescimos(), exibirBotaoDescontosAcrescimos);
            }
        } else {
            br.com.fennofen.demander.infraestrutura.util.ViewUtils.exibirViewComAnimacaoSeNaoVisivel(cenario.getPainelBotaoDescontosAcrescimos(), exibirBotaoDescontosAcrescimos);
        }

        String descQtdePoliticasAplicadas = PedidoEmEdicao.getInstance().obterDescQtdePoliticasPreco(cenario.getItem());
        cenario.getTvVerDescontosAcrescimos().setText(String.format(context.getString(R.string.descontos_e_acr_scimos_s), descQtdePoliticasAplicadas));
    }

    /**
     * The blocked-item marker is shown only when the item carries a block reason.
     */
    private void atualizarLinhaItemBloqueado(CenarioAlteracaoItemPedido cenario) {
        if (Util.isEmpty(cenario.getItem().getMotivoBloqueio())) {
            cenario.getViewItemBloqueado().setVisibility(View.GONE);
        } else {
            cenario.getViewItemBloqueado().setVisibility(View.VISIBLE);
        }
    }

    /**
     * No exception hides the message. An item with quantity zero leaves the message unchanged. A
     * non-validation exception shows its message; a validation exception shows its short message
     * only when that is not empty, otherwise the earlier text stays.
     */
    private void atualizarRowPrecoQtdeInvalido(CenarioAlteracaoItemPedido cenario) {
        if (cenario.getException() == null) {
            ViewUtils.ocultarView(cenario.getTvDescPrecoQtdeInvalido());
            return;
        }

        if (cenario.getItem() != null && cenario.getItem().getQuantidade() == 0) {
            return;
        }

        if (!(cenario.getException() instanceof ValidacaoItemPedidoException)) {
            ViewUtils.preencherTextView(cenario.getTvDescPrecoQtdeInvalido(), cenario.getException().getMessage());
            return;
        }

        if (Util.isNotEmpty(((ValidacaoItemPedidoException) cenario.getException()).getMensagemResumida())) {
            ViewUtils.preencherTextView(cenario.getTvDescPrecoQtdeInvalido(), ((ValidacaoItemPedidoException) cenario.getException()).getMensagemResumida());
        }
    }

    private void atualizarTvValorUnitarioDeVenda(CenarioAlteracaoItemPedido cenario) {
        // Only the modoVisualizacao PADRAO scenario sets this view (see configurarEdtQtdeAntigo),
        // so other rows skip this step.
        if (cenario.getTvValorUnitarioDeVenda() == null) {
            return;
        }

        Spanned span;

        // Three cases: a locked price uses the x_travado format with the product decimal places
        // from the client settings, a promotion renders the list's promotional HTML, and any other
        // price uses the company decimal places.
        if (cenario.getProduto().getListaPrecoProduto().temPrecoTravado()) {
            span = new SpannedString(String.format(context.getString(R.string.x_travado),
                    Formatacao.FormatarMoedaPorCasasDecimais(cenario.getItem().getValorUnitarioDeVenda(), Util.getClienteFennofen().getQtdeCasasDecimaisProduto())));
        } else if (cenario.getProduto().getListaPrecoProduto().temPromocao()) {
            span = Html.fromHtml(cenario.getProduto().getListaPrecoProduto().getMensagemValorPromocional(cenario.getItem().getValorUnitarioDeVenda()));
        } else {
            span = new SpannedString(br.com.fennofen.demander.infraestrutura.util.Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(cenario.getItem().getValorUnitarioDeVenda()));
        }

        if (cenario.getProduto().precisaExibirValorPorUnidadeDaEmbalagem()) {
            // Per-unit value is the unit price divided by the package quantity, e.g. 24.00 / 12 =
            // 2.00.
            double valorPrColunitario = cenario.getItem().getValorUnitarioDeVenda() / cenario.getProduto().getListaPrecoProduto().getQtdeEmbalagem();
            String valorPorEmbalagemFormatado = cenario.getProduto().getValorPorEmbalagemFormatado(valorPrColunitario);
            // The formatted value is appended after one space; formatting into a plain string
            // drops any styling from the promotional HTML.
            span = new SpannedString(String.format("%1$s %2$s", span, valorPorEmbalagemFormatado));
        }


        cenario.getTvValorUnitarioDeVenda().setText(span);
    }

    /**
     * Shows the tax-inclusive unit price only when the item carries tax, with the per-unit value
     * appended when needed; otherwise hides it. The total line is then filled when present.
     */
    private void atualizarTvValorUnitarioComImpostos(CenarioAlteracaoItemPedido cenario) {
        if (cenario.getItem().temValorDeImposto()) {

            String formatarMoeda = br.com.fennofen.demander.infraestrutura.util.Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(cenario.getItem().getValorUnitarioComImpostos());
            if (cenario.getProduto().precisaExibirValorPorUnidadeDaEmbalagem()) {
                double valorPrColunitario = cenario.getItem().getValorUnitarioComImpostos() / cenario.getProduto().getListaPrecoProduto().getQtdeEmbalagem();
                String valorPorEmbalagemFormatado = cenario.getProduto().getValorPorEmbalagemFormatado(valorPrColunitario);
                SpannedString span = new SpannedString(String.format("%1$s %2$s", formatarMoeda, valorPorEmbalagemFormatado));
                ViewUtils.preencherTextView(cenario.getTvValorUnitarioDeVendaComImpostos(), span.toString());
            } else {
                ViewUtils.preencherTextView(cenario.getTvValorUnitarioDeVendaComImpostos(), formatarMoeda);
            }
        } else {
            ViewUtils.ocultarView(cenario.getTvValorUnitarioDeVendaComImpostos());

        }

        if (cenario.getTvDescValorTotalComImpostos() != null) {
            String valorSemDesconto = Formatacao.FormatarMoeda(cenario.getItem().getValorTotalProdutosComDesconto());
            String valorTotalComImpostos = Formatacao.FormatarMoeda(cenario.getItem().getValorTotalComImpostos());

            // Compares the two totals exactly: equal totals show one value, e.g. 100.00 and 100.00
            // show the first; different ones, e.g. 100.00 and 112.00, show "(<100.00 formatted>
            // S/Imp.) <112.00 formatted>".
            if (cenario.getItem().getValorTotalProdutosComDesconto() == cenario.getItem().getValorTotalComImpostos()) {
                cenario.getTvDescValorTotalComImpostos().setText(valorSemDesconto);
            } else {
                cenario.getTvDescValorTotalComImpostos().setText(String.format("(%s S/Imp.) %s", valorSemDesconto, valorTotalComImpostos));
            }

        }
    }

    /**
     * Every stock refresh goes through here, with the screen's stock flag deciding whether the
     * value may be shown.
     */
    private void atualizarEstoqueCalculadoNaTela(TextView tvEstoqueCalculado, Produto produto, Double quantidadeNoItemPedido) {
        new UcAtualizarTvSaldoEstoque()
                .setContext(getContext())
                .setProduto(produto)
                .setQtdeNaVenda(quantidadeNoItemPedido)
                .setTextview(tvEstoqueCalculado)
                .setPodeExibir(exibirEstoqueProduto)
                .executar();
    }


    /**
     * Skips when there is no item; otherwise the margin controller computes the item's percentage
     * and writes it to the row's text view.
     */
    private void atualizarMargemContribuicao(CenarioAlteracaoItemPedido cenario) {
        if (cenario.getItem() == null) {
            return;
        }

        new MargemContribuicaoController().calcularESetarPercMergemDoItemPedido(cenario.getItem(), cenario.getTvPercMC());
    }


    /**
     * Shared by the inflation and legend steps to turn a flag into shown or hidden.
     */
    private void exibirOuOcultarView(View view, boolean visivel) {
        if (visivel) {
            ViewUtils.exibirView(view);
        } else {
            ViewUtils.ocultarView(view);
        }
    }

    /**
     * Any exception while reading the stored item yields false, so the Remove entry is left out of
     * the menu.
     */
    private boolean temItemComQuantidadeMaiorQueZero(int position) {
        try {
            Produto produto = produtos.get(position);
            ItemPedido resturarItemDoBanco = ItemPedidoRealmModel.resturarItemDoBanco(realm, null, produto.getCodigo());
            if (resturarItemDoBanco != null && resturarItemDoBanco.getQuantidade() > 0) {
                return true;
            }
        } catch (Exception ex) {
        }

        return false;
    }


    /**
     * Removal happens only after the Yes button; No closes the dialog.
     */
    private void solicitarConfirmacaoRemocao(final int position) {
        final String mensagem = String.format(context.getResources().getString(R.string.DesejaRemoverProdutoDoPedido), produtos.get(position).getCodigoEDescricao());
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getResources().getString(R.string.Remover));
        dialog.setMessage(mensagem);
        dialog.setPositiveButton(R.string.Sim, (dialog1, which) -> excluirItemDoPedido(position));
        dialog.setNegativeButton(R.string.Nao, null);
        dialog.show();
    }

    /**
     * Deletes the stored item and the one held by PedidoEmEdicao in one transaction, then
     * refreshes the screen when a listener exists and redraws the list.
     */
    private void excluirItemDoPedido(int position) {
        try {
            // The code is read before the transaction so the lambda needs no access to the list.
            String codProduto = produtos.get(position).getCodigo();
            // Both deletes run inside one transaction on the adapter's Realm. An exception inside
            // cancels the transaction and is shown in an alert, and the screen is not refreshed.
            this.realm.executeTransaction(realm -> {
                try {
                    ItemPedidoRealmModel.excluirPorCodProduto(realm, codProduto);
                    PedidoEmEdicao.getInstance().excluirItemPedidoByCodProduto(codProduto);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }

            });

            if (this.onAlterarPedidoRapido != null) {
                onAlterarPedidoRapido.atualizarTela();
            }

            // Rows are redrawn so the removed product shows no quantity.
            notifyDataSetChanged();
        } catch (Exception ex) {
            MetodosBaseActivity.ExibeExceptionAlert(context, ex);
        }
    }
}
