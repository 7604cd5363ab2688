package br.com.fennofen.demander.aplicacao.base;

/**
 * One filter a listing query applied: its description for the user and the SQL it added.
 */
public class FiltroAplicado {
    private final String descricao;
    private final String sqlFiltro;

    public FiltroAplicado(String descricao, String sqlFiltro) {
        this.descricao = descricao;
        this.sqlFiltro = sqlFiltro;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getSqlFiltro() {
        return sqlFiltro;
    }
}
