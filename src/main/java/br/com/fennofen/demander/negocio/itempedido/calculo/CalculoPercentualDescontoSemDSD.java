package br.com.fennofen.demander.negocio.itempedido.calculo;

/**
 * The item's own discount over the table price, leaving out the order's discount over discount
 * (DSD): table 100 and sale 81 with 10% of DSD give a unit of 90 without DSD, so 10%. A price
 * above the table gives a negative percentage.
 */
public class CalculoPercentualDescontoSemDSD {
    private double valorUnitarioDeTabela;
    private double valorUnitarioDeVenda;
    private double percentualDescontoSobreDesconto;

    public CalculoPercentualDescontoSemDSD setValorUnitarioDeTabela(double valorUnitarioDeTabela) {
        this.valorUnitarioDeTabela = valorUnitarioDeTabela;
        return this;
    }

    public CalculoPercentualDescontoSemDSD setValorUnitarioDeVenda(double valorUnitarioDeVenda) {
        this.valorUnitarioDeVenda = valorUnitarioDeVenda;
        return this;
    }

    public CalculoPercentualDescontoSemDSD setPercentualDescontoSobreDesconto(double percentualDescontoSobreDesconto) {
        this.percentualDescontoSobreDesconto = percentualDescontoSobreDesconto;
        return this;
    }

    /**
     * A zero table price gives 0 instead of dividing.
     */
    public double executar() {
        if (valorUnitarioDeTabela == 0) {
            return 0;
        }
        double valorUnitarioSemDSD = new CalculoValorTotalSemDSD()
                .setValorUnitarioDeVenda(valorUnitarioDeVenda)
                .setPercentualDescontoSobreDesconto(percentualDescontoSobreDesconto)
                .setQuantidade(1)
                .executar();
        return (valorUnitarioDeTabela - valorUnitarioSemDSD) / valorUnitarioDeTabela * 100;
    }
}
