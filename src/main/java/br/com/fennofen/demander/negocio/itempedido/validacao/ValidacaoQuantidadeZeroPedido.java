package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

/**
 * An order being edited cannot be saved with an item of quantity zero (e.g. an item added
 * automatically whose quantity was never filled in). The first such item is reported.
 */
public class ValidacaoQuantidadeZeroPedido {

    public void executar() throws Exception {
        for (ItemPedido itemPedido : PedidoEmEdicao.getInstance().getItensDoPedido()) {
            if (itemPedido.getQuantidade() == 0) {
                throw new ETryedExceptionSemSentry(String.format(
                        "O produto %s está com a quantidade zerada. Informe uma quantidade ou remova-o do pedido.",
                        itemPedido.getCodigoAndDescricao()));
            }
        }
    }
}
