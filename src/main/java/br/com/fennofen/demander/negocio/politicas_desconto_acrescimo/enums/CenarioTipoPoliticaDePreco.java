/*
 * Holds one pricing-policy scenario type: a description, a column name, and either an
 * order-scenario code or an order total. The second constructor stores the fixed marker
 * COD_NAO_NECESSARIO as the code, which lets value-based entries be told apart from code-based
 * ones. The first constructor leaves valorTotalPedido at 0.0.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums;

public class CenarioTipoPoliticaDePreco {

	public String descTipo;
	public String nomeColuna;
	public String codigoNoCenarioPedido;
	/**
	 * Set only by the second constructor or by its setter; otherwise it stays 0.0.
	 */
	public double valorTotalPedido;

	public CenarioTipoPoliticaDePreco(String descCampo, String nomeColuna, String codigoNoCenarioPedido) {
		this.descTipo = descCampo;
		this.nomeColuna = nomeColuna;
		this.codigoNoCenarioPedido = codigoNoCenarioPedido;
	}

	public CenarioTipoPoliticaDePreco(String descCampo, String nomeColuna, double valorTotalPedido) {
		this.descTipo = descCampo;
		this.nomeColuna = nomeColuna;
		this.valorTotalPedido = valorTotalPedido;
		this.codigoNoCenarioPedido = "COD_NAO_NECESSARIO" ;
	}

	public String getDescTipo() {
		return descTipo;
	}

	public void setDescTipo(String descTipo) {
		this.descTipo = descTipo;
	}

	public String getNomeColuna() {
		return nomeColuna;
	}

	public void setNomeColuna(String nomeColuna) {
		this.nomeColuna = nomeColuna;
	}

	public String getCodigoNoCenarioPedido() {
		return codigoNoCenarioPedido;
	}

	public void setCodigoNoCenarioPedido(String codigoNoCenarioPedido) {
		this.codigoNoCenarioPedido = codigoNoCenarioPedido;
	}

	public double getValorTotalPedido() {
		return valorTotalPedido;
	}

	public void setValorTotalPedido(double valorTotalPedido) {
		this.valorTotalPedido = valorTotalPedido;
	}

}
