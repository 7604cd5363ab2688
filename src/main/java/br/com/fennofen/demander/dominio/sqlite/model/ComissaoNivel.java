package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One level of the commission search. descricao names the order/product field ("Vendedor",
 * "Produto"...) whose "cod" column ComissaoConfig is matched on, in nivel order.
 */
@Getter @Setter
public class ComissaoNivel extends IdObject {
    private static final long serialVersionUID = 1L;

    private int nivel;
    private String descricao;
}
