package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/** A Brazilian state of table Estado (filled by DBHelper, codigo = uf). */
@Getter
@Setter
public class Estado extends IdObject {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String uf;
    private String descricao;
}
