/*
 * A distinct item rule failure type, passing both messages on to the parent.
 */
package br.com.fennofen.demander.negocio.exceptions;

public class VendaFracionariaException extends ValidacaoItemPedidoException {

    public VendaFracionariaException(String mensagem, String mensagemResumida) {
        super(mensagem, mensagemResumida);
    }
}
