package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A sales team of a branch (codFilial). ativo is 1 or 0.
 */
@Getter @Setter
public class EquipeDeVenda extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private int ativo;
    private String codFilial;
}
