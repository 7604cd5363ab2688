/*
 * Converts commission levels between table rows, ContentValues and positional sync records through
 * one shared instance, whose database getInstance reopens when it is missing or closed.
 * FindAllToOrder lists the whole table in an order the caller chooses.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ComissaoNivel;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for ComissaoNivel (import key 31). Updates and deletes match rows on idRetaguarda.
 */
public class ComissaoNivelDAO extends CustomDAO<ComissaoNivel> {

    /**
     * Shared instance created at class load; its db field is assigned only by getInstance.
     */
    protected static ComissaoNivelDAO instance = new ComissaoNivelDAO();

    @Override
    protected String Tabela() {
        return "ComissaoNivel";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(ComissaoNivel nivel) {
        // The int key becomes its decimal text, so 3 becomes "3", because the key value is handed
        // over as a String.
        return String.valueOf(nivel.getIdRetaguarda());
    }

    public static synchronized ComissaoNivelDAO getInstance() {
        // A missing or closed database is replaced before the instance is returned. The method is
        // synchronized so two threads cannot both open it.
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected ComissaoNivel fillObject(Cursor cursor) {
        ComissaoNivel nivel = new ComissaoNivel();
        // id is the local row id; getContentValues never writes it.
        nivel.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        nivel.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        nivel.setNivel(cursor.getInt(cursor.getColumnIndexOrThrow("nivel")));
        nivel.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
        return nivel;
    }

    @Override
    protected ContentValues getContentValues(ComissaoNivel nivel) {
        ContentValues valores = new ContentValues();
        valores.put("idRetaguarda", nivel.getIdRetaguarda());
        valores.put("nivel", nivel.getNivel());
        valores.put("descricao", nivel.getDescricao());
        return valores;
    }

    @Override
    public ComissaoNivel criarByTokenizer(StringTokenizer st) {
        ComissaoNivel nivel = new ComissaoNivel();
        // Reads the next three fields of st in this order; moving a line shifts every later field
        // onto the wrong setter.
        nivel.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        nivel.setNivel(MStringTokenizer.converterParaInt(st));
        nivel.setDescricao(MStringTokenizer.converterParaString(st));
        return nivel;
    }

    /**
     * Every level, in the given ORDER BY (e.g. "nivel ASC").
     */
    public List<ComissaoNivel> FindAllToOrder(String ordem) {
        // With null columns, selection, arguments, group and having, every column of every row is
        // selected. ordem goes in as the raw ORDER BY text, and a null ordem leaves the row order
        // to SQLite.
        return cursorToList(db.query(Tabela(), null, null, null, null, null, ordem));
    }
}
