/*
 * Holds one commission rule row: codes for seller, location, customer, product, price list,
 * payment, branch and person type, percentage and quantity bands, and a commission percentage. The
 * percentage band is read inverted: each end is subtracted from 100 and rounded to the product
 * decimal places of the current client, which are fetched through Util on every call.
 * isComissaoDaVenda then checks whether the percentage computed by a CenarioComissao falls inside
 * that inverted band, so the band fields must be set before that check.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.comissao.CenarioComissao;

public class ComissaoConfig extends IdObject {
	private static final long serialVersionUID = 1L;
	private String codVendedor;

	private String codEstado;
	private String codCidade;
	private String codRegiao;

	private String codCliente;
	private String codGrupoCliente;

	private String codGrupoProduto;
	private String codMarca;
	private String codProduto;

	private String codListaPreco;
	private String codCondicaoPagamento;
	private String codFormaPagamento;
	private String codFilialUnidade;
	private String codTipoPessoa;

	/**
	 * Band limits in percent, inicio being the lower end and fim the upper; they are never
	 * compared directly but turned into a 100-based range by the two getters further down.
	 */
	private double faixaInicioPercentual;
	private double faixaFimPercentual;
	/**
	 * Quantity band limits, stored and returned as set, with no conversion in this class.
	 */
	private double faixaInicioQtde;
	private double faixaFimQtde;

	private double percentualComissao;

	public String getCodVendedor() {
		return codVendedor;
	}

	public void setCodVendedor(String codVendedor) {
		this.codVendedor = codVendedor;
	}

	public String getCodEstado() {
		return codEstado;
	}

	public void setCodEstado(String codEstado) {
		this.codEstado = codEstado;
	}

	public String getCodCidade() {
		return codCidade;
	}

	public void setCodCidade(String codCidade) {
		this.codCidade = codCidade;
	}

	public String getCodRegiao() {
		return codRegiao;
	}

	public void setCodRegiao(String codRegiao) {
		this.codRegiao = codRegiao;
	}

	public String getCodCliente() {
		return codCliente;
	}

	public void setCodCliente(String codCliente) {
		this.codCliente = codCliente;
	}

	public String getCodGrupoCliente() {
		return codGrupoCliente;
	}

	public void setCodGrupoCliente(String codGrupoCliente) {
		this.codGrupoCliente = codGrupoCliente;
	}

	public String getCodGrupoProduto() {
		return codGrupoProduto;
	}

	public void setCodGrupoProduto(String codGrupoProduto) {
		this.codGrupoProduto = codGrupoProduto;
	}

	public String getCodMarca() {
		return codMarca;
	}

	public void setCodMarca(String codMarca) {
		this.codMarca = codMarca;
	}

	public String getCodProduto() {
		return codProduto;
	}

	public void setCodProduto(String codProduto) {
		this.codProduto = codProduto;
	}

	public String getCodListaPreco() {
		return codListaPreco;
	}

	public void setCodListaPreco(String codListaPreco) {
		this.codListaPreco = codListaPreco;
	}

	public String getCodCondicaoPagamento() {
		return codCondicaoPagamento;
	}

	public void setCodCondicaoPagamento(String codCondicaoPagamento) {
		this.codCondicaoPagamento = codCondicaoPagamento;
	}

	public String getCodFormaPagamento() {
		return codFormaPagamento;
	}

	public void setCodFormaPagamento(String codFormaPagamento) {
		this.codFormaPagamento = codFormaPagamento;
	}

	public String getCodFilialUnidade() {
		return codFilialUnidade;
	}

	public void setCodFilialUnidade(String codFilialUnidade) {
		this.codFilialUnidade = codFilialUnidade;
	}

	public String getTipoPessoa() {
		return codTipoPessoa;
	}

	public void setTipoPessoa(String codTipoPessoa) {
		this.codTipoPessoa = codTipoPessoa;
	}

	public double getFaixaInicioPercentual() {
		return faixaInicioPercentual;
	}

	public void setFaixaInicioPercentual(double faixaInicioPercentual) {
		this.faixaInicioPercentual = faixaInicioPercentual;
	}

	public double getFaixaFimPercentual() {
		return faixaFimPercentual;
	}

	public double getFaixaInicioQtde() {
		return faixaInicioQtde;
	}

	public void setFaixaInicioQtde(double faixaInicioQtde) {
		this.faixaInicioQtde = faixaInicioQtde;
	}

	public double getFaixaFimQtde() {
		return faixaFimQtde;
	}

	public void setFaixaFimQtde(double faixaFimQtde) {
		this.faixaFimQtde = faixaFimQtde;
	}

	public double getPercentualComissao() {
		return percentualComissao;
	}

	public void setPercentualComissao(double percentualComissao) {
		this.percentualComissao = percentualComissao;
	}

	public void setFaixaFimPercentual(double faixaFimPercentual) {
		this.faixaFimPercentual = faixaFimPercentual;
	}

	/**
	 * No faixa
	 * 0% - 10% = 90% até 100%
	 * 10% - 20% = 80% até 90%
	 */
	public double getPercentualMinimoDescontoDaFaixa() {
		// Reads the decimal places from the global client configuration on each call, so the
		// result follows that configuration at call time. Example: fim 20 with 2 places gives 100
		// - 20 = 80.00, the lower bound of the inverted band.
		int qtdeCasasDecimaisProduto = Util.getClienteFennofen().getQtdeCasasDecimaisProduto();
		return Calculo.arredondar(100 - faixaFimPercentual, qtdeCasasDecimaisProduto);
	}

	/**
	 * Mirror of the minimum: the lower band end gives the upper bound, so inicio 10 gives 90, and
	 * a band of 10 to 20 covers 80 to 90.
	 */
	public double getPercentualMaximoDescontoDaFaixa() {
		int qtdeCasasDecimaisProduto = Util.getClienteFennofen().getQtdeCasasDecimaisProduto();
		return Calculo.arredondar(100 - faixaInicioPercentual, qtdeCasasDecimaisProduto);
	}

	/**
	 * Both ends are inclusive: with a band of 10 to 20, a sale value of 80 or 90 matches and 79.99
	 * does not. A value on a shared edge, such as 90 for bands 0 to 10 and 10 to 20, matches both
	 * rules. The sale value is computed once by the scenario, while the bounds are rounded each
	 * time.
	 */
	public boolean isComissaoDaVenda(CenarioComissao comissao) {
		double percentualDescontoDaVenda = comissao.calcularPercentualDescontoDaVenda();
		double percentualDescontoMinimoDaFaixa = getPercentualMinimoDescontoDaFaixa();
		double percentualDescontoMaximoDaFaixa = getPercentualMaximoDescontoDaFaixa();

		if (percentualDescontoDaVenda < percentualDescontoMinimoDaFaixa) return false;

		return (percentualDescontoDaVenda <= percentualDescontoMaximoDaFaixa);
	}
}
