package br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.base;

/**
 * What ImpressaoPortatilController sends to the portable print module.
 */
public enum TipoImpressaoPortatil {
    PEDIDO,
    NFE,
    BOLETO,
    RECIBO_COBRANCA
}
