/*
 * An item rule failure with both messages; its own type lets handlers tell it apart.
 */
package br.com.fennofen.demander.negocio.exceptions;

public class QuantidadeAbaixoDaMinimaException extends ValidacaoItemPedidoException {

    public QuantidadeAbaixoDaMinimaException(String mensagem, String mensagemResumida) {
        super(mensagem, mensagemResumida);
    }
}
