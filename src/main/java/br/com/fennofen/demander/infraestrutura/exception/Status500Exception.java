package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.framework.exceptions.ESincException;

/**
 * The server answered with a 5xx status (500 to 504).
 */
public class Status500Exception extends ESincException {
    public Status500Exception(String mensagem) {
        super(mensagem);
    }
}
