package br.com.fennofen.demander.dominio.sqlite.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A lot of a product, with its stock and expiry date (validade).
 */
@Getter @Setter
public class ProdutoLote extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codigo;
    private String codProduto;
    private String descricao;
    private Double saldoEstoque;
    private Date validade;
    private boolean ativo;
}
