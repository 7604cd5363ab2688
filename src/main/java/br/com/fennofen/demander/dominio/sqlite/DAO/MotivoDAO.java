/*
 * Moves Motivo rows between the SQLite table, DcObject instances and sync records.
 * criarByTokenizer builds an object from the import, getContentValues produces the saved values,
 * and fillObject rebuilds an object from a query row. getInstance hands out the one shared DAO,
 * reattaching a writable database when its handle is null or closed.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.DcObject;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

/**
 * DAO for Motivo, the reasons of a visit without sale (import key 11). Its rows are plain
 * code/description records. Updates and deletes match rows on codigo.
 */
public class MotivoDAO extends CustomDAO<DcObject> {

    protected static MotivoDAO instance = new MotivoDAO();

    @Override
    protected String Tabela() {
        return "Motivo";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(DcObject objeto) {
        // String.valueOf keeps a null code as the text "null" instead of throwing, so such an
        // update or delete matches no normally imported row.
        return String.valueOf(objeto.getCodigo());
    }

    public static synchronized MotivoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected DcObject fillObject(Cursor cursor) {
        DcObject motivo = new DcObject();
        // getColumnIndexOrThrow throws IllegalArgumentException when the query lacks one of these
        // four columns.
        motivo.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        motivo.setCodigo(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
        motivo.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
        // Only a stored integer 1 reads back as active.
        motivo.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
        return motivo;
    }

    @Override
    protected ContentValues getContentValues(DcObject motivo) {
        ContentValues valores = new ContentValues();
        valores.put("codigo", motivo.getCodigo());
        valores.put("descricao", motivo.getDescricao());
        valores.put("ativo", motivo.getAtivo());
        return valores;
    }

    @Override
    public DcObject criarByTokenizer(StringTokenizer st) {
        DcObject motivo = new DcObject();
        // Reads codigo, descricao and the active flag in sequence from one tokenizer; the record
        // must list them in this order.
        motivo.setCodigo(MStringTokenizer.converterParaString(st));
        motivo.setDescricao(MStringTokenizer.converterParaString(st));
        motivo.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return motivo;
    }
}
