/*
 * Maps sales-action detail rows between an SQLite table, cursors and tokenized import lines, on
 * top of CustomDAO. getInstance opens the shared writable database when needed and returns the
 * single instance. fillObject turns a cursor row into an object, and getContentValues does the
 * reverse for writes. criarByTokenizer builds an object from an import line. ListarByAcaoVenda
 * reads the details of one action through the inherited cursorToList.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.AcaoVendaDetalhamento;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for the action types done within a sales action (import key 72). Like AcaoVendaDAO,
 * updates and deletes match rows on uniqueID.
 */
public class AcaoVendaDetalhamentoDAO extends CustomDAO<AcaoVendaDetalhamento> {

    /**
     * Single shared instance. Only getInstance sets or reopens its db field, so reach the DAO
     * through that method.
     */
    protected static AcaoVendaDetalhamentoDAO instance = new AcaoVendaDetalhamentoDAO();

    @Override
    protected String Tabela() {
        return "AcaoVendaDetalhamento";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "uniqueID";
    }

    @Override
    protected String valorDeleteUpdate(AcaoVendaDetalhamento objeto) {
        return String.valueOf(objeto.getUniqueID());
    }

    /**
     * Synchronized, so only one thread at a time checks and replaces the handle; a new handle is
     * fetched only when it is missing or closed.
     */
    public static synchronized AcaoVendaDetalhamentoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected AcaoVendaDetalhamento fillObject(Cursor cursor) {
        AcaoVendaDetalhamento detalhamento = new AcaoVendaDetalhamento();
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so these
        // names must match the table.
        detalhamento.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        detalhamento.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        detalhamento.setUniqueID(cursor.getString(cursor.getColumnIndexOrThrow("uniqueID")));
        detalhamento.setUniqueIDAcaoVenda(cursor.getString(cursor.getColumnIndexOrThrow("uniqueIDAcaoVenda")));
        detalhamento.setCodTipoAcaoVenda(cursor.getString(cursor.getColumnIndexOrThrow("codTipoAcaoVenda")));
        // precisaExportar is stored as an integer: 1 reads as true, and any other value as false.
        detalhamento.setPrecisaExportar(cursor.getInt(cursor.getColumnIndexOrThrow("precisaExportar")) == 1);
        return detalhamento;
    }

    @Override
    protected ContentValues getContentValues(AcaoVendaDetalhamento detalhamento) {
        ContentValues valores = new ContentValues();
        // id is left out, so writes never set the SQLite row id from the object.
        valores.put("idRetaguarda", detalhamento.getIdRetaguarda());
        valores.put("uniqueID", detalhamento.getUniqueID());
        valores.put("uniqueIDAcaoVenda", detalhamento.getUniqueIDAcaoVenda());
        valores.put("codTipoAcaoVenda", detalhamento.getCodTipoAcaoVenda());
        valores.put("precisaExportar", detalhamento.isPrecisaExportar() ? 1 : 0);
        return valores;
    }

    @Override
    public AcaoVendaDetalhamento criarByTokenizer(StringTokenizer st) {
        AcaoVendaDetalhamento detalhamento = new AcaoVendaDetalhamento();
        // The tokens are read in the order idRetaguarda, uniqueID, uniqueIDAcaoVenda,
        // codTipoAcaoVenda; precisaExportar is not read from the line.
        detalhamento.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        detalhamento.setUniqueID(MStringTokenizer.converterParaString(st));
        detalhamento.setUniqueIDAcaoVenda(MStringTokenizer.converterParaString(st));
        detalhamento.setCodTipoAcaoVenda(MStringTokenizer.converterParaString(st));
        return detalhamento;
    }

    /**
     * The details of one sales action, by its uniqueID.
     */
    public List<AcaoVendaDetalhamento> ListarByAcaoVenda(String uniqueIDAcaoVenda) {
        return cursorToList(db.query(Tabela(), null, "uniqueIDAcaoVenda = ?", new String[]{uniqueIDAcaoVenda}, null, null, null));
    }
}
