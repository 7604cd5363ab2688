/*
 * Holds one invoice record tied by numPedido to its order, with seller, client, date, total and
 * invoice number; it is a plain Lombok bean without logic.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * An invoice issued for an order.
 */
@Getter @Setter
public class Faturamento extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codigo;
    private int codVendedor;
    private int numPedido;
    private int codCliente;
    private Date data;
    private double valorTotal;
    private String numNota;
    private boolean ativo;
}
