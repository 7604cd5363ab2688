package br.com.fennofen.demander.negocio.exceptions;

import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

/**
 * A rule of the order item failed. The message is the full text shown in alerts; the short message
 * is the one the quick-order row shows under the product.
 */
public class ValidacaoItemPedidoException extends ETryedExceptionSemSentry {

    private final String mensagemResumida;

    public ValidacaoItemPedidoException(String mensagem, String mensagemResumida) {
        super(mensagem);
        this.mensagemResumida = mensagemResumida;
    }

    public String getMensagemResumida() {
        return mensagemResumida;
    }
}
