package br.com.fennofen.framework.exceptions;

/**
 * Falha da sincronização com o servidor; a mensagem vai para o log e a tela da sincronização.
 */
public class ESincException extends ETryedException {

	public ESincException(String mensagem) {
		super(mensagem);
	}
}
