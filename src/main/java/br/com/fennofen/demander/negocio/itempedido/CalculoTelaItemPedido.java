/*
 * Recalculates an order item from its edit screen and writes the results back to the screen.
 * executar detaches the controller's text listeners and reads the item from the screen. It then
 * runs the inherited recalculation flow, fills the fields, refreshes the margin and the order's
 * freight policies, and reattaches the listeners even if a step throws. Subclasses pick the new
 * unit price and can hook executarAjusteAdicionalNaTela and
 * calculoImplicaAlteracaoDoValorUnitarioComImposto. Commission is looked up on a background task,
 * and its callback writes it to both the screen and the item.
 */
package br.com.fennofen.demander.negocio.itempedido;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.fennofen.demander.aplicacao.tasks.CalcularComissaoTask;
import br.com.fennofen.demander.dominio.sqlite.model.ComissaoConfig;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.comissao.CenarioComissao;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostos;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostosBuilder;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.calculo.MargemContribuicaoController;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.UcRatearDescontoManualNasPoliticasDePreco;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.Formatacao;

public abstract class CalculoTelaItemPedido extends CalculoItemPedidoSemRateio {

    protected CamposTelaItemPedido tela;
    protected ItemPedidoControler controler;
    /**
     * Field the user is editing: setarValorNoEdit never overwrites it, and when this is null no
     * edit field is written at all.
     */
    private EditText edtComFoco;

    public CalculoTelaItemPedido(ItemPedidoControler controler, EditText edtComFoco) {
        this.controler = controler;
        this.tela = controler.getTela();
        this.edtComFoco = edtComFoco;
    }

    @Override
    protected CalculoImpostos criarCalculoImposto(ItemPedido item) {
        return new CalculoImpostosBuilder(item, controler).construirCalculoImpostos();
    }

    /**
     * The listeners are removed before any field is written, so the writes made here do not reach
     * them; the finally block puts them back even when a step fails.
     */
    public void executar() throws Exception {
        controler.removerTextChangeListners();
        try {
            executarSemAlterarEventos();
        } finally {
            controler.adicionarTextChangeListeners();
        }
    }

    /**
     * Order matters here: the product must be set before recalcularValoresDoItem, whose validation
     * throws without it, and the screen is filled only after the item holds its recalculated
     * values.
     */
    void executarSemAlterarEventos() throws Exception {
        ItemPedido itemPedido = controler.extrairItemDaTela();
        //Nunca volta com menos de 1 item
        if (itemPedido.getQuantidade() == 0)
            itemPedido.setQuantidade(1);
        setProduto(itemPedido.getProduto());
        // The order type comes from the order in edit; if it is null, the flow reports and throws
        // before touching the item.
        this.recalcularValoresDoItem(itemPedido, PedidoEmEdicao.getInstance().getConfigTipoPedido());
        preencherDadosNaTela(itemPedido);
        executarAjusteAdicionalNaTela();
        atualizarPercMargemContribuicao(itemPedido);
        PedidoEmEdicao.getInstance().atualizarPoliticasFrete();
    }

    protected void executarAjusteAdicionalNaTela() {
    }

    private void atualizarPercMargemContribuicao(ItemPedido itemPedido) throws Exception {
        new MargemContribuicaoController().calcularESetarPercMergemDoItemPedido(itemPedido, tela.tvPercMargemContribuicao);
    }

