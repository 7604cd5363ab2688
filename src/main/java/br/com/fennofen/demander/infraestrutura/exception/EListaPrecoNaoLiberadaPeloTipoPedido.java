/*
 * Error saying that a price list is not released for an order type, naming both in its message.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class EListaPrecoNaoLiberadaPeloTipoPedido extends ETryedExceptionSemSentry {
    public EListaPrecoNaoLiberadaPeloTipoPedido(ConfigTipoPedido tipoPedido, ListaPreco listaPreco) {
        // The arguments go price list first, then order type, the reverse of the constructor's
        // order; the resource's two placeholders must follow that order.
        super(String.format(RString.obter(R.string.lista_preco_x_nao_liberada_para_tipo_pedido_x),
                listaPreco.getCodigoAndDescricao(), tipoPedido.getCodigoAndDescricao()));
    }
}
