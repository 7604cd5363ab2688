/*
 * Raises an order-level failure whose message shows both percentages; unlike item rule failures,
 * it carries no short message.
 */
package br.com.fennofen.demander.negocio.exceptions;

import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;

/**
 * The order's contribution margin is below the minimum of its order type.
 */
public class MargemContribuicaoException extends ETryedExceptionSemSentry {

    public MargemContribuicaoException(double percMargemContribuicao, double percMargemContribuicaoMinima) {
        // The order's margin fills the first placeholder and the minimum the second, each
        // formatted by Formatacao.FormatarPercentual.
        super(String.format("A margem de contribuição do pedido (%s) está abaixo da margem mínima permitida (%s).",
                Formatacao.FormatarPercentual(percMargemContribuicao),
                Formatacao.FormatarPercentual(percMargemContribuicaoMinima)));
    }
}
