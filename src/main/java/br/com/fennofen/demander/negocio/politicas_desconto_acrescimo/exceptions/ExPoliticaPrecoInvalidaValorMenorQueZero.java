/*
 * Error that DescontoAcrescimo stores on the scenario, without throwing it, when a value-based
 * adjustment would make the item total negative. getMessage returns one fixed resource string.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.exceptions;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ExPoliticaPrecoInvalidaValorMenorQueZero extends ETryedExceptionSemSentry {

	public ExPoliticaPrecoInvalidaValorMenorQueZero() { 
		super("");
	}

	@Override
	public String getMessage() {
		return RString.obter(R.string.politica_de_pre_o_n_o_aplicada_valor_do_desconto_maior_que_o_pre_o_do_produto);
	}

}
