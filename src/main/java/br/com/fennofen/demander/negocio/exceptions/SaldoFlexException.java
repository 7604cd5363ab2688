/*
 * Item rule failure type; both messages go straight to its parent.
 */
package br.com.fennofen.demander.negocio.exceptions;

public class SaldoFlexException extends ValidacaoItemPedidoException {

    public SaldoFlexException(String mensagem, String mensagemResumida) {
        super(mensagem, mensagemResumida);
    }
}
