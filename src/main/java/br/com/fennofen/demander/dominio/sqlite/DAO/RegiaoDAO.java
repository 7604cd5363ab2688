/*
 * Maps region rows between the local SQLite table, ContentValues and tokenized text records, with
 * updates and deletes keyed on idRetaguarda rather than on the local id. Like the other DAOs, it
 * exposes one shared instance through getInstance, which reopens the writable database when the
 * handle is null or closed.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Regiao;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

public class RegiaoDAO extends CustomDAO<Regiao> {

    protected static RegiaoDAO instance = new RegiaoDAO();

    @Override
    protected String Tabela() {
        return "Regiao";
    }

    @Override
    protected String colunaDeleteUpdate() {
        // Rows are matched by the external idRetaguarda value for update and delete, so two
        // regions with the same idRetaguarda would be affected together.
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(Regiao value) {
        return String.valueOf(value.getIdRetaguarda());
    }

    synchronized public static RegiaoDAO getInstance(){
        if(instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
	protected Regiao fillObject(Cursor cursor){
		Regiao regiao = new Regiao();
	    // Unlike getColumnIndexOrThrow, getColumnIndex reports a missing column as -1 instead of
	    // throwing.
	    regiao.setSQLLiteId(cursor.getInt(cursor.getColumnIndex("id")));
	    regiao.setIdRetaguarda(cursor.getInt(cursor.getColumnIndex("idRetaguarda")));
	    regiao.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
	    regiao.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
	    regiao.setAtivo(cursor.getInt(cursor.getColumnIndex("ativo")) == 1);
		return regiao;
	}
	
	@Override
	protected ContentValues getContentValues(Regiao o) {		
		ContentValues valores = new ContentValues();
		// The local id is written along with the other fields, so an object read through
		// fillObject keeps its row identity when saved back.
		valores.put("id", o.getSQLLiteId());
	    valores.put("idRetaguarda", o.getIdRetaguarda());
	    valores.put("codigo", o.getCodigo());
	    valores.put("descricao", o.getDescricao());
        valores.put("ativo", o.getAtivo());

		return valores;
	}

    @Override
    public Regiao criarByTokenizer(StringTokenizer st) {
        // Field order in the record is idRetaguarda as int, then code, description and active
        // flag; the local id is not part of the record and stays at the model's default.
        int id = MStringTokenizer.converterParaInt(st);
        Regiao regiao = new Regiao();
        regiao.setIdRetaguarda(id);
        regiao.setCodigo(MStringTokenizer.converterParaString(st));
        regiao.setDescricao(MStringTokenizer.converterParaString(st));
        regiao.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return regiao;
    }
}
