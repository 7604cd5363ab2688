/*
 * Holds the result of one successful document lookup: the raw JSON, the parsed DocumentoSefaz and
 * the set of form fields the lookup filled, which the pre-save and equivalence validators read.
 */
package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class RetornoConsultaDocumentoCliente {

    private final JSONObject jsonRetorno;
    private final DocumentoSefaz documento;
    private final Set<CampoConsultaDocumentoCliente> camposPreenchidos;

    public RetornoConsultaDocumentoCliente(JSONObject jsonRetorno,
                                           DocumentoSefaz documento,
                                           Set<CampoConsultaDocumentoCliente> camposPreenchidos) {
        this.jsonRetorno = jsonRetorno;
        this.documento = documento;
        // Copied into a new HashSet, so later changes to the caller's set do not alter it; a null
        // set throws NullPointerException here. The getter returns this internal set itself.
        this.camposPreenchidos = new HashSet<>(camposPreenchidos);
    }

    public JSONObject getJsonRetorno() {
        return jsonRetorno;
    }

    public DocumentoSefaz getDocumento() {
        return documento;
    }

    public Set<CampoConsultaDocumentoCliente> getCamposPreenchidos() {
        return camposPreenchidos;
    }
}
