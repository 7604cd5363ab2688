package br.com.fennofen.demander.aplicacao.activities;

/**
 * Identifica o tipo de dados que foram selecionados nas activities voltadas para seleção de dados.
 *
 */
enum TipoSelecaoDados {
    /**
     * Package-private, visible only inside this package. Java allows the trailing comma after the
     * last constant.
     */
    SELECIONOU_LISTA_PRECO,
    SELECIONOU_FILIAL_UNIDADE,
    SELECIONOU_TIPO_PEDIDO,
    SELECIONOU_FORMA_PAGAMENTO,
    SELECIONOU_CONDICAO_PAGAMENTO,
}
