/*
 * Checks that the form values of fields filled by a lookup still match what the lookup returned,
 * and throws ExDivergenciaCamposProtegidosConsultaDocumento at the first mismatch. For each filled
 * field, campoPossuiValorRetornado decides whether the returned document has a value, and
 * isCampoEquivalente compares it with the current form data. Most text comparisons go through
 * textoEquivalente: null and blank count as equal, surrounding spaces are ignored, and case is
 * ignored for names and address parts but not for IE, date or CEP.
 */
package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

import br.com.fennofen.demander.infraestrutura.exception.ExDivergenciaCamposProtegidosConsultaDocumento;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

public class ValidadorEquivalenciaCamposConsultaDocumento {

    private final RetornoConsultaDocumentoCliente retorno;
    private final DadosCamposClienteConsultaDocumento dadosAtuais;

    public ValidadorEquivalenciaCamposConsultaDocumento(RetornoConsultaDocumentoCliente retorno,
                                                        DadosCamposClienteConsultaDocumento dadosAtuais) {
        this.retorno = retorno;
        this.dadosAtuais = dadosAtuais;
    }

    /**
     * A field is skipped when its enum says not to validate it or when the lookup returned nothing
     * for it, so the user may fill such fields freely.
     */
    public void executar() throws ExDivergenciaCamposProtegidosConsultaDocumento {
        for (CampoConsultaDocumentoCliente campo : retorno.getCamposPreenchidos()) {
            if (!campo.deveValidarEquivalencia()) {
                continue;
            }

            if (!campoPossuiValorRetornado(campo)) {
                continue;
            }

            if (!isCampoEquivalente(campo)) {
                throw new ExDivergenciaCamposProtegidosConsultaDocumento();
            }
        }
    }

    private boolean campoPossuiValorRetornado(CampoConsultaDocumentoCliente campo) {
        DocumentoSefaz documento = retorno.getDocumento();

        // Any field not listed yields false, so it is skipped by executar rather than compared.
        switch (campo) {
            case RAZAO_SOCIAL_OU_NOME:
                return Util.isNotEmpty(documento.getRazaoSocial());
            case NOME_FANTASIA:
                return Util.isNotEmpty(documento.getNomeFantasia());
            case IE:
                return Util.isNotEmpty(documento.getIe());
            case DATA_FUNDACAO_NASCIMENTO:
                return documento.getDataNascimento() != null;
            case ATIVO:
                return documento.isAtivo() != null;
            case ENDERECO:
                return Util.isNotEmpty(documento.getLogradouro());
            case NUMERO:
                return documento.getNumero() != null;
            case COMPLEMENTO:
                return Util.isNotEmpty(documento.getComplemento());
            case BAIRRO:
                return Util.isNotEmpty(documento.getBairro());
            case CEP:
                return Util.isNotEmpty(documento.getCep());
            case CIDADE:
                return documento.getCodCidade() != null;
            case TIPO_CLIENTE_TRIBUTARIO:
                return documento.getCodClienteTributario() != null && !documento.getCodClienteTributario().isEmpty();
            default:
                return false;
        }
    }

    private boolean isCampoEquivalente(CampoConsultaDocumentoCliente campo) {
        DocumentoSefaz documento = retorno.getDocumento();

        // Any field not listed is treated as equivalent.
        switch (campo) {
            case RAZAO_SOCIAL_OU_NOME:
                return textoEquivalente(dadosAtuais.getRazaoSocialOuNome(), documento.getRazaoSocial(), true);
            case NOME_FANTASIA:
                return textoEquivalente(dadosAtuais.getNomeFantasia(), documento.getNomeFantasia(), true);
            case IE:
                return textoEquivalente(dadosAtuais.getIe(), documento.getIe(), false);
            case DATA_FUNDACAO_NASCIMENTO:
                // The returned date is formatted as dd/MM/yyyy and compared as exact text with the
                // form value.
                return textoEquivalente(dadosAtuais.getDataNascimento(), Data.FormatDate("dd/MM/yyyy", documento.getDataNascimento()), false);
            case ATIVO:
                return documento.isAtivo() != null && documento.isAtivo().booleanValue() == dadosAtuais.isAtivo();
            case ENDERECO:
                return enderecoEquivalente(dadosAtuais.getEndereco(), documento);
            case NUMERO:
                // The returned number is turned into text, so 10 compares equal to a form value of
                // " 10 ".
                return textoEquivalente(dadosAtuais.getNumero(), documento.getNumero() != null ? String.valueOf(documento.getNumero()) : null, true);
            case COMPLEMENTO:
                return textoEquivalente(dadosAtuais.getComplemento(), documento.getComplemento(), true);
            case BAIRRO:
                return textoEquivalente(dadosAtuais.getBairro(), documento.getBairro(), true);
            case CEP:
                // Both CEPs are reduced to digits first, so "01310-100" matches "01310100".
                return textoEquivalente(Util.removerCaracteresNaoNumerais(dadosAtuais.getCep()),
                        Util.removerCaracteresNaoNumerais(documento.getCep()), false);
            case CIDADE:
                return dadosAtuais.getCodCidade() != null && dadosAtuais.getCodCidade().equals(documento.getCodCidade());
            case TIPO_CLIENTE_TRIBUTARIO:
                return tipoClienteTributarioEquivalente(dadosAtuais, documento);
            default:
                return true;
        }
    }

    /**
     * Fails when either side is empty; otherwise the returned value must contain the form's code.
     */
    private boolean tipoClienteTributarioEquivalente(DadosCamposClienteConsultaDocumento dadosAtuais, DocumentoSefaz documento) {
        if (Util.isEmpty(dadosAtuais.getCodTipoClienteTributario())) {
            return false;
        }

        if (documento.getCodClienteTributario() == null || documento.getCodClienteTributario().isEmpty()) {
            return false;
        }

        return documento.getCodClienteTributario().contains(dadosAtuais.getCodTipoClienteTributario());
    }

    /**
     * If the lookup filled NUMERO separately, the address field holds only the street. Otherwise,
     * when both street and number were returned, the form is expected to hold them joined with a
     * comma and no space. For example, "Rua A" and 10 expect "RUA A,10" after uppercasing, and
     * "Rua A, 10" would not match.
     */
    private boolean enderecoEquivalente(String enderecoAtual, DocumentoSefaz documento) {
        if (retorno.getCamposPreenchidos().contains(CampoConsultaDocumentoCliente.NUMERO)) {
            return textoEquivalente(enderecoAtual, documento.getLogradouro(), true);
        }

        if (Util.isEmpty(documento.getLogradouro()) || documento.getNumero() == null) {
            return textoEquivalente(enderecoAtual, documento.getLogradouro(), true);
        }

        String enderecoComposto = documento.getLogradouro() + "," + documento.getNumero();
        return textoEquivalente(enderecoAtual, enderecoComposto, true);
    }

    /**
     * Nulls become "" and both sides are trimmed, so null, "" and "  " are all equal. With
     * ignorarCaixa, " silva " matches "SILVA".
     */
    private boolean textoEquivalente(String atual, String retornado, boolean ignorarCaixa) {
        String valorAtual = atual != null ? atual.trim() : "";
        String valorRetornado = retornado != null ? retornado.trim() : "";

        if (ignorarCaixa) {
            valorAtual = valorAtual.toUpperCase();
            valorRetornado = valorRetornado.toUpperCase();
        }

        return valorAtual.equals(valorRetornado);
    }
}
