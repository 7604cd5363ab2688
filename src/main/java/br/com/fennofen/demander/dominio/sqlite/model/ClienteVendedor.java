package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Links a client to a seller who may serve it (table ClienteVendedor).
 */
@Getter @Setter
public class ClienteVendedor extends IdObject {
    private static final long serialVersionUID = 1L;

    private String idClienteVendedor;
    private int codCliente;
    private int codVendedor;
}
