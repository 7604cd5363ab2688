/*
 * Reads and writes the state rows kept in SQLite, keyed on codigo, mapping each row to an Estado
 * object. Building states from sync tokens is refused.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Estado;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

/** The Brazilian states DBHelper writes at creation; they do not come from the sync file. */
public class EstadoDAO extends CustomDAO<Estado> {

    protected static EstadoDAO instance = new EstadoDAO();

    @Override
    protected String Tabela() {
        return "Estado";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(Estado item) {
        // codigo is already text, so it serves as the key value as it is.
        return item.getCodigo();
    }

    /**
     * Replaces a missing or closed connection with a writable one.
     */
    public static synchronized EstadoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected Estado fillObject(Cursor c) {
        Estado estado = new Estado();
        // The columns read here are the ones getContentValues writes, plus id.
        estado.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        estado.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
        estado.setUf(c.getString(c.getColumnIndexOrThrow("uf")));
        estado.setDescricao(c.getString(c.getColumnIndexOrThrow("descricao")));
        return estado;
    }

    @Override
    protected ContentValues getContentValues(Estado estado) {
        ContentValues cv = new ContentValues();
        cv.put("codigo", estado.getCodigo());
        cv.put("uf", estado.getUf());
        cv.put("descricao", estado.getDescricao());
        return cv;
    }

    @Override
    public Estado criarByTokenizer(StringTokenizer st) {
        // Any caller that tries to import states this way ends in UnsupportedOperationException.
        throw new UnsupportedOperationException("A tabela Estado não é importada da sincronização.");
    }
}
