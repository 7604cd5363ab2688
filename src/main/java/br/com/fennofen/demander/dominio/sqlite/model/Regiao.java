/*
 * Holds a sales region's code, description and active flag; ativo is a Boolean, so it may be null.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A sales region.
 */
@Getter @Setter
public class Regiao extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private Boolean ativo;
}
