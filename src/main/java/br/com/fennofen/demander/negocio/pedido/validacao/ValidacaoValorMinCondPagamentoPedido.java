/*
 * Requires an order's total to reach the minimum set on its payment condition. The check applies
 * only when the order has a condition, the logged-in seller needs this check, and isTipoPedido
 * holds for the order.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ValidacaoValorMinCondPagamentoPedido {
	private Pedido pedido;

	public ValidacaoValorMinCondPagamentoPedido setPedido(Pedido pedido) {
		this.pedido = pedido;
		return this;
	}

	public void executar() throws Exception {

		if (pedido.getCondicaoPagamento() == null || !Util.getVendedorLogado().precisaValidarValorMinimoCondicaoPagamento()){
			return;
		}

		if (!pedido.isTipoPedido()) {
			return;
		}

		Double valorPedido = pedido.getValorTotalPedido();
		Double valorMinimo = (pedido.getCondicaoPagamento() != null) ? pedido.getCondicaoPagamento().getValorMinimoPedido() : 0;

		// Equality passes. Example: a minimum of 300.00 with a total of 300.00 is accepted, while
		// 299.99 throws.
		boolean valido = valorMinimo <= valorPedido;

		if( !valido ){
			String mensagem = String.format(
					MyApplication.getContext().getString(R.string.ops_a_condicao_de_pagamento_x_so_pode_ser_utilizada_em_pedidos_com_valor_acima_de_x),
					pedido.getCondicaoPagamento().getDescricao(),
					pedido.getCondicaoPagamento().getValorMinimoPedidoEmFormatoMoeda()
			);
			throw new ETryedExceptionSemSentry(mensagem);
		}
	}
}
