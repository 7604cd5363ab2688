package br.com.fennofen.demander.negocio.itempedido;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.framework.exceptions.ETryedException;

import io.realm.Realm;

import java.math.BigDecimal;

/**
 * Recalculates an item after the order's discount over discount (DSD) changed: the item's unit
 * price before any DSD is kept and the new DSD is taken off it. An item at 100 before DSD goes to
 * 95 with a DSD of 5% and to 90 with 10%.
 */
public class RecalculoItemPedidoPeloDSD extends RecalculoItemPedido {
    private double percentualDescontoSobreDesconto;

    public RecalculoItemPedidoPeloDSD setPercentualDescontoSobreDesconto(double percentualDescontoSobreDesconto) {
        this.percentualDescontoSobreDesconto = percentualDescontoSobreDesconto;
        return this;
    }

    public RecalculoItemPedidoPeloDSD setRealm(Realm realm) {
        this.realm = realm;
        return this;
    }

    @Override
    protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) throws ETryedException {
        return ConfigArredondamento.executar(aplicarDSD(obterValorUnitarioSemDSD(itemPedido)));
    }

    @Override
    protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException {
        BigDecimal valorDoPreco = super.calcularNovoValorUnitarioPrecoPorQuantidade(itemPedido);
        return ConfigArredondamento.executar(aplicarDSD(valorDoPreco.doubleValue()));
    }

    /**
     * An item never calculated before has no unit value without DSD yet; its sale price is used.
     */
    private double obterValorUnitarioSemDSD(ItemPedido itemPedido) {
        if (itemPedido.getValorUnitarioSemDescontoSobreDesconto() > 0) {
            return itemPedido.getValorUnitarioSemDescontoSobreDesconto();
        }
        return itemPedido.getValorUnitarioDeVenda();
    }

    private double aplicarDSD(double valor) {
        return valor * (1 - percentualDescontoSobreDesconto / 100);
    }
}
