package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One row of an ABC-curve report: what is grouped (descricao) and its total (valor).
 */
@Getter @Setter
public class ItemRelatorioCurvaABC extends IdObject {
    private static final long serialVersionUID = 1L;

    private String descricao;
    private double valor;
}
