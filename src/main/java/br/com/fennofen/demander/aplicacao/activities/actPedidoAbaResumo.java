/*
 * Shows the summary tab of an order being edited: table price, item-level discounts or surcharges,
 * the order-level, highlighted (destacado) and discount-over-discount (DSD) discounts, taxes,
 * freight, commission, weights, cubage and the flex band. Every figure comes from the shared
 * PedidoEmEdicao singleton or from an AplicacaoDescontoRateio that is rebuilt on each
 * atualizarTela call. atualizarTela is the single refresh path: it recalculates the items, builds
 * a new calculator and repaints every panel in a fixed order. Discount fields are edited through
 * popups, and each popup's OK handler stores the value, applies it directly or through a
 * background task, and ends by running atualizarTela again.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyActivity;
import br.com.fennofen.demander.aplicacao.helpers.MyClickListener;
import br.com.fennofen.demander.aplicacao.holder.PedidoCadResumoHolder;
import br.com.fennofen.demander.aplicacao.tasks.AplicacaoDescontoMaximoTask;
import br.com.fennofen.demander.aplicacao.tasks.AplicacaoDescontoRateioTask;
import br.com.fennofen.demander.aplicacao.tasks.ExibicaoPedidosVinculadosTask;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.realm.model.ListaPrecoFaixaFlex;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.itempedido.RecalculoItemPedidoPeloDSD;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.calculo.MargemContribuicaoController;
import br.com.fennofen.demander.negocio.pedido.desconto.AplicacaoDescontoRateio;
import br.com.fennofen.demander.negocio.pedido.desconto.SugestaoDescontoGeral;
import br.com.fennofen.demander.negocio.pedido.recalculo.RecalculoItensDoPedido;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoDescontoDestacado;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.DescontoAcrescimo;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.ui.DialogPoliticaDescAcresPedido;
import br.com.fennofen.demander.negocio.ui.MySpinnerDescontoAcrescimo;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;

import java.util.List;

/**
 * Serves as the View.OnClickListener for the two general discount fields, so their taps reach
 * onClick below. The other listeners are final fields built when the instance is constructed, so
 * they already exist when onCreate and MapearCampos register them.
 */
public class actPedidoAbaResumo extends MyActivity implements View.OnClickListener {

    private MyDoubleEditText edtPercentualDesconto, edtValorDesconto;
    private LinearLayout lineIPI, lineIcmsSt, lineComissao, llBlocoPedidosVinculados, lineFrete;
    private LinearLayout lineDespesasAcessorias, linearLoadig, linearValorTotalRedespacho;
    private LinearLayout panelMargemContribuicao;

    private LinearLayout linearFaixaFlex;

    private LinearLayout lineCubagem;
    private LinearLayout lineValorPesoBruto;
    private LinearLayout lineValorPesoLiquido;
    private LinearLayout lineValorBCPedidosVinculados;
    private TextView tvPercMargemContribuicao, tvComissaoAproximada;
    private TextView tvValorProdutos, tvValorIPI, tvValorIcmsSt, tvDescontoTotal, tvValorCubagem, tvValorBCPedidosVinculados;
    private TextView tvProdutosComDesconto, tvLblDescontoTotal, tvDescontoItens;

    private TextView tvFaixaFlexEnquadrada;
    private TextView tvTituloSpDescAcres, tvTituloEdtPercDesc, tvTituloEdtValorDesc;
    private TextView tvValorPesoBruto;
    private TextView tvValorPesoLiquido;
    private TextView tvPrecoTabelaProdutos;
    private TextView tvTotalPedido;
    private TextView tvValorFrete;

    private TextView tvValorDespesasAcessorias;
    private TextView tvValorTaxaAdicional;
    private TextView tvDescValorTaxaAdicional;

    private TextView tvValorTotalRedespacho;

    /**
     * Opened in onCreate and closed in onDestroy. aplicarDescontoSobreDesconto also hands it to
     * each RecalculoItemPedidoPeloDSD, so it must stay open while DSD is being applied.
     */
    private Realm realm;

    /**
     * Last general percentage confirmed in the popup, with value entries already converted to a
     * percentage. Nothing in this class resets it, so every later atualizarTela passes it to
     * verificaDescontoDigitadoAplicado, which compares it with the percentage actually applied.
     */
    private double percDigitado;
    /**
     * Highlighted-discount value saved just before a new one is stored, so that
     * aplicarDescontoDestacado can put it back if validation fails.
     */
    private double valorDescontoDestacadoAnterior;
    /**
     * Kept so that a restart can cancel the previous run before a new task fills
     * llBlocoPedidosVinculados.
     */
    private ExibicaoPedidosVinculadosTask threadExibicaoPedidosVinculados;

    /**
     * Replaced on every atualizarTela. It stays null until the first refresh reaches
     * inicializarCalculoDesconto, and ajustaVisibilidadeTaxaAdicional checks for that null.
     */
    private AplicacaoDescontoRateio aplicacaoDescontoRateio;
    /**
     * Original background of edtValorDesconto, captured in MapearCampos. It is reused to clear the
     * highlight border on both general fields and on the DSD field.
     */
    private Drawable borderDefault;
    private MyButton btnDescontosAcrescimos;
    private PedidoCadResumoHolder holder;

    /**
     * Chooses whether the general figure is a discount or a surcharge. aplicarDescontoGeral,
     * criarEdtParaPopup and criarPopupDescontoGeral read it.
     */
    private MySpinnerDescontoAcrescimo spDescontoAcrescimo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of these steps matters. Fields must be mapped before the visibility rules and
        // atualizarTela touch them. atualizarTela must run before the linked-orders task starts,
        // because that task receives aplicacaoDescontoRateio, which the refresh creates.
        super.onCreate(savedInstanceState);

        ActivityUtils.setContentView(this, R.layout.pedido_aba_resumo);
        realm = RealmUtils.getRealm();
        inflarCabecalho();
        MapearCampos();
        ajustaVisibilidadecampos();
        atualizarTela();
        // The singleton keeps a reference to this activity instance.
        PedidoEmEdicao.getInstance().setActPedidoAbaResumo(this);
        if (ConfiguracoesAdicionais.listarPedidosVinculadosDoPedido()) {
            iniciarThreadExibicaoPedidosVinculados();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Realm opened in onCreate; the null check covers an onCreate that stopped
        // before assigning it.
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The panel shown here is hidden again by ocultarLoading inside atualizarTela.
        exibirLoading();

        // The discount fields open a popup whenever they gain focus, so focus is requested for the
        // table-price label instead.
        tvPrecoTabelaProdutos.requestFocus();
        // habilitarCamposDeDesconto still requires an unlocked order and the client permission, so
        // this call only adds the condition that the order has items.
        if (PedidoEmEdicao.getInstance().temItensAdicionado()) {
            habilitarCamposDeDesconto();
        }

    }

    @Override
    public void onBackPressed() {
        // Back is delegated to actPedidoCad.onFecharTelaPedido instead of the default finish.
        actPedidoCad.onFecharTelaPedido(this);
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.resumo);
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();

        // The holder supplies the highlighted-discount and DSD widgets that are wired further
        // down, so it must be created before them.
        holder = new PedidoCadResumoHolder(this, this);

        linearFaixaFlex = (LinearLayout) findViewById(R.id.linearFaixaFlex);
        tvFaixaFlexEnquadrada = (TextView) findViewById(R.id.tvFaixaFlexEnquadrada);
        tvLblDescontoTotal = (TextView) findViewById(R.id.tvLblDescontoTotal);
        tvPrecoTabelaProdutos = (TextView) findViewById(R.id.tvPrecoTabelaProdutos);
        tvDescontoItens = (TextView) findViewById(R.id.tvDescontoItens);
        tvProdutosComDesconto = (TextView) findViewById(R.id.tvProdutosComDesconto);
        tvValorProdutos = (TextView) findViewById(R.id.tvValorProdutos);
        tvValorIPI = (TextView) findViewById(R.id.tvValorIPI);
        tvValorIcmsSt = (TextView) findViewById(R.id.tvValorIcmsSt);

