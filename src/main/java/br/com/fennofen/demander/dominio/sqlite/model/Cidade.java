package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/** A city of table Cidade (sync key 03). */
@Getter
@Setter
public class Cidade extends IdObject {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private String uf;
    private Boolean ativo;

    /** "Santos - SP"; only the description when the city has no UF. */
    public String getDescricaoComUF() {
        if (uf == null || uf.trim().isEmpty())
            return descricao;
        return descricao + " - " + uf;
    }
}
