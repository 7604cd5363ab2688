/*
 * Maps the grid options of products between SQLite rows, sync tokens and GradeProduto objects.
 * Rows are matched for update and delete on the back-office id. ProdutoTemGrade counts the active
 * options of a product, and getGrade fetches one option by its own grid code rather than by that
 * id.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.GradeProduto;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

public class GradeProdutoDAO extends CustomDAO<GradeProduto> {

    protected static GradeProdutoDAO instance = new GradeProdutoDAO();

    @Override
    protected String Tabela() {
        return "GradeProduto";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(GradeProduto item) {
        return String.valueOf(item.getIdRetaguarda());
    }

    /**
     * Replaces a missing or closed connection with a writable one.
     */
    public static synchronized GradeProdutoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected GradeProduto fillObject(Cursor c) {
        GradeProduto grade = new GradeProduto();
        grade.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        grade.setIdRetaguarda(c.getInt(c.getColumnIndexOrThrow("idRetaguarda")));
        grade.setCodProduto(c.getString(c.getColumnIndexOrThrow("codProduto")));
        grade.setCodProdutoGrade(c.getString(c.getColumnIndexOrThrow("codProdutoGrade")));
        grade.setDescricao(c.getString(c.getColumnIndexOrThrow("descricao")));
        // ativo is true only when the stored value is exactly 1.
        grade.setAtivo(c.getInt(c.getColumnIndexOrThrow("ativo")) == 1);
        return grade;
    }

    @Override
    protected ContentValues getContentValues(GradeProduto grade) {
        ContentValues cv = new ContentValues();
        cv.put("idRetaguarda", grade.getIdRetaguarda());
        cv.put("codProduto", grade.getCodProduto());
        cv.put("codProdutoGrade", grade.getCodProdutoGrade());
        cv.put("descricao", grade.getDescricao());
        // ativo goes in as the value getAtivo returns, which fillObject reads back with its == 1
        // test.
        cv.put("ativo", grade.getAtivo());
        return cv;
    }

    /** Sync key 25: idRetaguarda, codProduto, codProdutoGrade, descricao, ativo. */
    @Override
    public GradeProduto criarByTokenizer(StringTokenizer st) {
        GradeProduto grade = new GradeProduto();
        grade.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        grade.setCodProduto(MStringTokenizer.converterParaString(st));
        grade.setCodProdutoGrade(MStringTokenizer.converterParaString(st));
        grade.setDescricao(MStringTokenizer.converterParaString(st));
        grade.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return grade;
    }

    /** The product has at least one active grid option. */
    public boolean ProdutoTemGrade(String codProduto) {
        // Only rows with ativo = 1 count, so a product whose options are all inactive reports
        // false. A null code is bound as the text "null" by String.valueOf.
        Cursor cursor = db().rawQuery("SELECT COUNT(1) FROM " + Tabela() + " WHERE codProduto = ? AND ativo = 1",
                new String[]{String.valueOf(codProduto)});
        return cursorToCount(cursor) > 0;
    }

    /** The grid option with this code (codProdutoGrade). */
    public GradeProduto getGrade(String codProdutoGrade) {
        // The lookup uses codProdutoGrade, not idRetaguarda, and does not look at ativo.
        return FindOneByColunaValor("codProdutoGrade", codProdutoGrade);
    }
}
