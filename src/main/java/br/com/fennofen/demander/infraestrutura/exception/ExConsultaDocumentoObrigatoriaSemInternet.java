/*
 * Raised with a fixed localized message, resolved at construction, stating that the required
 * document lookup cannot run without an internet connection.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ExConsultaDocumentoObrigatoriaSemInternet extends ETryedExceptionSemSentry {
    public ExConsultaDocumentoObrigatoriaSemInternet() {
        super(RString.obter(R.string.consulta_documento_obrigatoria_sem_internet));
    }
}
