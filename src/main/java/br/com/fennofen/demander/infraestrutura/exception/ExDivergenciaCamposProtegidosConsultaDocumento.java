/*
 * Raised with a fixed localized message, resolved at construction, stating that the registration
 * is blocked because protected fields differ from the document lookup.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ExDivergenciaCamposProtegidosConsultaDocumento extends ETryedExceptionSemSentry {
    public ExDivergenciaCamposProtegidosConsultaDocumento() {
        super(RString.obter(R.string.cadastro_bloqueado_divergencia_campos_protegidos_consulta_documento));
    }
}
