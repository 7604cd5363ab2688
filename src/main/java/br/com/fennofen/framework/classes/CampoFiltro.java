package br.com.fennofen.framework.classes;

/**
 * Opção de filtro de uma tela de pesquisa: o texto da opção, a coluna de filtro que ela seleciona
 * e a dica mostrada no campo de busca.
 */
public class CampoFiltro {
	public final String descricao;
	public final int indexFiltro;
	public final String dica;

	public CampoFiltro(String descricao, int indexFiltro, String dica) {
		this.descricao = descricao;
		this.indexFiltro = indexFiltro;
		this.dica = dica;
	}
}
