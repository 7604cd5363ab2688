package br.com.fennofen.demander.dominio.sqlite.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * One row of the ready-delivery stock query of EstoqueTipoPedidoVendedorDAO: the snapshot date,
 * the balance at that date (qtd) and the quantity sold since (qtdeVendida, null when nothing
 * was sold).
 */
@Getter
@Setter
public class RetornoSaldoEstoqueProntaEntrega {

    private Date dataGeracao;
    private Double qtd;
    private Double qtdeVendida;
}
