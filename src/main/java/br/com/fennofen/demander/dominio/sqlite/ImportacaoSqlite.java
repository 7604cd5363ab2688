/*
 * Holds, immutably, the DAO that stores one kind of imported record together with the table name
 * shown to the user and the int qtdePulosToken.
 */
package br.com.fennofen.demander.dominio.sqlite;

import br.com.fennofen.demander.dominio.sqlite.DAO.CustomDAO;

public class ImportacaoSqlite {
    private final CustomDAO<?> customDAO;
    private final String nomeTabelaExibicao;
    private final int qtdePulosToken;
    /**
     * The two-argument form sets qtdePulosToken to 0.
     */
    public ImportacaoSqlite(CustomDAO<?> customDAO, String nomeTabelaExibicao) { this(customDAO, nomeTabelaExibicao, 0); }
    public ImportacaoSqlite(CustomDAO<?> customDAO, String nomeTabelaExibicao, int qtdePulosToken) { this.customDAO = customDAO; this.nomeTabelaExibicao = nomeTabelaExibicao; this.qtdePulosToken = qtdePulosToken; }
    public CustomDAO<?> getCustomDAO() { return customDAO; }
    public String getNomeTabelaExibicao() { return nomeTabelaExibicao; }
    public int getQtdePulosToken() { return qtdePulosToken; }
}
