package br.com.fennofen.demander.negocio.pedidorapido;

/**
 * Called after a quick-order item changed, so the screen refreshes its totals.
 */
public interface OnAlterarPedidoRapido {

    void atualizarTela();
}
