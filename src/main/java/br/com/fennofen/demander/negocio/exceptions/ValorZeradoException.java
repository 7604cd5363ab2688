/*
 * An item rule failure; the short message is read through getMensagemResumida.
 */
package br.com.fennofen.demander.negocio.exceptions;

public class ValorZeradoException extends ValidacaoItemPedidoException {

    public ValorZeradoException(String mensagem, String mensagemResumida) {
        super(mensagem, mensagemResumida);
    }
}
