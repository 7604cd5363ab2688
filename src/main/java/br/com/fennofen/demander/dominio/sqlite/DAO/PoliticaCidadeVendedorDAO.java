/*
 * Maps city-and-seller policy rows between the local SQLite table, Android ContentValues and the
 * tokenized text records that the generic CustomDAO machinery hands in. A single shared instance
 * is handed out by getInstance, which reopens the writable database whenever the stored handle is
 * missing or closed, so callers should always go through it rather than touching instance
 * directly. Reads go through fillObject, writes through getContentValues, and
 * obterTodasPoliticasPorVendedor combines a filtered query with fillObject to list the active
 * policies of one seller.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.PoliticaCidadeVendedor;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PoliticaCidadeVendedorDAO extends CustomDAO<PoliticaCidadeVendedor> {

    protected static PoliticaCidadeVendedorDAO instance = new PoliticaCidadeVendedorDAO();

    @Override
    protected String Tabela() {
        return "PoliticaCidadeVendedor";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idPoliticaCidadeVendedor";
    }

    @Override
    protected String valorDeleteUpdate(PoliticaCidadeVendedor value) {
        return String.valueOf(value.getIdPoliticaCidadeVendedor());
    }

    /**
     * Synchronized so that two threads cannot both see a closed handle and open the database
     * twice; the check also recovers after something else closes the connection.
     */
    synchronized public static PoliticaCidadeVendedorDAO getInstance(){
        if (instance.db == null || !instance.db.isOpen()){
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected PoliticaCidadeVendedor fillObject(Cursor cursor) {
        PoliticaCidadeVendedor pcv = new PoliticaCidadeVendedor();
        // getColumnIndexOrThrow makes a missing column fail with an exception here instead of
        // silently reading a wrong index.
        pcv.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        pcv.setIdPoliticaCidadeVendedor(cursor.getString(cursor.getColumnIndexOrThrow("idPoliticaCidadeVendedor")));
        pcv.setCodigo(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
        pcv.setCodVendedor(cursor.getString(cursor.getColumnIndexOrThrow("codVendedor")));
        pcv.setCodCidade(cursor.getString(cursor.getColumnIndexOrThrow("codCidade")));
        pcv.setComportamento(cursor.getInt(cursor.getColumnIndexOrThrow("comportamento")));
        // The flag is stored as an integer, and only the value 1 counts as active; 0 or any other
        // number becomes false.
        pcv.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
        return pcv;
    }

    @Override
    protected ContentValues getContentValues(PoliticaCidadeVendedor value) {
        // The local "id" column is not put here, so the table's own key is left untouched on
        // insert and update.
        ContentValues valores = new ContentValues();
        valores.put("idPoliticaCidadeVendedor", value.getIdPoliticaCidadeVendedor());
        valores.put("codigo", value.getCodigo());
        valores.put("codVendedor", value.getCodVendedor());
        valores.put("codCidade", value.getCodCidade());
        valores.put("comportamento", value.getComportamento());
        valores.put("ativo", value.getAtivo());
        return valores;
    }

    @Override
    public PoliticaCidadeVendedor criarByTokenizer(StringTokenizer st) {
        // Each converter call takes the next field from the shared tokenizer, so the order of
        // these setters fixes the expected record layout: id, code, seller, city, behaviour as
        // int, active flag.
        PoliticaCidadeVendedor pcv = new PoliticaCidadeVendedor();
        pcv.setIdPoliticaCidadeVendedor(MStringTokenizer.converterParaString(st));
        pcv.setCodigo(MStringTokenizer.converterParaString(st));
        pcv.setCodVendedor(MStringTokenizer.converterParaString(st));
        pcv.setCodCidade(MStringTokenizer.converterParaString(st));
        pcv.setComportamento(MStringTokenizer.converterParaInt(st));
        pcv.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return pcv;
    }

    public List<PoliticaCidadeVendedor> obterTodasPoliticasPorVendedor(String codVendedor) {
        List<PoliticaCidadeVendedor> politicas = new ArrayList<>();

        // An empty seller code returns the empty list without querying, so callers never receive
        // null.
        if (Util.isEmpty(codVendedor))
            return politicas;

        // The seller code is bound as a parameter rather than concatenated, and inactive policies
        // are excluded in SQL rather than in Java.
        String sql = "SELECT * FROM " + this.Tabela() + " WHERE codVendedor = ? AND ativo = 1";
        Cursor cursor = this.db.rawQuery(sql, new String[] { codVendedor});

        while (cursor.moveToNext())
            politicas.add(this.fillObject(cursor));

        // The cursor is closed only after every row has been copied into model objects, because
        // fillObject reads from the live cursor.
        cursor.close();

        return politicas;
    }

}
