package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Links a manager (seller code) to a sales team. ativo is 1 or 0.
 */
@Getter @Setter
public class EquipeDeVenda_Gerente extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codEquipeVenda;
    private int codGerente;
    private int ativo;
}
