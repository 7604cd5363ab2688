/*
 * Rejects an order whose total is below the minimum of the price list linked to it. executar first
 * runs validarParametros, which loads the price list into the listaPreco field. That step throws
 * ETryedException if no list is linked, if the list is null or if it is inactive. Only then is the
 * minimum compared, so the field is filled before it is read.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;

/**
 *
 * Valida o valor mínimo do pedido baseado no valor mínimo da {@link ListaPreco}.
 *
 * A validação só é realizada quando {@link Pedido#isTipoPedido()} é verdadeiro.
 *
 */
public class ValidacaoValorMinimoListaPreco {

    private Pedido pedido;
    private ListaPreco listaPreco;

    public ValidacaoValorMinimoListaPreco setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public void executar() throws Exception {

        if (pedido.isTipoPedido()) {

            validarParametros();

            // Both sides are rounded to five decimals before comparing, so tiny floating-point
            // noise does not fail an order: a total of 99.9999999 rounds to 100.0 and meets a
            // 100.0 minimum.
            boolean atendeAoValorMinimo = Calculo.arredondar(listaPreco.getValorMinimoPedido(), 5) <= Calculo.arredondar(pedido.getValorTotalPedido(), 5);

            if (!atendeAoValorMinimo) {

                String mensagemExcecao = String.format(
                    RString.obter(R.string.ops_a_lista_preco_x_so_pode_ser_utilizada_em_pedidos_com_valor_acima_de_x),
                    listaPreco.getCodigoAndDescricao(),
                    Formatacao.FormatarMoeda(listaPreco.getValorMinimoPedido())
                );

                throw new ETryedExceptionSemSentry(mensagemExcecao);
            }
        }

    }

    private void validarParametros() throws Exception {

        // An empty list code is rejected before the lookup, so getListaPreco is only called for
        // orders that name a list.
        if (Util.isEmpty(pedido.getCodListaPreco())) {
            throw new ETryedException(RString.obter(R.string.nenhuma_lista_de_preco_vinculada_ao_pedido));
        }

        listaPreco = pedido.getListaPreco();

        if (listaPreco == null) {
            throw new ETryedException(RString.obter(R.string.lista_de_preco_nao_pode_ser_nula));
        }

        if (! listaPreco.getAtivo()) {
            throw new ETryedException(RString.obter(R.string.lista_de_preco_esta_inativa));
        }

    }

}
