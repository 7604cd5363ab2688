package br.com.fennofen.demander.negocio.itempedido;

import android.app.Activity;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;

/**
 * What an item screen works on: its activity, the order, the item being edited and its product.
 */
public class ContextoTelaItemPedido {
    public Activity activity;
    public boolean isEdicao;
    public Pedido pedido;
    public ItemPedido itemPedidoEdicao;
    public Produto produto;
}
