package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A goal perspective: the way goals are broken down (its levels are MetaNivelPerspectiva).
 */
@Getter @Setter
public class MetaPerspectiva extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private boolean ativo;
}
