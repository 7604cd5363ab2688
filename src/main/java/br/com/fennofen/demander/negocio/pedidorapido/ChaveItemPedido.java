package br.com.fennofen.demander.negocio.pedidorapido;

import br.com.fennofen.demander.dominio.sqlite.model.Produto;

/**
 * Identifies the quick-order row being edited: the product in the order being edited.
 */
public class ChaveItemPedido {
    private final Produto produto;
    private final String uniqueIdPedido;

    public ChaveItemPedido(Produto produto, String uniqueIdPedido) {
        this.produto = produto;
        this.uniqueIdPedido = uniqueIdPedido;
    }

    public Produto getProduto() {
        return produto;
    }
}
