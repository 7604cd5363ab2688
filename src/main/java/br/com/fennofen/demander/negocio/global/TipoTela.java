/*
 * Lists screen kinds as plain constants with no data or behavior.
 */
package br.com.fennofen.demander.negocio.global;

public enum TipoTela {

    EMISSAO_PEDIDO,
    LISTAGEM_PEDIDOS,
    LISTAGEM_TITULOS,
    LISTAGEM_PRODUTOS,
    DASHBOARD;

}