    /**
     * The commission task starts first, but because it runs in the background its callback updates
     * the commission label later, possibly after the other fields here are already filled.
     */
    private void preencherDadosNaTela(ItemPedido itemPedido) throws Exception {
        atualizarValorDaComissao(itemPedido);

        setarValorNoEdit(tela.edtValorUnitarioDeTabela, itemPedido.getValorUnitarioDeTabela());
        setarValorNoEdit(tela.edtValorUnitVenda, itemPedido.getValorUnitarioDeVenda());
        setarValorNoEdit(tela.edtValorUnidadeEmbalagem, itemPedido.CalculaValorUnidadeEmbalagem());
        setarValorNoEdit(tela.edtValorUnidadeEmbalagemComImpostos, itemPedido.CalculaValorUnidadeEmbalagemComImposto());
        setarValorNoEdit(tela.edtValorUnitarioSemDescontoSobreDesconto_oculto, itemPedido.getValorUnitarioSemDescontoSobreDesconto());
        // The discount-on-discount total is reduced to two decimals before it is shown.
        setarValorNoEdit(tela.edtValorTotalDescontoSobreDesconto, Formatacao.ObterDoubleDuasCasas(itemPedido.calcularValorTotalDoDSD()));
        setarValorNoEdit(tela.edtPercentualDescontoSobreDesconto, PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto());
        setarValorNoEdit(tela.edtValorUnitarioRedespacho, itemPedido.getValorUnitarioRedespacho());

        tela.tvValorProdutos.setText(Formatacao.FormatarMoeda(itemPedido.getValorTotalProdutosComDescontoRateado()));
        tela.tvValorTotalRedespacho.setText(Formatacao.FormatarMoeda(itemPedido.obterValorTotalRedespacho()));

        ajustarCamposDeDesconto(itemPedido);
        // Labels and flex are written directly, without the focus check that edit fields get.
        tela.atualizarFlexMovimentado(itemPedido.getValorFlexMovimentado());

        exibirValorImposto(tela.tvValorIPI, itemPedido.getValorTotalIPI());
        exibirValorImposto(tela.tvValorIcmsProprio, itemPedido.getValorTotalICMSProprio());
        exibirValorImposto(tela.tvValorIcmsSt, itemPedido.getValorTotalICMSST());
        exibirValorImposto(tela.tvValorTaxaAdicional, itemPedido.getValorTaxaAdicional());
        exibirValorImposto(tela.tvTotalComImpostos, itemPedido.getValorTotalComImpostos());

        // The weight and cubage rows are only ever made visible here; when their setting is off
        // they are left as they were, unlike the BC row below, which is set to GONE.
        if (ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoDePesoNoPedido()) {
            tela.lineValorPesoBruto.setVisibility(View.VISIBLE);
            tela.lineValorPesoLiquido.setVisibility(View.VISIBLE);
            tela.tvValorPesoLiquido.setVisibility(View.VISIBLE);
            tela.tvValorPesoBruto.setVisibility(View.VISIBLE);
            tela.tvValorPesoLiquido.setText(Formatacao.FormatDouble4Casas(itemPedido.getPesoLiquido()));
            tela.tvValorPesoBruto.setText(Formatacao.FormatDouble4Casas(itemPedido.getPesoBruto()));
        }

        if (ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoDeCubagemNoPedido()) {
            tela.lineValorCubagem.setVisibility(View.VISIBLE);
            tela.tvValorCubagem.setVisibility(View.VISIBLE);
            tela.tvValorCubagem.setText(Formatacao.FormatDouble4Casas(itemPedido.getCubagem()));
        }

        //Sem cálculo reversivo, ou quando o cálculo implica alteração, atualiza o valor unitário com impostos
        if (!Util.getClienteFennofen().isFazerCalculoReversivo()
                || calculoImplicaAlteracaoDoValorUnitarioComImposto())
            setarValorNoEdit(tela.edtValorUnitVendaComImpostos, itemPedido.getValorUnitarioComImpostos());

        if (ConfiguracoesAdicionais.getInstance().isExibitBCPedidoPrincipal()) {
            tela.lineValorAbaterBCPedidoVinculado.setVisibility(View.VISIBLE);
            tela.tvValorAbaterBCPedidoVinculado.setText(Formatacao.FormatarMoeda(itemPedido.getValorAbaterBCComissao()));
        } else {
            tela.lineValorAbaterBCPedidoVinculado.setVisibility(View.GONE);
        }
    }

    /**
     * Default true, so the unit price with taxes is rewritten even with reverse calculation on; a
     * subclass returning false leaves that field alone whenever reverse calculation is enabled.
     */
    protected boolean calculoImplicaAlteracaoDoValorUnitarioComImposto() {
        return true;
    }

    /**
     * Does nothing unless the commission module is enabled. It reads the produto field set in
     * executarSemAlterarEventos. SERIAL_EXECUTOR runs successive commission lookups one at a time,
     * in the order they were started.
     */
    private void atualizarValorDaComissao(ItemPedido itemPedido) {
        if (!Util.getClienteFennofen().isHabilitarModuloComissionamento())
            return;

        CenarioComissao cenario = criarCenarioComissao(produto, itemPedido);

        OnIdentificaComissao callback = getOnIdentificaComissao(itemPedido);
        new CalcularComissaoTask(controler.getActivity(), controler.getHandler())
                .comCenario(cenario)
                .AoEncontrarComissao(callback)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Uses no screen state. The sale value given to the scenario is the unit price minus the
     * BC-commission discount, not the raw unit sale price.
     */
    public static CenarioComissao criarCenarioComissao(Produto produto, ItemPedido itemPedido) {
        return new CenarioComissao()
                .doPedido(PedidoEmEdicao.getInstance().getPedidoOriginal())
                .doProduto(produto)
                .comQtde(itemPedido.getQuantidade())
                .comValorUnitarioDeTabela(itemPedido.getValorUnitarioDeTabela())
                .comValorUnitarioDeVenda(itemPedido.obterValorUnitarioDeVendaSubtraidoPeloDescontoBCComissao());
    }

    /**
     * The label is captured now and written when the task reports back. If the order is locked,
     * the item's stored percentage is shown and nothing changes. If no rule is found, 0.0% is
     * shown and the item is untouched. Otherwise the found percentage is shown and stored,
     * together with the total commission computed from that rule.
     */
    private OnIdentificaComissao getOnIdentificaComissao(final ItemPedido itemPedido) {
        final TextView tvValorComissao = tela.tvValorComissao;
        return new OnIdentificaComissao() {
            @Override
            public void executar(ComissaoConfig configComissao) {
                if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
                    tvValorComissao.setText(String.format("%s%%", Formatacao.FormatDouble2Casas(itemPedido.getPercComissao())));
                    return;
                }

                if (configComissao == null) {
                    tvValorComissao.setText("0.0%");
                } else {
                    if (PedidoEmEdicao.getInstance().isEdicaoBloqueada())
                        return;
                    double valorReal = configComissao.getPercentualComissao();
                    tvValorComissao.setText(String.format("%s%%", Formatacao.FormatDouble2Casas(valorReal)));
                    itemPedido.setPercComissao(valorReal);
                    itemPedido.setValorTotalComissao(itemPedido.calcularValorComissao(configComissao));
                }
            }
        };
    }

