/*
 * Turns an integer configuration code into a price-policy behaviour and answers the flag checks
 * callers make on it.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums;

public enum ComportamentoPoliticaDePreco {
	
	CONFORME_CONFIG_EMPRESA, 
	DESABILITADO, 
	HABILITADO_COM_REGRA_MANUAL, 
	HABILITADO_SEM_REGRA_MANUAL;  

	/**
	 * Only -1, 1 and 2 have their own constant. Every other code, 0 included, falls to
	 * DESABILITADO, so an unknown value turns policies off.
	 */
	public static ComportamentoPoliticaDePreco parse(int codigo){
		switch (codigo){
			case -1:
				return CONFORME_CONFIG_EMPRESA;	
			case 1:
				return HABILITADO_COM_REGRA_MANUAL;
			case 2:
				return HABILITADO_SEM_REGRA_MANUAL;
			default:
				return DESABILITADO;
		}
	}
	
	public boolean isConformeConigEmpresa(){
		return this == CONFORME_CONFIG_EMPRESA;
	}
	
	/**
	 * Also true for CONFORME_CONFIG_EMPRESA, because only DESABILITADO counts as off.
	 */
	public boolean estaHabilitado(){
		return this != DESABILITADO;
	}
	
	public boolean estaDesabilitado(){
		return this == DESABILITADO;
	}
	
	public boolean permiteAddRegraManual(){
		return this == HABILITADO_COM_REGRA_MANUAL;
	}
	
	public boolean naoPermiteAddRegraManual(){
		return this == HABILITADO_SEM_REGRA_MANUAL;
	}

}
