/*
 * Exception signalling that no PDF template is configured. It builds its user-facing text from a
 * string resource each time the message is read.
 */
package br.com.fennofen.demander.negocio.pdf.exceptions;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedException;

public class ENenhumTemplatePDFConfigurado extends ETryedException {

    public ENenhumTemplatePDFConfigurado() {
        // The message passed here is empty, so getMessage below supplies the real text.
        super("");
    }

    @Override
    public String getMessage() {
        // The resource is resolved on every call, so the text follows the current app language.
        return RString.obter(R.string.voce_ainda_nao_tem_modelo_pdf_configurado);
    }
}
