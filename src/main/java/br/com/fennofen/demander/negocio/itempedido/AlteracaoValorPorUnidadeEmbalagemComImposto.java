/*
 * Handles a typed tax-inclusive price per packaging unit. When the client has reverse tax
 * calculation on, CalculoImpostosReverso turns that price, scaled by the packaging quantity, into
 * a sale price. Otherwise the item's current sale price is kept, and either way the result is
 * spread over the price policies and rounded. In the price-by-quantity path the quantity tier sets
 * the table values and the sale price. After recalculation the screen is adjusted to the quantity,
 * and the change does not ask for the tax-inclusive price to be recomputed.
 */
package br.com.fennofen.demander.negocio.itempedido;

import android.widget.EditText;

import br.com.fennofen.demander.dominio.models_utilitarios.PrecoPorQuantidade;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostosReverso;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.math.BigDecimal;

public class AlteracaoValorPorUnidadeEmbalagemComImposto extends CalculoTelaItemPedido {

	public AlteracaoValorPorUnidadeEmbalagemComImposto(ItemPedidoControler controler, EditText edt) {
		super(controler, edt);
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) {
		double valorUnitarioDeVenda = itemPedido.getValorUnitarioDeVenda();
		// Without reverse calculation the typed value does not change the sale price.
		if (Util.getClienteFennofen().isCalculoImpostoReversoAtivo()) {
			valorUnitarioDeVenda = calcularValorUnitarioDeVenda_CalculoReverso(itemPedido);
		}
		ratearDescontoNasPoliticasDePreco(itemPedido, valorUnitarioDeVenda);

		return ConfigArredondamento.executar(valorUnitarioDeVenda);
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException {
		// The tier for the current quantity sets both the complete and table unit values, and its
		// sale price is returned unrounded.
		PrecoPorQuantidade preco = itemPedido.obterPrecoPorQuantidade();
		itemPedido.setValorProdutosCompleto(preco.getValorUnitarioDeTabela());
		itemPedido.setValorUnitarioDeTabela(preco.getValorUnitarioDeTabela());
		return BigDecimal.valueOf(preco.getValorUnitarioDeVenda());
	}

	protected double calcularValorUnitarioDeVenda_CalculoReverso(ItemPedido itemPedido) {
		// An item with no tax-inclusive value yet is given its table price as that value before
		// the reverse calculation.
		if (itemPedido.getValorUnitarioComImpostos() == 0.0) {
			itemPedido.setValorUnitarioComImpostos(itemPedido.getValorUnitarioDeTabela());
		}

		CalculoImpostosReverso calculoImpostosReverso = new CalculoImpostosReverso();
		calculoImpostosReverso.setQtdeVenda(itemPedido.getQuantidade());
		calculoImpostosReverso.setTributacaoConfig(controler.getAtualTributacaoConfig());
		calculoImpostosReverso.setValorUnidadeIPI(controler.getProduto().getListaPrecoProduto().getValorIpiPorUnidade());
		// The per-package value times the packaging quantity gives the unit tax-inclusive price;
		// for example 3.00 with 6 per package gives 18.00.
		calculoImpostosReverso.setValorUnitarioComImpostos(tela.edtValorUnidadeEmbalagemComImpostos.getValue() * controler.getProduto().getListaPrecoProduto().getQtdeEmbalagem());
		calculoImpostosReverso.setValorUnitarioDeTabela(itemPedido.getValorUnitarioDeTabela());
		calculoImpostosReverso.setDestacarDesconto(Util.getClienteFennofen().isDestacarDescontoNaNota());

		// The calculator's result goes through ConfigArredondamento.getDoubleValue before being
		// used as the sale price.
		return ConfigArredondamento.getDoubleValue(calculoImpostosReverso.calcularValorUnitarioDeVenda());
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
