/*
 * Stores the levels of each goal perspective and answers the level lookups the goal tracking uses.
 * Rows arrive from the import through criarByTokenizer, go to the table through getContentValues
 * and come back through fillObject. Each level is tied to its perspective by the text
 * codMetaPerspectiva, while updates and deletes match the back-office id. The three queries filter
 * on the perspective's codigo and return nothing for a null perspective. The two list queries sort
 * by nivel ascending, so their results start at the lowest number.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.MetaNivelPerspectiva;
import br.com.fennofen.demander.dominio.sqlite.model.MetaPerspectiva;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for the levels of the goal perspectives (import key 61). Updates and deletes match rows on
 * idRetaguarda. Level 1 is the top; the tracking screen drills down from it.
 */
public class MetaNivelPerspectivaDAO extends CustomDAO<MetaNivelPerspectiva> {

    protected static MetaNivelPerspectivaDAO instance = new MetaNivelPerspectivaDAO();

    @Override
    protected String Tabela() {
        return "MetaNivelPerspectiva";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(MetaNivelPerspectiva objeto) {
        // The method must return text, so the integer back-office id is converted; idRetaguarda 57
        // is matched as "57".
        return String.valueOf(objeto.getIdRetaguarda());
    }

    /**
     * Reattaches a writable database from DBHelper only when the held handle is null or closed;
     * otherwise it returns the instance unchanged.
     */
    public static synchronized MetaNivelPerspectivaDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected MetaNivelPerspectiva fillObject(Cursor cursor) {
        MetaNivelPerspectiva nivel = new MetaNivelPerspectiva();
        // Every column read here must be in the query, or getColumnIndexOrThrow throws
        // IllegalArgumentException; all queries in this class select every column.
        nivel.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        nivel.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        nivel.setCodMetaPerspectiva(cursor.getString(cursor.getColumnIndexOrThrow("codMetaPerspectiva")));
        nivel.setNivel(cursor.getInt(cursor.getColumnIndexOrThrow("nivel")));
        nivel.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
        return nivel;
    }

    @Override
    protected ContentValues getContentValues(MetaNivelPerspectiva nivel) {
        ContentValues valores = new ContentValues();
        valores.put("idRetaguarda", nivel.getIdRetaguarda());
        valores.put("codMetaPerspectiva", nivel.getCodMetaPerspectiva());
        valores.put("nivel", nivel.getNivel());
        valores.put("descricao", nivel.getDescricao());
        return valores;
    }

    @Override
    public MetaNivelPerspectiva criarByTokenizer(StringTokenizer st) {
        MetaNivelPerspectiva nivel = new MetaNivelPerspectiva();
        // Reads idRetaguarda, codMetaPerspectiva, nivel and descricao in this order from the same
        // tokenizer, so the order must match the incoming record.
        nivel.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        nivel.setCodMetaPerspectiva(MStringTokenizer.converterParaString(st));
        nivel.setNivel(MStringTokenizer.converterParaInt(st));
        nivel.setDescricao(MStringTokenizer.converterParaString(st));
        return nivel;
    }

    /**
     * Every level of the perspective, from level 1 down. Empty without a perspective.
     */
    public List<MetaNivelPerspectiva> listarNiveisSuperiores(MetaPerspectiva perspectiva) {
        if (perspectiva == null)
            return new ArrayList<>();
        // Sorted by nivel, so levels stored as 3, 1, 2 come back as 1, 2, 3.
        return cursorToList(db.query(Tabela(), null, "codMetaPerspectiva = ?", new String[]{perspectiva.getCodigo()}, null, null, "nivel ASC"));
    }

    /**
     * The levels above the given one (numbers lower than nivel), from level 1 down: those the
     * user has already drilled through.
     */
    public List<MetaNivelPerspectiva> listarNiveisInferiores(MetaPerspectiva perspectiva, int nivel) {
        if (perspectiva == null)
            return new ArrayList<>();
        // nivel is bound as text. For nivel 3 this returns levels 1 and 2; for nivel 1 it returns
        // an empty list.
        return cursorToList(db.query(Tabela(), null, "codMetaPerspectiva = ? AND nivel < ?",
                new String[]{perspectiva.getCodigo(), String.valueOf(nivel)}, null, null, "nivel ASC"));
    }

    /**
     * The perspective's level of the given number, or null when it has none.
     */
    public MetaNivelPerspectiva listarPorOpcaoENivel(MetaPerspectiva perspectiva, int nivel) {
        if (perspectiva == null)
            return null;
        // The limit "1" keeps at most one row. If two rows share the perspective and number, no
        // order is given, so which one comes back is not fixed.
        return cursorToObject(db.query(Tabela(), null, "codMetaPerspectiva = ? AND nivel = ?",
                new String[]{perspectiva.getCodigo(), String.valueOf(nivel)}, null, null, null, "1"));
    }
}
