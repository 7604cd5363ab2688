/*
 * Separate item rule failure type, holding the full and the short message.
 */
package br.com.fennofen.demander.negocio.exceptions;

public class QuebraDeEmbalagemExeption extends ValidacaoItemPedidoException {

    public QuebraDeEmbalagemExeption(String mensagem, String mensagemResumida) {
        super(mensagem, mensagemResumida);
    }
}
