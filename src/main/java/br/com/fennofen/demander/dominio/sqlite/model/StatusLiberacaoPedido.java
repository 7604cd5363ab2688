/*
 * Order release states with their stored integer codes; converter maps a code back to its state.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

public enum StatusLiberacaoPedido {

	BLOQUEADO           (0),
	LIBERADO            (1),
	REJEITADO           (2),
	PENDENCIA_PEDIDO_RELACIONADO(3);

	private final int codigo;

	private StatusLiberacaoPedido(int codigo) {
		this.codigo = codigo;
	}

	public int toInt(){
		return codigo;
	}

	/**
	 * A pending related order also counts as blocked.
	 */
	public boolean isBloqueado() {
		return this==BLOQUEADO || this==PENDENCIA_PEDIDO_RELACIONADO;
	}

	/**
	 * Null or unknown codes fall back to BLOQUEADO; for example, 3 gives
	 * PENDENCIA_PEDIDO_RELACIONADO and 7 gives BLOQUEADO.
	 */
	public static StatusLiberacaoPedido converter(Integer codigo) {
		if(codigo != null) {
			for(StatusLiberacaoPedido value : values()) {
				if(value.codigo == codigo) {
					return value;
				}
			}
		}
		return BLOQUEADO;
	}
}
