package br.com.fennofen.demander.dominio.sqlite.model;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * How many rows the sync file announced for a table (qtdeRegistrosTotal, from its T line) and how
 * many were found imported afterwards, per sync (idImportacao).
 */
@Getter
@Setter
public class LogImportacaoTabela extends IdObject {

    private static final long serialVersionUID = 1L;

    /**
     * Sync key -> SQLite table checked after its block is imported. Only tables whose import stamps
     * dataAlteracaoSincronizacao can be counted: products (15) and their prices (13).
     */
    public static final Map<String, String> mapTabelasParaVerificar;

    static {
        Map<String, String> map = new HashMap<>();
        map.put("13", "ListaPrecoProduto");
        map.put("15", "Produto");
        mapTabelasParaVerificar = Collections.unmodifiableMap(map);
    }

    private String idImportacao;
    private Date dataHora;
    private String tabela;
    private Integer qtdeRegistrosTotal;
    private Integer qtdeRegistrosImportados;
}
