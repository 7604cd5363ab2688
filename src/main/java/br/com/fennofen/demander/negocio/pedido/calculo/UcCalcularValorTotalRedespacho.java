package br.com.fennofen.demander.negocio.pedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;

import java.util.List;

/**
 * Sets the order's redispatch total to the sum of its items' (unit redispatch value x quantity).
 */
public class UcCalcularValorTotalRedespacho {
    private Pedido pedido;
    private List<ItemPedido> itensPedido;

    public UcCalcularValorTotalRedespacho setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public UcCalcularValorTotalRedespacho setItensPedido(List<ItemPedido> itensPedido) {
        this.itensPedido = itensPedido;
        return this;
    }

    public void executar() {
        double valorTotalRedespacho = 0;
        for (ItemPedido itemPedido : itensPedido) {
            valorTotalRedespacho += itemPedido.obterValorTotalRedespacho();
        }
        pedido.setValorTotalRedespacho(valorTotalRedespacho);
    }
}
