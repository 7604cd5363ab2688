package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums;

/**
 * Which item rules FluxoValidacaoRegrasItemPedido runs: all of them, or only those a change of the
 * unit price can break.
 */
public enum TipoValidacaoItemPedido {
    COMPLETA,
    SOMENTE_ALTERACAO_VALOR_UNITARIO
}
