package br.com.fennofen.demander.aplicacao.base;

import java.util.List;

/**
 * Result of the order listing: the listing result plus the sums of the orders found (all orders,
 * and products, freight and commission of the ones not cancelled).
 */
public class RetornoListagemPedidos<T> extends RetornoListagem<T> {
    private double totalPedidos;
    private double totalProdutos;
    private double totalFrete;
    private double totalComissao;

    /**
     * Without the sums: they stay 0, and the count too.
     */
    public RetornoListagemPedidos(List<T> lista, String sql, List<FiltroAplicado> filtrosAplicados) {
        super(lista, sql, filtrosAplicados);
    }

    public RetornoListagemPedidos(List<T> lista, String sql, List<FiltroAplicado> filtrosAplicados, int count,
                                  double totalPedidos, double totalProdutos, double totalFrete, double totalComissao) {
        super(lista, sql, filtrosAplicados, count);
        this.totalPedidos = totalPedidos;
        this.totalProdutos = totalProdutos;
        this.totalFrete = totalFrete;
        this.totalComissao = totalComissao;
    }

    public double getTotalPedidos() {
        return totalPedidos;
    }

    public double getTotalProdutos() {
        return totalProdutos;
    }

    public double getTotalFrete() {
        return totalFrete;
    }

    public double getTotalComissao() {
        return totalComissao;
    }
}
