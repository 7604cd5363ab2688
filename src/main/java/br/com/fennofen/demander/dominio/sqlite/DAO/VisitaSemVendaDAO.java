/*
 * Maps visits without sale between the VisitaSemVenda model and its SQLite table, and answers the
 * few questions the app asks about them. fillObject reads a row column by column and
 * getContentValues writes the same columns back, while criarByTokenizer builds a visit from an
 * imported line whose fields must arrive in a fixed order. Every public query runs on the db of
 * the shared instance, which getInstance reopens when it is null or closed, so callers should
 * reach the DAO through getInstance.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.VisitaSemVenda;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for the visits without sale (import key 14; the sync exports those with precisaExportar).
 * Updates and deletes match rows on codigo, the server's code.
 */
public class VisitaSemVendaDAO extends CustomDAO<VisitaSemVenda> {

    /**
     * Created when the class loads; its db stays unset until the first getInstance call.
     */
    protected static VisitaSemVendaDAO instance = new VisitaSemVendaDAO();

    @Override
    protected String Tabela() {
        return "VisitaSemVenda";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(VisitaSemVenda objeto) {
        // String.valueOf on a null codigo yields the text "null", which is then the value rows are
        // matched against.
        return String.valueOf(objeto.getCodigo());
    }

    /**
     * Synchronized so that concurrent callers cannot both find the handle missing or closed and
     * replace it at the same time; an open handle is reused as it is.
     */
    public static synchronized VisitaSemVendaDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected VisitaSemVenda fillObject(Cursor cursor) {
        VisitaSemVenda visita = new VisitaSemVenda();
        visita.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        visita.setCodigo(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
        visita.setCodCliente(cursor.getString(cursor.getColumnIndexOrThrow("codCliente")));
        visita.setCodMotivo(cursor.getString(cursor.getColumnIndexOrThrow("codMotivo")));
        visita.setCodVendedor(cursor.getString(cursor.getColumnIndexOrThrow("codVendedor")));
        visita.setDataHora(Data.StrSqlLiteToDateTime(cursor.getString(cursor.getColumnIndexOrThrow("dataHora"))));
        visita.setObservacao(cursor.getString(cursor.getColumnIndexOrThrow("observacao")));
        // Flags are stored as integers and only 1 reads as true, so 0, 2 or any other value gives
        // false.
        visita.setPrecisaExportar(cursor.getInt(cursor.getColumnIndexOrThrow("precisaExportar")) == 1);
        visita.setLatitude(cursor.getString(cursor.getColumnIndexOrThrow("latitude")));
        visita.setLongitude(cursor.getString(cursor.getColumnIndexOrThrow("longitude")));
        visita.setProvider(cursor.getString(cursor.getColumnIndexOrThrow("provider")));
        visita.setUniqueIdCliente(cursor.getString(cursor.getColumnIndexOrThrow("uniqueIdCliente")));
        visita.setRealizado(cursor.getInt(cursor.getColumnIndexOrThrow("realizado")) == 1);
        visita.setPrecisaoGPS(cursor.getDouble(cursor.getColumnIndexOrThrow("precisaoGPS")));
        visita.setCpfCnpjCliente(cursor.getString(cursor.getColumnIndexOrThrow("cpfCnpjCliente")));
        return visita;
    }

    @Override
    protected ContentValues getContentValues(VisitaSemVenda visita) {
        ContentValues valores = new ContentValues();
        valores.put("codigo", visita.getCodigo());
        valores.put("codCliente", visita.getCodCliente());
        valores.put("codMotivo", visita.getCodMotivo());
        valores.put("codVendedor", visita.getCodVendedor());
        valores.put("dataHora", Data.DateTimeToSqlLite(visita.getDataHora()));
        valores.put("observacao", visita.getObservacao());
        valores.put("precisaExportar", visita.isPrecisaExportar() ? 1 : 0);
        valores.put("latitude", visita.getLatitude());
        valores.put("longitude", visita.getLongitude());
        valores.put("provider", visita.getProvider());
        valores.put("uniqueIdCliente", visita.getUniqueIdCliente());
        valores.put("realizado", visita.isRealizado() ? 1 : 0);
        valores.put("precisaoGPS", visita.getPrecisaoGPS());
        valores.put("cpfCnpjCliente", visita.getCpfCnpjCliente());
        return valores;
    }

    @Override
    public VisitaSemVenda criarByTokenizer(StringTokenizer st) {
        VisitaSemVenda visita = new VisitaSemVenda();
        visita.setCodigo(MStringTokenizer.converterParaString(st));
        visita.setCodCliente(MStringTokenizer.converterParaString(st));
        visita.setCodMotivo(MStringTokenizer.converterParaString(st));
        visita.setCodVendedor(MStringTokenizer.converterParaString(st));
        visita.setDataHora(MStringTokenizer.converterParaData(st));
        visita.setObservacao(MStringTokenizer.converterParaString(st));
        visita.setLatitude(MStringTokenizer.converterParaString(st));
        visita.setLongitude(MStringTokenizer.converterParaString(st));
        visita.setProvider(MStringTokenizer.converterParaString(st));
        visita.setUniqueIdCliente(MStringTokenizer.converterParaString(st));
        visita.setRealizado(MStringTokenizer.converterParaBoolean(st));
        visita.setPrecisaoGPS(MStringTokenizer.converterParaDouble(st));
        visita.setCpfCnpjCliente(MStringTokenizer.converterParaString(st));
        return visita;
    }

    public List<VisitaSemVenda> ListarParaExpotacao() {
        // A visit saved with precisaExportar false is written as 0 and so is left out of this
        // list.
        return cursorToList(db.query(Tabela(), null, "precisaExportar = 1", null, null, null, null));
    }

    /**
     * Whether the client has any visit without sale.
     */
    public boolean ExisteVisitaSemVenda(String uniqueIdCliente) {
        // Counts every visit of the client, whatever its date or realizado flag, and only asks
        // whether the count is above zero.
        return DatabaseUtils.queryNumEntries(db, Tabela(), "uniqueIdCliente = ?", new String[]{uniqueIdCliente}) > 0;
    }

    /**
     * Whether the client had a visit without sale in the last qtdeDias days (today counts).
     */
    public boolean VerificaVisitaSemVenda(Cliente cliente, int qtdeDias) {
        // The cutoff is today minus qtdeDias: with qtdeDias = 2, visits dated today, yesterday or
        // the day before pass, three calendar days in all, and with 0 only today's visits do.
        String desde = Data.DateToSqlLite(Data.somarDias(Data.Hoje(), -qtdeDias));
        // strftime drops the time part of dataHora and the two dates are compared as text, which
        // orders them correctly only while both are in year-month-day form.
        return DatabaseUtils.queryNumEntries(db, Tabela(), "uniqueIdCliente = ? AND strftime('%Y-%m-%d', dataHora) >= ?",
                new String[]{cliente.getUniqueId(), desde}) > 0;
    }
}
