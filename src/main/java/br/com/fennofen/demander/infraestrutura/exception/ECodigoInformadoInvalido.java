/*
 * Error for a code that was given but is not valid; its message is a fixed text from the app's
 * string resources.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ECodigoInformadoInvalido extends ETryedExceptionSemSentry {
    public ECodigoInformadoInvalido() {
        super(RString.obter(R.string.codigo_informado_invalido));
    }
}
