package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

import org.json.JSONObject;

/**
 * Receives the reply of the online document lookup on the UI thread. A failed request arrives as a
 * reply holding only "erro".
 */
public interface OnConsultaDocPessoaResult {
    void retorno(JSONObject objResult);
}
