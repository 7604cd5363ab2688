/*
 * Carries the monetary figures of one order summary and combines them into two grand totals, which
 * differ only in whether the net or the gross merchandise value is used. Freight, IPI, ICMS-ST,
 * the additional fee and accessory expenses are added, and the separately shown discount is
 * subtracted.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

public class DadosResumoPedido
{
    /**
     * These two are boxed, so they start as null while the primitive fields start at 0.
     */
    private Double valorLiquidoPedido;
    private Double valorBrutoPedido;
    private double descontoDestacado;
    private double valorIPI;
    private double valorIcmsSt;
    private double frete;
    private double taxaAdicional;
    private double valorDespesasAcessorias;
    /**
     * Obtém o valor total do pedido considerando o valor líquido.
     */
    public double obterValorTotalPedido()
    {
        // Example: freight 10, IPI 5, ICMS-ST 3, fee 2, net 100, expenses 0 and discount 20 give
        // 100. The net value is a Double unboxed here, so it must be set before calling.
        return (getFrete() + getValorIPI() + getValorIcmsSt() + getTaxaAdicional() + getValorLiquidoPedido() + getValorDespesasAcessorias() - getDescontoDestacado());
    }
    /**
     * Obtém o valor total do pedido considerando o valor bruto.
     */
    public double obterValorTotalBrutoDoPedido()
    {
        // Same sum with the gross value in place of the net one, so with gross 120 the example
        // above gives 120; the gross Double must be set first.
        return (getFrete() + getValorIPI() + getValorIcmsSt() + getTaxaAdicional() + getValorBrutoPedido() + getValorDespesasAcessorias() - getDescontoDestacado());
    }
    public double getValorDespesasAcessorias()
    {
        return valorDespesasAcessorias;
    }

    public void setValorDespesasAcessorias(double valorDespesasAcessorias)
    {
        this.valorDespesasAcessorias = valorDespesasAcessorias;
    }

    public double getDescontoDestacado()
    {
        return descontoDestacado;
    }

    public void setDescontoDestacado(double descontoDestacado)
    {
        this.descontoDestacado = descontoDestacado;
    }

    public Double getValorLiquidoPedido()
    {
        return valorLiquidoPedido;
    }

    public void setValorLiquidoPedido(Double valorLiquidoPedido)
    {
        this.valorLiquidoPedido = valorLiquidoPedido;
    }

    public Double getValorBrutoPedido()
    {
        return valorBrutoPedido;
    }


    public void setValorBrutoPedido(Double valorBrutoPedido)
    {
        this.valorBrutoPedido = valorBrutoPedido;
    }

    public double getValorIPI()
    {
        return valorIPI;
    }

    public void setValorIPI(double valorIPI)
    {
        this.valorIPI = valorIPI;
    }

    public double getValorIcmsSt()
    {
        return valorIcmsSt;
    }

    public void setValorIcmsSt(double valorIcmsSt)
    {
        this.valorIcmsSt = valorIcmsSt;
    }

    public double getFrete()
    {
        return frete;
    }

    public void setFrete(double frete)
    {
        this.frete = frete;
    }

    public double getTaxaAdicional()
    {
        return taxaAdicional;
    }

    public void setTaxaAdicional(double taxaAdicional)
    {
        this.taxaAdicional = taxaAdicional;
    }

}
