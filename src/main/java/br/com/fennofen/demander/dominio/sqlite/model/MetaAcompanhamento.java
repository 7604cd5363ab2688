package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One line of the goal tracking: a record of the current level (identificador, descricao), its
 * goal (valorMeta) and what was reached (valorMetaAtingida).
 */
@Getter @Setter
public class MetaAcompanhamento extends IdObject {
    private static final long serialVersionUID = 1L;

    private String identificador;
    private String descricao;
    private String descricaoExibicao;
    private double valorMeta;
    private double valorMetaAtingida;
}
