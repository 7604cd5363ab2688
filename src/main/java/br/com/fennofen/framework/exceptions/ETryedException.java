package br.com.fennofen.framework.exceptions;

import br.com.fennofen.framework.base.MyBaseApplication;

/**
 * Falha esperada, com mensagem pronta para o usuário: as telas a exibem sem o nome da classe.
 */
public class ETryedException extends Exception {

	public ETryedException(String mensagem) {
		super(mensagem);
	}

	/**
	 * Mensagem tirada dos recursos de texto da aplicação.
	 */
	public ETryedException(int idMensagem) {
		super(MyBaseApplication.getContext().getString(idMensagem));
	}
}
