/*
 * Holds the registry data of one person or company from the online document lookup. mapearByJSON
 * fills every field from one JSON object through the texto and inteiro helpers, which turn missing
 * keys and JSON null into Java null, and the getters expose the result to the client form.
 */
package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

import br.com.fennofen.framework.util.Data;

import java.util.Date;

import org.json.JSONObject;

/**
 * The registry data of a person or company returned by the online lookup ("pessoaFisica" or
 * "pessoaJuridica"). Missing keys stay null.
 */
public class DocumentoSefaz {

    private String razaoSocial;
    private String nomeFantasia;
    private String ie;
    private Date dataNascimento;
    private Boolean ativo;
    private String logradouro;
    private Integer numero;
    private String complemento;
    private String bairro;
    private String cep;
    private Integer codCidade;
    private String codClienteTributario;

    /**
     * Returns the boxed value, which is null when the reply had no ativo key or a JSON null.
     */
    public Boolean isAtivo() {
        return ativo;
    }

    /** Fills this object from the reply's person object; dataNascimento comes as yyyy-MM-dd. */
    public DocumentoSefaz mapearByJSON(JSONObject json) {
        // Every field is assigned, so calling this again on another reply leaves nothing from the
        // previous one.
        razaoSocial = texto(json, "razaoSocial");
        nomeFantasia = texto(json, "nomeFantasia");
        ie = texto(json, "ie");
        String data = texto(json, "dataNascimento");
        // The date text is converted by Data.StrSqlLiteToDate only when present.
        dataNascimento = data == null ? null : Data.StrSqlLiteToDate(data);
        // optBoolean is true for JSON true or the text "true" in any case and false for any other
        // value.
        ativo = json.isNull("ativo") ? null : json.optBoolean("ativo");
        logradouro = texto(json, "logradouro");
        numero = inteiro(json, "numero");
        complemento = texto(json, "complemento");
        bairro = texto(json, "bairro");
        cep = texto(json, "cep");
        codCidade = inteiro(json, "codCidade");
        codClienteTributario = texto(json, "codClienteTributario");
        return this;
    }

    /**
     * isNull is true for a missing key and for JSON null alike; optString turns numbers into their
     * text.
     */
    private static String texto(JSONObject json, String chave) {
        return json.isNull(chave) ? null : json.optString(chave);
    }

    /**
     * Accepts the number as JSON number or text: " 123 " gives 123, while "12A" or "" gives null.
     */
    private static Integer inteiro(JSONObject json, String chave) {
        if (json.isNull(chave)) {
            return null;
        }
        try {
            return Integer.valueOf(json.optString(chave).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public String getIe() {
        return ie;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public Integer getNumero() {
        return numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public String getCep() {
        return cep;
    }

    public Integer getCodCidade() {
        return codCidade;
    }

    public String getCodClienteTributario() {
        return codClienteTributario;
    }
}
