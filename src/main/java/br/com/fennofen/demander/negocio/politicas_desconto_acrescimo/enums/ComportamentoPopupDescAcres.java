/*
 * Turns an integer code into the targets (order, order item, or both) that the discount/surcharge
 * popup is offered for.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums;

public enum ComportamentoPopupDescAcres {

	DESABILITADO, 
	PEDIDO_E_ITEM, 
	SOMENTE_ITEM, 
	SOMENTE_PEDIDO;  

	/**
	 * Codes 1 to 3 map in declaration order; any other code gives DESABILITADO.
	 */
	public static ComportamentoPopupDescAcres fromInt(int codigo){
		switch (codigo){
			case 1:
				return PEDIDO_E_ITEM;
			case 2:
				return SOMENTE_ITEM;
			case 3:
				return SOMENTE_PEDIDO;
			default:
				return DESABILITADO;
		}
	}

	public boolean estaDesabilitado() {
		return this == DESABILITADO;
	}

	public boolean isHabilitado() {
		return this != DESABILITADO;
	}
	
	/**
	 * PEDIDO_E_ITEM passes both this check and the order check below.
	 */
	public boolean isHabilitadoParaItemPedido() {
		return this == PEDIDO_E_ITEM || this == SOMENTE_ITEM;
	}

	public boolean isHabilitadoParaPedido() {
		return this == PEDIDO_E_ITEM || this == SOMENTE_PEDIDO;
	}

}
