/*
 * Recomputes an order item's unit sale price after the user types a discount or surcharge
 * percentage. The percentage is read once in the constructor. The calculation first resets the
 * item's complete product value and stores the typed percentage. It then turns the percentage into
 * an amount over the undiscounted product value, signed by whether the item has a discount. It
 * applies the order-level discount-on-discount, divides by quantity, spreads the result over the
 * price policies and rounds it. The price-by-quantity path reuses the same calculation.
 */
package br.com.fennofen.demander.negocio.itempedido;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.BigDecimalUtils;

import java.math.BigDecimal;

public class AlteracaoPercentualDescontoAcrescimo extends CalculoTelaItemPedido {
	private BigDecimal percentual;

	public AlteracaoPercentualDescontoAcrescimo(ItemPedidoControler controler, MyEditText edtPercentual) {
		super(controler, edtPercentual);
		// The field is read only here, so a later edit of the percentage needs a new instance; new
		// BigDecimal(double) keeps the double's exact binary value.
		percentual = new BigDecimal(edtPercentual.getValueAsDouble());
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) {
		calcularESetarValorProdutosCompleto(itemPedido);
		setarPercDescontoDigitado(itemPedido);

		// Example: 10% over an undiscounted value of 200 gives 20, made -20 when the item has a
		// discount.
		double valorDescontoSobreTodo = percentual.doubleValue() * itemPedido.calcularValorProdutosSemDesconto() / 100;
		if (itemPedido.hasDesconto()) {
			valorDescontoSobreTodo *= -1.0d;
		}

		// Continuing the example: (200 - 20) * (1 - 5/100) / 3 = 57 for a 5% discount-on-discount
		// and quantity 3; quantity must not be zero.
		double valorUnitarioDeVenda = (itemPedido.calcularValorProdutosSemDesconto() + valorDescontoSobreTodo)
				* (1 - PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto() / 100)
				/ itemPedido.getQuantidade();

		ratearDescontoNasPoliticasDePreco(itemPedido, valorUnitarioDeVenda);

		return ConfigArredondamento.executar(valorUnitarioDeVenda);
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException {
		return calcularNovoValorUnitarioDeVenda(itemPedido);
	}

	private void calcularESetarValorProdutosCompleto(ItemPedido itemPedido) {
		// ao alterar certo item pedido posteriormente, a base de calculo sera
		// alterada na mesma proporcao do percentual, isto é, se o item possui
		// um percetual de 10%, então selecionar o valor produtos completo como
		// sendo o valor total menos o desconto aplicado;
		double valorProdutosSemDesconto = itemPedido.calcularValorProdutosSemDesconto();
		BigDecimal valorDescontoAplicado = BigDecimalUtils.aplicarPercentual(new BigDecimal(valorProdutosSemDesconto), percentual);
		// The stored complete value is per unit, so the reduced total is divided by the quantity.
		itemPedido.setValorProdutosCompleto((valorProdutosSemDesconto - valorDescontoAplicado.doubleValue()) / itemPedido.getQuantidade());
	}

	private void setarPercDescontoDigitado(ItemPedido itemPedido) {
		itemPedido.setPercDescontoDigitado(percentual.doubleValue());
	}

	@Override
	public void aposCalcularValorUnitarioDeVenda(ItemPedido itemPedido) {
		// Runs once the sale price is set, storing the rounded unit value without the order's
		// discount-on-discount.
		itemPedido.setValorUnitarioSemDescontoSobreDesconto(ConfigArredondamento.executar(itemPedido.calcularValorUnitarioSemDescontoSobreDescconto()).doubleValue());
	}
}
