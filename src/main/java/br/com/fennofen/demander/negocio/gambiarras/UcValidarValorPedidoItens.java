/*
 * Rejects an order whose item totals do not match the order's own product value, throwing
 * ETryedException with both amounts formatted as currency. Set the items and the order through the
 * chained setters before calling executar.
 */
package br.com.fennofen.demander.negocio.gambiarras;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.util.Formatacao;

import java.util.List;

/**
 * Valida se valor total dos itens do pedido coincide com o do pedido
 */
public class UcValidarValorPedidoItens {

    private List<ItemPedido> itensDoPedido;
    private Pedido pedido;

    public UcValidarValorPedidoItens dosItensDePedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    public UcValidarValorPedidoItens doPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public void executar() throws Exception {

        if (this.pedido == null && this.itensDoPedido == null) {
            throw new ETryedException("É necessário passar o parâmetro 'itemPedido' ou 'itensDoPedido'.");
        }

        // Items contribute their discounted product total, which is compared with the order value
        // that includes discounts and surcharges.
        double somaDaLista = this.itensDoPedido.stream().mapToDouble(ItemPedido::getValorTotalProdutosComDesconto).sum();
        double diferencaTotalDaLista = Calculo.arredondar(somaDaLista, 2) - Calculo.arredondar(this.pedido.getValorProdutosComDescAcres(), 2);

        // Both sides are taken to 2 places and may differ by up to 0.02 either way; for example
        // items summing to 100.00 pass against an order of 100.01 but fail against 100.03.
        if (!(diferencaTotalDaLista >= -0.02 && diferencaTotalDaLista <= 0.02)) {
            throw new ETryedException(String.format("A soma do valor dos itens do pedido '%s' está diferente do valor do pedido '%s'.\nSalve um Item de Pedido novamente.", Formatacao.FormatarMoeda(somaDaLista), Formatacao.FormatarMoeda(this.pedido.getValorProdutosComDescAcres())));
        }

    }

}
