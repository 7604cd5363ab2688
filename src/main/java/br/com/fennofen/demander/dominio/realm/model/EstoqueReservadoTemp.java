/*
 * Plain, unmanaged carrier for one product's reserved-stock figures, read by
 * EstoqueReservado.criarByTemp to create the stored Realm record.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.util.Util;

import lombok.Getter;
import lombok.Setter;

public class EstoqueReservadoTemp {
    @Getter @Setter private String dataEstoque;
    @Getter @Setter private String codProduto;
    @Getter @Setter private double saldoEstoque;
    @Getter @Setter private double saldoReservado;
    @Getter @Setter private double saldoDisponivel;

    // Each call yields a new identifier
    public String getUUID() {
        return Util.gerarUId();
    }
}
