/*
 * Reapplies an order item's earlier prices, or recalculates them, after table prices are refreshed
 * while an existing order is being edited. The constructor snapshots each item's table and sale
 * unit values, so an instance must be created before the prices change and executar called
 * afterwards. executar does nothing unless the order is in editing (not duplication) and the
 * price-policy module is disabled. Each item then keeps its old values, keeps only its old sale
 * price, or just has its totals recalculated, depending on the configured behavior.
 */
package br.com.fennofen.demander.negocio.itempedido;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.itempedido.enums.ComportamentoAtualizacaoPrecoTabelaDoProduto;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UcAplicarComportamentoAtualizacaoPrecoTabelaEdicaoPedido {

    private final List<ItemPedido> itensPedido;
    /**
     * Snapshot keyed by position and product code, filled once in the constructor and never
     * changed afterwards.
     */
    private final Map<String, ValoresItemPedidoEdicao> valoresItensAntesAtualizacao;

    public UcAplicarComportamentoAtualizacaoPrecoTabelaEdicaoPedido(List<ItemPedido> itensPedido) {
        this.itensPedido = itensPedido;
        this.valoresItensAntesAtualizacao = mapearValoresItensAntesAtualizacao();
    }

    public void executar() throws Exception {
        // Returns early on a null or empty list, an empty snapshot, an order not in editing, or an
        // order being duplicated.
        if (!deveAplicarComportamentoAtualizacao()) return;
        if (ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaHabilitado()) return;

        ComportamentoAtualizacaoPrecoTabelaDoProduto comportamento =
                ConfiguracoesAdicionais.getInstance().comportamentoAtualizacaoPrecoTabelaDoProduto();

        for (int indice = 0; indice < itensPedido.size(); indice++) {
            ItemPedido itemPedido = itensPedido.get(indice);
            // Lookup uses the same position-based key as the snapshot; an item that was not there
            // at construction, e.g. one appended at index 2 to a two-item list, has no entry and
            // is left untouched.
            ValoresItemPedidoEdicao valoresPrevios = valoresItensAntesAtualizacao.get(chaveItem(indice, itemPedido));
            if (valoresPrevios == null) continue;

            // Keep-everything behavior restores table and sale values; update-table-keep-sale
            // restores only the sale price; any other behavior leaves the refreshed prices and
            // only recalculates totals.
            if (comportamento.naoAtualizaPrecoDeTabelaMantemPrecoDeVendaEDescontoAcrescimo()) {
                manterValoresAnteriores(itemPedido, valoresPrevios);
                continue;
            }

            if (comportamento.atualizaPrecoDeTabelaMantemPrecoDeVendaERecalculaDescontoAcrescimo()) {
                atualizarValorVendaDoItem(itemPedido, valoresPrevios.valorVenda);
            }

            recalcularTotaisDoItem(itemPedido);
        }
    }

    private boolean deveAplicarComportamentoAtualizacao() {
        if (itensPedido == null) return false;
        if (itensPedido.isEmpty()) return false;
        if (valoresItensAntesAtualizacao == null) return false;
        if (valoresItensAntesAtualizacao.isEmpty()) return false;
        if (!PedidoEmEdicao.getInstance().isEdicao()) return false;
        if (PedidoEmEdicao.getInstance().isPedidoEmDuplicacao()) return false;
        return true;
    }

    private Map<String, ValoresItemPedidoEdicao> mapearValoresItensAntesAtualizacao() {
        Map<String, ValoresItemPedidoEdicao> mapa = new HashMap<>();

        if (itensPedido == null) return mapa;

        for (int indice = 0; indice < itensPedido.size(); indice++) {
            ItemPedido itemPedido = itensPedido.get(indice);
            // Each item is recorded under its own position, so items sharing a product code
            // keep their own values.
            if (mapa.containsKey(chaveItem(indice, itemPedido))) continue;

            mapa.put(chaveItem(indice, itemPedido), new ValoresItemPedidoEdicao(
                            itemPedido.getValorUnitarioDeTabela(),
                            itemPedido.getValorUnitarioDeVenda())
            );
        }

        return mapa;
    }

    /**
     * Example: index 0 with product code 123 gives the key "0|123".
     */
    private static String chaveItem(int indice, ItemPedido item) {
        return indice + "|" + item.getCodProduto();
    }

    /**
     * The old table value goes into both the table and the price-list fields before the sale value
     * is restored and totals recalculated.
     */
    private void manterValoresAnteriores(ItemPedido item, ValoresItemPedidoEdicao valoresPrevios) throws Exception {
        item.setValorUnitarioDeTabela(valoresPrevios.valorTabela);
        item.setValorUnitarioListaPreco(valoresPrevios.valorTabela);
        atualizarValorVendaDoItem(item, valoresPrevios.valorVenda);
        recalcularTotaisDoItem(item);
    }

    private void atualizarValorVendaDoItem(ItemPedido item, double valorVenda) {
        item.setValorUnitarioDeVenda(valorVenda);
        item.setValorUnitarioSemRateioDesconto(valorVenda);
        item.setValorProdutosCompleto(valorVenda);
    }

    /**
     * Discounts are recalculated first, then the product totals with and without discount
     * apportionment are set from the item's own calculations.
     */
    private void recalcularTotaisDoItem(ItemPedido item) {
        item.calcularESetarDescontos();
        item.setValorTotalProdutosComDesconto(item.calcularValorVendaDosProdutos_ComRateio());
        item.setValorProdutosSemRateioDesconto(item.calcularValorVendaDosProdutos_SemRateio());
    }

    private static class ValoresItemPedidoEdicao {
        double valorTabela;
        double valorVenda;

        ValoresItemPedidoEdicao(double valorTabela, double valorVenda) {
            this.valorTabela = valorTabela;
            this.valorVenda = valorVenda;
        }
    }

}
