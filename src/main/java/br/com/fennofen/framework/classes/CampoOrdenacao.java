package br.com.fennofen.framework.classes;

/**
 * Opção de ordenação de uma tela de pesquisa: o texto da opção e a expressão ORDER BY que ela
 * aplica (por exemplo, "T.valor DESC").
 */
public class CampoOrdenacao {
	public final String descricao;
	public final String campoOrdenacao;

	public CampoOrdenacao(String descricao, String campoOrdenacao) {
		this.descricao = descricao;
		this.campoOrdenacao = campoOrdenacao;
	}
}
