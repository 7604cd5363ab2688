package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.List;

/**
 * Carries the items that the order type does not allow, with the message listing them.
 */
public class EValidacaoItemPedidoPorTipoPedido extends ETryedExceptionSemSentry {
    private final List<ItemPedido> itensNaoPermitidos;

    public EValidacaoItemPedidoPorTipoPedido(String mensagem, List<ItemPedido> itensNaoPermitidos) {
        super(mensagem);
        this.itensNaoPermitidos = itensNaoPermitidos;
    }

    public List<ItemPedido> getItensNaoPermitidos() {
        return itensNaoPermitidos;
    }
}
