package br.com.fennofen.demander.dominio.sqlite.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/** The total of a set of orders for one order type, for the order list's summary (printed, by image and in PDF). */
@Getter
public class ValorPedidosPorTipoPedido {

    private String descTipoPedido;
    private Double valorTotal = 0D;

    /**
     * One line per order type, in the order the types first appear in the list, each with the sum
     * of its orders' total value.
     */
    public List<ValorPedidosPorTipoPedido> getListaValorResumoPedidos(List<Pedido> pedidos) {
        Map<Integer, ValorPedidosPorTipoPedido> porTipo = new LinkedHashMap<>();
        for (Pedido pedido : pedidos) {
            ValorPedidosPorTipoPedido resumo = porTipo.get(pedido.getCodTipoPedido());
            if (resumo == null) {
                resumo = new ValorPedidosPorTipoPedido();
                resumo.descTipoPedido = pedido.getDescricaoTipoPedido();
                porTipo.put(pedido.getCodTipoPedido(), resumo);
            }
            resumo.valorTotal += pedido.getValorTotalPedido();
        }
        return new ArrayList<>(porTipo.values());
    }
}
