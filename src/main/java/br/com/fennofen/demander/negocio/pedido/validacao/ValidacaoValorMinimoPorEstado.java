/*
 * Enforces a minimum order value per state, taken from the ConfigValorMinimoPedido row whose UF
 * matches the UF of the client's city. setPedido also caches the order's client, so it must be
 * called before executar. If the order's client object is later replaced, this instance still
 * checks the one it cached.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigValorMinimoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigValorMinimoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;

public class ValidacaoValorMinimoPorEstado {

    private Pedido pedido;

    private Cliente cliente;

    public ValidacaoValorMinimoPorEstado setPedido(Pedido pedido) {
        this.pedido = pedido;

        cliente = pedido.getCliente();

        return this;
    }

    public void executar() throws Exception {

        // Orders whose client has no city are accepted without a check, and so are states that
        // have no configuration row.
        if ((this.pedido.isTipoPedido()) && (cliente.getCidade() != null)) {

            String ufCliente = cliente.getCidade().getUf();

            ConfigValorMinimoPedido configValorMinimoPedido = ConfigValorMinimoPedidoDAO.getInstance().findOneByUf(ufCliente);

            if (configValorMinimoPedido != null) {

                double valorTotalPedido = pedido.getValorTotalPedido();

                double valorMinimoPorPedido = configValorMinimoPedido.getValorMinimoPorPedido();

                // A total equal to the minimum passes. Below it, the message shows the state and
                // the minimum as currency.
                if (!(valorMinimoPorPedido <= valorTotalPedido)) {

                    String msg = MyApplication.getContext()
                            .getString(R.string.pedidos_para_x_devem_ter_valor_superior_ou_igual_a_rs_x);

                    msg = String.format(msg, ufCliente, Formatacao.FormatarMoeda(valorMinimoPorPedido));

                    throw new ETryedExceptionSemSentry(msg);
                }

            }

        }

    }

}
