package br.com.fennofen.demander.negocio.pedido.desconto;

import android.content.Context;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.negocio.itempedido.RecalculoItemPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import java.util.List;

/**
 * The discounts of the order being edited, level by level, for its summary, and the general
 * discount spread over its items. From the table price of the products (list price without the
 * payment condition's percentage) the items' own discount or surcharge (the payment condition and
 * form included) gives the total without discount over discount (DSD); the DSD and then the order's
 * general discount, spread over the items, give the products total. Taxes, freight, accessory
 * expenses and the highlighted discount make the order total. inicializar adds the items up;
 * executar applies the general discount set with setPercDescontoGeral (negative for a surcharge).
 */
public class AplicacaoDescontoRateio {
    private Context context;
    private List<ItemPedido> itensDoPedido;
    private double percDescontoGeral;

    private double valorTotalTabela;
    private double valorTotalProdutosSemDSD;
    private double valorDescontoSobreDesconto;
    private double valorTotalDescontoNivelDePedido;
    private double valorProdutosSemRateio;
    private double totalProdutos;
    private double totalIPI;
    private double totalIcmsST;
    private double valorTaxaAdicional;
    private double valorTotalRedespacho;
    private double valorPesoBruto;
    private double valorPesoLiquido;
    private double valorCubagem;

    public AplicacaoDescontoRateio setContext(Context context) {
        this.context = context;
        return this;
    }

    public AplicacaoDescontoRateio setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    public AplicacaoDescontoRateio setPercDescontoGeral(double percDescontoGeral) {
        this.percDescontoGeral = percDescontoGeral;
        return this;
    }

    public AplicacaoDescontoRateio inicializar() {
        valorTotalTabela = 0;
        valorTotalProdutosSemDSD = 0;
        valorDescontoSobreDesconto = 0;
        valorTotalDescontoNivelDePedido = 0;
        valorProdutosSemRateio = 0;
        totalProdutos = 0;
        totalIPI = 0;
        totalIcmsST = 0;
        valorTaxaAdicional = 0;
        valorTotalRedespacho = 0;
        valorPesoBruto = 0;
        valorPesoLiquido = 0;
        valorCubagem = 0;

        for (ItemPedido item : itensDoPedido) {
            valorTotalTabela += item.getValorTotalProdutosSemPercCondPag();
            valorTotalProdutosSemDSD += item.calcularValorTotalSemDescontoSobreDesconto();
            valorDescontoSobreDesconto += item.calcularValorTotalDoDSD();
            valorTotalDescontoNivelDePedido += item.getValorTotalDescontoRateado();
            valorProdutosSemRateio += item.calcularValorVendaDosProdutos_SemRateio();
            totalProdutos += item.getValorTotalProdutosComDesconto();
            totalIPI += item.getValorTotalIPI();
            totalIcmsST += item.getValorTotalICMSST();
            valorTaxaAdicional += item.getValorTaxaAdicional();
            valorTotalRedespacho += item.obterValorTotalRedespacho();
            valorPesoBruto += item.getPesoBruto();
            valorPesoLiquido += item.getPesoLiquido();
            valorCubagem += item.getCubagem();
        }
        return this;
    }

    /**
     * Stores the general discount on the order, spreads it by recalculating every item (see
     * RecalculoItemPedido), hands the items back to the order being edited and adds them up again.
     */
    public void executar() throws Exception {
        Pedido pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();
        pedido.setPercentualDescontoANivelDePedido(percDescontoGeral);

        for (ItemPedido itemPedido : itensDoPedido) {
            new RecalculoItemPedido()
                    .setItemPedido(itemPedido)
                    .setPedido(pedido)
                    .recarregarLPP(false)
                    .executar();
        }
        PedidoEmEdicao.getInstance().setItensDoPedido(itensDoPedido);

        inicializar();
        pedido.setValorDescontoDoPedido(valorTotalDescontoNivelDePedido);
    }

    public double obterValorTotalTabela() {
        return valorTotalTabela;
    }

    public double getPrecoTabelaProdutos() {
        return valorTotalTabela;
    }

    public double getValorTotalProdutosSemDSD() {
        return valorTotalProdutosSemDSD;
    }

    public double getValorDescontoSobreDesconto() {
        return valorDescontoSobreDesconto;
    }

    public double getPercDescontoSobreDesconto() {
        return PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto();
    }

    public double getTotalProdutos() {
        return totalProdutos;
    }

    public double getTotalIPI() {
        return totalIPI;
    }

    public double getTotalIcmsST() {
        return totalIcmsST;
    }

    public double getValorTaxaAdicional() {
        return valorTaxaAdicional;
    }

    public double getValorTotalRedespacho() {
        return valorTotalRedespacho;
    }

    public double getValorPesoBruto() {
        return valorPesoBruto;
    }

    public double getValorPesoLiquido() {
        return valorPesoLiquido;
    }

    public double getValorCubagem() {
        return valorCubagem;
    }

    /**
     * Products, taxes, fee, freight and accessory expenses, less the highlighted discount.
     */
    public double getTotalPedido() {
        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
        return totalProdutos + totalIPI + totalIcmsST + valorTaxaAdicional
                + pedidoEmEdicao.getValorFrete() + pedidoEmEdicao.getValorDespesasAcessorias()
                - pedidoEmEdicao.getValorDescontoDestacado();
    }

    /**
     * The general discount spread over the items; a general surcharge gives a negative value.
     */
    public double calcularValorTotalDescontoNivelDePedido() {
        return valorTotalDescontoNivelDePedido;
    }

    /**
     * Over the products value before the spread: 5% on every item gives 5.
     */
    public double calcularPercentualDescontoNivelDePedido() {
        return percentualSobre(valorProdutosSemRateio, valorTotalDescontoNivelDePedido);
    }

    /**
     * The items, payment condition and form included, are above the table price.
     */
    public boolean temAcrescimoNosItensCondicaoForma() {
        return valorTotalProdutosSemDSD > valorTotalTabela;
    }

    public boolean temDescontoNosItensCondicaoForma() {
        return valorTotalProdutosSemDSD < valorTotalTabela;
    }

    /**
     * A general surcharge (a negative general discount) is spread over the items.
     */
    public boolean temAcrescimoNosItens() {
        return valorTotalDescontoNivelDePedido < 0;
    }

    public double calcularValorTotalAcrescimoNivelDeItem() {
        return Math.max(0, valorTotalProdutosSemDSD - valorTotalTabela);
    }

    public double calcularPercentualAcrescimoNivelDeItem() {
        return percentualSobre(valorTotalTabela, calcularValorTotalAcrescimoNivelDeItem());
    }

    public double calcularValorTotalDescontoNivelDeItem() {
        return Math.max(0, valorTotalTabela - valorTotalProdutosSemDSD);
    }

    public double calcularPercentualDescontoNivelDeItem() {
        return percentualSobre(valorTotalTabela, calcularValorTotalDescontoNivelDeItem());
    }

    /**
     * Everything between the table price and the products total: item, DSD and general discounts
     * (or the surcharge, when the products end above the table price).
     */
    public double calcularValorTotalAcrescimoDescontoAplicado() {
        return Math.abs(valorTotalTabela - totalProdutos);
    }

    public double calcularPercentualAcrescimoDescontoAplicado() {
        return percentualSobre(valorTotalTabela, calcularValorTotalAcrescimoDescontoAplicado());
    }

    private static double percentualSobre(double base, double valor) {
        if (base == 0) {
            return 0;
        }
        return valor / base * 100;
    }
}
