/*
 * Moves Marca rows between the SQLite table, Marca objects and sync records. fillObject reads a
 * query row, getContentValues builds the values saved on insert or update, and criarByTokenizer
 * builds an object from a sync record. Updates and deletes find rows by codigo. Callers reach the
 * one shared DAO through getInstance, which attaches a writable database when needed.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Marca;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

public class MarcaDAO extends CustomDAO<Marca> {

    /**
     * Created once; getInstance checks and, if needed, replaces its db handle before handing it
     * out, so callers should go through getInstance.
     */
    protected static MarcaDAO instance = new MarcaDAO();

    @Override
    protected String Tabela() {
        return "Marca";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(Marca item) {
        return item.getCodigo();
    }

    /**
     * Synchronized so two callers cannot both reopen the database at once. When the held handle is
     * null or closed, it takes a new writable one from the DBHelper singleton.
     */
    public static synchronized MarcaDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected Marca fillObject(Cursor c) {
        Marca marca = new Marca();
        // getColumnIndexOrThrow throws IllegalArgumentException when the query left a column out,
        // so queries feeding this must select every column.
        marca.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        marca.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
        marca.setDescricao(c.getString(c.getColumnIndexOrThrow("descricao")));
        // Only a stored integer 1 reads back as active; any other number gives false.
        marca.setAtivo(c.getInt(c.getColumnIndexOrThrow("ativo")) == 1);
        return marca;
    }

    @Override
    protected ContentValues getContentValues(Marca marca) {
        ContentValues cv = new ContentValues();
        cv.put("codigo", marca.getCodigo());
        cv.put("descricao", marca.getDescricao());
        cv.put("ativo", marca.getAtivo());
        return cv;
    }

    /** Sync key 08: codigo, descricao, ativo. */
    @Override
    public Marca criarByTokenizer(StringTokenizer st) {
        Marca marca = new Marca();
        // Fields are read in sequence from the same tokenizer, so a missing or extra field in the
        // record shifts every value after it. The local id stays unset here.
        marca.setCodigo(MStringTokenizer.converterParaString(st));
        marca.setDescricao(MStringTokenizer.converterParaString(st));
        marca.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return marca;
    }
}
