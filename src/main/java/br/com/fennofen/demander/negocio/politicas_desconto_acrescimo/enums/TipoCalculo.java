/*
 * Chooses whether policy amounts are percentages or money values, each with a one-letter code.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums;

import br.com.fennofen.demander.infraestrutura.util.Util;

public enum TipoCalculo {
	percentual, 
	valor;

	public boolean isTipoCalculoPercentual() {
		return this == percentual;
	}

	public boolean isTipoCalculoValor() {
		return this == valor;
	}

	@Override
	public String toString() {
		switch (this) {
		case percentual:
			return "P";
		case valor:
			return "V";
		default:
			return "";
		}
	}

	// se não conter o tipo defini como percentual
	public static TipoCalculo parse(String tabela) {
		// Empty input and any code other than "P" or "V" give percentual. toString is the inverse,
		// so parse(x.toString()) returns x.
		if (Util.isEmpty(tabela))
			return TipoCalculo.percentual;
		switch (tabela) {
		case "P":
			return TipoCalculo.percentual;
		case "V":
			return TipoCalculo.valor;
		default:
			return TipoCalculo.percentual;
		}
	}

}
