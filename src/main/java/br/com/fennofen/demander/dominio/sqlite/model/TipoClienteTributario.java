package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A client's tax type (contribuinte, não contribuinte...).
 */
@Getter @Setter
public class TipoClienteTributario extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private boolean ativo;
}
