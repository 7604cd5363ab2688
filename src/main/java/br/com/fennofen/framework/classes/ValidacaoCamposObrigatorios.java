package br.com.fennofen.framework.classes;

import br.com.fennofen.framework.interfaces.ICampoValidavel;

public class ValidacaoCamposObrigatorios {

	/**
	 * O rótulo do campo quando ele é obrigatório e não foi preenchido; senão "".
	 */
	public static String retornarLabelDoCampoSeObrigatorio(ICampoValidavel campo) {
		if (campo.isCampoObrigatorioNaoPreenchido())
			return campo.getTextLabel();
		return "";
	}
}
