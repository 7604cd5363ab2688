package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A product size code with its display order (table Tamanho).
 */
@Getter @Setter
public class Tamanho extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codigo;
    private int ordem;
}
