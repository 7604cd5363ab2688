package br.com.fennofen.demander.negocio.pedido.saldoflex;

import br.com.fennofen.demander.dominio.realm.model.ListaPrecoFaixaFlex;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

/**
 * The flex an item moves. Selling above the table price credits the difference; selling below the
 * minimum price (the table price less the allowed discount) debits it, as a negative value;
 * anything in between moves nothing. Example: 10 units at table 10 with 5% allowed: a total of 92
 * debits 92 - 95 = -3, a total of 97 moves 0 and a total of 103 credits 3. Order types whose flex
 * operation is "naoApurarFlex" move no flex.
 */
public class CalculoSaldoFlex {
    private ItemPedido itemPedido;
    private double percDescontoMax;
    private ConfigTipoPedido tipoPedido;

    public CalculoSaldoFlex setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public CalculoSaldoFlex setPercDescontoMax(double percDescontoMax) {
        this.percDescontoMax = percDescontoMax;
        return this;
    }

    public CalculoSaldoFlex setTipoPedido(ConfigTipoPedido tipoPedido) {
        this.tipoPedido = tipoPedido;
        return this;
    }

    /**
     * The allowed discount is the item's maximum discount.
     */
    public double calcularValorFlexMovimentadoPadrao() {
        return calcularValorFlexMovimentado(percDescontoMax);
    }

    /**
     * The allowed discount is the percentage of the price list's flex band the order's products
     * total falls in (this item counted at its current value).
     */
    public double calcularValorFlexMovimentadoPorFaixaFlexListaPreco() {
        double valorProdutosPedido = PedidoEmEdicao.getInstance().getValorProdutosComDescontoSemEsteItemPedido(itemPedido)
                + itemPedido.getValorTotalProdutosComDesconto();
        double percentualFaixa = ListaPrecoFaixaFlex.obterPercentualEnquadrado(valorProdutosPedido, PedidoEmEdicao.getInstance().getCodListaPreco());
        return calcularValorFlexMovimentado(percentualFaixa);
    }

    private double calcularValorFlexMovimentado(double percDescontoPermitido) {
        if (tipoPedido != null && tipoPedido.getOperacaoFlex().equals("naoApurarFlex")) {
            return 0;
        }

        double valorTabela = itemPedido.getValorUnitarioDeTabela() * itemPedido.getQuantidade();
        double valorMinimo = valorTabela * (1 - percDescontoPermitido / 100);
        double valorVenda = itemPedido.getValorTotalProdutosComDesconto();

        if (valorVenda > valorTabela) {
            return valorVenda - valorTabela;
        }
        if (valorVenda < valorMinimo) {
            return valorVenda - valorMinimo;
        }
        return 0;
    }
}
