/*
 * Error for a code that was not given at all; its message is a fixed text from the app's string
 * resources.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ECodigoNaoInformado extends ETryedExceptionSemSentry {
    public ECodigoNaoInformado() {
        super(RString.obter(R.string.codigo_nao_informado));
    }
}
