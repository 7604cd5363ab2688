/*
 * Maps Rota objects to Rota_Deletado rows and back, and lists the deletions still flagged for
 * export. RotaDAO.ExcluirRota builds its insert with this class's getContentValues, so the columns
 * written here decide what a deletion record holds: code, seller, flag and uniqueId. Imports are
 * refused, and getInstance opens db before any query.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Rota;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for Rota_Deletado: routes deleted on the device (RotaDAO.ExcluirRota), kept until the sync
 * has sent the deletion.
 */
public class RotaDeletadaDAO extends CustomDAO<Rota> {

    /**
     * The instance is created eagerly, and its db field is set by getInstance.
     */
    protected static RotaDeletadaDAO instance = new RotaDeletadaDAO();

    @Override
    protected String Tabela() {
        return "Rota_Deletado";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "uniqueId";
    }

    @Override
    protected String valorDeleteUpdate(Rota objeto) {
        return String.valueOf(objeto.getUniqueId());
    }

    public static synchronized RotaDeletadaDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected Rota fillObject(Cursor cursor) {
        Rota rota = new Rota();
        rota.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        // descricao and ativo are not stored here, so a Rota read back carries only its
        // identifiers and the flag.
        rota.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("codigo")));
        rota.setCodVendedor(cursor.getString(cursor.getColumnIndexOrThrow("codVendedor")));
        rota.setPrecisaExportar(cursor.getInt(cursor.getColumnIndexOrThrow("precisaExportar")) == 1);
        rota.setUniqueId(cursor.getString(cursor.getColumnIndexOrThrow("uniqueId")));
        return rota;
    }

    @Override
    protected ContentValues getContentValues(Rota rota) {
        ContentValues valores = new ContentValues();
        valores.put("codigo", rota.getCodigo());
        valores.put("codVendedor", rota.getCodVendedor());
        // ExcluirRota overwrites this value with 1 after the call.
        valores.put("precisaExportar", rota.isPrecisaExportar() ? 1 : 0);
        valores.put("uniqueId", rota.getUniqueId());
        return valores;
    }

    @Override
    public Rota criarByTokenizer(StringTokenizer st) {
        // Any import line routed to this DAO fails with this exception.
        throw new UnsupportedOperationException("A tabela Rota_Deletado não é importada.");
    }

    public List<Rota> ListarExcluidosParaExpotacao() {
        // Only flagged records are returned, in no set order.
        return cursorToList(db.query(Tabela(), null, "precisaExportar = 1", null, null, null, null));
    }
}
