package br.com.fennofen.framework.interfaces;

/**
 * Campo de formulário que a tela limpa ao começar um novo registro.
 */
public interface ICampoLimpavel {
	/**
	 * Limpa o valor, a menos que o campo esteja marcado para lembrá-lo.
	 */
	void limparSeNecessario();

	void limparFoco();
}
