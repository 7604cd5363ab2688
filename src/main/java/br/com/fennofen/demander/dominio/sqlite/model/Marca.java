package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/** A product brand of table Marca (sync key 08). */
@Getter
@Setter
public class Marca extends IdObject {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private Boolean ativo;
}
