package br.com.fennofen.demander.negocio.pedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;

import java.util.List;

/**
 * Sets the order's net and gross weight and its cubage to the sums of its items'.
 */
public class CalculoPesosECubagem {
    private Pedido pedido;
    private List<ItemPedido> itensDoPedido;

    public CalculoPesosECubagem setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public CalculoPesosECubagem setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    public void executar() {
        double pesoLiquido = 0;
        double pesoBruto = 0;
        double cubagem = 0;
        for (ItemPedido itemPedido : itensDoPedido) {
            pesoLiquido += itemPedido.getPesoLiquido();
            pesoBruto += itemPedido.getPesoBruto();
            cubagem += itemPedido.getCubagem();
        }
        pedido.setPesoLiquido(pesoLiquido);
        pedido.setPesoBruto(pesoBruto);
        pedido.setCubagem(cubagem);
    }
}
