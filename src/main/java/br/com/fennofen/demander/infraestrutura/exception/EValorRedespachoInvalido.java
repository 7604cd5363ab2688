/*
 * Names the offending item by code and description, in a message read from the string resources.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

/**
 * The redispatch value of an item must lie strictly between 0 and 100.
 */
public class EValorRedespachoInvalido extends ETryedExceptionSemSentry {
    public EValorRedespachoInvalido(ItemPedido itemPedido) {
        // The constructor checks no value; it only fills the message's single placeholder with the
        // given item.
        super(String.format(RString.obter(R.string.valor_redespacho_invalido_item_x),
                itemPedido.getCodigoAndDescricao()));
    }
}
