/*
 * Produces a sales history report grouped by product from the view vw_historicoVenda, and its
 * grand total. Both Listar and SomarValorTotal share one filter built by getWhereConsultaHistorico
 * from optional client, product group, date range, order type and description filters. Listar
 * aggregates per product into quantity, value, average sale price, average table price and the
 * percent difference between them, and fillObject reads those aggregates back into report items.
 * The write-side hooks and the table name all return null, since rows come only from the view.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.GrupoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.ItemRelatorioHistoricoVendas;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class ItemRelatorioHistoricoVendasDAO extends CustomDAO<ItemRelatorioHistoricoVendas> {

    protected static ItemRelatorioHistoricoVendasDAO instance = new ItemRelatorioHistoricoVendasDAO();


    /**
     * Returns null because queries name vw_historicoVenda directly instead of using a table name.
     */
    @Override
    protected String Tabela() {
        return null;
    }

    public synchronized static ItemRelatorioHistoricoVendasDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected ItemRelatorioHistoricoVendas fillObject(Cursor c) {
        ItemRelatorioHistoricoVendas item = new ItemRelatorioHistoricoVendas();

        // Only these seven aggregate columns are read; codCliente, codTipoPedido and dataEmissao
        // are selected by Listar but not mapped.
        item.setCodProduto(c.getString(c.getColumnIndexOrThrow("codProduto")));
        item.setDescricaoProduto(c.getString(c.getColumnIndexOrThrow("descricaoProduto")));
        item.setQtdeTotal(c.getDouble(c.getColumnIndexOrThrow("qtdeTotal")));
        item.setPrecoVendaMedio(c.getDouble(c.getColumnIndexOrThrow("precoVendaMedio")));
        item.setValorTotal(c.getDouble(c.getColumnIndexOrThrow("valorTotal")));
        item.setPrecoTabelaMedio(c.getDouble(c.getColumnIndexOrThrow("precoTabelaMedio")));
        item.setPercJurosDesconto(c.getDouble(c.getColumnIndexOrThrow("percJurosDesconto")));

        return item;
    }



    public List<ItemRelatorioHistoricoVendas> Listar(Cliente cliente, GrupoProduto grupoProduto, Date dataInicial, Date dataFinal, int codTipoPedido, String descricaoProduto, String campoOrdenacao) throws Exception {
        String sql ="";
        String strWhere = getWhereConsultaHistorico(cliente, grupoProduto, dataInicial, dataFinal, codTipoPedido, descricaoProduto);
        sql += " SELECT codProduto, descricaoProduto, codCliente, codTipoPedido, dataEmissao,  ";
            sql += "SUM(qtdeTotal) AS qtdeTotal,  ";
            // Average sale price is total value over total quantity, e.g. 90 / 10 = 9, rounded to
            // five places.
            sql += "ROUND(ROUND(SUM(valorTotal), 5) /  SUM(qtdeTotal), 5) AS precoVendaMedio,  ";
            sql += "ROUND(SUM(valorTotal), 5) AS valorTotal,  ";
            sql += "ROUND(AVG(precoTabelaMedio), 5) AS precoTabelaMedio,  ";
            // Percent above or below table price: with average sale price 9 and average table
            // price 10, (9 * 100 / 10) - 100 = -10, meaning 10% under; a positive result means
            // above.
            sql += "ROUND( ( ( ROUND( ROUND(SUM(valorTotal), 5) / SUM(qtdeTotal), 5) * 100 ) / ROUND( AVG(precoTabelaMedio), 5)  ) - 100 , 5) AS percJurosDesconto  ";
        sql += "FROM vw_historicoVenda " ;
        sql +="WHERE "+strWhere;
        sql += " GROUP BY codProduto";
        // The chosen sort column is inlined as given, with product description as a tie-breaker;
        // no ORDER BY is added when it is empty.
        sql += (!Util.isEmpty(campoOrdenacao) ? " ORDER BY "+ campoOrdenacao + ", descricaoProduto ASC" :"");

        Cursor c = db.rawQuery(sql, null);
        return cursorToList(c);



    }

    private String getWhereConsultaHistorico(Cliente cliente, GrupoProduto grupoProduto, Date dataInicial, Date dataFinal, int codTipoPedido, String descricaoProduto)
    {
        // Starting with "1=1" gives a valid condition when no filter is set and lets every filter
        // be appended with AND, e.g. client 5 and order type 2 yield "1=1 AND codCliente = 5 AND
        // codTipoPedido = 2".
        String retorno = "1=1";
        if(cliente != null){
            retorno = concatenarWhere(retorno, "codCliente = "+cliente.getCodigo());
        }
        if(grupoProduto != null){
            retorno = concatenarWhere(retorno, "codGrupoProduto = "+grupoProduto.getCodigo());
        }
        if(dataInicial != null){
            // Dates are compared as text after strftime reduces dataEmissao to year-month-day, so
            // Data.DateToSqlLite must produce the same layout; both bounds are inclusive.
            retorno = concatenarWhere(retorno, "strftime( '%Y-%m-%d', dataEmissao ) >= '"+ Data.DateToSqlLite(dataInicial)+"'");
        }
        if(dataFinal != null){
            retorno = concatenarWhere(retorno, "strftime( '%Y-%m-%d', dataEmissao ) <= '"+Data.DateToSqlLite(dataFinal)+"'");
        }
        if(!Util.isEmpty(descricaoProduto)) {
            // Quotes are doubled so the text stays inside the SQL literal
            retorno = concatenarWhere(retorno, "descricaoProduto LIKE '%"+descricaoProduto.replace("'", "''")+"%'");
        }
        // Zero means no order type filter.
        if(codTipoPedido != 0 ) {
            retorno = concatenarWhere(retorno, "codTipoPedido = " + codTipoPedido);
        }
        return retorno;
    }

    private String concatenarWhere(String where, String str)
    {
        // Because getWhereConsultaHistorico always passes a non-empty start, only the AND branch
        // runs there; the other branch just pads the first condition with spaces.
        return where + (where.length() > 0 ? " AND "+ str : " "+ str +" ");
    }

    public double SomarValorTotal(Cliente cliente, GrupoProduto grupoProduto, Date dataInicial, Date dataFinal, int codTipoPedido, String descricaoProduto, String campoOrdenacao) {

        String where = getWhereConsultaHistorico(cliente, grupoProduto, dataInicial, dataFinal, codTipoPedido, descricaoProduto);

        // Uses the same filter as Listar, so the total matches the report's rows.
        double valorTotal = LookupDouble("SUM(valorTotal)", "vw_historicoVenda", where);
        return valorTotal;
    }


	/**
	 * Report rows are never updated, deleted, saved or parsed from tokens, so every write-side
	 * hook returns null.
	 */
	@Override
    protected String colunaDeleteUpdate() {
        return null;
    }

    @Override
    protected String valorDeleteUpdate(ItemRelatorioHistoricoVendas objecto) {
        return null;
    }

    @Override
    protected ContentValues getContentValues(ItemRelatorioHistoricoVendas objecto) { return null; }

    @Override
    public ItemRelatorioHistoricoVendas criarByTokenizer(StringTokenizer st){
        return null;
    }



}
