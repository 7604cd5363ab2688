/*
 * Rejects an order's redispatch carrier when it is inactive or its type code is 1. An order with
 * no redispatch carrier passes. The inactive check runs first, so an inactive carrier of type 1
 * reports only the inactive message. setPedido must be called before executar, which reads the
 * order directly.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Transportadora;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ValidacaoRedespacho {
	private Pedido pedido;

	public ValidacaoRedespacho setPedido(Pedido pedido) {
		this.pedido = pedido;
		return this;
	}

	public void executar() throws Exception {
		Transportadora transportadoraRedespacho = pedido.getRedespacho();
		if( transportadoraRedespacho != null ){
			if(!transportadoraRedespacho.getAtivo())
			{
				String mensagem = RString.obter(R.string.a_transpotadora_de_redespacho_x_nao_pode_ser_utilizada_pois_est_inativa, transportadoraRedespacho.getCodigoAndDescricao());
				throw new ETryedExceptionSemSentry(mensagem);
			} else if(transportadoraRedespacho.getCodTipoTransportadora() == 1){
				String mensagem = RString.obter(R.string.a_transportadora_x_nao_oferece_servico_de_redespacho, transportadoraRedespacho.getCodigoAndDescricao());
				throw new ETryedExceptionSemSentry(mensagem);
			}
		}
	}
}