        tvValorTaxaAdicional = (TextView) findViewById(R.id.tvValorTaxaAdicional);
        tvDescValorTaxaAdicional = (TextView) findViewById(R.id.tvDescValorTaxaAdicional);

        tvValorCubagem = (TextView) findViewById(R.id.tvValorCubagem);
        tvValorPesoBruto = (TextView) findViewById(R.id.tvValorPesoBruto);
        tvValorPesoLiquido = (TextView) findViewById(R.id.tvValorPesoLiquido);
        tvValorBCPedidosVinculados = (TextView) findViewById(R.id.tvValorBCPedidosVinculados);

        tvValorFrete = (TextView) findViewById(R.id.tvValorFrete);
        tvValorDespesasAcessorias = (TextView) findViewById(R.id.tvValorDespesasAcessorias);
        tvTotalPedido = (TextView) findViewById(R.id.tvTotalPedido);
        tvDescontoTotal = (TextView) findViewById(R.id.tvDescontoTotal);
        tvComissaoAproximada = (TextView) findViewById(R.id.tvComissaoAproximada);
        tvTituloSpDescAcres = (TextView) findViewById(R.id.tvTituloSpDescAcres);
        tvTituloEdtPercDesc = (TextView) findViewById(R.id.tvTituloEdtPercDesc);
        tvTituloEdtValorDesc = (TextView) findViewById(R.id.tvTituloEdtValorDesc);

        spDescontoAcrescimo = (MySpinnerDescontoAcrescimo) findViewById(R.id.spDescontoAcrescimo);
        // The listener skips its first callback through isPrimeiraExecucaoComponente, so attaching
        // it here does not apply a discount during setup.
        spDescontoAcrescimo.setOnItemSelectedListener(spDescontoAcrescimoListener);

        panelMargemContribuicao = (LinearLayout) findViewById(R.id.llMargemContribuicao);
        tvPercMargemContribuicao = (TextView) findViewById(R.id.tvPercMargemContribuicao);

        // This is decided once, when the fields are mapped. atualizarMargemContribuicao still
        // writes into tvPercMargemContribuicao while the panel is hidden.
        if (PedidoEmEdicao.getInstance().podeExibirMargemContribuicao()) {
            panelMargemContribuicao.setVisibility(View.VISIBLE);
        } else {
            panelMargemContribuicao.setVisibility(View.GONE);
        }

        // Each general field opens its popup both when it gains focus (listener) and when it is
        // clicked (onClick). A tap therefore opens the popup whether or not it moves focus.
        edtPercentualDesconto = (MyDoubleEditText) findViewById(R.id.edtPercentualDesconto);
        edtPercentualDesconto.setOnFocusChangeListener(onFocusEventPercentual);
        edtPercentualDesconto.setOnClickListener(this);

        edtValorDesconto = (MyDoubleEditText) findViewById(R.id.edtValorDesconto);
        edtValorDesconto.setOnFocusChangeListener(onFocusEventValor);
        edtValorDesconto.setOnClickListener(this);

        lineIPI = (LinearLayout) findViewById(R.id.lineIPI);
        lineIcmsSt = (LinearLayout) findViewById(R.id.lineIcmsSt);

        lineFrete = (LinearLayout) findViewById(R.id.lineFrete);
        lineDespesasAcessorias = (LinearLayout) findViewById(R.id.lineDespesasAcessorias);
        lineComissao = (LinearLayout) findViewById(R.id.lineComissao);
        lineValorBCPedidosVinculados = (LinearLayout) findViewById(R.id.lineValorBCPedidosVinculados);
        lineValorPesoBruto = (LinearLayout) findViewById(R.id.lineValorPesoBruto);
        lineValorPesoLiquido = (LinearLayout) findViewById(R.id.lineValorPesoLiquido);
        lineCubagem = (LinearLayout) findViewById(R.id.lineValorCubagem);
        llBlocoPedidosVinculados = (LinearLayout) findViewById(R.id.llBlocoPedidosVinculados);


        // These three fields open their popups on focus gain, through the listeners defined at the
        // end of this class.
        holder.edtValorDescontoDestacado.setOnFocusChangeListener(onFocusEventValorDescontoDestacado);
        holder.edtPercentualDescontoDestacado.setOnFocusChangeListener(onFocusEventPercDescontoDestacado);
        holder.edtPercDescontoSobreDesconto.setOnFocusChangeListener(onFocusEventDescontoSobreDesconto);


        // The same Drawable later resets the border of edtPercentualDesconto and of the DSD field
        // as well.
        borderDefault = edtValorDesconto.getBackground();

        linearLoadig = (LinearLayout) findViewById(R.id.linearLoadig);
        btnDescontosAcrescimos = (MyButton) findViewById(R.id.btnDescontosAcrescimos);
        // Errors thrown while building the policies dialog are shown in an alert instead of
        // escaping the click.
        btnDescontosAcrescimos.setOnClickListener(new MyClickListener() {
            @Override
            public void onMyClick(View v) {
                try {
                    abrirDialogPoliticasDescAcres();
                } catch (Exception ex) {
                    ExibeExceptionAlert(ex);
                }
            }
        });
        // The button and the surcharge spinner are never visible together.
        // habilitarCamposDeDesconto shows the spinner only when this same flag is false.
        if (ConfiguracoesAdicionais.getInstance().podeExibirDialogDescontosAcrescimosNoPedido()) {
            btnDescontosAcrescimos.setVisibility(View.VISIBLE);
        } else {
            btnDescontosAcrescimos.setVisibility(View.GONE);
        }

        tvValorTotalRedespacho = (TextView) findViewById(R.id.tvValorTotalRedespacho);
        linearValorTotalRedespacho = (LinearLayout) findViewById(R.id.linearValorTotalRedespacho);

