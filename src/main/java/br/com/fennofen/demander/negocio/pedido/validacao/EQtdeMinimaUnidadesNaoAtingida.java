/*
 * Builds the error shown when an order holds fewer units than its order type requires, reporting
 * the minimum, the units in the order and how many are missing.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

/**
 * The order's items add up to fewer units than its order type requires.
 */
public class EQtdeMinimaUnidadesNaoAtingida extends ETryedExceptionSemSentry {

    public EQtdeMinimaUnidadesNaoAtingida(int qtdeMinimaUnidades, int qtdeUnidadesNoPedido) {
        // The missing count is the minimum less the units present: a minimum of 12 with 9 in the
        // order reads as 3 missing.
        super(String.format("O tipo de pedido exige no mínimo %s unidades e o pedido tem %s. Faltam %s unidades.",
                Formatacao.formatarQuantidade(qtdeMinimaUnidades),
                Formatacao.formatarQuantidade(qtdeUnidadesNoPedido),
                Formatacao.formatarQuantidade(qtdeMinimaUnidades - qtdeUnidadesNoPedido)));
    }
}
