/*
 * Resolves which stock source an order uses: per product, per branch or pronta entrega. A global
 * setting gives the default, and an order type can override it with its own non-negative value.
 */
package br.com.fennofen.demander.negocio.estoque.enums;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

public enum TipoEstoque {

    ESTOQUE_PRODUTO,
    ESTOQUE_FILIAL,
    ESTOQUE_PRONTA_ENTREGA;

    private static TipoEstoque fromTipoPedido(ConfigTipoPedido tipoPedido) {
        int tipo = ConfiguracoesAdicionais.getInstance().obterIdTipoControleEstoque();

        // Example: global 1 with an order-type value of -1 gives ESTOQUE_FILIAL, and an order-type
        // value of 2 gives ESTOQUE_PRONTA_ENTREGA. Unrecognised values fall to ESTOQUE_PRODUTO.
        if (tipoPedido != null && tipoPedido.getComportamentoControleEstoque() >= 0)
            tipo = tipoPedido.getComportamentoControleEstoque();

        switch (tipo) {
            case 1: return ESTOQUE_FILIAL;
            case 2: return ESTOQUE_PRONTA_ENTREGA;
            default: return ESTOQUE_PRODUTO;
        }
    }

    public boolean isEstoqueProduto() { return this == ESTOQUE_PRODUTO; }

    public boolean isEstoqueFilial() { return this == ESTOQUE_FILIAL; }

    public boolean isEstoqueProntaEntrega() { return this == ESTOQUE_PRONTA_ENTREGA; }

    public static TipoEstoque obter() {
        // Uses the order currently being edited. A null configuration falls back to the global
        // setting.
        ConfigTipoPedido configTipoPedido = PedidoEmEdicao.getInstance().getConfigTipoPedido();

        return obter(configTipoPedido);
    }

    public static TipoEstoque obter(ConfigTipoPedido tipoPedido) {
        return fromTipoPedido(tipoPedido);
    }
}