        // Runs last because it disables views that are looked up above.
        bloquearCampos();
    }

    /**
     * Only these five ids are handled; any other view id falls through the switch without effect.
     * Exceptions from opening a popup are shown in an alert.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.edtPercentualDesconto:
                    abrirPopupDescontoPercentual();
                    break;
                case R.id.edtValorDesconto:
                    abrirPopupDescontoValor();
                    break;
                case R.id.edtPercentualDescontoDestacado:
                    criarPopupDescontoDestacado(holder.edtPercentualDescontoDestacado);
                    break;
                case R.id.edtValorDescontoDestacado:
                    criarPopupDescontoDestacado(holder.edtValorDescontoDestacado);
                    break;
                case R.id.edtPercentualDescontoSobreDesconto:
                    criarPopupDescontoSobreDesconto(holder.edtPercDescontoSobreDesconto);
                    break;
            }
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    /**
     * The dialog starts from the original order and from the product total without discounts. Its
     * save callback stores the policies JSON and flags the items for recalculation. atualizarTela
     * then runs after saving, so the summary reflects the new policies.
     */
    private void abrirDialogPoliticasDescAcres() {
        try {
            new DialogPoliticaDescAcresPedido().setActivity(this)
                    .setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal())
                    .setValorBaseInicial(PedidoEmEdicao.getInstance().getValorProdutosSemDesconto())
                    .setOnSalvarPoliticasDescAcres((jsonPoliticas, codTabelaParcelaPadrao) -> {
                        PedidoEmEdicao.getInstance().setJsonDescontosAcrescimos(jsonPoliticas);
                        PedidoEmEdicao.getInstance().setPrecisaAtualizarItens(true);
                    })
                    .setExecutarAposSalvar(actPedidoAbaResumo.this::atualizarTela)
                    .inicializar();
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    private void abrirPopupDescontoValor() {
        // The discount type is recorded on both the stored order and the session as soon as the
        // popup opens, before the user confirms or cancels.
        PedidoEmEdicao.getInstance().getPedidoOriginal().setTipoDesconto("R$");
        PedidoEmEdicao.getInstance().setTipodescontoPedido("R$");
        criarPopupDescontoGeral(edtValorDesconto);
    }

    private void abrirPopupDescontoPercentual() {
        // Same steps as abrirPopupDescontoValor, but with the percentage type.
        PedidoEmEdicao.getInstance().getPedidoOriginal().setTipoDesconto("%");
        PedidoEmEdicao.getInstance().setTipodescontoPedido("%");
        criarPopupDescontoGeral(edtPercentualDesconto);
    }

    private void bloquearCampos() {
        // A locked order disables the two general fields and the three holder fields. Nothing in
        // this method enables them again.
        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            desabilitarCamposDeDesconto();
            holder.edtValorDescontoDestacado.setEnabled(false);
            holder.edtPercentualDescontoDestacado.setEnabled(false);
            holder.edtPercDescontoSobreDesconto.setEnabled(false);
        }
        // DSD stays disabled whenever its module is off, whether or not the order is locked.
        if(!ConfiguracoesAdicionais.isHabilitadoModuloDescontoSobreDesconto()) {
            holder.edtPercDescontoSobreDesconto.setEnabled(false);
        }
    }

    private boolean permiteEditarCamposDesconto() {
        // Both conditions must hold: the order is unlocked and the client allows a general
        // per-order discount. This result enables the general fields and gates the
        // applied-discount check.
        boolean pedidoEditavel = !PedidoEmEdicao.getInstance().isEdicaoBloqueada();
        return pedidoEditavel && Util.getClienteFennofen().isPermitirDescontoGeralPorPedido();
    }

    /**
     * Each step depends on the ones before it: items are loaded and recalculated, the calculator
     * is built from them, and every panel afterwards reads that calculator. An exception stops the
     * remaining steps and is shown as a message. precisaAtualizarResumo is cleared only after all
     * painting steps have succeeded.
     */
    public void atualizarTela() {
        try {
            inicializarListaDeItens();
            habilitarCamposDeDesconto();
            ocultarLoading();
            recalcularResumoPedido();
            inicializarCalculoDesconto();
            atualizarLinearDadosDosItens();
            atualizarLinearDescontos();
            atualizarMargemContribuicao();
            atualizarTotaisDoPedido();
            // Freight policies are refreshed after the totals are painted, so tvValorFrete shows
            // the freight value read before this call.
            PedidoEmEdicao.getInstance().atualizarPoliticasFrete();

            PedidoEmEdicao.getInstance().setPrecisaAtualizarResumo(false);

            // Runs last so it compares against the percentage just written into
            // edtPercentualDesconto.
            verificaDescontoDigitadoAplicado();


        } catch (Exception ex) {
            ExibeMensagemAlert(ex.getMessage());
        }
    }

    private void inicializarListaDeItens() {

        // Only a locked order reloads its items from SQLite by unique ID. An editable order keeps
        // the in-memory list the session already holds.
        if (!PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            return;
        }

        String uniqueIdPedido = PedidoEmEdicao.getInstance().getUniqueIdPedido();

        List<ItemPedido> listaDeItens = ItemPedidoDAO.getInstance().ListarByUniqueIDPedido(uniqueIdPedido);

        PedidoEmEdicao.getInstance().setItensDoPedido(listaDeItens);
    }

    private void habilitarCamposDeDesconto() {

        // This method only ever enables the fields. Disabling happens in bloquearCampos,
        // desabilitarCamposDeDesconto and atualizarDescontoANivelDePedido.
        if (permiteEditarCamposDesconto()) {
            edtPercentualDesconto.setEnabled(true);
            edtValorDesconto.setEnabled(true);
        }

        // The spinner is hidden first, then shown only when surcharges are allowed on the summary
        // and the policies dialog is not in use. For example, surcharges allowed with the dialog
        // enabled leaves the spinner hidden.
        tvTituloSpDescAcres.setVisibility(View.GONE);
        spDescontoAcrescimo.setVisibility(View.GONE);
        if (ConfiguracoesAdicionais.getInstance().isPermitidoAcrescimoResumoPedido()) {
            if (!ConfiguracoesAdicionais.getInstance().podeExibirDialogDescontosAcrescimosNoPedido()) {
                tvTituloSpDescAcres.setVisibility(View.VISIBLE);
                spDescontoAcrescimo.setVisibility(View.VISIBLE);
            }
        }
    }

    private void exibirLoading() {
        ViewUtils.exibirView(linearLoadig);
    }

    private void ocultarLoading() {
        ViewUtils.ocultarView(linearLoadig);
    }

    private void recalcularResumoPedido() throws Exception {
        // Recalculates the session's items with recarregarLPP(false) before the calculator reads
        // them.
        new RecalculoItensDoPedido()
                .recarregarLPP(false)
                .executar();
    }

    private void inicializarCalculoDesconto() {
        // Builds a new calculator over the session's current items. Every getter used by the
        // panels below reads from this instance.
        aplicacaoDescontoRateio = new AplicacaoDescontoRateio()
                .setContext(this)
                .setItensDoPedido(PedidoEmEdicao.getInstance().getItensDoPedido())
                .inicializar();
    }

    /**
     * Runs before atualizarLinearDescontos inside atualizarTela, and the two methods write to the
     * same general discount fields.
     */
    private void atualizarLinearDadosDosItens() {
        atualizarLinhaPrecoTabelaProdutos();
        atualizarLinhaDescontoOuAcrescimoNosItens();
        atualizarLinhaTotalSemDSD();
        atualizarLinhaDescontoSobreDesconto();
        atualizarLinhaValorProdutosComDescontoOuAcrescimo();
    }

    /**
     * Order-level first, then highlighted, DSD and the combined total line.
     */
    private void atualizarLinearDescontos() {
        atualizarDescontoANivelDePedido();
        atualizarDescontoDestacado();
        atualizarDescontoSobreDesconto();
        atualizarLinhaDescontoTotal();
    }

    private void atualizarMargemContribuicao() {
        // Computes the margin over the session items and writes the percentage straight into
        // tvPercMargemContribuicao.
        new MargemContribuicaoController()
                .calcularESetarPercMargemDoPedido(
                        PedidoEmEdicao.getInstance().getItensDoPedido(),
                        tvPercMargemContribuicao);
    }

    private void atualizarTotaisDoPedido() {
        // Products, taxes and order total come from the calculator. Freight and accessory expenses
        // are read from the session.
        tvValorProdutos.setText(Formatacao.FormatarMoeda(Double.valueOf(aplicacaoDescontoRateio.getTotalProdutos())));

        tvValorIPI.setText(Formatacao.FormatarMoeda(Double.valueOf(aplicacaoDescontoRateio.getTotalIPI())));
        tvValorIcmsSt.setText(Formatacao.FormatarMoeda(Double.valueOf(aplicacaoDescontoRateio.getTotalIcmsST())));

        // The label next to the additional fee uses the configured discount-type description.
        tvDescValorTaxaAdicional.setText(ConfiguracoesAdicionais.getDescricaoTipoDesconto());

        tvValorFrete.setText(Formatacao.FormatarMoeda(Double.valueOf(PedidoEmEdicao.getInstance().getValorFrete())));
        tvTotalPedido.setText(Formatacao.FormatarMoeda(Double.valueOf(aplicacaoDescontoRateio.getTotalPedido())));

        tvValorDespesasAcessorias.setText(Formatacao.FormatarMoeda(Double.valueOf(PedidoEmEdicao.getInstance().getValorDespesasAcessorias())));

        // Visibility of expenses and taxes is recomputed here, because the values may have changed
        // since onCreate first set it.
        ajustaVisibilidadeDespesasAcesorias();
        ajustaVisibilidadeImposto();
        atualizarTotalComissoes();
        atualizarLinhaTaxaAdicional();

        atualizarLinhaTotalRedespacho();

        atualizarLinhaPesos();
        atualizarLinhaCubagem();

        exibirValorBCPedidosVinculadosSePreciso();

        atualizarLinhaFaixaFlex();
    }

    private void atualizarLinhaPrecoTabelaProdutos() {
        tvPrecoTabelaProdutos.setText(Formatacao.FormatarMoeda(Double.valueOf(aplicacaoDescontoRateio.obterValorTotalTabela())));
    }

    private void atualizarDescontoANivelDePedido() {
        // This enabling mirrors permiteEditarCamposDesconto. Disabling only happens at the end of
        // this method, when the order has no items.
        if (Util.getClienteFennofen().isPermitirDescontoGeralPorPedido()) {
            if (!PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
                edtPercentualDesconto.setEnabled(true);
                edtValorDesconto.setEnabled(true);
            }
        }

        // Any positive order-level percentage gives both general fields the highlight border; zero
        // or less restores borderDefault.
        if (aplicacaoDescontoRateio.calcularPercentualDescontoNivelDePedido() > 0.0) {

            edtPercentualDesconto.setBackgroundDrawable(getResources().getDrawable(R.drawable.xml_border_destak));
            edtValorDesconto.setBackgroundDrawable(getResources().getDrawable(R.drawable.xml_border_destak));

        } else {

            edtValorDesconto.setBackgroundDrawable(borderDefault);
            edtPercentualDesconto.setBackgroundDrawable(borderDefault);

        }

        // temAcrescimoNosItens picks both the spinner entry (only when surcharges are allowed) and
        // the titles. Without that permission the titles still switch to the surcharge wording.
        if (aplicacaoDescontoRateio.temAcrescimoNosItens()) {
            if (ConfiguracoesAdicionais.getInstance().isPermitidoAcrescimoResumoPedido()) {
                spDescontoAcrescimo.selecionar(DescontoAcrescimo.PERC_ACRESCIMO);
            }
            definirTiutloCamposDesconto(RString.obter(R.string.acrescimo));
        } else {
            if (ConfiguracoesAdicionais.getInstance().isPermitidoAcrescimoResumoPedido()) {
                spDescontoAcrescimo.selecionar(DescontoAcrescimo.PERC_DESCONTO);
            }
            definirTiutloCamposDesconto(RString.obter(R.string.desconto));
        }

        // The value is rounded down to two places while the percentage is rounded normally. A
        // total that is not above zero resets both fields to 0.0.
        if (aplicacaoDescontoRateio.calcularValorTotalDescontoNivelDePedido() > 0.0) {
            double valorDesconto = Calculo.arredondarParaBaixo(aplicacaoDescontoRateio.calcularValorTotalDescontoNivelDePedido(), 2);
            double percentualDesconto = Calculo.arredondar(aplicacaoDescontoRateio.calcularPercentualDescontoNivelDePedido(), 2);

            edtValorDesconto.setValue(valorDesconto);
            edtPercentualDesconto.setValue(percentualDesconto);
        } else {
            edtValorDesconto.setValue(0.0);
            edtPercentualDesconto.setValue(0.0);
        }

        // Runs last so that, for an order without items, it overrides the enabling done above.
        if (!PedidoEmEdicao.getInstance().temItensAdicionado()) {
            desabilitarCamposDeDesconto();
        }
    }

    /**
     * All three titles derive from one word: a title T becomes "T (%)" and "T (R$)". The %% in the
     * format produces a literal percent sign.
     */
    private void definirTiutloCamposDesconto(String titulo) {
        tvTituloSpDescAcres.setText(titulo);
        tvTituloEdtPercDesc.setText(String.format("%s (%%)", titulo));
        tvTituloEdtValorDesc.setText(String.format("%s (R$)", titulo));
    }

    /**
     * Starts with the discount label and zero figures. The surcharge branch sets the label and the
     * figures. The discount branch, checked after it, replaces only the figures. The line reads as
     * "value (percent)".
     */
    private void atualizarLinhaDescontoOuAcrescimoNosItens() {

        String label = RString.obter(R.string.DescontoItens);
        double valor = 0.0, percentual = 0.0;

        if (aplicacaoDescontoRateio.temAcrescimoNosItensCondicaoForma()) {

            label = RString.obter(R.string.acrescimo_nos_itens);
            valor = aplicacaoDescontoRateio.calcularValorTotalAcrescimoNivelDeItem();
            percentual = aplicacaoDescontoRateio.calcularPercentualAcrescimoNivelDeItem();
        }

        if (aplicacaoDescontoRateio.temDescontoNosItensCondicaoForma()) {

            valor = aplicacaoDescontoRateio.calcularValorTotalDescontoNivelDeItem();
            percentual = aplicacaoDescontoRateio.calcularPercentualDescontoNivelDeItem();
        }

        String textoDesconto = String.format("%1$s (%2$s)",
                Formatacao.FormatarMoeda(Double.valueOf(valor)),
                Formatacao.FormatarPercentual(percentual));

        ViewUtils.preencherTextView((TextView) findViewById(R.id.tvDescontoItensDesc), label);
        ViewUtils.preencherTextView(tvDescontoItens, textoDesconto);

        // These writes are overwritten later in the same atualizarTela by
        // atualizarDescontoANivelDePedido, which always sets both fields.
        edtPercentualDesconto.setValue(Formatacao.ObterDoubleDuasCasas(percentual));
        edtValorDesconto.setValue(Formatacao.ObterDoubleDuasCasas(valor));
    }

    private void atualizarLinhaTotalSemDSD() {
        // Shows the products total before the discount-over-discount is applied.
        String textoTotalSemDsd = Formatacao.FormatarMoeda(aplicacaoDescontoRateio.getValorTotalProdutosSemDSD());
        holder.tvTotalProdutosSemDSD.setText(textoTotalSemDsd);
    }

    private void atualizarLinhaDescontoSobreDesconto() {
        // Shows the DSD amount and its percentage in the same "value (percent)" form.
        String texto = String.format("%1$s (%2$s)",
                Formatacao.FormatarMoeda(Double.valueOf(aplicacaoDescontoRateio.getValorDescontoSobreDesconto())),
                Formatacao.FormatarPercentual(aplicacaoDescontoRateio.getPercDescontoSobreDesconto()));

        holder.tvTotalDescontoSobreDesconto.setText(texto);
    }

    private void atualizarLinhaTaxaAdicional(){
        // The fee's visibility is recomputed right after its value is set, because
        // ajustaVisibilidadeTaxaAdicional depends on that value.
        tvValorTaxaAdicional.setText(Formatacao.FormatarMoeda(Double.valueOf(aplicacaoDescontoRateio.getValorTaxaAdicional())));

        ajustaVisibilidadeTaxaAdicional();
    }

    private void atualizarLinhaTotalRedespacho(){
        // The redespacho line is shown with its total only when the order uses redespacho;
        // otherwise it is hidden.
        if (pedidoUtilizaRedespacho()) {
            ViewUtils.exibirView(linearValorTotalRedespacho);
            tvValorTotalRedespacho.setText(Formatacao.FormatarMoeda(Double.valueOf(aplicacaoDescontoRateio.getValorTotalRedespacho())));
        } else {
            ViewUtils.ocultarView(linearValorTotalRedespacho);
        }
    }

    private boolean pedidoUtilizaRedespacho() {

        // Without a price list, the decision falls back to whether the calculator holds a nonzero
        // redespacho total. With a price list, it follows the session's setting.
        if(PedidoEmEdicao.getInstance().getListaPreco() == null){
            return aplicacaoDescontoRateio.getValorTotalRedespacho() != 0.0;
        }
        return PedidoEmEdicao.getInstance().utilizaRedespacho();
    }

    private void atualizarLinhaPesos() {
        // Weights and cubage are shown as plain numbers with two decimals, without currency
        // formatting.
        tvValorPesoBruto.setText(Formatacao.FormatDouble2Casas(aplicacaoDescontoRateio.getValorPesoBruto()));
        tvValorPesoLiquido.setText(Formatacao.FormatDouble2Casas(aplicacaoDescontoRateio.getValorPesoLiquido()));
    }

    private void atualizarLinhaCubagem() {
        tvValorCubagem.setText(Formatacao.FormatDouble2Casas(aplicacaoDescontoRateio.getValorCubagem()));
    }

    private void exibirValorBCPedidosVinculadosSePreciso() {
        // The line is hidden when there is no original order or when its amount to deduct from the
        // commission base is not positive; for example, 0.0 hides it.
        if (PedidoEmEdicao.getInstance().getPedidoOriginal() == null) {
            lineValorBCPedidosVinculados.setVisibility(View.GONE);
            return;
        }
        if (PedidoEmEdicao.getInstance().getPedidoOriginal().getValorAbaterBCComissao() > 0.0) {
            lineValorBCPedidosVinculados.setVisibility(View.VISIBLE);
            tvValorBCPedidosVinculados.setText(Formatacao.FormatarMoeda(Double.valueOf(PedidoEmEdicao.getInstance().getPedidoOriginal().getValorAbaterBCComissao())));
        } else {
            lineValorBCPedidosVinculados.setVisibility(View.GONE);
        }
    }

    private void atualizarLinhaValorProdutosComDescontoOuAcrescimo() {
        // The label switches to the surcharge wording only when the total is strictly above the
        // table price; an equal total keeps the discount label.
        double totalProdutosComDesco = aplicacaoDescontoRateio.getTotalProdutos();

        tvProdutosComDesconto.setText(Formatacao.FormatarMoeda(Double.valueOf(totalProdutosComDesco)));

        String label = RString.obter(R.string.ProdutosComDesconto);
        if (totalProdutosComDesco > aplicacaoDescontoRateio.getPrecoTabelaProdutos()) {
            label = RString.obter(R.string.rs_produtos_com_acrescimo);
        }

        ViewUtils.preencherTextView((TextView) findViewById(R.id.tvLabelProdutosComDesconto), label);
    }

    private void atualizarDescontoDestacado() {
        // The fields are editable only for an unlocked order that has items; this flag is passed
        // to habilitarSePodeCamposDescontoDestacado.
        boolean habilitar = PedidoEmEdicao.getInstance().temItensAdicionado() && !PedidoEmEdicao.getInstance().isEdicaoBloqueada();
        holder.habilitarSePodeCamposDescontoDestacado(habilitar);
        setarValorDescontoDestacadoNoCampo();
        setarPercDescontoDestacadoNoCampo();
    }

    private void atualizarDescontoSobreDesconto() {
        // The field always shows the session's DSD percentage. The border is highlighted when it
        // is positive and reset to borderDefault otherwise.
        holder.edtPercDescontoSobreDesconto.setValue(PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto());

        if (PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto() > 0.0) {
            holder.edtPercDescontoSobreDesconto.setBackgroundDrawable(getResources().getDrawable(R.drawable.xml_border_destak));
        } else {
            holder.edtPercDescontoSobreDesconto.setBackgroundDrawable(borderDefault);
        }
    }

    private void atualizarLinhaDescontoTotal() {
        String label = aplicacaoDescontoRateio.temAcrescimoNosItensCondicaoForma()
                ? RString.obter(R.string.acrescimo_total)
                : RString.obter(R.string.descontos_totais);

        String textoValor = String.format("%1$s (%2$s)",
                Formatacao.FormatarMoeda(Double.valueOf(aplicacaoDescontoRateio.calcularValorTotalAcrescimoDescontoAplicado())),
                Formatacao.FormatarPercentual(aplicacaoDescontoRateio.calcularPercentualAcrescimoDescontoAplicado()));


        ViewUtils.preencherTextView(tvDescontoTotal, textoValor);
        ViewUtils.preencherTextView(tvLblDescontoTotal, label);
    }

    private void setarValorDescontoDestacadoNoCampo() {
        // A positive value is shown negated and in red; for example, 25.0 appears as the currency
        // form of -25.0. Zero is shown in black.
        double valorDescontoDestacado = PedidoEmEdicao.getInstance().getValorDescontoDestacado();

        if (valorDescontoDestacado > 0.0) {
            holder.edtValorDescontoDestacado.setBackgroundDrawable(getResources().getDrawable(R.drawable.xml_border_destak));
        }

        holder.edtValorDescontoDestacado.setValue(valorDescontoDestacado);

        if (valorDescontoDestacado > 0) {
            holder.tvLinhaValorDescontoDestacado.setText(Formatacao.FormatarMoeda(Double.valueOf(-valorDescontoDestacado)));
            holder.tvLinhaValorDescontoDestacado.setTextColor(getResources().getColor(R.color.vermelho));
        } else {
            holder.tvLinhaValorDescontoDestacado.setTextColor(getResources().getColor(R.color.black));
            holder.tvLinhaValorDescontoDestacado.setText(Formatacao.FormatarMoeda(Double.valueOf(valorDescontoDestacado)));
        }
    }

    private void setarPercDescontoDestacadoNoCampo() {
        // The percentage is shown with two decimals, and a positive value highlights the field.
        double percDescontoDestacado = PedidoEmEdicao.getInstance().getPercDescontoDestacado();

        if (percDescontoDestacado > 0.0) {
            holder.edtPercentualDescontoDestacado.setBackgroundDrawable(getResources().getDrawable(R.drawable.xml_border_destak));
        }

        holder.edtPercentualDescontoDestacado.setValue(Formatacao.ObterDoubleDuasCasas(percDescontoDestacado));
    }

    /**
     * Runs in onCreate before the first atualizarTela, while aplicacaoDescontoRateio is still
     * null. ajustaVisibilidadeTaxaAdicional therefore returns early here and takes effect later,
     * from atualizarLinhaTaxaAdicional.
     */
    private void ajustaVisibilidadecampos() {
        ajustaVisibilidadeImposto();
        ajustaVisibilidadeFrete();
        ajustaVisibilidadeDespesasAcesorias();
        ajustaVisibilidadeComissao();
        ajustaVisibilidadeTaxaAdicional();
        ajustaVisibilidadePesos();
        ajustaVisibilidadeCubagem();

        ajustarVisibilidadePercentualFlex();

        holder.ajustaVisibilidadeDesconto();
        holder.ajustarVisibilidadeDescontoDestacado();
        holder.ajustarVisibilidadeDescontoSobreDesconto();
    }

    private void ajustaVisibilidadePesos() {
        // This method only hides the lines. When the feature is on, the layout's own visibility is
        // kept.
        if (!ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoDePesoNoPedido()) {
            lineValorPesoLiquido.setVisibility(View.GONE);
            lineValorPesoBruto.setVisibility(View.GONE);
        }
    }

    private void ajustaVisibilidadeCubagem() {
        if (!ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoDeCubagemNoPedido()) {
            lineCubagem.setVisibility(View.GONE);
        }
    }

    private void ajustaVisibilidadeImposto() {

        // IPI and ICMS ST lines are shown or hidden independently, each according to its own
        // session flag.
        if (PedidoEmEdicao.getInstance().exibirLabelIpi()) {
            ViewUtils.exibirView(lineIPI);
        } else {
            ViewUtils.ocultarView(lineIPI);
        }

        if (PedidoEmEdicao.getInstance().exibirLabelIcms()) {
            ViewUtils.exibirView(lineIcmsSt);
        } else {
            ViewUtils.ocultarView(lineIcmsSt);
        }
    }

    private void ajustaVisibilidadeComissao() {
        // The line is hidden when the commission module is off; nothing here shows it again.
        if (!Util.getClienteFennofen().isHabilitarModuloComissionamento()) {
            ViewUtils.ocultarView(lineComissao);
        }
    }

    private void ajustaVisibilidadeTaxaAdicional(){
        // Returns early before the first calculator exists or when there is no original order,
        // leaving the current visibility as it is.
        if (aplicacaoDescontoRateio== null || PedidoEmEdicao.getInstance().getPedidoOriginal()== null) {
            return;
        }

        if (exibirLabelTaxaAdicionar()) {
            ViewUtils.exibirView(tvValorTaxaAdicional);
            ViewUtils.exibirView(tvDescValorTaxaAdicional);
        }else{
            ViewUtils.ocultarView(tvValorTaxaAdicional);
            ViewUtils.ocultarView(tvDescValorTaxaAdicional);
        }
    }

    /**
     * The fee is shown only when the session allows its label and the fee is nonzero; a negative
     * fee also counts.
     */
    private boolean exibirLabelTaxaAdicionar() {

        if (!PedidoEmEdicao.getInstance().exibirLabelTaxaAdicional())
            return false;

        return aplicacaoDescontoRateio.getValorTaxaAdicional()!= 0;
    }

    private void ajustaVisibilidadeFrete() {
        // Positive freight always shows the line. With no freight, the line is hidden only when
        // the client does not control order freight; otherwise its current visibility is kept.
        if (PedidoEmEdicao.getInstance().getValorFrete() > 0.0) {
            ViewUtils.exibirView(lineFrete);
        } else {
            if (!Util.getClienteFennofen().isControlaFretePedido()) {
                ViewUtils.ocultarView(lineFrete);
            }
        }
    }

    private void ajustaVisibilidadeDespesasAcesorias() {
        // The line is shown only for positive accessory expenses.
        if (PedidoEmEdicao.getInstance().getValorDespesasAcessorias() > 0) {
            ViewUtils.exibirView(lineDespesasAcessorias);
        } else {
            ViewUtils.ocultarView(lineDespesasAcessorias);
        }
    }

    private void ajustarVisibilidadePercentualFlex() {
        // Decided once, in onCreate. atualizarLinhaFaixaFlex skips its work while this panel is
        // GONE.
        if (ListaPrecoFaixaFlex.temValoresNaTabela()) {
            ViewUtils.exibirView(linearFaixaFlex);
        } else {
            ViewUtils.ocultarView(linearFaixaFlex);
        }
    }

    /**
     * Sums the item commissions and derives the percentage over the discounted products total. For
     * a linked order, both figures are replaced by those of the principal order. The final value
     * is written back to the original order, not only displayed.
     */
    private void atualizarTotalComissoes() {

        // Without an original order nothing is computed, and the commission text keeps its
        // previous content.
        if (PedidoEmEdicao.getInstance().getPedidoOriginal() == null) {
            return;
        }

        double valorTotalProdutos = aplicacaoDescontoRateio.getTotalProdutos();

        double percentualTotalComissao = 0.0, valorTotalComissao = 0.0;

        if (PedidoEmEdicao.getInstance().temItensAdicionado()) {
            for (ItemPedido itemPedido : PedidoEmEdicao.getInstance().getItensDoPedido()) {
                valorTotalComissao += itemPedido.getValorTotalComissao();
            }
        }

        // The percentage is computed only when the products total is nonzero; otherwise it stays
        // 0. For example, a commission of 50 over 1000 in products gives 5.
        if (valorTotalProdutos != 0.0) {
            percentualTotalComissao = (valorTotalComissao / valorTotalProdutos) * 100;
        }

        // Pedido vinculado exibe a comissão do pedido principal
        if (!Util.isEmpty(PedidoEmEdicao.getInstance().getPedidoOriginal().getUniqueIDPedidoPrincipal())) {
            Pedido pedidoPrincipal = PedidoDAO.getInstance().FindOneByUniqueID(PedidoEmEdicao.getInstance().getPedidoOriginal().getUniqueIDPedidoPrincipal());
            // If the principal order is not found, the linked order keeps its own item sum and
            // percentage, but the label below still switches to the principal-order wording. A
            // principal order with a zero products total gives 0%.
            if (pedidoPrincipal != null) {
                valorTotalComissao = pedidoPrincipal.getValorTotalComissao();
                percentualTotalComissao = pedidoPrincipal.getValorProdutosComDescAcres() != 0.0
                        ? (pedidoPrincipal.getValorTotalComissao() / pedidoPrincipal.getValorProdutosComDescAcres()) * 100
                        : 0.0;
            }
            if (findViewById(R.id.tvTextoValorComissaoAproximada) != null)
                ((TextView) findViewById(R.id.tvTextoValorComissaoAproximada))
                        .setText(R.string.comissao_aproximada_do_pedido_principal);
        }

        PedidoEmEdicao.getInstance().getPedidoOriginal().setValorTotalComissao(valorTotalComissao);

        String valorTotalComissaoFormatado = Formatacao.FormatarMoeda(valorTotalComissao);
        // The percentage is formatted with two fixed decimals before the percent sign is appended.
        String percentualFormatado = Formatacao.FormatDouble("###,##0.00", percentualTotalComissao);

        tvComissaoAproximada.setText(valorTotalComissaoFormatado + " (" + percentualFormatado + "%)");
    }

    private void desabilitarCamposDeDesconto() {
        edtPercentualDesconto.setEnabled(false);
        edtValorDesconto.setEnabled(false);
    }

    private void atualizarLinhaFaixaFlex() {
        // A hidden panel means the price list has no flex bands, so no band is looked up.
        if (linearFaixaFlex.getVisibility() == View.GONE) {
            return;
        }

        double vlTotalProduto = aplicacaoDescontoRateio.getTotalProdutos();

        // The band percentage depends on the discounted products total and on the session's
        // price-list code.
        double percent = ListaPrecoFaixaFlex.obterPercentualEnquadrado(vlTotalProduto, PedidoEmEdicao.getInstance().getCodListaPreco());
        String textoFaixa = Formatacao.FormatarPercentual(percent);

        ViewUtils.preencherTextView(tvFaixaFlexEnquadrada, textoFaixa);
    }

    /**
     * All three popups share one layout and one builder setup. setCancelable(false) means only OK
     * or Cancel closes them.
     */
    private void criarPopupDescontoDestacado(MyDoubleEditText edtDesconto) {
        View dialogLayout = inflarViewParaPopup();
        AlertDialog.Builder alertDialog = criarAlertDialogParaPopup(dialogLayout);
        final MyDoubleEditText edtPopupDesconto = criarEdtParaPopup(dialogLayout, edtDesconto);

        alertDialog.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), clickAplicarDescontoDestacado(edtDesconto, edtPopupDesconto))
                .setNegativeButton(getResources().getString(R.string.Cancelar), clickCancelarPopup());

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * The title changes to the surcharge prompt only when the layout has a tvTitulo and the
     * spinner is set to surcharge.
     */
    private void criarPopupDescontoGeral(MyDoubleEditText edtDesconto) {
        View dialogLayout = inflarViewParaPopup();
        AlertDialog.Builder alertDialog = criarAlertDialogParaPopup(dialogLayout);
        final MyDoubleEditText edtPopupDesconto = criarEdtParaPopup(dialogLayout, edtDesconto);

        TextView tvTitulo = (TextView) dialogLayout.findViewById(R.id.tvTitulo);
        if (tvTitulo != null && spDescontoAcrescimo.isAcrescimo()) {
            tvTitulo.setText(RString.obter(R.string.informe_acrescimo_desejado));
        }

        alertDialog.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), clickAplicarDescontoGeral(edtDesconto, edtPopupDesconto))
                .setNegativeButton(getResources().getString(R.string.Cancelar), clickCancelarPopup());

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void criarPopupDescontoSobreDesconto(MyDoubleEditText edtDesconto) {
        View dialogLayout = inflarViewParaPopup();
        AlertDialog.Builder alertDialog = criarAlertDialogParaPopup(dialogLayout);
        final MyDoubleEditText edtPopupDesconto = criarEdtParaPopup(dialogLayout, edtDesconto);

        alertDialog.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), clickAplicarDescontoSobreDesconto(edtDesconto, edtPopupDesconto))
                .setNegativeButton(getResources().getString(R.string.Cancelar), clickCancelarPopup());

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private DialogInterface.OnClickListener clickCancelarPopup() {
        // Cancel only closes the dialog; the field keeps its value and nothing is applied.
        return (dialog, which) -> dialog.cancel();
    }

    /**
     * A value entry is turned into a percentage of the table price with
     * Calculo.obterPercentualByValor, so aplicarDescontoGeral always receives a percentage. Items
     * are flagged for update before applying. Focus is cleared afterwards so that the next focus
     * gain opens the popup again.
     */
    private DialogInterface.OnClickListener clickAplicarDescontoGeral(MyDoubleEditText edtDesconto, MyDoubleEditText edtPopupDesconto) {
        return (dialog, which) -> {
            try {
                PedidoEmEdicao.getInstance().setPrecisaAtualizarItens(true);

                double descontoDigitado = edtPopupDesconto.getValue();
                if (edtDesconto.getId() == R.id.edtValorDesconto) {
                    descontoDigitado = Calculo.obterPercentualByValor(aplicacaoDescontoRateio.getPrecoTabelaProdutos(), edtPopupDesconto.getValue());
                }
                percDigitado = descontoDigitado;
                aplicarDescontoGeral(percDigitado, edtDesconto);

                edtPercentualDesconto.clearFocus();
                edtValorDesconto.clearFocus();
            } catch (Exception ex) {
                ExibirRunableException(ex);
            }
        };
    }

    /**
     * The highlighted discount is always stored as a value: a percentage entry is converted over
     * getValorProdutosComDesconto. The old value is saved first so that a failed validation can
     * restore it.
     */
    private DialogInterface.OnClickListener clickAplicarDescontoDestacado(MyDoubleEditText edtDesconto, MyDoubleEditText edtPopupDesconto) {
        return (dialog, which) -> {
            try {
                PedidoEmEdicao.getInstance().setPrecisaAtualizarItens(true);

                double descontoDigitado = edtPopupDesconto.getValue();
                double value = descontoDigitado;
                if (edtDesconto.getId() == R.id.edtPercentualDescontoDestacado) {
                    value = Calculo.obterValorByPercentual(PedidoEmEdicao.getInstance().getValorProdutosComDesconto(), descontoDigitado);
                }
                valorDescontoDestacadoAnterior = PedidoEmEdicao.getInstance().getValorDescontoDestacado();
                PedidoEmEdicao.getInstance().setValorDescontoDestacado(value);
                aplicarDescontoDestacado(edtDesconto);

                holder.edtPercentualDescontoDestacado.clearFocus();
                holder.edtValorDescontoDestacado.clearFocus();
            } catch (Exception ex) {
                ExibirRunableException(ex);
            }
        };
    }

    /**
     * The typed percentage is stored on the session before the items are recalculated with it.
     */
    private DialogInterface.OnClickListener clickAplicarDescontoSobreDesconto(MyDoubleEditText edtDesconto, MyDoubleEditText edtPopupDesconto) {
        return (dialog, which) -> {
            try {
                PedidoEmEdicao.getInstance().setPrecisaAtualizarItens(true);

                double value = edtPopupDesconto.getValue();
                PedidoEmEdicao.getInstance().setPercDescontoSobreDesconto(value);

                aplicarDescontoSobreDesconto(edtDesconto);

                holder.edtPercDescontoSobreDesconto.clearFocus();
                holder.edtPercDescontoSobreDesconto.clearFocus();
            } catch (Exception ex) {
                ExibirRunableException(ex);
            }
        };
    }

    private View inflarViewParaPopup() {
        // Inflated without a parent because the dialog's setView attaches the layout.
        return LayoutInflater.from(this).inflate(R.layout.popup_desconto_pedido, null);
    }

    private AlertDialog.Builder criarAlertDialogParaPopup(View dialogLayout) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(dialogLayout);
        return alertDialog;
    }

    /**
     * Prefills the popup field. A positive value already in the screen field is copied. Otherwise,
     * in discount mode, the general value and percentage fields get the suggested discount. Every
     * other case starts at 0.0. The text is selected so typing replaces it, and the soft keyboard
     * is forced open.
     */
    private MyDoubleEditText criarEdtParaPopup(View dialogLayout, MyDoubleEditText edtDesconto) {
        MyDoubleEditText edtPopupDesconto = (MyDoubleEditText) dialogLayout.findViewById(R.id.edtValor);
        edtPopupDesconto.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        if (edtDesconto.getValue() > 0.0) {
            edtPopupDesconto.setValue(edtDesconto.getValue());
        } else if (edtDesconto.getId() == R.id.edtValorDesconto && spDescontoAcrescimo.isDesconto()) {
            edtPopupDesconto.setValue(getValorDescontoSugerido());
        } else if (edtDesconto.getId() == R.id.edtPercentualDesconto && spDescontoAcrescimo.isDesconto()) {
            edtPopupDesconto.setValue(getPercentualDescontoSugerido());
        } else {
            edtPopupDesconto.setValue(0.0);
        }
        edtPopupDesconto.selectAll();
        return edtPopupDesconto;
    }

    /**
     * The suggested percentage is computed from this context alone.
     */
    private double getPercentualDescontoSugerido() {
        return new SugestaoDescontoGeral()
                .setContext(this)
                .getPercentualDescontoSugerido();
    }

    /**
     * The suggested value also needs the table price, which is taken from the current calculator.
     */
    private double getValorDescontoSugerido() {
        return new SugestaoDescontoGeral()
                .setContext(this)
                .setPrecoTabelaProdutos(aplicacaoDescontoRateio.getPrecoTabelaProdutos())
                .getValorDescontoSugerido();
    }

    private void aplicarDescontoGeral(double percDigitado, MyDoubleEditText edtDesconto) {

        // Acréscimo é aplicado como desconto negativo
        if (ConfiguracoesAdicionais.getInstance().isPermitidoAcrescimoResumoPedido()
                && spDescontoAcrescimo.obterSelecionado() == DescontoAcrescimo.PERC_ACRESCIMO) {
            percDigitado *= -1;
        }

        // The client's maximum-discount setting decides the path: ratearDesconto spreads the
        // percentage over the items, while aplicarDescontoMaximo applies it as a maximum. Both
        // paths finish through aplicarRateioDescontoItensTask.
        if (Util.getClienteFennofen().isComportamentoDescMaximoRatear()) {
            ratearDesconto(percDigitado, edtDesconto);
        } else {
            aplicarDescontoMaximo(percDigitado, edtDesconto);
        }

    }

    private void aplicarDescontoDestacado(final MyDoubleEditText edtDesconto) {
        try {
            // If the validation throws, the previous value is restored in PedidoEmEdicao. The popup
            // is then reopened on the same field and the error is shown.
            new ValidacaoDescontoDestacado()
                    .setDescontoDestacado(PedidoEmEdicao.getInstance().getValorDescontoDestacado())
                    .executar();

            // On success the shared runnable runs directly on this thread, so the screen is
            // repainted before the popup handler clears focus.
            aplicarRateioDescontoItensTask.run();
        } catch (Exception ex) {
            PedidoEmEdicao.getInstance().setValorDescontoDestacado(valorDescontoDestacadoAnterior);
            criarPopupDescontoDestacado(edtDesconto);
            ExibeExceptionAlert(ex);
        }
    }

    /**
     * Each item is recalculated in place with the session's DSD percentage, the original order,
     * the configured order type and this activity's Realm, and then the shared refresh runs. A
     * failure on any item stops the loop, reopens the popup on the same field and shows the error.
     */
    private void aplicarDescontoSobreDesconto(final MyDoubleEditText edtDesconto) {
        try {
            for (ItemPedido itemPedido : PedidoEmEdicao.getInstance().getItensDoPedido()) {
                RecalculoItemPedidoPeloDSD recalculadoPeloDSD =
                        new RecalculoItemPedidoPeloDSD()
                                .setPercentualDescontoSobreDesconto(PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto());
                recalculadoPeloDSD.setProduto(itemPedido.getProduto());
                recalculadoPeloDSD.setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal());
                recalculadoPeloDSD.setRealm(realm);
                recalculadoPeloDSD.recalcularValoresDoItem(itemPedido, PedidoEmEdicao.getInstance().getConfigTipoPedido());
            }
            aplicarRateioDescontoItensTask.run();
        } catch (Exception ex) {
            criarPopupDescontoSobreDesconto(edtDesconto);
            ExibeExceptionAlert(ex);
        }
    }

    /**
     * Only exceptions raised while configuring or starting the task are caught here. Such an
     * exception reopens the general popup on the same field.
     */
    private void aplicarDescontoMaximo(double percDigitado, final MyDoubleEditText edtDesconto) {
        try {
            new AplicacaoDescontoMaximoTask()
                    .setPercentualDesconto(percDigitado)
                    .setContext(actPedidoAbaResumo.this)
                    .setExecutarAoFinalizar(aplicarRateioDescontoItensTask)
                    .execute();
        } catch (Exception ex) {
            criarPopupDescontoGeral(edtDesconto);
            ExibeExceptionAlert(ex);
        }
    }

    /**
     * Shared completion step for every discount path: repaint through atualizarTela, then flag the
     * items for update. atualizarTela clears only the summary flag, so this flag stays set
     * afterwards.
     */
    Runnable aplicarRateioDescontoItensTask = () -> {
        atualizarTela();
        PedidoEmEdicao.getInstance().setPrecisaAtualizarItens(true);
    };


    private void ratearDesconto(double percDigitado, final MyDoubleEditText edtDesconto) {
        try {
            // The percentage is stored on the existing calculator, and the task then uses that
            // calculator to spread the discount over the items.
            aplicacaoDescontoRateio.setPercDescontoGeral(percDigitado);
            new AplicacaoDescontoRateioTask()
                    .setAplicacaoDescontoRateio(aplicacaoDescontoRateio)
                    .setContext(actPedidoAbaResumo.this)
                    .setExecutarAoFinalizar(aplicarRateioDescontoItensTask)
                    .execute();
        } catch (Exception ex) {
            criarPopupDescontoGeral(edtDesconto);
            ExibeExceptionAlert(ex);
        }
    }

    /**
     * Opens the popup only when focus is gained; the popup handlers clear focus so it can be
     * gained again.
     */
    private final View.OnFocusChangeListener onFocusEventPercentual = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                try {
                    abrirPopupDescontoPercentual();
                } catch (Exception ex) {
                    ExibeExceptionAlert(ex);
                }
            }

        }
    };

    private final View.OnFocusChangeListener onFocusEventValor = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                try {
                    abrirPopupDescontoValor();
                } catch (Exception ex) {
                    ExibeExceptionAlert(ex);
                }
            }
        }
    };

    private final AdapterView.OnItemSelectedListener spDescontoAcrescimoListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Skips the callback the spinner fires while it is being set up, so only a real
                // change of selection reapplies the discount.
                if (spDescontoAcrescimo.isPrimeiraExecucaoComponente()) {
                    return;
                }

                // Reuses the percentage shown in edtPercentualDesconto in a local variable, so the
                // field percDigitado is not updated. For example, with 5.0 shown, switching to
                // surcharge reapplies 5.0, which aplicarDescontoGeral turns into -5.0; with 0.0
                // shown, only the titles change.
                double percDigitado = edtPercentualDesconto.getValue();
                String label = spDescontoAcrescimo.obterSelecionado().obterDescricaoSpinner();
                definirTiutloCamposDesconto(label);

                if (percDigitado > 0.0) {
                    PedidoEmEdicao.getInstance().setPrecisaAtualizarItens(true);
                    aplicarDescontoGeral(percDigitado, edtPercentualDesconto);

                    edtPercentualDesconto.clearFocus();
                    edtValorDesconto.clearFocus();
                }
            } catch (Exception ex) {
                ExibeExceptionAlert(ex);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Same focus rule as the general fields, applied to the highlighted value field.
     */
    private final View.OnFocusChangeListener onFocusEventValorDescontoDestacado = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                try {
                    criarPopupDescontoDestacado(holder.edtValorDescontoDestacado);
                } catch (Exception ex) {
                    ExibeExceptionAlert(ex);
                }
            }

        }
    };

    private final View.OnFocusChangeListener onFocusEventPercDescontoDestacado = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                try {
                    criarPopupDescontoDestacado(holder.edtPercentualDescontoDestacado);
                } catch (Exception ex) {
                    ExibeExceptionAlert(ex);
                }
            }

        }
    };

    /**
     * Opens the DSD popup on focus gain; clickAplicarDescontoSobreDesconto clears focus
     * afterwards.
     */
    private final View.OnFocusChangeListener onFocusEventDescontoSobreDesconto = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                try {
                    criarPopupDescontoSobreDesconto(holder.edtPercDescontoSobreDesconto);
                } catch (Exception ex) {
                    ExibeExceptionAlert(ex);
                }
            }

        }
    };
    /**
     * Cancels a run still in progress before starting another. The new task receives the container
     * and the calculator from the latest refresh.
     */
    private void iniciarThreadExibicaoPedidosVinculados() {
        try {
            if (threadExibicaoPedidosVinculados != null)
                threadExibicaoPedidosVinculados.cancel(true);

            threadExibicaoPedidosVinculados = new ExibicaoPedidosVinculadosTask()
                    .setContext(this)
                    .setLinearBlocoPedidosVinculados(llBlocoPedidosVinculados)
                    .setCalculoDescontoPedido(aplicacaoDescontoRateio);
            threadExibicaoPedidosVinculados.execute();

        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    /**
     * Shows an alert when the applied percentage differs from the typed one by 1 point or more.
     * For example, typed 10.0 with 8.5 shown gives a difference of 1.5 and an alert naming both
     * values; typed 10.0 with 9.2 shown gives 0.8 and no alert. The sign is dropped, so a higher
     * applied value also counts.
     */
    private void verificaDescontoDigitadoAplicado() {

        if (!permiteEditarCamposDesconto())
            return;

        // Skipped when no general percentage has been confirmed since the activity was created.
        if (Util.isEmptyOrZero(percDigitado))
            return;

        if (edtPercentualDesconto == null)
            return;

        double descontoAplicado = edtPercentualDesconto.getValue();
        double diferenca = percDigitado - descontoAplicado;
        diferenca = (diferenca < 0.0 ? (diferenca * -1.0) : diferenca);

        final double DIFERENCA_MAXIMA_QUE_PODE_APRESENTAR_MENSAGEM = 1.0;

        if (diferenca >= DIFERENCA_MAXIMA_QUE_PODE_APRESENTAR_MENSAGEM) {

            MetodosBaseActivity.ExibeMensagemAlert(this,
                    RString.obter(R.string.altera_o_de_desconto),
                    RString.obter(R.string.o_desconto_digitado_X_excede_o_maximo_permitido_de_x,
                            Formatacao.FormatarPercentual(percDigitado),
                            Formatacao.FormatarPercentual(descontoAplicado)));

        }
    }

    @Override
    protected void AtualizarTelaAposSincronizacao() {
    }

}
