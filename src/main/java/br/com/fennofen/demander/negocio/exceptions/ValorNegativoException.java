/*
 * Its own item validation failure type, carrying the full and the short messages.
 */
package br.com.fennofen.demander.negocio.exceptions;

public class ValorNegativoException extends ValidacaoItemPedidoException {

    public ValorNegativoException(String mensagem, String mensagemResumida) {
        super(mensagem, mensagemResumida);
    }
}
