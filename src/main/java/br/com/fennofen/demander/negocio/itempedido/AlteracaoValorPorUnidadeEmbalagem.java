/*
 * Derives an order item's unit sale price from the price the user types per packaging unit,
 * multiplied by the packaging quantity in the product's price list. The price-by-quantity path
 * uses the same calculation.
 */
package br.com.fennofen.demander.negocio.itempedido;

import android.widget.EditText;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.math.BigDecimal;

public class AlteracaoValorPorUnidadeEmbalagem extends CalculoTelaItemPedido {

	public AlteracaoValorPorUnidadeEmbalagem(ItemPedidoControler controler, EditText edt) {
		super(controler, edt);
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) {
		// Example: a packaging quantity of 12 and a typed 2.50 gives a unit price of 30.00.
		double valorComQtdeEmbalagem = controler.getProduto().getListaPrecoProduto().getQtdeEmbalagem() * tela.edtValorUnidadeEmbalagem.getValue();

		ratearDescontoNasPoliticasDePreco(itemPedido, valorComQtdeEmbalagem);

		return ConfigArredondamento.executar(valorComQtdeEmbalagem);
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException {
		// Quantity tiers are not consulted here; the typed packaging value always drives the
		// price.
		return calcularNovoValorUnitarioDeVenda(itemPedido);
	}

	@Override
	public void aposCalcularValorUnitarioDeVenda(ItemPedido itemPedido) {
		itemPedido.setValorUnitarioSemDescontoSobreDesconto(ConfigArredondamento.executar(itemPedido.calcularValorUnitarioSemDescontoSobreDescconto()).doubleValue());
	}
}
