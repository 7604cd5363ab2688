/*
 * Distinct item validation failure; passes the full and short messages to
 * ValidacaoItemPedidoException.
 */
package br.com.fennofen.demander.negocio.exceptions;

public class ProdutoBloqueadoVendedorFilialException extends ValidacaoItemPedidoException {

    public ProdutoBloqueadoVendedorFilialException(String mensagem, String mensagemResumida) {
        super(mensagem, mensagemResumida);
    }
}
