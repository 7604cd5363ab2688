/*
 * Limits the combined discount that a linked order and its siblings give on a main order. The
 * constructor resolves the main order and computes the main order's discount value and the value
 * of the linked orders' products, all once. ValidarDescontoMaximo then turns these into
 * percentages of the main order's price before discounts and surcharges. It throws a detailed
 * message when the bonification share passes the linked-order ceiling or the total passes the
 * client's allowed discount.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.BooleanUtil;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;

public class ValidacaoPedidoRelacionado {

	private Pedido pedido;
	private Pedido pedidoPrincipal;
	private double valorDescontoDoPedidoPrincipal;
	private double valorProdutosDasBonificacoes;
	private Context context;
	private boolean considerarDescontoPedidoPrincipal;

	/**
	 * Totals are captured here only once, so an order changed after construction is checked with
	 * its earlier values.
	 */
	public ValidacaoPedidoRelacionado(Pedido pedido) {
		this.pedido = pedido;
		this.context = MyApplication.getContext();
		InicializarVariaveisDoPedido();
	}

	public void ValidarDescontoMaximo() throws Exception {
		// Runs only for an order that points to a different main order, the client has a per-order
		// maximum, and the order type counts its value as a discount on the main order.
		if (naoEstouNumPedidoRelacionado()){
			return;
		}
		if (Util.getClienteFennofen().getPercentualDescontoMaximoPorPedido() == 0){
			return;
		}
		if (!pedido.getConfigTipoPedido().isConsiderarValorPedidoComoDescontoDoPedidoPrincipal()){
			return;
		}

		double percentualDescontoTotal = calcularPercentualDescontoTotal();
		percentualDescontoTotal = Formatacao.ObterDoubleDuasCasas(percentualDescontoTotal);

		double percMaximoPedidoVinculadoAoPedidoPrincipal = ConfiguracoesAdicionais.percMaximoPedidoVinculadoAoPedidoPrincipal();

		// A configured ceiling of zero or less turns this check off. When it is on, only the
		// bonification share is compared against it.
		if (percMaximoPedidoVinculadoAoPedidoPrincipal > 0 &&
			 BooleanUtil.compararDoubleMaiorQue(
					calcularPercentualBonificacoes(), percMaximoPedidoVinculadoAoPedidoPrincipal, 3)
		){
			String mensagem = obterMensagemDeErro(
					percentualDescontoTotal,
					percMaximoPedidoVinculadoAoPedidoPrincipal,
					true
			);
			throw new ETryedExceptionSemSentry(mensagem);
		}

		// Example: a client maximum of 10 plus a commercial agreement of 5 on the main order's
		// client allows 15.
		double percentualDescontoMaximo = calcularPercentualDescontoMaximo();
		percentualDescontoMaximo = Formatacao.ObterDoubleDuasCasas(percentualDescontoMaximo);

		if (BooleanUtil.compararDoubleMaiorQue(
				percentualDescontoTotal, percentualDescontoMaximo, 3)){
			String mensagem = obterMensagemDeErro(
				percentualDescontoTotal,
				percentualDescontoMaximo,
				false
			);
			throw new ETryedExceptionSemSentry(mensagem);
		}
	}

	private double calcularPercentualDescontoMaximo() {
		return Util.getClienteFennofen().getPercentualDescontoMaximoPorPedido() +
				pedidoPrincipal.getCliente().getPercAcordoComercial();
	}

	/**
	 * Example: the main order is 1000.00 at list price and 900.00 after discounts, with the
	 * discount counted, and the linked orders add 50.00. That gives (100 + 50) / 1000 * 100 = 15%.
	 */
	private double calcularPercentualDescontoTotal() {
		return ((this.valorDescontoDoPedidoPrincipal + this.valorProdutosDasBonificacoes)/
				this.pedidoPrincipal.getValorProdutosSemDescAcres()) * 100;
	}

	/**
	 * When the main order's discount is counted, the base is its discounted value. Example: 50 /
	 * 900 * 100 ≈ 5.56% instead of 5% on 1000.
	 */
	private double calcularPercentualBonificacoes(){
		if (considerarDescontoPedidoPrincipal) {
			return (this.valorProdutosDasBonificacoes / this.pedidoPrincipal.getValorProdutosComDescAcres()) * 100;
		}
		return (this.valorProdutosDasBonificacoes / this.pedidoPrincipal.getValorProdutosSemDescAcres()) * 100;
	}

	private double calcularPercentualDescontoPedidoPrincipal(){
		return (this.valorDescontoDoPedidoPrincipal / this.pedidoPrincipal.getValorProdutosSemDescAcres()) * 100;
	}

	/**
	 * Builds every formatted figure up front, including the bonification and main-discount
	 * percentages, and reuses them in the detailed message.
	 */
	private String obterMensagemDeErro(
			double percentualDesconto,
			double percentualMaximo,
			boolean vinculado
	){
		String percentualDescontoFormatado = Formatacao.FormatDouble2Casas(percentualDesconto);
		String percentualMaximoFormatado = Formatacao.FormatDouble2Casas(percentualMaximo);
		String percentualBonificacoesFormatado = Formatacao.FormatDouble2Casas(calcularPercentualBonificacoes());
		String percentualDescontoPedidoPrincipalFormatado = Formatacao.FormatDouble2Casas(calcularPercentualDescontoPedidoPrincipal());
		String valorProdutosSemDescAcresFormatado = Formatacao.FormatarMoeda(pedidoPrincipal.getValorProdutosSemDescAcres());
		String valorDescontoFormatado = Formatacao.FormatarMoeda(valorDescontoDoPedidoPrincipal);
		String valorBonificacoesFormatado = Formatacao.FormatarMoeda(valorProdutosDasBonificacoes);

		String mensagemBase = RString.obter(
				R.string.desconto_total_pedido_n_x_incluindo_bonificacoes_ficou_x_desconto_permitido_cliente_de_x,
				pedido.getNumPedido(),
				percentualDescontoFormatado,
				percentualMaximoFormatado
		);

		// Linked-order failures get a short message without the price breakdown.
		if (vinculado){
			return RString.obter(
					R.string.desconto_total_pedido_n_x_incluindo_bonificacoes_ficou_x_desconto_maximo_para_pedoido_vinculado_de_x,
					pedido.getNumPedido(),
					percentualDescontoFormatado,
					percentualMaximoFormatado
			);
		}

		// Each section is separated by a blank line, and %% prints a literal percent sign after
		// each percentage.
		String mensagem = String.format(
				"%s\n\n%s: %s",
				mensagemBase,
				RString.obter(R.string.preco_tabela),
				valorProdutosSemDescAcresFormatado
		);

		mensagem = String.format(
				"%s\n\n%s: %s (%s%%)",
				mensagem,
				RString.obter(R.string.desconto_pedido),
				valorDescontoFormatado,
				percentualDescontoPedidoPrincipalFormatado
		);

		mensagem = String.format(
				"%s\n\n%s: %s (%s%%)",
				mensagem,
				RString.obter(R.string.bonificacoes),
				valorBonificacoesFormatado,
				percentualBonificacoesFormatado
		);

		return mensagem;
	}

	private void InicializarVariaveisDoPedido() {
		pedidoPrincipal = ObterPedidoPrincipal(pedido);
		// With no main order found, the values stay at their defaults, and
		// naoEstouNumPedidoRelacionado then makes the validation a no-op.
		if (pedidoPrincipal == null)
			return;
		this.considerarDescontoPedidoPrincipal = ConfiguracoesAdicionais
				.isConsiderarValorDescontoDoPedidoPrincipalNoDescontoDaBonificacao();
		// The main order's discount is counted only when that setting is on. Otherwise only the
		// bonifications make up the total discount.
		if (this.considerarDescontoPedidoPrincipal) {
			valorDescontoDoPedidoPrincipal = calcularValorDescontoDoPedido();
		} else {
			valorDescontoDoPedidoPrincipal = 0;
		}
		valorProdutosDasBonificacoes = ObterValorDosProdutosDasBonificacoes();
	}

	private double calcularValorDescontoDoPedido(){
		return pedidoPrincipal.getValorProdutosSemDescAcres()-pedidoPrincipal.getValorProdutosComDescAcres();
	}

	/**
	 * When the order is its own main order, this sums that order's related orders. Otherwise it
	 * also passes the current order to the query and adds the current order's value before
	 * discounts and surcharges.
	 */
	private double ObterValorDosProdutosDasBonificacoes() {
		if (pedidoPrincipal == pedido)
			return PedidoDAO.getInstance().CalcularValorPedidosRelacionados(pedidoPrincipal);

		return PedidoDAO.getInstance().CalcularValorPedidosRelacionados(pedidoPrincipal, pedido) +
				this.pedido.getValorProdutosSemDescAcres();
	}

	/**
	 * The order counts as its own main order when isTipoPedido holds or it has no main-order
	 * UniqueID. Otherwise the main order is looked up by that ID.
	 */
	private Pedido ObterPedidoPrincipal(Pedido pedido) {
		if (pedido.isTipoPedido())
			return pedido;
		if (Util.isEmpty(pedido.getUniqueIDPedidoPrincipal()))
			return pedido;

		return PedidoDAO.getInstance().FindOneByUniqueID(
				pedido.getUniqueIDPedidoPrincipal()
		);
	}

	/**
	 * True, meaning the check is skipped, when any order or UniqueID is missing or when the order
	 * and its main order share the same UniqueID.
	 */
	private boolean naoEstouNumPedidoRelacionado(){
		if (this.pedido == null)
			return true;
		if (this.pedidoPrincipal == null)
			return true;
		if (Util.isEmpty(this.pedido.getUniqueID()))
			return true;
		if (Util.isEmpty(this.pedidoPrincipal.getUniqueID()))
			return true;
		return this.pedido.getUniqueID().equals(this.pedidoPrincipal.getUniqueID());
	}
}
