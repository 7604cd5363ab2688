package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

/**
 * A sync or web service failure that is shown to the seller but not reported to Crashlytics.
 */
public class ESincExceptionSemSentry extends ETryedExceptionSemSentry {
    public ESincExceptionSemSentry(String mensagem) {
        super(mensagem);
    }
}
