/*
 * Blocks an order item that is sold below its promotional table price when the client does not
 * allow discounts on promotions. It is skipped when the order type disables discount validation,
 * or when the item has no product or price list. The violation is not thrown: it is turned into a
 * block message through the order being edited and stored on the item.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.exceptions.ValidacaoItemPedidoException;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

public class ValidacaoPromocaoItemPedido {
    private ItemPedido itemPedido;

    public ValidacaoPromocaoItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public void executar() throws Exception {

        if (!precisaValidarDescontoMaximo()) {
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

        if (!listaPrecoProduto.temPromocao()) {
            return;
        }

        if (Util.getClienteFennofen().isPermiteDescontoEmPromocao()) {
            return;
        }

        // Equal prices pass. For example, with a table price of 10.00, a sale at 10.00 or 10.50
        // passes and a sale at 9.50 is blocked.
        final boolean vendidoNoPrecoPromocionalOuAcima = itemPedido.getValorUnitarioDeTabela() <= itemPedido.getValorUnitarioDeVenda();

        if (vendidoNoPrecoPromocionalOuAcima) {
            return;
        }

        String msg = RString.obter(R.string.produto_nao_pode_ser_vendido_abaixo_preco_promocional);
        // The exception is built only to obtain the block message and is never thrown here; an
        // exception from obterMensagemBloqueioDescontoOrThrows does propagate.
        ValidacaoItemPedidoException ex = new ValidacaoItemPedidoException(msg, msg);

        String mensagem = PedidoEmEdicao.getInstance().obterMensagemBloqueioDescontoOrThrows(ex);
        this.itemPedido.bloquearItem(mensagem);
    }

    private boolean precisaValidarDescontoMaximo() {
        if (PedidoEmEdicao.getInstance().getConfigTipoPedido() == null) {
            return true;
        }

        return !PedidoEmEdicao.getInstance().getConfigTipoPedido().ignorarValidacaoDescontoComSaldoFlexHabilitado();

    }
}
