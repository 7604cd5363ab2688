package br.com.fennofen.demander.negocio.itempedido.calculo;

/**
 * The unit discount of the item: table price minus sale price. A sale above the table gives a
 * negative value, the unit surcharge.
 */
public class CalculoValorDescontoNoItem {
    private double valorUnitarioDeTabela;
    private double valorUnitarioDeVenda;

    public CalculoValorDescontoNoItem setValorUnitarioDeTabela(double valorUnitarioDeTabela) {
        this.valorUnitarioDeTabela = valorUnitarioDeTabela;
        return this;
    }

    public CalculoValorDescontoNoItem setValorUnitarioDeVenda(double valorUnitarioDeVenda) {
        this.valorUnitarioDeVenda = valorUnitarioDeVenda;
        return this;
    }

    public double executar() {
        return valorUnitarioDeTabela - valorUnitarioDeVenda;
    }
}
