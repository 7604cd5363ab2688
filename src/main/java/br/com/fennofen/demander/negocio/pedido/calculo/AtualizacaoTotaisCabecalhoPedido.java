/*
 * Sums each item's IPI, ICMS-ST and additional-fee values into the order header, then recomputes
 * the order total from the header. The order and the item list are set through the chained setters
 * and must both be set before executar runs, since a null list or order throws a
 * NullPointerException on first use.
 */
package br.com.fennofen.demander.negocio.pedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;

import java.util.List;

public class AtualizacaoTotaisCabecalhoPedido {

    private List<ItemPedido> itensDoPedido;
    private Pedido pedido;

    public AtualizacaoTotaisCabecalhoPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public AtualizacaoTotaisCabecalhoPedido setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    public void executar() {
        double valorTotalIPI = 0;
        double valorTotalICMSST = 0;
        double valorTotalTaxaAdicional = 0;
        // An empty list leaves all three sums at zero, and those zeros still overwrite the header
        // values.
        for (ItemPedido item : itensDoPedido) {
            valorTotalIPI += item.getValorTotalIPI();
            valorTotalICMSST += item.getValorTotalICMSST();
            valorTotalTaxaAdicional += item.getValorTaxaAdicional();
        }
        pedido.setValorIPI(valorTotalIPI);
        pedido.setValorICMS_ST(valorTotalICMSST);
        pedido.setTotalTaxaAdicional(valorTotalTaxaAdicional);
        // This runs after the three sums are stored, so any use of them inside
        // obterValorTotalPedido sees the new values.
        pedido.setValorTotalPedido(pedido.obterValorTotalPedido());
    }

}
