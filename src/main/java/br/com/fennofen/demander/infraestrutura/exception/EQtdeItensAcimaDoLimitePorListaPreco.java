/*
 * Signals that an order has more units than the price list's maximum. It builds the message lazily
 * from the list, the maximum, the ordered units and the excess.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class EQtdeItensAcimaDoLimitePorListaPreco extends ETryedExceptionSemSentry {

    private final ListaPreco listaPreco;
    private final double qtdeUnidadesPedido;

    public EQtdeItensAcimaDoLimitePorListaPreco(ListaPreco listaPreco, double qtdeUnidadesPedido) {
        super("");
        this.listaPreco = listaPreco;
        this.qtdeUnidadesPedido = qtdeUnidadesPedido;
    }

    @Override
    public String getMessage() {
        // The last argument is the excess, ordered units minus the maximum: 15 against a maximum
        // of 12 gives 3. The argument order matches the below-minimum exception.
        return String.format(RString.obter(R.string.validacaoQuantidadeMaximaListaPreco),
                listaPreco.getCodigoAndDescricao(),
                Formatacao.formatarQuantidade(listaPreco.getQtdeMaximaUnidadesPedido()),
                Formatacao.formatarQuantidade(qtdeUnidadesPedido),
                Formatacao.formatarQuantidade(qtdeUnidadesPedido - listaPreco.getQtdeMaximaUnidadesPedido()));
    }
}
