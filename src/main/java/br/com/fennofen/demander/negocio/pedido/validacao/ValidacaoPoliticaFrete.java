/*
 * Enforces a freight policy on an order, checking in turn the minimum order value, the minimum
 * freight, a required redispatch carrier and a locked carrier code, so only the first failure is
 * reported. The order value comes from the PedidoEmEdicao singleton, while freight and carriers
 * come from the Pedido given to setPedido, so both must describe the same order.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.PoliticaFrete;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ValidacaoPoliticaFrete {
	private Pedido pedido;
	private PoliticaFrete politicaFrete;

	public ValidacaoPoliticaFrete setPedido(Pedido pedido) {
		this.pedido = pedido;
		return this;
	}

	public ValidacaoPoliticaFrete setPoliticaFrete(PoliticaFrete politicaFrete) {
		this.politicaFrete = politicaFrete;
		return this;
	}

	public void executar() throws Exception {
		// With no policy set, nothing is restricted.
		if( this.politicaFrete == null )
			return;

		// The comparison is strict, so an order exactly at the minimum passes. Example: a minimum
		// of 500.00 with products of 500.00 is accepted.
		if( this.politicaFrete.getValorMinimoPedido() > PedidoEmEdicao.getInstance().getValorProdutosComDesconto() )
			throw new ETryedExceptionSemSentry(
				String.format(
					RString.obter(R.string.valor_do_pedido_de_s_n_o_atingiu_o_valor_m_nimo_da_pol_tica_de_frete_de_s),
					Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(PedidoEmEdicao.getInstance().getValorProdutosComDesconto()),
					Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(this.politicaFrete.getValorMinimoPedido())
				)
			);

		_validarValorMinimoFrete();

		if( this.politicaFrete.getExigeTransportadoraRedespacho() ) {
			if (pedido.getRedespacho() == null)
				throw new ETryedExceptionSemSentry(
					RString.obter(R.string.transportadora_de_redespacho_obrigat_ria)
				);
		}

		// The carrier lock applies only when the policy both blocks the carrier and names a code.
		// A blank code leaves the carrier free.
		if(
			this.politicaFrete.getBloqueiaTransportadora() &&
			Util.isNotEmpty(this.politicaFrete.getCodTransportadora())
		) {
			if (pedido.getTransportadora() == null)
				throw new ETryedExceptionSemSentry(
					RString.obter(R.string.transportadora_obrigat_ria)
				);
			if (!this.politicaFrete.getCodTransportadora().equals(pedido.getTransportadora().getCodigo()))
				throw new ETryedExceptionSemSentry(
					String.format(
						RString.obter(R.string.transportadora_do_pedido_deve_ser_a_de_c_digo_s),
						this.politicaFrete.getCodTransportadora()
					)
				);
		}
	}

	/**
	 * Relies on executar having already returned for a null policy. A freight equal to the minimum
	 * passes, as does any freight when the policy has no minimum.
	 */
	void _validarValorMinimoFrete() throws ETryedExceptionSemSentry{
		if (!this.politicaFrete.temValorMinimoFrete()) {
			return;
		}

		double valorFrete = this.pedido.getValorFrete();

		if(valorFrete >= this.politicaFrete.getValorMinimoFrete()){
			return;
		}

		throw new ETryedExceptionSemSentry(String.format(
				RString.obter(R.string.valor_do_frete_n_o_atingiu_o_valor_m_nimo_da_pol_tica_de_frete),
				Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valorFrete),
				Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(this.politicaFrete.getValorMinimoFrete())
			)
		);
	}
}
