package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Minimum order value for clients of one state (uf). DBHelper builds its table from these fields
 * (SqlUtils).
 */
@Getter @Setter
public class ConfigValorMinimoPedido extends IdObject {
    private static final long serialVersionUID = 1L;

    private String uf;
    private double valorMinimoPorPedido;
}
