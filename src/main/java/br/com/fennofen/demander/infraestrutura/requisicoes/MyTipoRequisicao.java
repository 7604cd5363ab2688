package br.com.fennofen.demander.infraestrutura.requisicoes;

/**
 * The kind of request sent through MyRequisicaoPost; it decides how the answer is checked.
 */
public enum MyTipoRequisicao {
    AUTENTICA_VENDEDOR,
    IMPORTACAO_DADOS,
    EXPORTACAO_DADOS,
    ATUALIZACAO_DATA_ULTIMA_SINC,
    CONSULTA_DOCUMENTO_PESSOA,
    UPLOAD_FOTOS_CAMPOS_AUX,
    UPLOAD_FOTOS_EVENTO,
    DOWNLOAD_FOTOS_PRODUTO,
    AVALIACAO_NPS,
    WS_CADASTRADO_INSERCAO,
    WS_PROGRAMADO_INSERCAO,
    API_APP_DEMANDER
}
