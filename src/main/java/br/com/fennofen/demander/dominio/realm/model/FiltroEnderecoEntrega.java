/*
 * Carries the criteria for a delivery-address search: branch, typed filter text, client unique id
 * and seller code.
 */
package br.com.fennofen.demander.dominio.realm.model;

import lombok.Getter;

public class FiltroEnderecoEntrega {

    @Getter
    private String codFilial;

    @Getter
    private String filtroDigitado;

    @Getter
    private String uniqueIdCliente;

    @Getter
    private String codVendedor;

    /**
     * Setters return this so a filter can be built in one chained expression; fields left unset
     * stay null.
     */
    public FiltroEnderecoEntrega setUniqueIdCliente(String uniqueIdCliente) {
        this.uniqueIdCliente = uniqueIdCliente;
        return this;
    }

    public FiltroEnderecoEntrega setFiltroDigitado(String filtroDigitado) {
        this.filtroDigitado = filtroDigitado;
        return this;
    }

    public FiltroEnderecoEntrega setCodFilial(String codFilial) {
        this.codFilial = codFilial;
        return this;
    }

    public FiltroEnderecoEntrega setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
        return this;
    }
}
