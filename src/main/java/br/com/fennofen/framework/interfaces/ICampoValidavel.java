package br.com.fennofen.framework.interfaces;

/**
 * Campo de formulário que sabe se é obrigatório e ficou vazio.
 */
public interface ICampoValidavel {
	boolean isCampoObrigatorioNaoPreenchido();

	/**
	 * Nome do campo mostrado ao usuário quando falta preenchê-lo.
	 */
	String getTextLabel();
}
