/*
 * Validates the highlighted discount given through the setter: it rejects a negative value and
 * rejects a total discount percentage above the configured per-order maximum. The amounts come
 * from PedidoEmEdicao, so executar reads the order currently being edited and its order type
 * setting.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;

public class ValidacaoDescontoDestacado {
    private double descontoDestacado;
    public ValidacaoDescontoDestacado setDescontoDestacado(double descontoDestacado) {
        this.descontoDestacado = descontoDestacado;
        return this;
    }

    public void executar() throws Exception {
        boolean nãoConsiderarHierarquiaLiberacaoDesconto =
                !PedidoEmEdicao.getInstance().getConfigTipoPedido().validarHierarquiaLiberacaoDesconto();
        boolean configuraçãoDoDescontoDestacadoNaHierarquiaDePedidoDesligada =
                !ConfiguracoesAdicionais.getInstance().considerarDescontoDestacadoNaHierarquiaDePedido();
        // Quando a hierarquia de liberação já considera o desconto destacado, ela faz a validação
        if(!nãoConsiderarHierarquiaLiberacaoDesconto && !configuraçãoDoDescontoDestacadoNaHierarquiaDePedidoDesligada) {
            return;
        }

        // Negative values are rejected, and the message shows zero formatted as currency as the
        // lower bound.
        if(descontoDestacado < 0) {
            String mensagem = String.format(
                    RString.obter(R.string.desconto_destacado_nao_pode_ser_menor_que_x),
                    Formatacao.FormatarMoeda(0.00)
            );
            throw new ETryedExceptionSemSentry(mensagem);
        }

        // A zero discount skips the percentage check.
        if(descontoDestacado != 0) {
            double valorTotalProdutos = PedidoEmEdicao.getInstance().getValorProdutosSemDesconto();
            // The discount counted is the item discounts (the value without discount minus the
            // value with discount) plus the highlighted discount. Example: 1000 without discount,
            // 900 with discount and 50 highlighted gives 150.
            double proporcionalDescontoDestacado = valorTotalProdutos - PedidoEmEdicao.getInstance().getValorProdutosComDesconto() + descontoDestacado;
            double percentualMaximoConfigurado = Util.getClienteFennofen().getPercentualDescontoMaximoPorPedido();
            // That combined discount is turned into a percentage of the product total without
            // discount.
            double percentualDescontoDestacado = Calculo.obterPercentualByValor(valorTotalProdutos, proporcionalDescontoDestacado);
            // A percentage equal to the maximum passes; only a strictly greater one throws.
            if(percentualMaximoConfigurado < percentualDescontoDestacado) {
                throw new ETryedExceptionSemSentry(
                        String.format(
                                RString.obter(R.string.percentual_desconto_destacado_acima_do_permitido),
                                Formatacao.FormatarPercentual(percentualDescontoDestacado),
                                Formatacao.FormatarPercentual(percentualMaximoConfigurado)
                        )
                );
            }
        }
    }
}
