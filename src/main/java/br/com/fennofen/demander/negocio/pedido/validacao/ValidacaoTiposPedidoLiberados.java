/*
 * Checks that a seller may use a given order type, throwing EValidacaoTiposPedidoIndisponivel when
 * the seller's allowed list excludes it.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.exception.EValidacaoTiposPedidoIndisponivel;

public class ValidacaoTiposPedidoLiberados {

	private ConfigTipoPedido tipoPedido;
	private Vendedor vendedor;

	public ValidacaoTiposPedidoLiberados setTipoPedido(ConfigTipoPedido tipoPedido) {
		this.tipoPedido = tipoPedido;
		return this;
	}

	public ValidacaoTiposPedidoLiberados setVendedor(Vendedor vendedor) {
		this.vendedor = vendedor;
		return this;
	}

	public void executar() throws Exception{
		if (this.tipoPedido == null || this.vendedor == null)
			return;

		// A missing order type or seller, or an empty allowed list, means no restriction.
		if (vendedor.obterListaTiposPedidoLiberados().isEmpty())
			return;

		// The allowed list is read again here, and the type code is compared as text.
		if (!vendedor.obterListaTiposPedidoLiberados().contains(String.valueOf(this.tipoPedido.getCodTipoPedido())))
			throw new EValidacaoTiposPedidoIndisponivel(this.tipoPedido);
	}
}
