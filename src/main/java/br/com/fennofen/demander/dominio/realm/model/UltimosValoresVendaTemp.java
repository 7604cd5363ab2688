package br.com.fennofen.demander.dominio.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;

import lombok.Getter;
import lombok.Setter;

/**
 * The last unit value (with discount) a client paid for a product, staged from the SQLite orders
 * by UltimosValoresVendaTempDAO. New clients are matched by cpfCnpj, the others by codCliente.
 */
@Getter
@Setter
public class UltimosValoresVendaTemp extends RealmObject {

    private String codCliente;
    private String cpfCnpj;
    @Index
    private String codProduto;
    private double ultimoValorUnitarioComDesconto;
}
