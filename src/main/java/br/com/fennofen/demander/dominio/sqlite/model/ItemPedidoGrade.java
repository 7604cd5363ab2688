package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * The quantity of one grid option (codProdutoGrade) inside an order item, table ItemPedidoGrade
 * (sync key 26). codItemPedido holds the item's codigo, or its uniqueId while the order is being
 * edited; codPedido the order's uniqueID. idItemPedidoGrade is the server id (column idRetaguarda).
 */
@Getter
@Setter
public class ItemPedidoGrade extends IdObject {

    private static final long serialVersionUID = 1L;

    private int idItemPedidoGrade;
    private String codItemPedido;
    private String codProduto;
    private String codPedido;
    private String codProdutoGrade;
    private double quantidade;
}
