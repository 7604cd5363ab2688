/*
 * Signals that an order has fewer units than the price list's minimum. It formats the list, the
 * minimum, the order quantity and the shortfall through the quantity formatter when the message is
 * requested.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class EQtdeItensAbaixoDoLimitePorListaPreco extends ETryedExceptionSemSentry {
    private ListaPreco listaPreco;
    private double qtdeNoPedido;

    public EQtdeItensAbaixoDoLimitePorListaPreco(ListaPreco listaPreco, double qtdeNoPedido) {
        super("");
        this.listaPreco = listaPreco;
        this.qtdeNoPedido = qtdeNoPedido;
    }

    @Override
    public String getMessage() {
        // The last argument is the shortfall, minimum minus order quantity: a minimum of 10 with 7
        // in the order gives 3.
        return String.format(RString.obter(R.string.validacaoQuantidadeMinimaListaPreco),
                listaPreco.getCodigoAndDescricao(),
                Formatacao.formatarQuantidade(listaPreco.getQtdeMinimaUnidadesPedido()),
                Formatacao.formatarQuantidade(qtdeNoPedido),
                Formatacao.formatarQuantidade(listaPreco.getQtdeMinimaUnidadesPedido() - qtdeNoPedido)
        );
    }
}
