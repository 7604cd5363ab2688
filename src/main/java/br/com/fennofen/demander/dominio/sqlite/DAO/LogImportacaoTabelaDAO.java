/*
 * Maps rows of the LogImportacaoTabela table to and from LogImportacaoTabela objects for the
 * CustomDAO base, through one shared instance whose database handle is reopened when needed. Its
 * main job is checking an import: after a table's rows are synced, salvarQtdeRegistrosImportados
 * counts the rows changed since a given time. It stores that count on the matching log entry and
 * throws when the count differs from the expected total.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.LogImportacaoTabela;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.util.Data;

import java.util.Date;
import java.util.Objects;
import java.util.StringTokenizer;

public class LogImportacaoTabelaDAO extends CustomDAO<LogImportacaoTabela> {

    /**
     * Created eagerly, but its db handle is only set in getInstance, so callers should go through
     * getInstance.
     */
    protected static LogImportacaoTabelaDAO instance = new LogImportacaoTabelaDAO();

    @Override
    protected String Tabela() {
        return "LogImportacaoTabela";
    }

    /**
     * Synchronized so concurrent callers do not open handles at once; a closed or missing handle
     * is replaced with a writable one.
     */
    public static synchronized LogImportacaoTabelaDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected String colunaDeleteUpdate() {
        return null;
    }

    @Override
    protected String valorDeleteUpdate(LogImportacaoTabela o) {
        return null;
    }

    @Override
    protected LogImportacaoTabela fillObject(Cursor cursor) {
        LogImportacaoTabela o = new LogImportacaoTabela();
        // Column names must match the table schema; getColumnIndexOrThrow throws if any is
        // missing.
        o.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        o.setIdImportacao(cursor.getString(cursor.getColumnIndexOrThrow("idImportacao")));
        // The timestamp is stored as text and converted with Data in both directions.
        o.setDataHora(Data.StrSqlLiteToDateTime(cursor.getString(cursor.getColumnIndexOrThrow("dataHora"))));
        o.setTabela(cursor.getString(cursor.getColumnIndexOrThrow("tabela")));
        o.setQtdeRegistrosTotal(cursor.getInt(cursor.getColumnIndexOrThrow("qtdeRegistrosTotal")));
        o.setQtdeRegistrosImportados(cursor.getInt(cursor.getColumnIndexOrThrow("qtdeRegistrosImportados")));
        return o;
    }

    @Override
    protected ContentValues getContentValues(LogImportacaoTabela o) {
        // The id column is read in fillObject but never written here.
        ContentValues cv = new ContentValues();
        cv.put("idImportacao", o.getIdImportacao());
        cv.put("dataHora", Data.DateTimeToSqlLite(o.getDataHora()));
        cv.put("tabela", o.getTabela());
        cv.put("qtdeRegistrosTotal", o.getQtdeRegistrosTotal());
        cv.put("qtdeRegistrosImportados", o.getQtdeRegistrosImportados());
        return cv;
    }

    @Override
    public LogImportacaoTabela criarByTokenizer(StringTokenizer st) {
        return null;
    }

    public void salvarQtdeRegistrosImportados(String idImportacao, String nomeTabelaBanco, String nomeTabela, Date dataAlteracaoSincronizacao) throws Exception {
        Cursor cursorquantidadeRegistros = null;
        Cursor cursorLogImportacaoTabela = null;
        try {
            // SQLite cannot bind identifiers, so the table name is formatted in and only the
            // timestamp is bound; rows at or after that time are counted.
            String sql = String.format("SELECT COUNT(1) FROM %s WHERE %s >= ? ", nomeTabelaBanco, "dataAlteracaoSincronizacao");
            cursorquantidadeRegistros = db.rawQuery(sql, new String[]{String.valueOf(Data.DateTimeToSqlLite(dataAlteracaoSincronizacao))});
            final Integer quantidadeRegistros = cursorToCount(cursorquantidadeRegistros);
            // The log is matched by the logical name nomeTabela, while the count above uses the
            // physical table nomeTabelaBanco.
            sql = String.format("SElECT * FROM %s WHERE idImportacao = ? AND tabela = ? LIMIT 1", Tabela());
            cursorLogImportacaoTabela = db.rawQuery(sql, new String[]{String.valueOf(idImportacao), String.valueOf(nomeTabela)});
            final LogImportacaoTabela logImportacaoTabela = cursorToObject(cursorLogImportacaoTabela);
            // With no matching log row, nothing is saved and no check is made.
            if (logImportacaoTabela != null) {
                logImportacaoTabela.setQtdeRegistrosImportados(quantidadeRegistros);
                // Saved before the comparison, so a mismatch is still persisted: total 120 and
                // count 118 stores 118, then throws.
                LogImportacaoTabelaDAO.getInstance().salvar(logImportacaoTabela);
                if (!Objects.equals(logImportacaoTabela.getQtdeRegistrosImportados(), logImportacaoTabela.getQtdeRegistrosTotal())) {
                    throw new ETryedException(String.format("Atenção: falha na importação da tabela %s. Foram recebidos %d registros, no entanto foram atualizados %d. Relate esta situação ao suporte enviando também o backup da base de dados.", nomeTabelaBanco, logImportacaoTabela.getQtdeRegistrosTotal(), logImportacaoTabela.getQtdeRegistrosImportados()));
                }
            }
        } finally {
            // Both cursors are closed in the finally block, including when the mismatch exception
            // is thrown.
            if (cursorquantidadeRegistros != null) {
                cursorquantidadeRegistros.close();
            }
            if (cursorLogImportacaoTabela != null) {
                cursorLogImportacaoTabela.close();
            }
        }
    }
}
