/*
 * Lists the customer form fields that a document lookup can fill, with two rules over them: which
 * fields are compared for equivalence, and which make up the address block.
 */
package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum CampoConsultaDocumentoCliente {

    RAZAO_SOCIAL_OU_NOME,
    NOME_FANTASIA,
    IE,
    DATA_FUNDACAO_NASCIMENTO,
    ATIVO,
    TELEFONE1,
    EMAIL_COMPRADOR,
    ENDERECO,
    NUMERO,
    COMPLEMENTO,
    BAIRRO,
    CEP,
    CIDADE,
    TIPO_CLIENTE_TRIBUTARIO;

    /**
     * ENDERECO and NUMERO are its only members; both helpers below read this set.
     */
    private static final Set<CampoConsultaDocumentoCliente> CAMPOS_BLOQUEIO_ENDERECO
            = new HashSet<>(Arrays.asList(
            ENDERECO,
            NUMERO));

    public boolean deveValidarEquivalencia() {
        // True for 12 of the 14 constants; only TELEFONE1 and EMAIL_COMPRADOR are excluded.
        return this != TELEFONE1 && this != EMAIL_COMPRADOR;
    }

    public boolean compoeBloqueioDeEndereco() {
        return CAMPOS_BLOQUEIO_ENDERECO.contains(this);
    }

    public static Set<CampoConsultaDocumentoCliente> obterCamposBloqueioEndereco() {
        return CAMPOS_BLOQUEIO_ENDERECO;
    }
}
