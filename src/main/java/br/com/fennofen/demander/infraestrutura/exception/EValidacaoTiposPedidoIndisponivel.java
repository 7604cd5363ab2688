/*
 * Error for an order type that cannot be used, with the type's code and description placed in the
 * message.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class EValidacaoTiposPedidoIndisponivel extends ETryedExceptionSemSentry {
    public EValidacaoTiposPedidoIndisponivel(ConfigTipoPedido tipoPedido) {
        // A null tipoPedido throws NullPointerException here, before this exception exists.
        super(String.format(RString.obter(R.string.tipo_pedido_x_indisponivel_para_vendedor),
                tipoPedido.getCodigoAndDescricao()));
    }
}
