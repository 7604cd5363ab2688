/*
 * Raised with a fixed localized message, resolved at construction, stating that the required
 * client document lookup was not carried out.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ExConsultaDocumentoClienteObrigatoriaNaoRealizada extends ETryedExceptionSemSentry {
    public ExConsultaDocumentoClienteObrigatoriaNaoRealizada() {
        super(RString.obter(R.string.consulta_documento_obrigatoria_nao_realizada));
    }
}
