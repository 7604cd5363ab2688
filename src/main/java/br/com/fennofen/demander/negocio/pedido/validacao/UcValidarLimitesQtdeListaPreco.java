/*
 * Checks that the total units of an order stay within the maximum and minimum that a price list
 * may set. Call setListaPreco and setItensDoPedido first, then executar, which throws the matching
 * exception on the first limit broken.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.infraestrutura.exception.EQtdeItensAbaixoDoLimitePorListaPreco;
import br.com.fennofen.demander.infraestrutura.exception.EQtdeItensAcimaDoLimitePorListaPreco;

import java.util.List;

public class UcValidarLimitesQtdeListaPreco {

    private ListaPreco listaPreco;
    private double qtdeUnidades;

    public UcValidarLimitesQtdeListaPreco setListaPreco(ListaPreco listaPreco) {
        this.listaPreco = listaPreco;
        return this;
    }

    /**
     * The total is computed when this setter runs, so later changes to the list are not seen; the
     * list must not be null. Example: 2 + 3.5 gives 5.5.
     */
    public UcValidarLimitesQtdeListaPreco setItensDoPedido(List<ItemPedido> itensDoPedido) {
        double qtdeUnidades = 0;
        for(ItemPedido itemPedido: itensDoPedido) {
            qtdeUnidades += itemPedido.getQuantidade();
        }

        this.qtdeUnidades = qtdeUnidades;
        return this;
    }

    public void executar() throws Exception {
        // No price list, or one without limits, passes.
        if(listaPreco == null || !listaPreco.temLimiteQtdeConfigurado()) {
            return;
        }

        // The maximum is checked first, so a total that breaks both limits reports only the
        // maximum.
        validarQtdeMaximaDeUnidades();
        validarQtdeMinimaDeUnidades();
    }

    void validarQtdeMaximaDeUnidades() throws EQtdeItensAcimaDoLimitePorListaPreco {
        // A maximum of 10 lets exactly 10 pass; 10.5 throws.
        if(listaPreco.temQtdeMaximaConfigurada() &&
           !(qtdeUnidades <= listaPreco.getQtdeMaximaUnidadesPedido()) )
        {
            throw new EQtdeItensAcimaDoLimitePorListaPreco(
                    listaPreco,
                    qtdeUnidades
            );
        }
    }

    /**
     * A minimum of 5 lets exactly 5 pass; 4 throws.
     */
    void validarQtdeMinimaDeUnidades() throws EQtdeItensAbaixoDoLimitePorListaPreco {
        if(listaPreco.temQtdeMinimaConfigurada() &&
           !(qtdeUnidades >= listaPreco.getQtdeMinimaUnidadesPedido()))
        {
            throw new EQtdeItensAbaixoDoLimitePorListaPreco(
                    listaPreco,
                    qtdeUnidades
            );
        }
    }
}
