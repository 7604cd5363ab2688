/*
 * Rejects an order item whose quantity is below the product's minimum sale quantity, unless the
 * order type does not count as an order. It throws QuantidadeAbaixoDaMinimaException carrying a
 * localized message, with product, minimum, unit, quantity and unit, plus a fixed Portuguese
 * message stating only the minimum.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.exceptions.QuantidadeAbaixoDaMinimaException;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

public class ValidacaoQtdeAbaixoDaMinima {

    private ItemPedido itemPedido;

    public ValidacaoQtdeAbaixoDaMinima setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar()  throws Exception {
        if (PedidoEmEdicao.getInstance().naoConsideraPedido()) {
            // IGNORAR SE O TIPO DE PEDIDO NAO CONSIDERA PEDIDO
            return;
        }

        // Reaching the minimum exactly passes. For example, with a minimum of 12, a quantity of 12
        // returns here and a quantity of 11 throws.
        if (itemPedido.getProduto().getQtdeMinima() <= itemPedido.getQuantidade()) {
            return;
        }

        // The unit is read from the item's price list and appears twice, once after the minimum
        // and once after the quantity.
        String msgErroAoUser = RString.obter(R.string.quantidade_minima_produto_nao_atingida,
                itemPedido.getProduto().getCodigoEDescricao(),
                Formatacao.formatarMilhar(itemPedido.getProduto().getQtdeMinima()),
                itemPedido.getListaPrecoProduto().getUnidade(),
                Formatacao.formatarMilhar(itemPedido.getQuantidade()),
                itemPedido.getListaPrecoProduto().getUnidade());

        String mensagem = String.format("A quantidade mínima para venda é %1$s", Formatacao.formatarMilhar(itemPedido.getProduto().getQtdeMinima()));

        throw new QuantidadeAbaixoDaMinimaException(msgErroAoUser, mensagem);
    }
}
