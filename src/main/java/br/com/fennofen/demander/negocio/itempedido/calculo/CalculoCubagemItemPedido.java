/*
 * Computes an order item's cubage from the item's entry in the price list of the order being
 * edited, scaled by quantity; set the item before calling executar.
 */
package br.com.fennofen.demander.negocio.itempedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

public class CalculoCubagemItemPedido {
    private ItemPedido itemPedido;

    public CalculoCubagemItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar(){
        if(!ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoDeCubagemNoPedido()){
            return;
        }

        ListaPrecoProduto itemSelecionado = itemPedido.getListaPrecoProduto(PedidoEmEdicao.getInstance().getCodListaPreco());
        if (itemSelecionado == null) {
            return;
        }

        // Example: a unit cubage of 0.5 with quantity 4 stores 2.0. If the setting is off or the
        // item has no entry for that list, the item's earlier cubage is left untouched.
        itemPedido.setCubagem(itemSelecionado.getCubagem() * itemPedido.getQuantidade());
    }
}
