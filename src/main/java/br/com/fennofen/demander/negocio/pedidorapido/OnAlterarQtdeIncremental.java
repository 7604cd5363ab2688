package br.com.fennofen.demander.negocio.pedidorapido;

/**
 * Called for each listener after a quick-order item was recalculated and saved.
 */
public interface OnAlterarQtdeIncremental {

    void alterouItem(CenarioAlteracaoItemPedido cenario);
}
