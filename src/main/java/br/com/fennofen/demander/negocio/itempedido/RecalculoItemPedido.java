package br.com.fennofen.demander.negocio.itempedido;

import br.com.fennofen.demander.dominio.models_utilitarios.PrecoPorQuantidade;
import br.com.fennofen.demander.dominio.realm.model.TributacaoConfig;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostos;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostosBuilder;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoPercentualDescontoDoItemPedido;
import br.com.fennofen.framework.exceptions.ETryedException;

import io.realm.Realm;

import java.math.BigDecimal;

/**
 * Recalculates an item of an order with the prices it already has, and spreads the order's general
 * discount (Pedido.percentualDescontoANivelDePedido) over it: the item keeps its unit sale price,
 * and the general discount's share (that percentage of the item's products value) is taken off its
 * total. An item whose discount rules do not allow the extra discount (for instance one with a
 * manual discount, when the client spreads the general discount only over items without one) gets
 * no share. A negative percentage is a general surcharge and applies to every item.
 */
public class RecalculoItemPedido extends FluxoCalculoItemPedido {
    protected ItemPedido itemPedido;
    protected Pedido pedido;
    protected Realm realm;
    private boolean recarregarLPP = false;

    public RecalculoItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public RecalculoItemPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    /**
     * With true the product's price list entry is read again and the item takes its table price
     * from it (the sale price stays).
     */
    public RecalculoItemPedido recarregarLPP(boolean recarregarLPP) {
        this.recarregarLPP = recarregarLPP;
        return this;
    }

    public void executar() throws Exception {
        setProduto(itemPedido.getProduto());
        if (recarregarLPP) {
            produto.recarregarLPP();
            produto.setCodListaPreco(pedido.getCodListaPreco());
            if (produto.getListaPrecoProduto() != null) {
                itemPedido.setValorUnitarioDeTabela(obterValorUnitarioDeTabelaComJurosCondicao(itemPedido, produto));
            }
        }
        recalcularValoresDoItem(itemPedido, pedido.getConfigTipoPedido());
    }

    @Override
    protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) throws ETryedException {
        return ConfigArredondamento.executar(itemPedido.getValorUnitarioDeVenda());
    }

    @Override
    protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException {
        PrecoPorQuantidade preco = itemPedido.obterPrecoPorQuantidade();
        itemPedido.setValorProdutosCompleto(preco.getValorUnitarioDeTabela());
        itemPedido.setValorUnitarioDeTabela(preco.getValorUnitarioDeTabela());
        return BigDecimal.valueOf(preco.getValorUnitarioDeVenda());
    }

    @Override
    protected void aposCalcularValorUnitarioDeVenda(ItemPedido itemPedido) {
        itemPedido.setValorUnitarioSemDescontoSobreDesconto(ConfigArredondamento.executar(itemPedido.calcularValorUnitarioSemDescontoSobreDescconto()).doubleValue());
    }

    @Override
    public void calcularESetar_valoresDescontoRateado(ItemPedido resultado) {
        resultado.setValorUnitarioSemRateioDesconto(resultado.getValorUnitarioDeVenda());

        double percDescontoGeral = pedido == null ? 0 : pedido.getPercentualDescontoANivelDePedido();
        double valorDescontoRateado = 0;
        if (percDescontoGeral != 0 && podeReceberDescontoGeral(resultado, percDescontoGeral)) {
            valorDescontoRateado = resultado.calcularValorVendaDosProdutos_SemRateio() * percDescontoGeral / 100;
        }
        resultado.setValorTotalDescontoRateado(valorDescontoRateado);
    }

    /**
     * The item's discount with the general one on top must pass the item's discount rules: 10% on
     * the item and 5% general give 14.5%.
     */
    private boolean podeReceberDescontoGeral(ItemPedido item, double percDescontoGeral) {
        if (percDescontoGeral < 0) {
            return true;
        }
        double percDescontoFinal = 100 - (100 - item.obterPercentualDesconto()) * (100 - percDescontoGeral) / 100;
        return new ValidacaoPercentualDescontoDoItemPedido()
                .setItemPedido(item)
                .setPercentualDesconto(percDescontoFinal)
                .podeAplicar();
    }

    @Override
    protected void calcularESetarProdutosSemRateio(ItemPedido resultado) {
        resultado.setValorProdutosSemRateioDesconto(resultado.calcularValorVendaDosProdutos_SemRateio());
    }

    @Override
    protected CalculoImpostos criarCalculoImposto(ItemPedido resultado) throws Exception {
        return new CalculoImpostosBuilder(resultado, produto, obterTributacaoConfig()).construirCalculoImpostos();
    }

    /**
     * Read with the Realm given to the recalculation, or with one of its own.
     */
    private TributacaoConfig obterTributacaoConfig() {
        if (realm != null) {
            return TributacaoConfig.obter(realm, pedido, produto);
        }
        try (Realm realmProprio = RealmUtils.getRealm()) {
            return TributacaoConfig.obter(realmProprio, pedido, produto);
        }
    }
}
