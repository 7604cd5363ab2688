/*
 * Recalculates the flex amount moved by one order item when flex balance calculation is enabled.
 * The arithmetic is delegated to a CalculoSaldoFlex built from the item, its maximum allowed
 * discount percentage and the order type config. The configured flex calculation type chooses
 * between the standard method and the method based on price-list flex ranges.
 */
package br.com.fennofen.demander.negocio.itempedido.calculo;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.saldoflex.CalculoSaldoFlex;

public class RecalculoSaldoFlexItemPedido {
    private ItemPedido itemPedido;
    private Produto produto;
    private ConfigTipoPedido configTipoPedido;

    public RecalculoSaldoFlexItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public RecalculoSaldoFlexItemPedido setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public RecalculoSaldoFlexItemPedido setConfigTipoPedido(ConfigTipoPedido configTipoPedido) {
        this.configTipoPedido = configTipoPedido;
        return this;
    }

    public void executar() {
        if(!ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex()){
            return;
        }

        // Both branches build the same calculator and differ only in the method called; either
        // way, the item's moved flex value is overwritten.
        if (ConfiguracoesAdicionais.isTipoCalculoFlexPadrao()) {
            itemPedido.setValorFlexMovimentado(criarCalculoSaldoFlexPadrao().calcularValorFlexMovimentadoPadrao());

        } else {
            itemPedido.setValorFlexMovimentado(criarCalculoSaldoFlexPadrao().calcularValorFlexMovimentadoPorFaixaFlexListaPreco());
        }
    }

    private CalculoSaldoFlex criarCalculoSaldoFlexPadrao(){
        // The discount ceiling is read from the item itself, so the item must be set before
        // executar whenever the feature is enabled.
        double percentualMaximoDesconto = itemPedido.obterPercDescontoMaximoPermitido();

        return new CalculoSaldoFlex()
                .setItemPedido(itemPedido)
                .setPercDescontoMax(percentualMaximoDesconto)
                .setTipoPedido(configTipoPedido);
    }
}
