package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One grid option (size, colour...) of a product, table GradeProduto (sync key 25): codProduto is
 * the product, codProdutoGrade the option code.
 */
@Getter
@Setter
public class GradeProduto extends IdObject {

    private static final long serialVersionUID = 1L;

    private String codProduto;
    private String codProdutoGrade;
    private String descricao;
    private Boolean ativo;
}
