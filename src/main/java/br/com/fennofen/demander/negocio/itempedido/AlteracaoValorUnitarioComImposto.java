/*
 * Recomputes an order item's unit sale price from a typed tax-inclusive unit price, using reverse
 * tax calculation when the client has it on. Every other step comes from AlteracaoQtdeItemPedido:
 * the quantity-tier path, the screen adjustment, the post-calculation value and the false
 * tax-inclusive hook.
 */
package br.com.fennofen.demander.negocio.itempedido;

import android.widget.EditText;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostosReverso;

import java.math.BigDecimal;

public class AlteracaoValorUnitarioComImposto extends AlteracaoQtdeItemPedido {

	public AlteracaoValorUnitarioComImposto(ItemPedidoControler controler, EditText edt) {
		super(controler, edt);
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) {
		// Without reverse calculation the current sale price is kept, so only the spread and
		// rounding take effect.
		double valorUnitarioDeVenda = itemPedido.getValorUnitarioDeVenda();
		if (Util.getClienteFennofen().isCalculoImpostoReversoAtivo()) {
			valorUnitarioDeVenda = calcularValorUnitarioDeVenda_CalculoReverso(itemPedido);
		}
		ratearDescontoNasPoliticasDePreco(itemPedido, valorUnitarioDeVenda);

		return ConfigArredondamento.executar(valorUnitarioDeVenda);
	}

	protected double calcularValorUnitarioDeVenda_CalculoReverso(ItemPedido itemPedido) {
		// When the item has no tax-inclusive value yet, it is first given its table price.
		if (itemPedido.getValorUnitarioComImpostos() == 0.0) {
			itemPedido.setValorUnitarioComImpostos(itemPedido.getValorUnitarioDeTabela());
		}

		CalculoImpostosReverso calculoImpostosReverso = new CalculoImpostosReverso();
		calculoImpostosReverso.setQtdeVenda(itemPedido.getQuantidade());
		calculoImpostosReverso.setTributacaoConfig(controler.getAtualTributacaoConfig());
		calculoImpostosReverso.setValorUnidadeIPI(controler.getProduto().getListaPrecoProduto().getValorIpiPorUnidade());
		// The typed tax-inclusive unit value is used directly, with no packaging scaling as in the
		// per-package variant.
		calculoImpostosReverso.setValorUnitarioComImpostos(tela.edtValorUnitVendaComImpostos.getValue());
		calculoImpostosReverso.setValorUnitarioDeTabela(itemPedido.getValorUnitarioDeTabela());
		calculoImpostosReverso.setDestacarDesconto(Util.getClienteFennofen().isDestacarDescontoNaNota());

		return ConfigArredondamento.getDoubleValue(calculoImpostosReverso.calcularValorUnitarioDeVenda());
	}
}
