/*
 * Lists the discount and surcharge kinds, labels each one for a selection list and a unit caption,
 * and maps labels or signed values back to a kind. It also applies a kind to an item total. The
 * label constants double as the switch keys in fromDescricao, so editing a text also changes
 * parsing. The applying method reads the calculation type from the scenario and records or clears
 * an error on it.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums;

import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.exceptions.ExPoliticaPrecoInvalidaValorMenorQueZero;

import java.util.ArrayList;
import java.util.List;

public enum DescontoAcrescimo {

	PERC_DESCONTO, 
	PERC_ACRESCIMO, 
	VALOR_DESCONTO_UNIDADE, 
	VALOR_ACRESCIMO_UNIDADE, 
	VALOR_DESCONTO_TOTAL, 
	VALOR_ACRESCIMO_TOTAL;
	
	private final static String percDesconto = "Desconto";
	private final static String percAcrescimo = "Acréscimo";
	private final static String valorDescontoUnidade = "Desconto por unidade (R$)";
	private final static String valorAcrescimoUnidade = "Acréscimo por unidade (R$)";
	private final static String valorDescontoTotal = "Desconto no total do item (R$)";
	private final static String valorAcrescimoTotal = "Acréscimo no total do item (R$)";
	
	/**
	 * Offers only the two percentage kinds, although obterDescricaoSpinner has labels for all six.
	 */
	public static List<DescontoAcrescimo> montarOpcoesDisponiveis(){
		List<DescontoAcrescimo> spinner = new ArrayList<>();
		spinner.add(PERC_DESCONTO);
		spinner.add(PERC_ACRESCIMO);
		return spinner;
	}
	
	/**
	 * The configured value is made positive first, so the constant decides the direction, never
	 * the sign. With value type, PERC_DESCONTO on a total of 200 and a value of 250 gives -50. The
	 * error is then stored on the scenario and 200 is returned. With a value of 30, the error is
	 * cleared and 170 is returned.
	 */
	public double aplicarCalculoConfigurado(CenarioPoliticaDePreco politica, double valorTotalItem, double valorConfigurado) {
		if (valorConfigurado < 0)
			valorConfigurado = valorConfigurado * -1;
		if (politica.getTipoCalculo().isTipoCalculoPercentual()){
			switch (this) {
			case PERC_DESCONTO:
				return Calculo.subtrairPercentual(valorTotalItem, valorConfigurado);
			case PERC_ACRESCIMO:
				return Calculo.acrescentarPercentual(valorTotalItem, valorConfigurado);
			default:
				break;
			}
		}
		if (politica.getTipoCalculo().isTipoCalculoValor()){
			double resultado = 0;
			switch (this) {
			case PERC_DESCONTO:
				resultado = valorTotalItem - valorConfigurado;
				break;
			case PERC_ACRESCIMO:
				resultado = valorTotalItem + valorConfigurado;
				break;
			default:
				break;
			}
			if (resultado < 0){
				politica.setErroPoliticaInvalida(new ExPoliticaPrecoInvalidaValorMenorQueZero());
				return valorTotalItem;
			} else {
				politica.setErroPoliticaInvalida(null);
				return resultado;
			}
		}
		// Reached under percentual type by the four value kinds, which break out of the first
		// switch.
		return valorTotalItem;
	}
	
	public String obterDescricaoSpinner(){
		switch (this) {
		case PERC_DESCONTO:
			return percDesconto;
		case PERC_ACRESCIMO:
			return percAcrescimo;
		case VALOR_DESCONTO_UNIDADE:
			return valorDescontoUnidade;
		case VALOR_ACRESCIMO_UNIDADE:
			return valorAcrescimoUnidade;
		case VALOR_DESCONTO_TOTAL:
			return valorDescontoTotal;
		case VALOR_ACRESCIMO_TOTAL:
			return valorAcrescimoTotal;
		default:
			return "Não disponível";
		}
	}

	public String obterDescricaoLabel(){
		switch (this) {
		case PERC_DESCONTO:
		case PERC_ACRESCIMO:
			return "(%)";
		default:
			return "(R$)"; 
		}
	}
	
	public boolean isDescontoSelecionado(){
		switch (this) {
		case PERC_DESCONTO:
		case VALOR_DESCONTO_UNIDADE:
		case VALOR_DESCONTO_TOTAL:
			return true;
		default: 
			return false; 
		}
	}
	
	public boolean isAcrescimoSelecionado(){
		switch (this) {
		case PERC_ACRESCIMO:
		case VALOR_ACRESCIMO_UNIDADE:
		case VALOR_ACRESCIMO_TOTAL:
			return true;
		default: 
			return false; 
		}
	}

	/**
	 * Unknown labels default to PERC_DESCONTO. A null argument throws, since a String switch
	 * dereferences it.
	 */
	public static DescontoAcrescimo fromDescricao(String selected) {
		switch (selected) {
		case percDesconto:
			return PERC_DESCONTO;
		case valorDescontoUnidade:
			return VALOR_DESCONTO_UNIDADE;
		case valorDescontoTotal:
			return VALOR_DESCONTO_TOTAL;
		case valorAcrescimoTotal:
			return VALOR_ACRESCIMO_TOTAL;
		case valorAcrescimoUnidade:
			return VALOR_ACRESCIMO_UNIDADE;
		case percAcrescimo:
			return PERC_ACRESCIMO;
		default:
			return PERC_DESCONTO;
		}
	}

	/**
	 * The signs of unit and total decide first: unit >= 0 with total > 0 means surcharge, and unit
	 * <= 0 with total < 0 means discount. Otherwise a zero or negative percentage means discount.
	 * For example, (5, 1, -2) skips both sign tests and returns PERC_ACRESCIMO.
	 */
	public static DescontoAcrescimo fromValor(double percentagemAplicada, double valorUnitario, double valorTotal) {
		if (valorUnitario >= 0 && valorTotal > 0)
			return PERC_ACRESCIMO;
		else if (valorUnitario <= 0 && valorTotal < 0)
			return PERC_DESCONTO;
		else if (percentagemAplicada == 0)
			return PERC_DESCONTO;
		else if (percentagemAplicada < 0) //se negativo é desconto
			return PERC_DESCONTO;
		else
			return PERC_ACRESCIMO;

	}

}
