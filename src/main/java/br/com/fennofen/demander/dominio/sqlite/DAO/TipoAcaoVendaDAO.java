/*
 * Maps sale action types between the sync line, the TipoAcaoVenda object and the SQLite row. The
 * line supplies idRetaguarda, codigo, descricao and ativo in that order. getContentValues stores
 * the same four values, and fillObject adds the local row id. Updates and deletes find the row
 * through idRetaguarda, not codigo.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.TipoAcaoVenda;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

/**
 * DAO for TipoAcaoVenda (import key 70). Updates and deletes match rows on idRetaguarda.
 */
public class TipoAcaoVendaDAO extends CustomDAO<TipoAcaoVenda> {

    protected static TipoAcaoVendaDAO instance = new TipoAcaoVendaDAO();

    @Override
    protected String Tabela() {
        return "TipoAcaoVenda";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(TipoAcaoVenda objeto) {
        // The int key becomes the text used as the selection value; for example, idRetaguarda 15
        // matches as "15".
        return String.valueOf(objeto.getIdRetaguarda());
    }

    public static synchronized TipoAcaoVendaDAO getInstance() {
        // Reopens the shared connection when it is missing or closed; synchronized so that racing
        // callers open it only once.
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected TipoAcaoVenda fillObject(Cursor cursor) {
        TipoAcaoVenda tipo = new TipoAcaoVenda();
        tipo.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        tipo.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        tipo.setCodigo(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
        tipo.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
        // ativo is stored as an integer, and only the value 1 reads back as true; any other value
        // reads as false.
        tipo.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
        return tipo;
    }

    @Override
    protected ContentValues getContentValues(TipoAcaoVenda tipo) {
        ContentValues valores = new ContentValues();
        valores.put("idRetaguarda", tipo.getIdRetaguarda());
        valores.put("codigo", tipo.getCodigo());
        valores.put("descricao", tipo.getDescricao());
        // ContentValues stores the Boolean as 1 or 0, which is what the == 1 test in fillObject
        // expects.
        valores.put("ativo", tipo.isAtivo());
        return valores;
    }

    @Override
    public TipoAcaoVenda criarByTokenizer(StringTokenizer st) {
        TipoAcaoVenda tipo = new TipoAcaoVenda();
        // Field order on the line is id, code, description, active flag. Moving a call shifts
        // every field after it.
        tipo.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        tipo.setCodigo(MStringTokenizer.converterParaString(st));
        tipo.setDescricao(MStringTokenizer.converterParaString(st));
        tipo.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return tipo;
    }
}
