package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A product that must not be forgotten: added to new orders automatically. DBHelper builds its
 * table from these fields (SqlUtils).
 */
@Getter @Setter
public class ProdutoNaoEsquecer extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codProduto;
    private boolean ativo;
}
