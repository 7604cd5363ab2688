/*
 * Keeps the goal perspectives on the device. criarByTokenizer turns an import record into an
 * object, getContentValues writes it, and fillObject rebuilds it from a query row. Each
 * perspective carries a text codigo, which MetaNivelPerspectivaDAO matches against its
 * codMetaPerspectiva column. Updates and deletes target the integer back-office id as text.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.MetaPerspectiva;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

/**
 * DAO for the goal perspectives (import key 60). Updates and deletes match rows on idRetaguarda.
 */
public class MetaPerspectivaDAO extends CustomDAO<MetaPerspectiva> {

    protected static MetaPerspectivaDAO instance = new MetaPerspectivaDAO();

    @Override
    protected String Tabela() {
        return "MetaPerspectiva";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(MetaPerspectiva objeto) {
        return String.valueOf(objeto.getIdRetaguarda());
    }

    /**
     * Reattaches a writable database from the DBHelper singleton when the held handle is null or
     * closed; synchronized so concurrent callers don't do it twice.
     */
    public static synchronized MetaPerspectivaDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected MetaPerspectiva fillObject(Cursor cursor) {
        MetaPerspectiva perspectiva = new MetaPerspectiva();
        // getColumnIndexOrThrow throws IllegalArgumentException for a column missing from the
        // query, so callers must select all five columns.
        perspectiva.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        perspectiva.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        perspectiva.setCodigo(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
        perspectiva.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
        // Only a stored integer 1 reads back as active.
        perspectiva.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
        return perspectiva;
    }

    @Override
    protected ContentValues getContentValues(MetaPerspectiva perspectiva) {
        ContentValues valores = new ContentValues();
        valores.put("idRetaguarda", perspectiva.getIdRetaguarda());
        valores.put("codigo", perspectiva.getCodigo());
        valores.put("descricao", perspectiva.getDescricao());
        valores.put("ativo", perspectiva.isAtivo());
        return valores;
    }

    @Override
    public MetaPerspectiva criarByTokenizer(StringTokenizer st) {
        MetaPerspectiva perspectiva = new MetaPerspectiva();
        // Reads idRetaguarda, codigo, descricao and the active flag in sequence; the record's
        // fields must come in this same order.
        perspectiva.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        perspectiva.setCodigo(MStringTokenizer.converterParaString(st));
        perspectiva.setDescricao(MStringTokenizer.converterParaString(st));
        perspectiva.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return perspectiva;
    }
}
