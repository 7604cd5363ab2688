/*
 * Throws EQtdeMinimaUnidadesNaoAtingida when the item quantities of an order add up to less than
 * its type's minimum. Both setters must run before executar.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;

import java.util.List;

public class UcValidaQtdeMinimaUnidades {

    private Pedido pedido;
    private List<ItemPedido> itensDoPedido;

    public UcValidaQtdeMinimaUnidades setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public UcValidaQtdeMinimaUnidades setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }


    // Operações

    public void executar() throws Exception {
        // An order type without config skips the check.
        ConfigTipoPedido configTipoPedido = pedido.getConfigTipoPedido();
        if(configTipoPedido != null) {

            // Quantities are summed as doubles. Example: 3.5 + 4.2 = 7.7 against a minimum of 10
            // throws with (10, 7), because the cast cuts off the fraction.
            double qtdeTotalDeUnidades = 0;
            for (ItemPedido item : itensDoPedido) {
                qtdeTotalDeUnidades += item.getQuantidade();
            }

            if (qtdeTotalDeUnidades < configTipoPedido.getQtdeMinimaUnidades()) {
                throw new EQtdeMinimaUnidadesNaoAtingida(
                        configTipoPedido.getQtdeMinimaUnidades(),
                        (int) qtdeTotalDeUnidades
                );
            }

        }
    }
}
