package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/** A product group of table GrupoProduto (sync key 07); codGrupoPai links it to its parent. */
@Getter
@Setter
public class GrupoProduto extends IdObject {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private String descricao;
    private Boolean ativo;
    private String codGrupoPai;

    public String obterCodigoEDescricao() {
        return codigo + " - " + descricao;
    }
}
