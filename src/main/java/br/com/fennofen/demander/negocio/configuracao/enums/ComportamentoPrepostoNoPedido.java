/*
 * Turns an integer setting into which seller is recorded on an order, the parent or the preposto.
 * The helper methods let callers test the choice without comparing constants.
 */
package br.com.fennofen.demander.negocio.configuracao.enums;

public enum ComportamentoPrepostoNoPedido
{
    DEFINIR_VENDEDOR_PAI_COMO_VENDEDOR_DO_PEDIDO,
    DEFINIR_VENDEDOR_PREPOSTO_COMO_VENDEDOR_DO_PEDIDO;


    /**
     * Only 2 selects the preposto. Any other value, including 0 or an unknown code, falls back to
     * the parent seller.
     */
    public static ComportamentoPrepostoNoPedido parse(int vPrepostoVou) {
        return  switch (vPrepostoVou) {
            case 2 -> ComportamentoPrepostoNoPedido.DEFINIR_VENDEDOR_PREPOSTO_COMO_VENDEDOR_DO_PEDIDO;
            default -> ComportamentoPrepostoNoPedido.DEFINIR_VENDEDOR_PAI_COMO_VENDEDOR_DO_PEDIDO;
        };
    }

    public boolean isDefinirPai() {
        return  this == ComportamentoPrepostoNoPedido.DEFINIR_VENDEDOR_PAI_COMO_VENDEDOR_DO_PEDIDO;
    }

    public boolean isDefinirPreposto() {
        return  this == ComportamentoPrepostoNoPedido.DEFINIR_VENDEDOR_PREPOSTO_COMO_VENDEDOR_DO_PEDIDO;
    }
}
