package br.com.fennofen.demander.negocio.pedido.recalculo;

import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

import java.util.List;

/**
 * Recalculates the commission of a saved principal order after an order linked to it was saved:
 * when the client deducts the linked orders (bonuses) from the commission base, their products
 * value is spread over the principal's items by value, each item's commission is recalculated on
 * what is left, and the order and its items are saved again. Example: linked orders of 100 over
 * items of 300 and 700 deduct 30 and 70.
 */
public class RecalcularPedido {
    private final Pedido pedido;
    private final List<ItemPedido> itensDoPedido;

    public RecalcularPedido(Pedido pedido, List<ItemPedido> itensDoPedido) {
        this.pedido = pedido;
        this.itensDoPedido = itensDoPedido;
    }

    public void executar() throws Exception {
        double valorAbaterBCComissao = ConfiguracoesAdicionais.descontarValorBonificacaoBCComissao()
                ? PedidoDAO.getInstance().CalcularValorPedidosRelacionados(pedido)
                : 0;

        double valorProdutos = 0;
        for (ItemPedido item : itensDoPedido) {
            valorProdutos += item.getValorTotalProdutosComDesconto();
        }

        double valorTotalComissao = 0;
        for (ItemPedido item : itensDoPedido) {
            double participacao = valorProdutos > 0 ? item.getValorTotalProdutosComDesconto() / valorProdutos : 0;
            item.setValorAbaterBCComissao(valorAbaterBCComissao * participacao);
            item.setPedido(pedido);
            item.recalcularValorDaComissaoDoItem(pedido);
            valorTotalComissao += item.getValorTotalComissao();
            ItemPedidoDAO.getInstance().salvar(item);
        }

        pedido.setValorAbaterBCComissao(valorAbaterBCComissao);
        pedido.setValorTotalComissao(valorTotalComissao);
        PedidoDAO.getInstance().salvar(pedido);
    }
}
