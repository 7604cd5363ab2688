/*
 * Keeps one row per SqlFiltroCodProdutos.Tipo, each holding a SQL fragment of product codes. The
 * two popular methods ask a Realm model to build the fragment. salvarFiltro then swaps the row for
 * that kind inside one transaction, and listarByTipo reads it back by the enum's name. The table
 * is only built on the device, so the sync import path through criarByTokenizer throws.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.realm.model.PoliticaRestricaoProduto;
import br.com.fennofen.demander.dominio.realm.model.ProdutoTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.SqlFiltroCodProdutos;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

/**
 * Keeps, per kind, the SQL list of product codes the product listing filters on, built from the
 * Realm rules when the order being edited changes its scenario (ProdutoDAO).
 */
public class SqlFiltroCodProdutosDAO extends CustomDAO<SqlFiltroCodProdutos> {

    protected static SqlFiltroCodProdutosDAO instance = new SqlFiltroCodProdutosDAO();

    @Override
    protected String Tabela() {
        return "SqlFiltroCodProdutos";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "tipo";
    }

    @Override
    protected String valorDeleteUpdate(SqlFiltroCodProdutos item) {
        // Rows are keyed by the enum's name(), the same text that getContentValues writes and
        // listarByTipo searches. Renaming a Tipo constant leaves the rows stored under the old
        // name unmatched.
        return item.getTipo().name();
    }

    public static synchronized SqlFiltroCodProdutosDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected SqlFiltroCodProdutos fillObject(Cursor c) {
        SqlFiltroCodProdutos filtro = new SqlFiltroCodProdutos();
        filtro.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        // Tipo.valueOf throws IllegalArgumentException when the stored text matches no constant of
        // the enum.
        filtro.setTipo(SqlFiltroCodProdutos.Tipo.valueOf(c.getString(c.getColumnIndexOrThrow("tipo"))));
        filtro.setFiltro(c.getString(c.getColumnIndexOrThrow("filtro")));
        return filtro;
    }

    @Override
    protected ContentValues getContentValues(SqlFiltroCodProdutos filtro) {
        ContentValues cv = new ContentValues();
        cv.put("tipo", filtro.getTipo().name());
        cv.put("filtro", filtro.getFiltro());
        return cv;
    }

    @Override
    public SqlFiltroCodProdutos criarByTokenizer(StringTokenizer st) {
        throw new UnsupportedOperationException("A tabela SqlFiltroCodProdutos é montada no aparelho.");
    }

    /**
     * Returns the single row for the kind, looked up by the same name() text that was stored.
     */
    public SqlFiltroCodProdutos listarByTipo(SqlFiltroCodProdutos.Tipo tipo) {
        return FindOneByColunaValor("tipo", tipo.name());
    }

    /** The products released for the order type (Realm ProdutoTipoPedido). */
    public void popularTabelaComCodProdutosPorTipoPedido(int codTipoPedido) {
        salvarFiltro(SqlFiltroCodProdutos.Tipo.produtoTipoPedido, ProdutoTipoPedido.montarFiltroSqlComCodProdutosPorTipoPedido(codTipoPedido));
    }

    /** The products hidden from the seller, branch and client (Realm PoliticaRestricaoProduto). */
    public void popularTabelaComCodProdutosPoliticaRestricao(int codVendedor, String codFilial, int codCliente) {
        salvarFiltro(SqlFiltroCodProdutos.Tipo.politicaRestricao, PoliticaRestricaoProduto.montarFiltroSqlComCodProdutosOcultos(codVendedor, codFilial, codCliente));
    }

    /**
     * Builds the row from the kind and the code list that the popular methods obtained from Realm.
     */
    private void salvarFiltro(SqlFiltroCodProdutos.Tipo tipo, String codigos) {
        SqlFiltroCodProdutos filtro = new SqlFiltroCodProdutos();
        filtro.setTipo(tipo);
        filtro.setFiltro(codigos);
        // The delete and the insert share one transaction. If either throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so the previous
        // filter for that kind stays in place.
        db().beginTransaction();
        try {
            // Deleting first leaves only the newly inserted row for this kind, so listarByTipo
            // finds a single match.
            db().delete(Tabela(), "tipo = ?", new String[]{tipo.name()});
            // The no-transaction insert is used because this method has already opened the
            // transaction.
            inserirSemTransacao(filtro);
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }
}
