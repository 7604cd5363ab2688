package br.com.fennofen.demander.negocio.itempedido.calculo;

/**
 * The amount the order's discount over discount (DSD) takes off the item: the total without DSD
 * minus the sale total. 2 units at 90 with 10% of DSD give 200 - 180 = 20.
 */
public class CalculoValorTotalDoDSD {
    private double valorUnitarioDeVenda;
    private double percentualDescontoSobreDesconto;
    private double quantidade;

    public CalculoValorTotalDoDSD setValorUnitarioDeVenda(double valorUnitarioDeVenda) {
        this.valorUnitarioDeVenda = valorUnitarioDeVenda;
        return this;
    }

    public CalculoValorTotalDoDSD setPercentualDescontoSobreDesconto(double percentualDescontoSobreDesconto) {
        this.percentualDescontoSobreDesconto = percentualDescontoSobreDesconto;
        return this;
    }

    public CalculoValorTotalDoDSD setQuantidade(double quantidade) {
        this.quantidade = quantidade;
        return this;
    }

    public double executar() {
        double totalSemDSD = new CalculoValorTotalSemDSD()
                .setValorUnitarioDeVenda(valorUnitarioDeVenda)
                .setPercentualDescontoSobreDesconto(percentualDescontoSobreDesconto)
                .setQuantidade(quantidade)
                .executar();
        return totalSemDSD - valorUnitarioDeVenda * quantidade;
    }
}
