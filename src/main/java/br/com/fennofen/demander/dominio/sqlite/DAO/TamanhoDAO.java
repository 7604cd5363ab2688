/*
 * Maps product sizes between the sync line, the Tamanho object and the SQLite row.
 * criarByTokenizer reads codigo and then ordem from the line, and getContentValues writes those
 * two columns. fillObject reads them back together with the local row id. codigo is the key for
 * updates and deletes.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Tamanho;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

/**
 * DAO for Tamanho, the product sizes (import key 101). Updates and deletes match rows on codigo.
 */
public class TamanhoDAO extends CustomDAO<Tamanho> {

    protected static TamanhoDAO instance = new TamanhoDAO();

    @Override
    protected String Tabela() {
        return "Tamanho";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(Tamanho objeto) {
        // codigo is text (fillObject reads it with getString), so String.valueOf passes it through
        // unchanged; a null code becomes the text "null".
        return String.valueOf(objeto.getCodigo());
    }

    public static synchronized TamanhoDAO getInstance() {
        // Reopens the shared writable connection when it was never set or has been closed;
        // synchronized so that racing callers open it only once.
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected Tamanho fillObject(Cursor cursor) {
        Tamanho tamanho = new Tamanho();
        tamanho.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        tamanho.setCodigo(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
        // ordem is the size's sort position as received from the sync line.
        tamanho.setOrdem(cursor.getInt(cursor.getColumnIndexOrThrow("ordem")));
        return tamanho;
    }

    @Override
    protected ContentValues getContentValues(Tamanho tamanho) {
        ContentValues valores = new ContentValues();
        valores.put("codigo", tamanho.getCodigo());
        valores.put("ordem", tamanho.getOrdem());
        return valores;
    }

    @Override
    public Tamanho criarByTokenizer(StringTokenizer st) {
        Tamanho tamanho = new Tamanho();
        // Each converter call consumes the next field, so this order is the line's layout: code
        // first, then ordem. Swapping the two calls would misread every line.
        tamanho.setCodigo(MStringTokenizer.converterParaString(st));
        tamanho.setOrdem(MStringTokenizer.converterParaInt(st));
        return tamanho;
    }
}
