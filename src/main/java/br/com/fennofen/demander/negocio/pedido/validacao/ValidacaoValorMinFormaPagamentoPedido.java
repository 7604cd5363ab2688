/*
 * Checks that an order's total reaches the minimum set on its payment method, and throws an
 * ETryedExceptionSemSentry with a localized message when it does not. Callers set the order with
 * setPedido, which returns this for chaining, and then call executar. Only orders for which
 * isTipoPedido is true and that have a payment method are checked.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ValidacaoValorMinFormaPagamentoPedido {

    private Pedido pedido;

    public ValidacaoValorMinFormaPagamentoPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public void executar() throws Exception {

        if ((this.pedido.getFormaPagamento() != null) && (this.pedido.isTipoPedido())) {

            Double valorTotalPedido = this.pedido.getValorTotalPedido();

            Double valorMinimoFormaPgto = 0.0;
            if (this.pedido.getFormaPagamento() != null) {
                valorMinimoFormaPgto = (this.pedido.getFormaPagamento().getValorMinimoPedido());
            }

            // A total equal to the minimum passes: a minimum of 50.0 with a total of 50.0 is
            // accepted, while a total of 49.99 throws.
            if (!(valorMinimoFormaPgto <= valorTotalPedido)) {

                String msg = MyApplication.getContext().getString(R.string.ops_a_forma_de_pagamento_x_so_pode_ser_utilizada_em_pedidos_com_valor_acima_de_x);

                msg = String.format(msg,
                        this.pedido.getFormaPagamento().getDescricao(),
                        this.pedido.getFormaPagamento().getValorMinimoPedidoEmFormatoMoeda()
                );

                throw new ETryedExceptionSemSentry(msg);
            }
        }
    }
}
