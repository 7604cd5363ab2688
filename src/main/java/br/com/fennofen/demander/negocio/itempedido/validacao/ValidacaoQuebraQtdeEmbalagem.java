/*
 * Rejects a quantity that breaks the product's packaging, that is, a quantity not compatible with
 * the multiples allowed by its price list. The check runs only when there is an order-type
 * configuration, the logged-in seller requires packaging validation, and the order type forbids
 * breaking packaging. A missing product or price list also skips it. The allowed multiples are
 * listed in both messages of the exception.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.exceptions.QuebraDeEmbalagemExeption;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

public class ValidacaoQuebraQtdeEmbalagem {
    private ItemPedido itemPedido;

    public ValidacaoQuebraQtdeEmbalagem setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar() throws Exception {
        if (PedidoEmEdicao.getInstance().getConfigTipoPedido() == null) {
            return;
        }

        if (!Util.getVendedorLogado().precisaValidarQtdePorEmbalagem()) {
            return;
        }

        final boolean podeFazerQuebraDeEmbalagem = PedidoEmEdicao.getInstance().getConfigTipoPedido().podeVendarComQuebraEmbalagem();

        if (podeFazerQuebraDeEmbalagem) {
            return;
        }

        Produto produto = itemPedido.getProduto();
        if (produto == null) {
            return;
        }

        ListaPrecoProduto listaPrecoProduto = produto.getListaPrecoProduto();
        if (listaPrecoProduto == null) {
            return;
        }

        // Whether a quantity fits the packaging is decided entirely by the price list.
        if (listaPrecoProduto.isQtdeVendaCompativelComEmbalagem(itemPedido.getQuantidade())) {
            return;
        }


        String msg = String.format(RString.obter(R.string.ProdutoMultiplosNaoValidos),
                produto.getCodigoEDescricao(),
                listaPrecoProduto.obterTodosMultiplosPermitidosParaMsg());

        String msgSys = String.format("Múltiplos permitidos para a venda são [%1$s]", listaPrecoProduto.obterTodosMultiplosPermitidosParaMsg());

        throw new QuebraDeEmbalagemExeption(msg, msgSys);
    }
}
