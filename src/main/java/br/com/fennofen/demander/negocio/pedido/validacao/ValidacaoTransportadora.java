/*
 * Rejects an order's main carrier when it is inactive or its type code is 2. An order without a
 * carrier passes. The inactive check comes first, so only one message is shown. setPedido must be
 * called before executar.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Transportadora;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ValidacaoTransportadora {
	private Pedido pedido;

	public ValidacaoTransportadora setPedido(Pedido pedido) {
		this.pedido = pedido;
		return this;
	}

	public void executar() throws Exception {
		Transportadora transportadora = pedido.getTransportadora();

		if( transportadora != null ){
			if(!transportadora.getAtivo()){
				String mensagem = RString.obter(R.string.a_transpotadora_x_esta_inativa, transportadora.getCodigoAndDescricao());
				throw new ETryedExceptionSemSentry(mensagem);
			} else if(transportadora.getCodTipoTransportadora() == 2){
				String mensagem = RString.obter(R.string.a_transportadora_x_somente_pode_ser_usada_para_servico_de_redespacho, transportadora.getCodigoAndDescricao());
				throw new ETryedExceptionSemSentry(mensagem);
			}
		}
	}
}
