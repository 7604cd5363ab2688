/*
 * Item validation failure; the full message goes to alerts, the short one to the row.
 */
package br.com.fennofen.demander.negocio.exceptions;

public class SaldoEstoqueInsuficienteException extends ValidacaoItemPedidoException {

    public SaldoEstoqueInsuficienteException(String mensagem, String mensagemResumida) {
        super(mensagem, mensagemResumida);
    }
}
