/*
 * Its own item rule failure type; both messages go unchanged to the parent.
 */
package br.com.fennofen.demander.negocio.exceptions;

public class LimiteDeCreditoException extends ValidacaoItemPedidoException {

    public LimiteDeCreditoException(String mensagem, String mensagemResumida) {
        super(mensagem, mensagemResumida);
    }
}
