/*
 * Refreshes the unit redispatch value of each item in an order from the given price list, then
 * stores the list as the edited order's items. When the edited order does not use redispatch, each
 * item's value is set to 0. Otherwise, each item's product is pointed at the price list and its
 * entry is reloaded; the item keeps its current value unless that entry has a valid redispatch
 * value. A null or empty item list, or a null price list, leaves everything untouched, including
 * the order's items.
 */
package br.com.fennofen.demander.negocio.itempedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import java.util.List;

public class UcAtualizaValorRedespachoUnitarioItemPedido {
    private List<ItemPedido> itensDoPedido;
    private ListaPreco listaPreco;

    public UcAtualizaValorRedespachoUnitarioItemPedido setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    public UcAtualizaValorRedespachoUnitarioItemPedido setListaPreco(ListaPreco listaPreco) {
        this.listaPreco = listaPreco;
        return this;
    }

    public void executar() {
        if (itensDoPedido == null || this.listaPreco == null || itensDoPedido.isEmpty()) {
            return;
        }

        for (ItemPedido itemPedido : itensDoPedido) {
            if (! PedidoEmEdicao.getInstance().utilizaRedespacho()){
                itemPedido.setValorUnitarioRedespacho(0);
                continue;
            }

            if (itemPedido.getProduto() == null){
                continue;
            }

            double valorUnitarioRedespacho = itemPedido.getValorUnitarioRedespacho();
            // The list code is set before reloading so that recarregarLPP fetches the entry for
            // this price list; the product stays pointed at this list afterwards.
            itemPedido.getProduto().setCodListaPreco(this.listaPreco.getCodigo());
            itemPedido.getProduto().recarregarLPP();

            // Items with no product or no entry for this list are skipped and keep their current
            // value.
            if (itemPedido.getProduto().getListaPrecoProduto() == null){
                continue;
            }

            if (itemPedido.getProduto().getListaPrecoProduto().temValorUnitarioRedespachoValido()){
                valorUnitarioRedespacho = itemPedido.getProduto().getListaPrecoProduto().getValorUnitarioRedespacho();
            }

            itemPedido.setValorUnitarioRedespacho(valorUnitarioRedespacho);
        }

        // This runs after the loop even when items were skipped, so the edited order receives the
        // list that was passed in.
        PedidoEmEdicao.getInstance().setItensDoPedido(this.itensDoPedido);
    }
}
