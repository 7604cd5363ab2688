/*
 * Turns the client's numeric stock-balance setting into one of four behaviours and offers boolean
 * checks on it. Each check reads the setting again on every call. The combined checks pair "stock
 * is controlled" with the TipoEstoque kind, taken either from the order being edited or from a
 * given order type.
 */
package br.com.fennofen.demander.negocio.estoque.enums;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;

public enum ComportamentoEstoque {
    NAO_CONTROLA,
    SOMENTE_EXIBIR,
    SOMENTE_ALERTAR,
    VALIDAR_SALDO;

    public static ComportamentoEstoque obter() {
        // Example: 2 gives SOMENTE_EXIBIR, 3 gives VALIDAR_SALDO and 4 gives SOMENTE_ALERTAR. Any
        // other value, such as 0 or 1, gives NAO_CONTROLA.
        switch (Util.getClienteFennofen().getComportamentoSaldoEstoque()) {
            case 2: return SOMENTE_EXIBIR;
            case 3: return VALIDAR_SALDO;
            case 4: return SOMENTE_ALERTAR;
            default: return NAO_CONTROLA;
        }
    }

    public static boolean validar() {
        return obter() == VALIDAR_SALDO;
    }

    public static boolean naoControla() {
        return obter() == NAO_CONTROLA;
    }

    public static boolean alertar() {
        return obter() == SOMENTE_ALERTAR;
    }

    public static boolean somenteExibir() {
        return obter() == SOMENTE_EXIBIR;
    }

    /**
     * True for display-only, alert-only and validating modes alike.
     */
    public static boolean controla() { return !naoControla(); }

    public static boolean controlaNoProduto() {
        return controla() && TipoEstoque.obter().isEstoqueProduto();
    }

    public static boolean controlaProntaEntrega() {
        return controla() && TipoEstoque.obter().isEstoqueProntaEntrega();
    }

    public static boolean controlaProntaEntrega(ConfigTipoPedido tipoPedido) {
        return controla() && TipoEstoque.obter(tipoPedido).isEstoqueProntaEntrega();
    }

    public static boolean controlaPorFilial() {
        return controla() && TipoEstoque.obter().isEstoqueFilial();
    }

    public static boolean controlaPorFilial(ConfigTipoPedido tipoPedido) {
        return controla() && TipoEstoque.obter(tipoPedido).isEstoqueFilial();
    }
}
