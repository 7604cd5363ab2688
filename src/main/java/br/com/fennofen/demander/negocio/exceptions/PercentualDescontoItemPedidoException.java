/*
 * An item rule failure; callers can catch this type apart from the others.
 */
package br.com.fennofen.demander.negocio.exceptions;

public class PercentualDescontoItemPedidoException extends ValidacaoItemPedidoException {

    public PercentualDescontoItemPedidoException(String mensagem, String mensagemResumida) {
        super(mensagem, mensagemResumida);
    }
}
