/*
 * Maps tax client types between the sync line, the TipoClienteTributario object and the SQLite
 * row. The line supplies codigo, descricao and ativo in that order. getContentValues stores those
 * three columns, and fillObject reads them back with the local row id. Unlike TipoAcaoVenda, there
 * is no back-office id here: codigo alone identifies a row for updates and deletes.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.TipoClienteTributario;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

/**
 * DAO for TipoClienteTributario (import key 41). Updates and deletes match rows on codigo.
 */
public class TipoClienteTributarioDAO extends CustomDAO<TipoClienteTributario> {

    protected static TipoClienteTributarioDAO instance = new TipoClienteTributarioDAO();

    @Override
    protected String Tabela() {
        return "TipoClienteTributario";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(TipoClienteTributario objeto) {
        // codigo is read with getString, so String.valueOf only passes the text through; a null
        // code becomes "null".
        return String.valueOf(objeto.getCodigo());
    }

    public static synchronized TipoClienteTributarioDAO getInstance() {
        // Reopens the shared writable connection when it was never set or has been closed.
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected TipoClienteTributario fillObject(Cursor cursor) {
        TipoClienteTributario tipo = new TipoClienteTributario();
        tipo.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        tipo.setCodigo(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
        tipo.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
        // Only a stored 1 counts as active; 0 or any other value gives false.
        tipo.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
        return tipo;
    }

    @Override
    protected ContentValues getContentValues(TipoClienteTributario tipo) {
        ContentValues valores = new ContentValues();
        valores.put("codigo", tipo.getCodigo());
        valores.put("descricao", tipo.getDescricao());
        // The Boolean is stored as 1 or 0, so it round-trips through the == 1 test above.
        valores.put("ativo", tipo.isAtivo());
        return valores;
    }

    @Override
    public TipoClienteTributario criarByTokenizer(StringTokenizer st) {
        TipoClienteTributario tipo = new TipoClienteTributario();
        // Each converter consumes the next field, so the line must carry code, description and
        // active flag in exactly this order.
        tipo.setCodigo(MStringTokenizer.converterParaString(st));
        tipo.setDescricao(MStringTokenizer.converterParaString(st));
        tipo.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return tipo;
    }
}
