/*
 * Checks that a price list tied to one branch unit is used only with that unit. Callers set the
 * unit and the list through chained setters and then call executar, which throws a message naming
 * both when the list's branch code differs from the unit's code.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ValidacaoListaPrecoRestrita {
	private FilialUnidade filialUnidade;
	private ListaPreco listaPreco;

	public ValidacaoListaPrecoRestrita setFilialUnidade(FilialUnidade filialUnidade) {
		this.filialUnidade = filialUnidade;
		return this;
	}

	public ValidacaoListaPrecoRestrita setListaPreco(ListaPreco listaPreco) {
		this.listaPreco = listaPreco;
		return this;
	}

	public void executar() throws Exception {
		// Skips the check when either input is missing or the list carries no branch code, so
		// lists without a branch code pass with any unit.
		if(this.listaPreco != null && this.filialUnidade != null && this.listaPreco.temCodFilialUnidade()){
			if(!listaPreco.getCodFilialUnidade().equals(this.filialUnidade.getCodigo())){
				String mensagem = String.format("Lista de Preço %s não pode ser usada com a Filial Unidade %s.",
						listaPreco.getCodigoAndDescricao(), filialUnidade.getCodigoAndDescricao());
				throw new ETryedExceptionSemSentry(mensagem);
			}
		}
	}
}
