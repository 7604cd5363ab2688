package br.com.fennofen.demander.negocio.itempedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.List;

/**
 * Spreads the order's freight over the given items in proportion to their value, with the same
 * value rule as UcCalculaRateioDoFreteNoItemPedido: freight 100 over items of 100 and 300 gives 25
 * and 75.
 */
public class UcRecalculaReteioDoFreteNosItensPedido {
    private double valorFrete;
    private List<ItemPedido> itensDoPedido;

    public UcRecalculaReteioDoFreteNosItensPedido setValorFrete(double valorFrete) {
        this.valorFrete = valorFrete;
        return this;
    }

    public UcRecalculaReteioDoFreteNosItensPedido setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    /**
     * Zero or negative freight, or items worth nothing, clear every item's share.
     */
    public void executar() {
        double valorTotalItens = 0;
        for (ItemPedido item : itensDoPedido) {
            valorTotalItens += obterValorDoItem(item);
        }

        for (ItemPedido item : itensDoPedido) {
            if (valorFrete <= 0 || valorTotalItens == 0) {
                item.setValorFrete(0);
            } else {
                item.setValorFrete(obterValorDoItem(item) / valorTotalItens * valorFrete);
            }
        }
    }

    /**
     * The table price counts when the discount is shown on the invoice, the item has a discount and
     * a positive table price; otherwise the sale price.
     */
    private double obterValorDoItem(ItemPedido item) {
        double valorUnitario = item.getValorUnitarioDeVenda();
        if (Util.getClienteFennofen().isDestacarDescontoNaNota() && item.hasDesconto() && item.getValorUnitarioDeTabela() > 0) {
            valorUnitario = item.getValorUnitarioDeTabela();
        }
        return valorUnitario * item.getQuantidade();
    }
}
