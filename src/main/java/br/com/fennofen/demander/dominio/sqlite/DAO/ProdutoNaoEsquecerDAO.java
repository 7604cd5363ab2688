/*
 * Keeps the ProdutoNaoEsquecer table, which holds product codes with an active flag, in step with
 * the import and reads back its active entries. The cursor, ContentValues and import-token
 * mappings are supplied to CustomDAO with the table name and the idRetaguarda key. getInstance
 * opens the db handle that the list query relies on.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ProdutoNaoEsquecer;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for ProdutoNaoEsquecer (import key 73). Updates and deletes match rows on idRetaguarda.
 */
public class ProdutoNaoEsquecerDAO extends CustomDAO<ProdutoNaoEsquecer> {

    protected static ProdutoNaoEsquecerDAO instance = new ProdutoNaoEsquecerDAO();

    @Override
    protected String Tabela() {
        return "ProdutoNaoEsquecer";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(ProdutoNaoEsquecer objeto) {
        return String.valueOf(objeto.getIdRetaguarda());
    }

    /**
     * The handle is reopened when it is missing or closed, so callers must obtain the DAO here
     * rather than through the instance field.
     */
    public static synchronized ProdutoNaoEsquecerDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected ProdutoNaoEsquecer fillObject(Cursor cursor) {
        ProdutoNaoEsquecer produto = new ProdutoNaoEsquecer();
        produto.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        produto.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        produto.setCodProduto(cursor.getString(cursor.getColumnIndexOrThrow("codProduto")));
        // ativo is stored as an integer, and only 1 reads as true.
        produto.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
        return produto;
    }

    @Override
    protected ContentValues getContentValues(ProdutoNaoEsquecer produto) {
        ContentValues valores = new ContentValues();
        valores.put("idRetaguarda", produto.getIdRetaguarda());
        valores.put("codProduto", produto.getCodProduto());
        valores.put("ativo", produto.isAtivo());
        return valores;
    }

    @Override
    public ProdutoNaoEsquecer criarByTokenizer(StringTokenizer st) {
        ProdutoNaoEsquecer produto = new ProdutoNaoEsquecer();
        // The token order (id, product code, active) must match the import line exactly.
        produto.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        produto.setCodProduto(MStringTokenizer.converterParaString(st));
        produto.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return produto;
    }

    public List<ProdutoNaoEsquecer> listarProdutosNaoEsquecerAtivos() {
        // There is no ORDER BY, so the rows come back in no guaranteed order.
        return cursorToList(db.query(Tabela(), null, "ativo = 1", null, null, null, null));
    }
}
