/*
 * Describes a ready-delivery stock scenario: the seller, a product code, an order type
 * configuration and an order unique ID. The seller is fixed when the object is built, from
 * Util.getVendedorLogado, so a seller must be logged in before construction. The other three
 * values are set through setters that return this, so calls chain, e.g. new
 * CenarioEstoqueProntaEntrega().setProduto(cod).setTipoPedido(tipo).
 */
package br.com.fennofen.demander.negocio.estoque.pronta_entrega;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;

/**
 * Model
 *
 */
public class CenarioEstoqueProntaEntrega{
	/**
	 * Final and read once in the constructor, so a later change of logged seller does not affect
	 * an existing instance.
	 */
	private final String codVendedor;
	private String codProduto;
	private ConfigTipoPedido tipoPedido;
	private String uniqueIDPedido;
	
	public CenarioEstoqueProntaEntrega(){
		this.codVendedor = Util.getVendedorLogado().getCodigo();
	}
	
	public String getCodVendedor() {
		return codVendedor;
	}

	public String getCodProduto() {
		return codProduto;
	}

	public String getUniqueIDPedido() {
		return uniqueIDPedido;
	}

	public ConfigTipoPedido getTipoPedido() {
		return tipoPedido;
	}

	public CenarioEstoqueProntaEntrega setTipoPedido(
			ConfigTipoPedido tipoPedido) {
		this.tipoPedido = tipoPedido;
		return this;
	}

	/**
	 * Stores a product code, not a Produto.
	 */
	public CenarioEstoqueProntaEntrega setProduto(String codProduto) {
		this.codProduto = codProduto;
		return this;
	}

	public CenarioEstoqueProntaEntrega setUniqueIDPedido(String uniqueIDPedido) {
		this.uniqueIDPedido = uniqueIDPedido;
		return this;
	}
	
	

	
}
