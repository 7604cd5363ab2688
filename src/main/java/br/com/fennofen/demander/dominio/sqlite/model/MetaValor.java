package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.framework.util.Data;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A goal of one perspective for one period, for the records named by its cod* columns (those of
 * the perspective's levels are filled).
 */
@Getter @Setter
public class MetaValor extends IdObject {
    private static final long serialVersionUID = 1L;

    private String codPerspectivaMeta;
    private Date dataInicio;
    private Date dataFim;
    private double valorMeta;
    private double qtdeMeta;
    private String codVendedor;
    private String codFilialUnidade;
    private String codGrupoProduto;
    private String codMarca;
    private String codProduto;
    private String codCidade;
    private String codCliente;
    private String codEstado;
    private double pesoLiquidoMeta;
    private double pesoBrutoMeta;
    private double numDiasUteisMes;

    /**
     * The period as "start - end".
     */
    public String getDescricaoPeriodoParaVisualizacao() {
        return Data.DateToStr(dataInicio) + " - " + Data.DateToStr(dataFim);
    }
}
