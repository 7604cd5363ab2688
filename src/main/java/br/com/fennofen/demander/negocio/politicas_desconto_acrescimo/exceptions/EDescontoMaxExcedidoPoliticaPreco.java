/*
 * Signals that an applied discount is above the scenario's maximum. The superclass gets an empty
 * message, and getMessage builds the text on each call from the held scenario. The text therefore
 * shows the scenario's values when it is read, not when the exception was constructed.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.exceptions;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class EDescontoMaxExcedidoPoliticaPreco extends ETryedExceptionSemSentry {

	private final CenarioPoliticaDePreco cenarioPoliticaDePreco;

	public EDescontoMaxExcedidoPoliticaPreco(CenarioPoliticaDePreco cenarioPoliticaDePreco) {
		super("");
		this.cenarioPoliticaDePreco = cenarioPoliticaDePreco; 
	}

	@Override
	public String getMessage() {
		// Percentual type passes the applied value and the maximum through
		// formatarPercentualSemZeros. Every other type passes them through
		// formatarMoedaByCasasDecimaisDaEmpresa, and each result fills one placeholder of the
		// localized format.
		if (cenarioPoliticaDePreco.getTipoCalculo().isTipoCalculoPercentual())
			return String.format(RString.obter(R.string.percentual_de_desconto_aplicado_de_s_maior_que_o_percentual_m_ximo_de_s_configurado), 
					Formatacao.formatarPercentualSemZeros(cenarioPoliticaDePreco.getValorAplicadoPositivo()), 
					Formatacao.formatarPercentualSemZeros(cenarioPoliticaDePreco.getMaximoPositivo()));
		else 
			return String.format(RString.obter(R.string.valor_de_desconto_aplicado_de_s_maior_que_o_valor_m_ximo_de_s_configurado), 
					Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(cenarioPoliticaDePreco.getValorAplicadoPositivo()), 
					Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(cenarioPoliticaDePreco.getMaximoPositivo()));
	}

}
