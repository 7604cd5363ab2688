/*
 * Applies a new unit sale price to an order item. The full-precision value, passed through
 * ConfigArredondamento, is stored on every run with an item set. The unit sale price itself is
 * rounded to the configured product decimal places and stored only when the item's entry in the
 * edited order's price list has a positive table value. Set the item and the value before
 * executar.
 */
package br.com.fennofen.demander.negocio.itempedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.itempedido.ConfigArredondamento;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RecalculoNovoValorUnitarioVendaItemPedido {
    private BigDecimal valorUnitarioDeVenda;
    private ItemPedido itemPedido;

    public RecalculoNovoValorUnitarioVendaItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public RecalculoNovoValorUnitarioVendaItemPedido setValorUnitarioDeVenda(BigDecimal valorUnitarioDeVenda) {
        this.valorUnitarioDeVenda = valorUnitarioDeVenda;
        return this;
    }

    public void executar() {
        if(itemPedido == null){
            return;
        }

        itemPedido.setValorProdutosCompleto(ConfigArredondamento.getDoubleValue(valorUnitarioDeVenda.doubleValue()));
        // HALF_UP rounding: with 2 places, 10.125 becomes 10.13. The field is replaced, so later
        // reads see the rounded value.
        valorUnitarioDeVenda = valorUnitarioDeVenda.setScale(Util.getClienteFennofen().getQtdeCasasDecimaisProduto(), RoundingMode.HALF_UP);
        ListaPrecoProduto listaPrecoProduto = itemPedido.getListaPrecoProduto(PedidoEmEdicao.getInstance().getCodListaPreco());
        // Without an entry that has a positive table price, the rounded price is discarded and the
        // item's sale price stays as it was.
        if (listaPrecoProduto == null || listaPrecoProduto.getValorTabela() == null || listaPrecoProduto.getValorTabela() <= 0) {
            return;
        }

        itemPedido.setValorUnitarioDeVenda(valorUnitarioDeVenda.doubleValue());
    }
}
