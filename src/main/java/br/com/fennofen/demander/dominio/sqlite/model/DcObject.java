package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A plain code/description record: the rows of Motivo (reasons of a visit without sale), or a
 * value known only by its description, such as a neighbourhood taken from the client addresses.
 */
@Getter
@Setter
public class DcObject extends IdObject {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private Boolean ativo;
}
