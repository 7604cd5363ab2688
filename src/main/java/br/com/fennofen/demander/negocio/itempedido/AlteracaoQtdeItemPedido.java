/*
 * Handles a change of an order item's quantity. In the normal path the current unit sale price is
 * kept and only spread over the price policies and rounded. In the price-by-quantity path the tier
 * for the new quantity replaces the table and complete product values and supplies the sale price.
 * Afterwards the screen is adjusted to the product's quantity, and this change does not ask for
 * the tax-inclusive unit price to be recomputed.
 */
package br.com.fennofen.demander.negocio.itempedido;

import android.widget.EditText;

import br.com.fennofen.demander.dominio.models_utilitarios.PrecoPorQuantidade;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.math.BigDecimal;

public class AlteracaoQtdeItemPedido extends CalculoTelaItemPedido {

	public AlteracaoQtdeItemPedido(ItemPedidoControler controler, EditText edt) {
		super(controler, edt);
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) {
		// Only the quantity changed, so the existing unit price is spread unchanged.
		ratearDescontoNasPoliticasDePreco(itemPedido, itemPedido.getValorUnitarioDeVenda());
		return ConfigArredondamento.executar(itemPedido.getValorUnitarioDeVenda());
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException {
		// The tier for the item's current quantity sets both the complete and table unit values to
		// its table price; its sale price is returned without rounding.
		PrecoPorQuantidade preco = itemPedido.obterPrecoPorQuantidade();
		itemPedido.setValorProdutosCompleto(preco.getValorUnitarioDeTabela());
		itemPedido.setValorUnitarioDeTabela(preco.getValorUnitarioDeTabela());
		return BigDecimal.valueOf(preco.getValorUnitarioDeVenda());
	}

	@Override
	protected void executarAjusteAdicionalNaTela() {
		controler.ajustarTelaConformeQtdeDoProduto();
	}

	@Override
	public void aposCalcularValorUnitarioDeVenda(ItemPedido itemPedido) {
		itemPedido.setValorUnitarioSemDescontoSobreDesconto(ConfigArredondamento.executar(itemPedido.calcularValorUnitarioSemDescontoSobreDescconto()).doubleValue());
	}

	@Override
	protected boolean calculoImplicaAlteracaoDoValorUnitarioComImposto() {
		return false;
	}
}
