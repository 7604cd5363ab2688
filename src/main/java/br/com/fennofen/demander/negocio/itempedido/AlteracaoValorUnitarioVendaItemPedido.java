/*
 * Recalculates an order item after the user types a new unit sale price. The typed price is kept
 * as the new unit value, rounded by ConfigArredondamento. By default, the discount that price
 * implies against the table price is first spread over the price policies; call
 * naoRatearDescontosNasPoliticasDePreco before the flow runs to skip that.
 */
package br.com.fennofen.demander.negocio.itempedido;

import android.widget.EditText;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.math.BigDecimal;

public class AlteracaoValorUnitarioVendaItemPedido extends CalculoTelaItemPedido {

	private boolean ratearDescontoNasPoliticas = true;

	public AlteracaoValorUnitarioVendaItemPedido(ItemPedidoControler controler, EditText edtComFoco) {
		super(controler, edtComFoco);
	}

	public AlteracaoValorUnitarioVendaItemPedido naoRatearDescontosNasPoliticasDePreco() {
		this.ratearDescontoNasPoliticas = false;
		return this;
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) {
		if (ratearDescontoNasPoliticas)
			ratearDescontoNasPoliticasDePreco(itemPedido, itemPedido.getValorUnitarioDeVenda());
		return ConfigArredondamento.executar(itemPedido.getValorUnitarioDeVenda());
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException {
		// Price-by-quantity items follow the same rule, so the typed value wins on both paths of
		// the flow.
		return calcularNovoValorUnitarioDeVenda(itemPedido);
	}

	@Override
	public void aposCalcularValorUnitarioDeVenda(ItemPedido itemPedido) {
		// Runs right after the new unit price is set, so the stored value without
		// discount-on-discount is derived from that price and rounded the same way.
		itemPedido.setValorUnitarioSemDescontoSobreDesconto(ConfigArredondamento.executar(itemPedido.calcularValorUnitarioSemDescontoSobreDescconto()).doubleValue());
	}
}
