package br.com.fennofen.demander.aplicacao.adapter;

import br.com.fennofen.demander.dominio.sqlite.model.Produto;

/**
 * Called when the user asks for the grid (sizes/colours) of a grid product on the product list.
 */
public interface OnAbrirGradeDoProduto {
    void abrirGradeDoProduto(Produto produto);
}
