package br.com.fennofen.demander.negocio.itempedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

/***
 * Rateia o valor de frete pelo valor total de cada item do pedido.
 <p>
 .Valor Frete de cada item = Valor Frete * (valor total do item / valor total todos itens)<br>
 */
public class UcCalculaRateioDoFreteNoItemPedido {
    private double valorFrete;
    private ItemPedido itemPedido;

    public UcCalculaRateioDoFreteNoItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public UcCalculaRateioDoFreteNoItemPedido setValorFrete(double valorFrete) {
        this.valorFrete = valorFrete;
        return this;
    }

    public void executar(){
        // Freight that is zero or negative clears the item's share.
        if(this.valorFrete <= 0){
            this.itemPedido.setValorFrete(0);
            return;
        }

        double valorTotalPedido = 0;

        for (ItemPedido item : PedidoEmEdicao.getInstance().getItensDoPedido()) {
            // Entries with the same product code are skipped, and the item being edited is added
            // once below. Its current quantity and price then count once in place of every entry
            // with that code.
            if (item.getCodProduto().equals(this.itemPedido.getCodProduto())) {
                continue;
            }
            valorTotalPedido += obterValorUnitarioDoItem(item) * item.getQuantidade();
        }

        valorTotalPedido += obterValorUnitarioDoItem(this.itemPedido) * this.itemPedido.getQuantidade();

        // Guards the division. With every item at 0, the share is 0.
        if(valorTotalPedido == 0){
            this.itemPedido.setValorFrete(0);
            return;
        }

        // For example, freight 100, this item 2 × 50 = 100 and the other items 300 give 100 / 400
        // × 100 = 25.
        double valorFrete = ((obterValorUnitarioDoItem(this.itemPedido) * this.itemPedido.getQuantidade()) / valorTotalPedido) * this.valorFrete;
        this.itemPedido.setValorFrete(valorFrete);
    }
    //TODO: Verificar se este cálculo deve ser aplicado no total ou no total sem desconto
    private double obterValorUnitarioDoItem(ItemPedido itemPedido){
        // The table price is used only when the discount is shown on the invoice, the item has a
        // discount and its table price is positive. Otherwise the selling price is used.
        if (Util.getClienteFennofen().isDestacarDescontoNaNota() && itemPedido.hasDesconto() && itemPedido.getValorUnitarioDeTabela() > 0) {
            return itemPedido.getValorUnitarioDeTabela();
        }

        return itemPedido.getValorUnitarioDeVenda();
    }
}
