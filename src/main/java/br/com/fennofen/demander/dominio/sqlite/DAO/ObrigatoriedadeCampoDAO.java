/*
 * Keeps the ObrigatoriedadeCampo rules on the device, each naming a field by descricaoCampo with a
 * type id and a client id. Sync records come in through criarByTokenizer, are saved through
 * getContentValues and come back through fillObject. Updates and deletes target
 * idObrigatoriedadeCampo, the id carried in the sync record, not the local row id.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

public class ObrigatoriedadeCampoDAO extends CustomDAO<ObrigatoriedadeCampo> {

    protected static ObrigatoriedadeCampoDAO instance = new ObrigatoriedadeCampoDAO();

    @Override
    protected String Tabela() {
        return "ObrigatoriedadeCampo";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idObrigatoriedadeCampo";
    }

    @Override
    protected String valorDeleteUpdate(ObrigatoriedadeCampo item) {
        // The integer id is matched as its decimal text; 12 becomes "12".
        return String.valueOf(item.getIdObrigatoriedadeCampo());
    }

    public static synchronized ObrigatoriedadeCampoDAO getInstance() {
        // Reattaches a writable database from DBHelper when the held handle is null or closed,
        // under the class lock.
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected ObrigatoriedadeCampo fillObject(Cursor c) {
        ObrigatoriedadeCampo o = new ObrigatoriedadeCampo();
        // Each column read must be in the query, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        o.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        o.setIdObrigatoriedadeCampo(c.getInt(c.getColumnIndexOrThrow("idObrigatoriedadeCampo")));
        o.setDescricaoCampo(c.getString(c.getColumnIndexOrThrow("descricaoCampo")));
        // idClienteFennofen is kept as text while the other two ids are integers, matching the
        // converters in criarByTokenizer.
        o.setIdClienteFennofen(c.getString(c.getColumnIndexOrThrow("idClienteFennofen")));
        o.setIdTipoObrigatoriedade(c.getInt(c.getColumnIndexOrThrow("idTipoObrigatoriedade")));
        return o;
    }

    @Override
    protected ContentValues getContentValues(ObrigatoriedadeCampo o) {
        ContentValues cv = new ContentValues();
        // The local id is not written, so an update never changes it.
        cv.put("idObrigatoriedadeCampo", o.getIdObrigatoriedadeCampo());
        cv.put("descricaoCampo", o.getDescricaoCampo());
        cv.put("idClienteFennofen", o.getIdClienteFennofen());
        cv.put("idTipoObrigatoriedade", o.getIdTipoObrigatoriedade());
        return cv;
    }

    /** Sync key 22: idObrigatoriedadeCampo, descricaoCampo, idClienteFennofen, idTipoObrigatoriedade. */
    @Override
    public ObrigatoriedadeCampo criarByTokenizer(StringTokenizer st) {
        ObrigatoriedadeCampo o = new ObrigatoriedadeCampo();
        // These converters read in sequence from one tokenizer, so reordering the lines shifts
        // every value after the moved one.
        o.setIdObrigatoriedadeCampo(MStringTokenizer.converterParaInt(st));
        o.setDescricaoCampo(MStringTokenizer.converterParaString(st));
        o.setIdClienteFennofen(MStringTokenizer.converterParaString(st));
        o.setIdTipoObrigatoriedade(MStringTokenizer.converterParaInt(st));
        return o;
    }
}
