package br.com.fennofen.framework.sinc;

/**
 * Importa uma linha do arquivo de sincronização. pesquisarAntesDeSalvar é falso na primeira
 * sincronização, quando a base ainda está vazia.
 */
public interface IImportarLinha {
	void ImportarRegistro(String linha, Boolean pesquisarAntesDeSalvar) throws Exception;
}
