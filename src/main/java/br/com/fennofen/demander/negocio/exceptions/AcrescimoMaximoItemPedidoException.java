/*
 * Item rule failure holding the full alert text and the short row text.
 */
package br.com.fennofen.demander.negocio.exceptions;

public class AcrescimoMaximoItemPedidoException extends ValidacaoItemPedidoException {

    public AcrescimoMaximoItemPedidoException(String mensagem, String mensagemResumida) {
        super(mensagem, mensagemResumida);
    }
}
