/*
 * Holds the result of a listing query: the items, the SQL that produced them, the filters applied
 * and a count.
 */
package br.com.fennofen.demander.aplicacao.base;

import java.util.ArrayList;
import java.util.List;

public class RetornoListagem<T> {
    private List<T> lista;
    private String sql;
    private List<FiltroAplicado> filtrosAplicados;
    private int count;

    public RetornoListagem(List<T> lista, String sql, List<FiltroAplicado> filtrosAplicados, int count) {
        this.lista = lista;
        this.sql = sql;
        this.filtrosAplicados = filtrosAplicados;
        this.count = count;
    }

    /**
     * Leaves count at 0.
     */
    public RetornoListagem(List<T> lista, String sql, List<FiltroAplicado> filtrosAplicados) {
        this.lista = lista;
        this.sql = sql;
        this.filtrosAplicados = filtrosAplicados;
    }

    /**
     * Empty result: new empty lists, empty SQL text and count 0.
     */
    public RetornoListagem() {
        this.lista = new ArrayList<T>();
        this.sql = "";
        this.filtrosAplicados = new ArrayList<FiltroAplicado>();
    }

    public List<T> getLista() {
        return lista;
    }

    public String getSql() {
        return sql;
    }

    public List<FiltroAplicado> getFiltrosAplicados() {
        return filtrosAplicados;
    }

    public int getCount() {
        return count;
    }

    /**
     * Clears the held list in place, so a list obtained earlier from getLista becomes empty too.
     */
    public void limparListaRegistros(){
        lista.clear();
    }
}
