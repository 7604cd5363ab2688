/*
 * Raised with a fixed localized message, resolved at construction, stating that a client cannot be
 * registered offline while the document lookup is required.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ExConsultaDocumentoClienteObrigatoriaOffline extends ETryedExceptionSemSentry {

    public ExConsultaDocumentoClienteObrigatoriaOffline() {
        super(RString.obter(R.string.cadastro_indisponivel_offline_consulta_documento_obrigatoria));
    }
}
