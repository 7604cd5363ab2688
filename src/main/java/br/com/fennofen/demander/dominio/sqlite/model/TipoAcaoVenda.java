package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A kind of sales action the seller can register. DBHelper builds its table from these fields
 * (SqlUtils).
 */
@Getter @Setter
public class TipoAcaoVenda extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private boolean ativo;
}
