package br.com.fennofen.demander.negocio.pedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

/**
 * The freight suggested for the order being edited: the sum of its items' suggested freight, which
 * CalculoFreteSugeridoItemPedido works out from the client's freight band (FaixaFreteDetalhamento).
 */
public class CalculoFreteSugeridoPedido {

    public static double calcularValorFreteDosItens() {
        double valorFrete = 0;
        for (ItemPedido itemPedido : PedidoEmEdicao.getInstance().getItensDoPedido()) {
            valorFrete += itemPedido.getValorFreteSugerido();
        }
        return valorFrete;
    }

    /**
     * When the order's freight type does not suggest freight, the freight already on the order is
     * kept.
     */
    public static double obterValorFreteSugerido() {
        if (!PedidoEmEdicao.getInstance().isSugerirFrete()) {
            return PedidoEmEdicao.getInstance().getValorFrete();
        }
        return calcularValorFreteDosItens();
    }
}
