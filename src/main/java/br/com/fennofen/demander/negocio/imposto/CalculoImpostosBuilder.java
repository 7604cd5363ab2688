/*
 * Fills a CalculoImpostos from one order item, its product and the tax rates, reading
 * PedidoEmEdicao for the order type and accessory expenses, and the client setting for the
 * discount on the invoice. The first constructor takes the product and rates from the item
 * controller; the second takes them directly. Each call to construirCalculoImpostos reads the
 * current item and order again, so a later change needs a new call.
 */
package br.com.fennofen.demander.negocio.imposto;

import br.com.fennofen.demander.dominio.realm.model.TributacaoConfig;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.itempedido.ItemPedidoControler;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

/**
 * Builds the tax calculation of an item from the item, its product's price list entry and the
 * tax rates that apply to the order and product.
 */
public class CalculoImpostosBuilder {
    private final ItemPedido itemPedido;
    private final Produto produto;
    private final TributacaoConfig tributacaoConfig;

    public CalculoImpostosBuilder(ItemPedido itemPedido, ItemPedidoControler controler) {
        this(itemPedido, controler.getProduto(), controler.getAtualTributacaoConfig());
    }

    public CalculoImpostosBuilder(ItemPedido itemPedido, Produto produto, TributacaoConfig tributacaoConfig) {
        this.itemPedido = itemPedido;
        this.produto = produto;
        this.tributacaoConfig = tributacaoConfig;
    }

    public CalculoImpostos construirCalculoImpostos() {
        CalculoImpostos calculo = new CalculoImpostos();
        // A null order type makes CalculoImpostos calculate every tax.
        calculo.configTipoPedido = PedidoEmEdicao.getInstance().getConfigTipoPedido();
        calculo.tributacaoConfig = tributacaoConfig;
        calculo.qtdeVendida = itemPedido.getQuantidade();
        calculo.valorProdutos = itemPedido.getValorTotalProdutosComDescontoRateado();
        // The table value covers the whole quantity: a unit of 5 times 3 units gives 15, the IPI
        // base when destacarDesconto holds.
        calculo.valorTabelaProdutos = itemPedido.getValorUnitarioDeTabela() * itemPedido.getQuantidade();
        // The table-value IPI base applies only when the client setting is on and the item has a
        // discount.
        calculo.destacarDesconto = Util.getClienteFennofen().isDestacarDescontoNaNota() && itemPedido.hasDesconto();

        ListaPrecoProduto listaPrecoProduto = produto == null ? null : produto.getListaPrecoProduto();
        // No product or no price list entry gives no fixed IPI per unit.
        calculo.valorUnidadeIPI = listaPrecoProduto == null ? 0 : listaPrecoProduto.getValorIpiPorUnidade();

        calculo.valorAcrescidoBaseCalculo = obterRateioDespesasAcessorias();
        // Freight joins the base after the expense share, and only when this setting is on.
        if (ConfiguracoesAdicionais.getInstance().isConsiderarFreteBaseCalculoImposto()) {
            calculo.valorAcrescidoBaseCalculo += itemPedido.getValorFrete();
        }
        return calculo;
    }

    /**
     * The order's accessory expenses spread by value: 30 of expenses over items of 100 and 200
     * gives this item of 100 a share of 10.
     */
    private double obterRateioDespesasAcessorias() {
        double valorDespesas = PedidoEmEdicao.getInstance().getValorDespesasAcessorias();
        if (valorDespesas <= 0) {
            return 0;
        }
        double valorItem = itemPedido.getValorTotalProdutosComDesconto();
        // The item's current value is added back to the rest of the order, so its share follows
        // its latest value.
        double valorPedido = PedidoEmEdicao.getInstance().getValorProdutosComDescontoSemEsteItemPedido(itemPedido) + valorItem;
        if (valorPedido <= 0) {
            return 0;
        }
        return valorDespesas * valorItem / valorPedido;
    }
}
