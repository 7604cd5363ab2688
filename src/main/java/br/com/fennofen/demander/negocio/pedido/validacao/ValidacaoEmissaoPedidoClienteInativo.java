/*
 * Runs the given callback when the inactive-client rule rejects the order. The client field only
 * decides whether the check runs. The rule itself receives the selected seller and the client of
 * the order in PedidoEmEdicao.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.vendedor.CtrlRegraEmissaoPedidoParaCliente;

public class ValidacaoEmissaoPedidoClienteInativo {
    private Cliente cliente;
    private Runnable runnable;

    public ValidacaoEmissaoPedidoClienteInativo setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public ValidacaoEmissaoPedidoClienteInativo executarSeNaoPermite(Runnable runnable) {
        this.runnable = runnable;
        return  this;
    }

    public void executar() {
        if(cliente == null) {
            return;
        }

        try {
            CtrlRegraEmissaoPedidoParaCliente.validarRegraPedidoParaClienteInativo(
                    Util.getVendedorSelecionado(),
                    PedidoEmEdicao.getInstance().getCliente()
            );
        } catch (Exception ex) {
            if(runnable != null) {
                runnable.run();
            }
        }
    }
}
