package br.com.fennofen.demander.dominio.sqlite.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * The stock of a product reserved to a seller for one order type (sync key 57), as generated on
 * dataGeracao.
 */
@Getter
@Setter
public class EstoqueTipoPedidoVendedor extends IdObject {

    private static final long serialVersionUID = 1L;

    private String codigo;
    private Date dataGeracao;
    private int codTipoPedido;
    private int codVendedor;
    private String codProduto;
    private Double saldoEstoque;
}
