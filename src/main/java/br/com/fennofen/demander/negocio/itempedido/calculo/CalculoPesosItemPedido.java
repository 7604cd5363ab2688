/*
 * Computes an item's gross and net weight from the per-unit weights in its entry for the edited
 * order's price list, multiplied by quantity; set the item before executar.
 */
package br.com.fennofen.demander.negocio.itempedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

public class CalculoPesosItemPedido {
    private ItemPedido itemPedido;

    public CalculoPesosItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar(){
        if(!ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoDePesoNoPedido()){
            return;
        }

        ListaPrecoProduto itemSelecionado = itemPedido.getListaPrecoProduto(PedidoEmEdicao.getInstance().getCodListaPreco());
        if (itemSelecionado == null) {
            return;
        }

        // Example: unit gross 1.2, unit net 1.0 and quantity 5 give 6.0 and 5.0. When the setting
        // is off or no entry exists, both weights keep their earlier values.
        itemPedido.setPesoBruto(itemSelecionado.getPesoBruto() * itemPedido.getQuantidade());
        itemPedido.setPesoLiquido(itemSelecionado.getPesoLiquido() * itemPedido.getQuantidade());
    }
}
