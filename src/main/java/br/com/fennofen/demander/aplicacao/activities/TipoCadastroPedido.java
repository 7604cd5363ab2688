package br.com.fennofen.demander.aplicacao.activities;

/**
 * Identifica o tipo de cadastro do pedido em edição
 *
 */
enum TipoCadastroPedido {
    /**
     * Package-private, so only classes in this activities package can use it.
     */
    NOVO,
    EDICAO,
    EDICAO_BLOQUEADA,
    DUPLICADO;
}
