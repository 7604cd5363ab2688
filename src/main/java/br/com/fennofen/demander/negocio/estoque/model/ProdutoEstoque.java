/*
 * Holds a product code, a stock date kept as SQLite date text and a stock balance. The static
 * factory fills these from a Produto, passing its change date through Data.DateTimeToSqlLite.
 */
package br.com.fennofen.demander.negocio.estoque.model;

import br.com.fennofen.demander.dominio.sqlite.model.IdObject;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.framework.util.Data;

public class ProdutoEstoque extends IdObject{
	private String codigo;
	/**
	 * Stored as formatted text, not as a date object, so it can be compared directly with date
	 * columns in SQL.
	 */
	private String dataEstoque;
	private double saldoEstoque;
	
	/**
	 * The product's dataAlteracao becomes the stock date. Its saldoEstoque is copied unchanged.
	 */
	public static ProdutoEstoque obterProdutoEstoque(Produto p){
		ProdutoEstoque pe = new ProdutoEstoque();
		pe.setCodigo(p.getCodigo());
		pe.setDataEstoque(Data.DateTimeToSqlLite(p.getDataAlteracao()));
		pe.setSaldoEstoque(p.getSaldoEstoque());
		return pe;
	}
	

	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getDataEstoque() {
		return dataEstoque;
	}
	public void setDataEstoque(String dataEstoque) {
		this.dataEstoque = dataEstoque;
	}
	public double getSaldoEstoque() {
		return saldoEstoque;
	}
	public void setSaldoEstoque(double saldoEstoque) {
		this.saldoEstoque = saldoEstoque;
	}
	
	
}
