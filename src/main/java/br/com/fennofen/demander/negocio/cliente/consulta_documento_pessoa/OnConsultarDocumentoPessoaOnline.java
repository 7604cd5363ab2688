package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;

import org.json.JSONObject;

/**
 * Callbacks for an online document lookup: one success callback per document type, one for an
 * existing client, one for a skipped offline lookup, plus error and message hooks.
 */
public interface OnConsultarDocumentoPessoaOnline {

    void clienteExistenteNaBase(Cliente res);

    /**
     * Callback de aviso para consulta ignorada em cenário sem internet.
     */
    void consultaIgnoradaSemInternet();

    void erro(Exception e);

    void exibirDialog(String message);

    void exibirToast(String message);

    /**
     * Callback de desfecho para consulta de CNPJ concluída com sucesso.
     */
    void sucessoCNPJ(DocumentoSefaz documentoSefaz, JSONObject jsonRetorno);

    /**
     * Callback de desfecho para consulta de CPF concluída com sucesso.
     */
    void sucessoCPF(DocumentoSefaz documentoSefaz, JSONObject jsonRetorno);

    /**
     * Callback de finalização da consulta de cliente já existente.
     */
    void sucessoClienteExiste(JSONObject jsonCliente);

}
