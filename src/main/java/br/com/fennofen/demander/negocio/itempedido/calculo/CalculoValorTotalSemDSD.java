package br.com.fennofen.demander.negocio.itempedido.calculo;

/**
 * The sale value before the order's discount over discount (DSD). The unit sale price already
 * carries the DSD, so it is divided back by the DSD factor: 90 with 10% of DSD gives 100 a unit.
 */
public class CalculoValorTotalSemDSD {
    private double valorUnitarioDeVenda;
    private double percentualDescontoSobreDesconto;
    private double quantidade;

    public CalculoValorTotalSemDSD setValorUnitarioDeVenda(double valorUnitarioDeVenda) {
        this.valorUnitarioDeVenda = valorUnitarioDeVenda;
        return this;
    }

    public CalculoValorTotalSemDSD setPercentualDescontoSobreDesconto(double percentualDescontoSobreDesconto) {
        this.percentualDescontoSobreDesconto = percentualDescontoSobreDesconto;
        return this;
    }

    public CalculoValorTotalSemDSD setQuantidade(double quantidade) {
        this.quantidade = quantidade;
        return this;
    }

    /**
     * Without DSD (zero or negative) the plain sale total. A DSD of 100% leaves no base to go back
     * to, so the sale total is returned too.
     */
    public double executar() {
        double fatorDSD = 1 - percentualDescontoSobreDesconto / 100;
        if (percentualDescontoSobreDesconto <= 0 || fatorDSD <= 0) {
            return valorUnitarioDeVenda * quantidade;
        }
        return valorUnitarioDeVenda / fatorDSD * quantidade;
    }
}
