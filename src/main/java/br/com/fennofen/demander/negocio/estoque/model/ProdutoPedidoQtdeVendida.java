/*
 * Carries one order item as returned by SqlEstoqueReservado.obterSqlPedidosQtdeVendida: the order,
 * product and order-type codes, the emission date as text and the quantity sold.
 */
package br.com.fennofen.demander.negocio.estoque.model;

/**
 * Model
 *
 */
public class ProdutoPedidoQtdeVendida {

	/**
	 * These field names match that query's column aliases: codPedido, codProduto, codTipoPedido,
	 * dataEmissao and qtdeVendida.
	 */
	private String codPedido;
	private String codProduto;
	private String codTipoPedido;
	private String dataEmissao;
	/**
	 * A double, so fractional item quantities are kept.
	 */
	private double qtdeVendida;
	
	public String getCodPedido() {
		return codPedido;
	}
	public void setCodPedido(String codPedido) {
		this.codPedido = codPedido;
	}
	public String getCodProduto() {
		return codProduto;
	}
	public void setCodProduto(String codProduto) {
		this.codProduto = codProduto;
	}
	public String getDataEmissao() {
		return dataEmissao;
	}
	public void setDataEmissao(String dataEmissao) {
		this.dataEmissao = dataEmissao;
	}
	public double getQtdeVendida() {
		return qtdeVendida;
	}
	public void setQtdeVendida(double qtdeVendida) {
		this.qtdeVendida = qtdeVendida;
	}

	public String getCodTipoPedido() {
		return codTipoPedido;
	}

	public void setCodTipoPedido(String codTipoPedido) {
		this.codTipoPedido = codTipoPedido;
	}

	
	
	
	
	
}
