/*
 * Maps product stock data, meaning code, balance and stock date, to and from the Produto table
 * through the CustomDAO base, which uses codigo as the delete and update key. listar reads stock
 * rows. It uses the SQL from SqlEstoqueReservado when ProdutoDAO reports that the temporary
 * product tables exist, and queries active Produto rows directly otherwise. Both paths turn rows
 * into ProdutoEstoque through cursorToList and fillObject, so any query must return codigo,
 * saldoEstoque and dataAlteracao columns. getInstance must be called before use, because it opens
 * the database handle.
 */
package br.com.fennofen.demander.negocio.estoque.dao;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.DAO.CustomDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoEstoque;
import br.com.fennofen.demander.negocio.estoque.sql.SqlEstoqueReservado;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class ProdutoEstoqueDAO extends CustomDAO<ProdutoEstoque> {
    /**
     * Created eagerly with no database handle. getInstance fills db.
     */
    protected static ProdutoEstoqueDAO instance = new ProdutoEstoqueDAO();

    @Override
    protected String Tabela() {
        return "Produto";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(ProdutoEstoque produto) {
        return produto.getCodigo();
    }

    /**
     * Synchronized so that concurrent callers do not both reopen the database. It reopens when db
     * is unset or closed.
     */
    public static synchronized ProdutoEstoqueDAO getInstance() {
        if(instance.db == null || !instance.db.isOpen()){
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected ProdutoEstoque fillObject(Cursor cursor) {
        ProdutoEstoque produtoEstoque = new ProdutoEstoque();
        produtoEstoque.setCodigo(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
        produtoEstoque.setSaldoEstoque(cursor.getDouble(cursor.getColumnIndexOrThrow("saldoEstoque")));
        produtoEstoque.setDataEstoque(cursor.getString(cursor.getColumnIndexOrThrow("dataAlteracao")));

        return produtoEstoque;
    }

    @Override
    protected ContentValues getContentValues(ProdutoEstoque produtoEstoque) {
        ContentValues values = new ContentValues();

        values.put("codigo", produtoEstoque.getCodigo());
        values.put("saldoEstoque", produtoEstoque.getSaldoEstoque());
        values.put("dataAlteracao", produtoEstoque.getDataEstoque());

        return values;
    }

    @Override
    public ProdutoEstoque criarByTokenizer(StringTokenizer st) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * A null list means no code filter.
     */
    public List<ProdutoEstoque> listar() {
        return listar(null);
    }

    public List<ProdutoEstoque> listar(List<String> codigosProduto) {
        // An empty list returns an empty result without querying, while null returns all rows.
        if (codigosProduto != null && codigosProduto.isEmpty()) return new ArrayList<>();

        ProdutoDAO produtoDAO = ProdutoDAO.getInstance();

        if (produtoDAO.tabelasProdutosTempExistem())
            return listarDaTabelaProdutoTemp(codigosProduto);
        else
            return listarDaTabelaProduto(codigosProduto);
    }

    private List<ProdutoEstoque> listarDaTabelaProdutoTemp(List<String> codigosProduto) {
        if (codigosProduto != null && codigosProduto.isEmpty()) return new ArrayList<>();

        String strSQL = SqlEstoqueReservado.obterSqlProdutoEstoque(codigosProduto);
        Cursor cursor = db.rawQuery(strSQL, null);

        return cursorToList(cursor);
    }

    private List<ProdutoEstoque> listarDaTabelaProduto(List<String> codigosProduto) {
        // Rows with ativo other than 1 are never returned.
        String strSQL = "SELECT codigo, dataAlteracao, saldoEstoque FROM " + Tabela() + " WHERE ativo = 1";
        String[] params = null;
        Cursor cursor = null;

        if (codigosProduto != null) {
            // Example: three codes give "AND codigo IN (?,?,?)", and the codes are bound as
            // arguments instead of being spliced into the SQL.
            strSQL += " AND codigo IN (" + String.join(",", Collections.nCopies(codigosProduto.size(), "?")) + ")";
            params = codigosProduto.toArray(new String[0]);
        }

        // Fecha o cursor no finally para ter certeza de liberar o Cursor de forma segura
        try {
            cursor = db.rawQuery(strSQL, params);

            // The list is built before the finally block closes the cursor.
            return cursorToList(cursor);

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }
}
