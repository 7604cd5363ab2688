package br.com.fennofen.framework.exceptions;

/**
 * Como ETryedException, mas não é enviada ao relatório de erros (MyException a descarta).
 */
public class ETryedExceptionSemSentry extends ETryedException {

	public ETryedExceptionSemSentry(String mensagem) {
		super(mensagem);
	}

	public ETryedExceptionSemSentry(int idMensagem) {
		super(idMensagem);
	}
}
