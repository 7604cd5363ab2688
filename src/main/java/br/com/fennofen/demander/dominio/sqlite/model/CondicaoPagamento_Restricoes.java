package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A payment condition that may not be used with one order type.
 */
@Getter @Setter
public class CondicaoPagamento_Restricoes extends IdObject {
    private static final long serialVersionUID = 1L;

    private int codigo;
    private int codTipoPedido;
    private String codCondicaoPagamento;
}
