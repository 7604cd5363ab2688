/*
 * Saves GPS captures locally and finds the newest one inside a recent time window.
 * getContentValues writes captures and fillObject reads them back, with the capture time converted
 * by Data.DateTimeToSqlLite and Data.StrSqlLiteToDateTime. Updates and deletes locate a row by its
 * uniqueIDMonitoramentoGPS string, not by either numeric id. criarByTokenizer throws
 * UnsupportedOperationException, so the import cannot create these rows.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.MonitoramentoGPS;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * DAO for the positions captured by the GPS monitoring, written on the device only.
 */
public class MonitoramentoGPSDAO extends CustomDAO<MonitoramentoGPS> {

    protected static MonitoramentoGPSDAO instance = new MonitoramentoGPSDAO();

    @Override
    protected String Tabela() {
        return "MonitoramentoGPS";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "uniqueIDMonitoramentoGPS";
    }

    @Override
    protected String valorDeleteUpdate(MonitoramentoGPS objeto) {
        // String.valueOf turns a null unique id into the text "null", which matches a row only if
        // one was stored with that text.
        return String.valueOf(objeto.getUniqueIDMonitoramentoGPS());
    }

    /**
     * Reattaches a writable database from DBHelper when the held handle is null or closed;
     * synchronized like the other DAOs' getInstance.
     */
    public static synchronized MonitoramentoGPSDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected MonitoramentoGPS fillObject(Cursor cursor) {
        MonitoramentoGPS monitoramento = new MonitoramentoGPS();
        monitoramento.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        monitoramento.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        monitoramento.setUniqueIDMonitoramentoGPS(cursor.getString(cursor.getColumnIndexOrThrow("uniqueIDMonitoramentoGPS")));
        monitoramento.setCodVendedor(cursor.getString(cursor.getColumnIndexOrThrow("codVendedor")));
        monitoramento.setIdStatusMonitoramento(cursor.getInt(cursor.getColumnIndexOrThrow("idStatusMonitoramento")));
        // Reads back the text written by Data.DateTimeToSqlLite in getContentValues; both sides
        // must keep the same format.
        monitoramento.setDataHoraCaptura(Data.StrSqlLiteToDateTime(cursor.getString(cursor.getColumnIndexOrThrow("dataHoraCaptura"))));
        monitoramento.setLatitude(cursor.getString(cursor.getColumnIndexOrThrow("latitude")));
        monitoramento.setLongitude(cursor.getString(cursor.getColumnIndexOrThrow("longitude")));
        monitoramento.setPrecisao(cursor.getDouble(cursor.getColumnIndexOrThrow("precisao")));
        // precisaExportar is written as 1 or 0, and only 1 reads back as true.
        monitoramento.setPrecisaExportar(cursor.getInt(cursor.getColumnIndexOrThrow("precisaExportar")) == 1);
        monitoramento.setProvider(cursor.getString(cursor.getColumnIndexOrThrow("provider")));
        return monitoramento;
    }

    @Override
    protected ContentValues getContentValues(MonitoramentoGPS monitoramento) {
        ContentValues valores = new ContentValues();
        valores.put("idRetaguarda", monitoramento.getIdRetaguarda());
        valores.put("uniqueIDMonitoramentoGPS", monitoramento.getUniqueIDMonitoramentoGPS());
        valores.put("codVendedor", monitoramento.getCodVendedor());
        valores.put("idStatusMonitoramento", monitoramento.getIdStatusMonitoramento());
        valores.put("dataHoraCaptura", Data.DateTimeToSqlLite(monitoramento.getDataHoraCaptura()));
        valores.put("latitude", monitoramento.getLatitude());
        valores.put("longitude", monitoramento.getLongitude());
        valores.put("precisao", monitoramento.getPrecisao());
        valores.put("precisaExportar", monitoramento.isPrecisaExportar() ? 1 : 0);
        valores.put("provider", monitoramento.getProvider());
        return valores;
    }

    @Override
    public MonitoramentoGPS criarByTokenizer(StringTokenizer st) {
        // Any import record routed to this DAO fails here with UnsupportedOperationException.
        throw new UnsupportedOperationException("A tabela MonitoramentoGPS não é importada.");
    }

    /**
     * The latest capture taken in the last given minutes, or null when there is none.
     */
    public MonitoramentoGPS obterUltimaCapturaNosUltimosMinutos(int minutos) {
        // minutos * 60000L is computed as a long, so a large window cannot overflow int. For 5
        // minutes the cutoff is 300000 ms before Data.Agora(). It is formatted by the same helper
        // as the stored times, and the query compares the two.
        String desde = Data.DateTimeToSqlLite(new Date(Data.Agora().getTime() - minutos * 60000L));
        // Newest first with limit 1, so only one of several captures at the same instant is
        // returned; no capture in the window gives null. Captures of every seller count, because
        // no codVendedor filter is applied.
        return cursorToObject(db.query(Tabela(), null, "dataHoraCaptura >= ?", new String[]{desde}, null, null, "dataHoraCaptura DESC", "1"));
    }
}
