/*
 * Records each compaction attempt of the Realm store: its time, size, error text and whether it
 * compacted. Objects go to the local table through getContentValues and come back through
 * fillObject. Having no back-office key, updates and deletes match the local id column through
 * getSQLLiteId. criarByTokenizer throws, so these rows never come from the import.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.MonitoramentoRealm;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.StringTokenizer;

/**
 * DAO for the Realm compaction log, written on the device only.
 */
public class MonitoramentoRealmDAO extends CustomDAO<MonitoramentoRealm> {

    protected static MonitoramentoRealmDAO instance = new MonitoramentoRealmDAO();

    @Override
    protected String Tabela() {
        return "MonitoramentoRealm";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "id";
    }

    @Override
    protected String valorDeleteUpdate(MonitoramentoRealm objeto) {
        // Only an object whose SQLLiteId holds its row id, such as one read through fillObject,
        // points at its row for an update or delete.
        return String.valueOf(objeto.getSQLLiteId());
    }

    /**
     * Reattaches a writable database from DBHelper when the held handle is null or closed.
     */
    public static synchronized MonitoramentoRealmDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected MonitoramentoRealm fillObject(Cursor cursor) {
        MonitoramentoRealm monitoramento = new MonitoramentoRealm();
        monitoramento.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        monitoramento.setDataHora(Data.StrSqlLiteToDateTime(cursor.getString(cursor.getColumnIndexOrThrow("dataHora"))));
        monitoramento.setTamanho(cursor.getDouble(cursor.getColumnIndexOrThrow("tamanho")));
        monitoramento.setErro(cursor.getString(cursor.getColumnIndexOrThrow("erro")));
        // compactou is written as 1 or 0, and only 1 reads back as true.
        monitoramento.setCompactou(cursor.getInt(cursor.getColumnIndexOrThrow("compactou")) == 1);
        return monitoramento;
    }

    @Override
    protected ContentValues getContentValues(MonitoramentoRealm monitoramento) {
        ContentValues valores = new ContentValues();
        // id is not written, so an update never changes the row's id.
        valores.put("dataHora", Data.DateTimeToSqlLite(monitoramento.getDataHora()));
        valores.put("tamanho", monitoramento.getTamanho());
        valores.put("erro", monitoramento.getErro());
        valores.put("compactou", monitoramento.isCompactou() ? 1 : 0);
        return valores;
    }

    @Override
    public MonitoramentoRealm criarByTokenizer(StringTokenizer st) {
        // Import records for this table are rejected with UnsupportedOperationException.
        throw new UnsupportedOperationException("A tabela MonitoramentoRealm não é importada.");
    }
}
