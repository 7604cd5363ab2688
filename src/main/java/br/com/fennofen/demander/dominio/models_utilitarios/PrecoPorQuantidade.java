package br.com.fennofen.demander.dominio.models_utilitarios;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;

import lombok.Getter;
import lombok.Setter;

/**
 * One price tier of a product in a price list, valid from qtdeInicial units on. Tiers sort by
 * qtdeInicial.
 */
@Getter
@Setter
public class PrecoPorQuantidade implements Comparable<PrecoPorQuantidade> {
    private String descricao;
    private String unidade;
    private double qtdeInicial;
    private double valorUnitarioDeTabela;
    private double valorUnitarioDeVenda;
    private double percDescontoMaximo;
    private double percAcrescimoMaximo;
    private boolean permiteVendaFracionaria;

    /**
     * The tier used when no tier of the table applies: from the first unit, in the price list
     * product's unit, at its table price and limits, sold at the item's current price (the table
     * price when there is no item).
     */
    public static PrecoPorQuantidade criarDefault(ItemPedido itemPedido, ListaPrecoProduto listaPrecoProduto) {
        PrecoPorQuantidade preco = new PrecoPorQuantidade();
        if (listaPrecoProduto != null) {
            preco.setUnidade(listaPrecoProduto.getUnidade());
            preco.setValorUnitarioDeTabela(listaPrecoProduto.getValorUnitarioDeTabela());
            preco.setPercDescontoMaximo(listaPrecoProduto.getPercentualDescontoMaximo());
            preco.setPercAcrescimoMaximo(listaPrecoProduto.getPercAcrescimoMaximo());
            preco.setPermiteVendaFracionaria(listaPrecoProduto.getPermiteVendaFracionaria());
        } else if (itemPedido != null) {
            preco.setValorUnitarioDeTabela(itemPedido.getValorUnitarioDeTabela());
        }
        preco.setValorUnitarioDeVenda(itemPedido != null ? itemPedido.getValorUnitarioDeVenda() : preco.getValorUnitarioDeTabela());
        return preco;
    }

    @Override
    public int compareTo(PrecoPorQuantidade outro) {
        return Double.compare(qtdeInicial, outro.qtdeInicial);
    }
}
