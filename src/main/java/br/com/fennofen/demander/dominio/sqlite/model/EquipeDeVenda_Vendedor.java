package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * Links a seller to a sales team (table EquipeDeVenda_Vendedor). ativo is 1 or 0.
 */
@Getter @Setter
public class EquipeDeVenda_Vendedor extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codEquipeVenda;
    private String codVendedor;
    private int ativo;
}
