/*
 * Checks an order's contribution margin against the minimum and throws MargemContribuicaoException
 * when it falls short. The direct check runs only when the hierarchy use case says margin release
 * is not handled by the logged-in seller's approval hierarchy. A null order returns without
 * checking.
 */
package br.com.fennofen.demander.negocio.pedido.use_case;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.exceptions.MargemContribuicaoException;
import br.com.fennofen.demander.negocio.pedido.calculo.MargemContribuicaoController;

import java.util.List;

public class UcValidaMargemContribuicao {

    private Pedido pedido;
    private List<ItemPedido> itensDoPedido;

    public UcValidaMargemContribuicao setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public UcValidaMargemContribuicao setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    public void executar() throws Exception {
        if(pedido == null){
            return;
        }

        // When the hierarchy does apply, this whole block is skipped and executar returns with no
        // exception.
        if(!new UcPrecisaValidarHierarquiaLiberacaPorMargem().setConfigTipoPedido(pedido.getConfigTipoPedido()).setVendedor(Util.getVendedorLogado()).executar()){
            if(itensDoPedido == null || itensDoPedido.isEmpty()){
                return;
            }

            // No config, or a config that turns margin validation off, skips the check.
            if(pedido.getConfigTipoPedido() == null || pedido.getConfigTipoPedido().naoValidarMargemContribuicao()) {
                return;
            }

            // This controller call calculates the margin and also writes it onto the order; the
            // exception below then reads the order's percentage back through
            // pedido.getPercMargemContribuicao.
            MargemContribuicaoController controller = new MargemContribuicaoController()
                    .calcularESetarPercMargemDoPedido(itensDoPedido);

            if(!controller.estaDentroDaMargemMinima()){
                throw new MargemContribuicaoException(
                    pedido.getPercMargemContribuicao(),
                    controller.getPercMargemContribuicaoMinima()
                );
            }
        }
    }
}
