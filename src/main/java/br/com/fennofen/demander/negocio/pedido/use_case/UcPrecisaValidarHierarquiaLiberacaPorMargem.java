/*
 * Tells whether discounts that lower the contribution margin must be released through the seller's
 * approval hierarchy: only when the seller has a hierarchy set up and the order-type config asks
 * for margin validation.
 */
package br.com.fennofen.demander.negocio.pedido.use_case;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;

public class UcPrecisaValidarHierarquiaLiberacaPorMargem {

    private Vendedor vendedor;
    private ConfigTipoPedido configTipoPedido;

    public UcPrecisaValidarHierarquiaLiberacaPorMargem setVendedor(Vendedor vendedor) {
        this.vendedor = vendedor;
        return this;
    }

    public UcPrecisaValidarHierarquiaLiberacaPorMargem setConfigTipoPedido(ConfigTipoPedido configTipoPedido) {
        this.configTipoPedido = configTipoPedido;
        return this;
    }


    // Operações

    public boolean executar(){
        // setVendedor must be called before executar, because vendedor is used here without a null
        // check; a missing config gives false.
        if(!vendedor.temHierarquiaDeLiberacaoConfigurada()) {
            return false;
        }

        if (configTipoPedido == null) {
            return false;
        }

        return configTipoPedido.validarHierarquiaMargemContribuicao();
    }
}
