package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One product row of the sales history report (vw_historicoVenda grouped by product).
 */
@Getter @Setter
public class ItemRelatorioHistoricoVendas extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codProduto;
    private String descricaoProduto;
    private double qtdeTotal;
    private double precoVendaMedio;
    private double valorTotal;
    private double precoTabelaMedio;
    private double percJurosDesconto;
}
