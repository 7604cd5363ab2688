/*
 * Recomputes an order item's unit sale price after a spinner selection chooses whether a fixed
 * amount is a discount or a surcharge. The setters supply the spinner position and the amount
 * before the calculation runs. The signed amount is added to the undiscounted product value,
 * reduced by the order's discount-on-discount and divided by quantity. Then it is spread over the
 * price policies and rounded. After recalculation, focus moves to the field the client
 * configuration names.
 */
package br.com.fennofen.demander.negocio.itempedido;

import android.widget.EditText;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.math.BigDecimal;

public class AlteracaoSpinnerDescontoAcrescimo extends CalculoTelaItemPedido {
	/**
	 * Position 0 makes the applied amount a deduction; any other position adds it.
	 */
	private int posicaoSelecionada;
	private double valorDescAcresAplicado;

	public AlteracaoSpinnerDescontoAcrescimo(ItemPedidoControler controler, EditText listaSpinnerIncidenciaDescontoAcrescimo) {
		super(controler, listaSpinnerIncidenciaDescontoAcrescimo);
	}

	public AlteracaoSpinnerDescontoAcrescimo setPosicaoSelecionada(int posicaoSelecionada) {
		this.posicaoSelecionada = posicaoSelecionada;
		return this;
	}

	public AlteracaoSpinnerDescontoAcrescimo setValorDescAcresAplicado(double valorDescAcresAplicado) {
		this.valorDescAcresAplicado = valorDescAcresAplicado;
		return this;
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) {
		// Example: amount 15 at position 0, undiscounted value 300, no discount-on-discount and
		// quantity 5 gives (300 - 15) / 5 = 57.
		if (posicaoSelecionada == 0) {
			valorDescAcresAplicado = valorDescAcresAplicado * -1d;
		}
		double valorUnitarioDeVenda = (itemPedido.calcularValorProdutosSemDesconto() + valorDescAcresAplicado) * (1 - PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto() / 100) / itemPedido.getQuantidade();

		ratearDescontoNasPoliticasDePreco(itemPedido, valorUnitarioDeVenda);

		return ConfigArredondamento.executar(valorUnitarioDeVenda);
	}

	@Override
	protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException {
		return calcularNovoValorUnitarioDeVenda(itemPedido);
	}

	@Override
	protected void executarAjusteAdicionalNaTela() {
		// The focus target is the client's configured field name "Valor"; with reverse tax
		// calculation on, focus goes to the tax-inclusive price, and any other configured name
		// focuses quantity.
		if (Util.getClienteFennofen().getCampoFocoItemPedido().equals("Valor"))
			if (Util.getClienteFennofen().isCalculoImpostoReversoAtivo()) {
				tela.edtValorUnitVendaComImpostos.requestFocus();
				tela.edtValorUnitVendaComImpostos.selectAll();
			} else {
				// When the product's price list has valid preset values, the method returns early
				// and leaves focus where it was, instead of moving it to the unit price field.
				if (produto.getListaPrecoProduto() != null && produto.getListaPrecoProduto().temValoresPreFixadosValidos()) {
					return;
				}
				tela.edtValorUnitVenda.requestFocus();
				tela.edtValorUnitVenda.selectAll();
			}
		else {
			tela.edtQuantidade.requestFocus();
			tela.edtQuantidade.selectAll();
		}
	}

	@Override
	public void aposCalcularValorUnitarioDeVenda(ItemPedido itemPedido) {
		itemPedido.setValorUnitarioSemDescontoSobreDesconto(ConfigArredondamento.executar(itemPedido.calcularValorUnitarioSemDescontoSobreDescconto()).doubleValue());
	}

}
