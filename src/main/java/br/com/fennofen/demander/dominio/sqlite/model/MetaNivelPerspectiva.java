package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One level of a goal perspective. descricao names the level's table ("Vendedor", "Cliente",
 * "Produto"...), whose "cod" + descricao column MetaValor and VW_DadosBaseMeta carry; level 1 is
 * the top.
 */
@Getter @Setter
public class MetaNivelPerspectiva extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codMetaPerspectiva;
    private int nivel;
    private String descricao;

    /**
     * The column of the level's table that describes a record.
     */
    public String getCampoIdentificadoor() {
        if ("Vendedor".equals(descricao))
            return "nome";
        if ("Cliente".equals(descricao))
            return "nomeFantasia";
        return "descricao";
    }
}
