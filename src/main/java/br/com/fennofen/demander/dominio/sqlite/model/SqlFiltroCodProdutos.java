package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A ready-made SQL list of product codes (e.g. 'A','B') kept in table SqlFiltroCodProdutos, one
 * row per kind, so the product listing does not rebuild it from Realm on every search.
 */
@Getter
@Setter
public class SqlFiltroCodProdutos extends IdObject {

    private static final long serialVersionUID = 1L;

    public enum Tipo {
        /** Products released for the order type of the order being edited. */
        produtoTipoPedido,
        /** Products hidden by the product restriction policy. */
        politicaRestricao
    }

    private Tipo tipo;
    private String filtro;
}