    /**
     * The raw double is also kept as the view's tag, alongside the formatted currency text.
     */
    private void exibirValorImposto(TextView tv, double valor) {
        tv.setText(Formatacao.FormatarMoeda(valor));
        tv.setTag(valor);
    }

    /**
     * A discount takes precedence over a surcharge. Both are rounded to two decimals, and a
     * positive surcharge is shown only when the rounded discount is zero; with neither, both
     * fields get zero. Example: discount 5.00 and surcharge 2.00 show only 5.00 and switch the
     * screen to discount mode. The percentage shown is either the typed one or the computed one,
     * depending on the screen's flag.
     */
    private void ajustarCamposDeDesconto(ItemPedido tmpItemPedido) {
        double descontoAcrescimo = Formatacao.ObterDoubleDuasCasas(tmpItemPedido.calcularValorTotalDescontoSemDSD());
        double acrescimo = Formatacao.ObterDoubleDuasCasas(tmpItemPedido.calcularValorTotalDeAcrescimo());

        if (descontoAcrescimo > 0) {
            setarValorNoEdit(tela.edtValorDescontoAcrescimo, descontoAcrescimo);
            if (tela.isSetarDescontoDigitadoNoCampoPercDesconto())
                setarValorNoEdit(tela.edtPercentualDescontoAcrescimo, tmpItemPedido.getPercDescontoDigitado());
            else
                setarValorNoEdit(tela.edtPercentualDescontoAcrescimo, tmpItemPedido.calcularPercentualDescontoSemDSD());
            controler.selecionarDescontoEAjustarTela();
        } else if (acrescimo > 0) {
            setarValorNoEdit(tela.edtValorDescontoAcrescimo, acrescimo);
            setarValorNoEdit(tela.edtPercentualDescontoAcrescimo, tmpItemPedido.getPercentualAcrescimo());
            controler.selecionarAcrescimoEAjustarTela();
        } else {
            setarValorNoEdit(tela.edtValorDescontoAcrescimo, 0);
            setarValorNoEdit(tela.edtPercentualDescontoAcrescimo, 0);
        }
        tela.ajustarTelaConformeDescontoOuAcrescimo();
    }

    /**
     * A null field is skipped, as is the field the user is typing in, so the user's input is not
     * replaced while they type.
     */
    private void setarValorNoEdit(MyEditText edt, double valor) {
        if (edt == null) return;
        if (this.edtComFoco == null) return;
        if (edt.equals(this.edtComFoco)) return;
        edt.setValue(valor);
    }

    /**
     * Turns the given price into a discount percentage against the table price and spreads it over
     * the price policies. The item's resulting discount/surcharge JSON is then copied into the
     * controller. Example: table 100.00 and price 90.00 give ((100-90)/100)*100 = 10; a price of
     * 110.00 gives -10. The step is skipped when the table price is zero or less, which also
     * prevents dividing by zero.
     */
    public void ratearDescontoNasPoliticasDePreco(ItemPedido itemPedido, double valorUnitarioCalculado) {
        if (itemPedido.getValorUnitarioDeTabela() <= 0)
            return;
        double percDesconto = ((itemPedido.getValorUnitarioDeTabela() - valorUnitarioCalculado) / itemPedido.getValorUnitarioDeTabela()) * 100;
        new UcRatearDescontoManualNasPoliticasDePreco(itemPedido, percDesconto).executar();
        this.controler.arrPoliticasEnquadradas = itemPedido.getJsonDescontosAcrescimos();
    }
}
