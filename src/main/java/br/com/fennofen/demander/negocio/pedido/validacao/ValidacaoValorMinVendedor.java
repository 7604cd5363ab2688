/*
 * Rejects an order whose total is below the minimum order value of the currently selected seller,
 * read from Util.getVendedorSelecionado. After setPedido, executar checks only orders where
 * isTipoPedido is true. On failure it throws an ETryedExceptionSemSentry whose message carries the
 * minimum formatted as currency with the company's decimal places.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ValidacaoValorMinVendedor {

    private Pedido pedido;

    public ValidacaoValorMinVendedor setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public void executar() throws Exception {

        if (this.pedido.isTipoPedido()) {

            Double valorTotalPedido = this.pedido.getValorTotalPedido();
            double valorMinimoVendedor = Util.getVendedorSelecionado().getValorMinimoPedido();

            // A total equal to the minimum passes; a minimum of 200.0 with a total of 199.5 fails.
            if (!(valorMinimoVendedor <= valorTotalPedido)) {
                String mensagemExcecao;

                // When the selected seller is not the logged-in one, the message also names the
                // selected seller, so the user knows whose minimum was missed.
                if (Util.vendedorSelecionadoDiferenteDeLogado()) {
                    mensagemExcecao = RString.obter(R.string.o_pedido_nao_atingiu_o_valor_minimo_de_xx_para_o_vendedor_xx,
                            Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valorMinimoVendedor),
                            Util.getVendedorSelecionado().getNome()
                    );
                } else {
                    mensagemExcecao = RString.obter(R.string.o_pedido_nao_atingiu_o_valor_minimo_de_xx,
                            Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valorMinimoVendedor)
                    );
                }

                throw new ETryedExceptionSemSentry(mensagemExcecao);

            }

        }
    }
}
