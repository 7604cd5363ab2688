package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums;

/**
 * Where a price policy applies: on the item alone (1) or on the whole order, spread over its items
 * (2). The int is the value stored in PoliticaPrecoNivel1.aplicacao and in the policy JSON.
 */
public enum PoliticaAplicacao {
    APLICA_NO_ITEM(1, 2),
    APLICA_PEDIDO_RATEIA_NOS_ITENS(2, 1);

    private final int valor;
    private final int ordenacaoHierarquia;

    PoliticaAplicacao(int valor, int ordenacaoHierarquia) {
        this.valor = valor;
        this.ordenacaoHierarquia = ordenacaoHierarquia;
    }

    /**
     * Unknown or missing values apply on the item.
     */
    public static PoliticaAplicacao fromInt(Integer valor) {
        if (valor != null && valor == APLICA_PEDIDO_RATEIA_NOS_ITENS.valor) {
            return APLICA_PEDIDO_RATEIA_NOS_ITENS;
        }
        return APLICA_NO_ITEM;
    }

    public int toInt() {
        return valor;
    }

    /**
     * The order's policies come first in the chain, then the item's.
     */
    public int obterOrdenacaoHierarquia() {
        return ordenacaoHierarquia;
    }

    public boolean isAplicaSomenteItem() {
        return this == APLICA_NO_ITEM;
    }

    public boolean isAplicaPedidoRateioNoItem() {
        return this == APLICA_PEDIDO_RATEIA_NOS_ITENS;
    }
}
