package br.com.fennofen.framework.exceptions;

import android.text.TextUtils;

import java.util.List;

/**
 * Campo obrigatório sem preenchimento. Recebe o nome do campo (ou a lista deles) e monta a
 * mensagem para o usuário.
 */
public class ERequiredException extends ETryedException {

	public ERequiredException(String campo) {
		super("Campo obrigatório não preenchido: " + campo);
	}

	public ERequiredException(List<String> campos) {
		super("Campos obrigatórios não preenchidos:\n" + TextUtils.join("\n", campos));
	}
}
