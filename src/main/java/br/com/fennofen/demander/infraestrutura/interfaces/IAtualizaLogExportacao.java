package br.com.fennofen.demander.infraestrutura.interfaces;

/**
 * Receives the progress of an export: the rows sent for a table, or the error that stopped it.
 */
public interface IAtualizaLogExportacao {
    void onAtualizar(String nomeTabela, int registrosAtualizados);

    void onErro(String nomeTabela, Exception e);
}
