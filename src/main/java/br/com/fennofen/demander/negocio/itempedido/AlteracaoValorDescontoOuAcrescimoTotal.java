/*
 * Recomputes an order item's unit sale price from a total discount or surcharge amount supplied
 * through ComValorDescontoAcrescimoTotal. The item's own hasDesconto decides the sign. The signed
 * amount is added to the undiscounted product value, reduced by the order's discount-on-discount
 * and divided by quantity. The result is then spread over the price policies and rounded.
 */
package br.com.fennofen.demander.negocio.itempedido;

import android.widget.EditText;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.math.BigDecimal;

public class AlteracaoValorDescontoOuAcrescimoTotal extends CalculoTelaItemPedido {
	private double valorDescontoAcrescimoTotal;

	public AlteracaoValorDescontoOuAcrescimoTotal(ItemPedidoControler controler, EditText edt) {
		super(controler, edt);
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) {
		// Example: a discount of 50 on an undiscounted value of 500, no discount-on-discount and
		// quantity 10 gives (500 - 50) / 10 = 45.
		if (itemPedido.hasDesconto()) {
			valorDescontoAcrescimoTotal = valorDescontoAcrescimoTotal * -1d;
		}

		double valorUnitarioDeVenda = (itemPedido.calcularValorProdutosSemDesconto() + valorDescontoAcrescimoTotal) * (1 - PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto() / 100) / itemPedido.getQuantidade();

		ratearDescontoNasPoliticasDePreco(itemPedido, valorUnitarioDeVenda);

		return ConfigArredondamento.executar(valorUnitarioDeVenda);
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException {
		return calcularNovoValorUnitarioDeVenda(itemPedido);
	}

	/**
	 * Call this before the calculation; if it is never called the amount stays 0 and the price is
	 * just the undiscounted value per unit after discount-on-discount.
	 */
	public AlteracaoValorDescontoOuAcrescimoTotal ComValorDescontoAcrescimoTotal(double valorDescontoAcrescimoTotal) {
		this.valorDescontoAcrescimoTotal = valorDescontoAcrescimoTotal;
		return this;
	}

	@Override
	public void aposCalcularValorUnitarioDeVenda(ItemPedido itemPedido) {
		itemPedido.setValorUnitarioSemDescontoSobreDesconto(ConfigArredondamento.executar(itemPedido.calcularValorUnitarioSemDescontoSobreDescconto()).doubleValue());
	}
}
