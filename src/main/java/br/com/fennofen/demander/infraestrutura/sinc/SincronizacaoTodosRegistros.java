package br.com.fennofen.demander.infraestrutura.sinc;

import br.com.fennofen.demander.infraestrutura.util.Preferences;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tables whose records must all come again on the next sync, usually because an upgrade added
 * columns to them. They are kept in a preference until a sync succeeds, and sent to the server in
 * the TABELAS_FULL_UPDATE parameter as a comma-separated list of table names.
 */
public class SincronizacaoTodosRegistros {

    private static final String PREF_TABELAS = "tabelasSincronizarTodosRegistros";
    private static final String PARAMETRO_TABELAS = "TABELAS_FULL_UPDATE";

    /**
     * A table marked more than once is listed once.
     */
    public static void marcarPrefTabelaParaSincronizar(String nomeTabela) {
        Set<String> tabelas = obterTabelas();
        tabelas.add(nomeTabela);
        Preferences.SavePreference(PREF_TABELAS, String.join(",", tabelas));
    }

    /**
     * Adds the parameter only when some table is marked.
     */
    public static void addTabelasNosParamsSincronizacao(List<NameValuePair> parametros) {
        Set<String> tabelas = obterTabelas();
        if (!tabelas.isEmpty()) {
            parametros.add(new BasicNameValuePair(PARAMETRO_TABELAS, String.join(",", tabelas)));
        }
    }

    public static void limparPrefTabelasAposSincronizado() {
        Preferences.removePreference(PREF_TABELAS);
    }

    private static Set<String> obterTabelas() {
        Set<String> tabelas = new LinkedHashSet<>();
        for (String tabela : Preferences.getPreference(PREF_TABELAS, "").split(",")) {
            if (!tabela.trim().isEmpty()) {
                tabelas.add(tabela.trim());
            }
        }
        return tabelas;
    }
}
