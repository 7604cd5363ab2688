/*
 * Supplies the price hooks of CalculoItemPedidoSemRateio for a quantity typed in a quick-order
 * row. The controller provides the product and the current tax configuration that these overrides
 * use.
 */
package br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_digitada;

import br.com.fennofen.demander.dominio.models_utilitarios.PrecoPorQuantidade;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostos;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostosBuilder;
import br.com.fennofen.demander.negocio.itempedido.CalculoItemPedidoSemRateio;
import br.com.fennofen.demander.negocio.itempedido.ConfigArredondamento;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.math.BigDecimal;

/**
 * Recalculates a quick-order item after its quantity changed: the item keeps its unit sale price,
 * unless it is priced by quantity, when the quantity's price tier gives its table and sale price.
 */
public class EdtQtdeDigitadaCalculo extends CalculoItemPedidoSemRateio {
    private final EdtQtdeDigitadaController controller;

    public EdtQtdeDigitadaCalculo(EdtQtdeDigitadaController controller) {
        this.controller = controller;
        // The product is handed to the base calculation when the object is built, so it is set
        // before any hook runs.
        setProduto(controller.getProduto());
    }

    @Override
    protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) {
        // A typed quantity leaves the unit sale price as it stands on the item, only passed
        // through the configured rounding.
        return ConfigArredondamento.executar(itemPedido.getValorUnitarioDeVenda());
    }

    @Override
    protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException {
        // The tier is picked by the item's current quantity, so a typed 50 can land in a cheaper
        // tier than 10 did.
        PrecoPorQuantidade preco = itemPedido.obterPrecoPorQuantidade();
        // The tier's table price becomes both the full products value and the unit table price.
        itemPedido.setValorProdutosCompleto(preco.getValorUnitarioDeTabela());
        itemPedido.setValorUnitarioDeTabela(preco.getValorUnitarioDeTabela());
        // The sale price comes from the tier, not from the item's previous sale price.
        return BigDecimal.valueOf(preco.getValorUnitarioDeVenda());
    }

    @Override
    protected void aposCalcularValorUnitarioDeVenda(ItemPedido itemPedido) {
        // Rederived from the new sale price and rounded the same way, so it matches whichever
        // price the hooks above chose.
        itemPedido.setValorUnitarioSemDescontoSobreDesconto(ConfigArredondamento.executar(itemPedido.calcularValorUnitarioSemDescontoSobreDescconto()).doubleValue());
    }

    @Override
    protected CalculoImpostos criarCalculoImposto(ItemPedido resultado) {
        // Taxes use the controller's current tax configuration together with the recalculated
        // item.
        return new CalculoImpostosBuilder(resultado, controller.getProduto(), controller.getAtualTributacaoConfig()).construirCalculoImpostos();
    }
}
