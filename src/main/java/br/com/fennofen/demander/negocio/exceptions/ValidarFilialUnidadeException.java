/*
 * Signals that a FilialUnidade cannot be used in an order.
 */
package br.com.fennofen.demander.negocio.exceptions;

import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;

public class ValidarFilialUnidadeException extends RuntimeException {

    private final FilialUnidade filialUnidade;

    public ValidarFilialUnidadeException(FilialUnidade filialUnidade) {
        super("");
        this.filialUnidade = filialUnidade;
    }

    /**
     * The message is built on each call from the stored unit's code and description, so the super
     * constructor only receives an empty string.
     */
    @Override
    public String getMessage() {
        return String.format("A Filial Unidade '%s' está indisponível para ser utilizada no pedido.", this.filialUnidade.getCodigoAndDescricao());
    }
}
