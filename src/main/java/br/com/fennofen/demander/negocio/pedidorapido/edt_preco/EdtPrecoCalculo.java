package br.com.fennofen.demander.negocio.pedidorapido.edt_preco;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostos;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostosBuilder;
import br.com.fennofen.demander.negocio.itempedido.CalculoItemPedidoSemRateio;
import br.com.fennofen.demander.negocio.itempedido.ConfigArredondamento;

import java.math.BigDecimal;

/**
 * Recalculates a quick-order item after its price was typed: the typed price (already on the item,
 * its discount already spread over the price policies by the controller) is kept, also for
 * price-by-quantity items, and the rest of the item follows from it.
 */
public class EdtPrecoCalculo extends CalculoItemPedidoSemRateio {
    private final EdtPrecoController controller;

    public EdtPrecoCalculo(EdtPrecoController controller) {
        this.controller = controller;
        setProduto(controller.getProduto());
    }

    @Override
    protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) {
        return ConfigArredondamento.executar(itemPedido.getValorUnitarioDeVenda());
    }

    @Override
    protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) {
        return calcularNovoValorUnitarioDeVenda(itemPedido);
    }

    @Override
    protected void aposCalcularValorUnitarioDeVenda(ItemPedido itemPedido) {
        itemPedido.setValorUnitarioSemDescontoSobreDesconto(ConfigArredondamento.executar(itemPedido.calcularValorUnitarioSemDescontoSobreDescconto()).doubleValue());
    }

    @Override
    protected CalculoImpostos criarCalculoImposto(ItemPedido resultado) {
        return new CalculoImpostosBuilder(resultado, controller.getProduto(), controller.getAtualTributacaoConfig()).construirCalculoImpostos();
    }
}
