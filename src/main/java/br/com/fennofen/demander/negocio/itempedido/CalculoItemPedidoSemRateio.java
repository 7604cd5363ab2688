package br.com.fennofen.demander.negocio.itempedido;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;

/**
 * Item calculation of the screens that edit one item: the order's general discount is not spread
 * over the item here (it is spread again when the whole order is recalculated, see
 * RecalculoItemPedido), so the item's products value is its sale price times its quantity.
 */
public abstract class CalculoItemPedidoSemRateio extends FluxoCalculoItemPedido {

    public CalculoItemPedidoSemRateio() {
        super();
    }

    @Override
    public void calcularESetar_valoresDescontoRateado(ItemPedido resultado) {
        resultado.setValorUnitarioSemRateioDesconto(resultado.getValorUnitarioDeVenda());
        resultado.setValorTotalDescontoRateado(0);
    }

    @Override
    protected void calcularESetarProdutosSemRateio(ItemPedido resultado) {
        resultado.setValorProdutosSemRateioDesconto(resultado.calcularValorVendaDosProdutos_SemRateio());
    }
}
