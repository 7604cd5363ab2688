/*
 * Checks that a freight type is among the types the branch unit allows, and throws
 * ETipoFreteNaoLiberadoPelaFilial carrying both objects otherwise.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.realm.model.TipoFrete;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.infraestrutura.exception.ETipoFreteNaoLiberadoPelaFilial;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;

public class ValidacaoTipoFreteLiberadoPorFilial {

	private TipoFrete tipoFrete;
	private FilialUnidade filialUnidade;

	public ValidacaoTipoFreteLiberadoPorFilial setFilialUnidade(FilialUnidade filialUnidade) {
		this.filialUnidade = filialUnidade;
		return this;
	}

	public ValidacaoTipoFreteLiberadoPorFilial setTipoFrete(TipoFrete tipoFrete) {
		this.tipoFrete = tipoFrete;
		return this;
	}

	public void executar() throws Exception{

		if (this.filialUnidade != null && this.tipoFrete != null) {
			// A missing unit or freight type, or an empty allowed list, skips the check, so an
			// empty list allows every type.
			if (!Util.isEmpty(this.filialUnidade.getTiposFreteLiberados())) {
				boolean liberado = false;
				for (String codTipoFrete : ListUtils.converterEmArray(this.filialUnidade.getTiposFreteLiberados())) {
					// Codes are compared as text, so the numeric code is converted first. Example:
					// code 3 matches an entry "3" but not "03".
					if (codTipoFrete.equals(String.valueOf(this.tipoFrete.getCodigo()))){
						liberado = true;
						break;
					}
				}
				if (!liberado) {
					throw new ETipoFreteNaoLiberadoPelaFilial(this.filialUnidade, this.tipoFrete);
				}
			}
		}
	}
}
