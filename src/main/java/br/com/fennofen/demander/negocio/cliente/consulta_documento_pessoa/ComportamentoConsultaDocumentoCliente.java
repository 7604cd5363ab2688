/*
 * Turns a stored integer into one of three lookup behaviours. The two SEMPRE_ values count as a
 * mandatory lookup whose reply must be present.
 */
package br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa;

public enum ComportamentoConsultaDocumentoCliente {
    CONSULTAR_SE_TEM_INTERNET,
    SEMPRE_CONSULTAR_PERMITINDO_EDICAO,
    SEMPRE_CONSULTAR_IMPEDINDO_EDICAO;

    /**
     * 0, 1 and 2 map in declaration order; any other number, e.g. -1 or 7, falls back to
     * CONSULTAR_SE_TEM_INTERNET.
     */
    public static ComportamentoConsultaDocumentoCliente parse(int aIValor) {
        switch (aIValor) {
            case 0:
                return CONSULTAR_SE_TEM_INTERNET;
            case 1:
                return SEMPRE_CONSULTAR_PERMITINDO_EDICAO;
            case 2:
                return SEMPRE_CONSULTAR_IMPEDINDO_EDICAO;
            default:
                return CONSULTAR_SE_TEM_INTERNET;
        }
    }

    public boolean isConsultarSeTemInternet() {
        return this == CONSULTAR_SE_TEM_INTERNET;
    }

    public boolean isSempreConsultarPermitindoEdicao() {
        return this == SEMPRE_CONSULTAR_PERMITINDO_EDICAO;
    }

    public boolean isSempreConsultarImpedindoEdicao() {
        return this == SEMPRE_CONSULTAR_IMPEDINDO_EDICAO;
    }

    /**
     * True for both SEMPRE_ values. FluxoConsultaDocumentoPessoaOnline uses it to fail, instead of
     * skipping, when the device is offline or a CPF reply lacks data.
     */
    public boolean isConsultaObrigatoriaComRetorno() {
        return isSempreConsultarPermitindoEdicao() || isSempreConsultarImpedindoEdicao();
    }
}
