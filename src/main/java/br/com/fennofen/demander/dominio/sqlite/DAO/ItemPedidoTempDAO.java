/*
 * Holds a scratch copy of an order's items in the table ItemPedidoTemp, inheriting item mapping
 * from ItemPedidoDAO and only changing the table name. CopiaItemPedidoParaItemPedidoTemp fills the
 * scratch table from the main items of one order, after which the totals, count and lookup methods
 * read only the scratch rows. Each aggregate runs over the whole scratch table, so they reflect
 * whatever was last copied or saved there.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.List;

public class ItemPedidoTempDAO extends ItemPedidoDAO {


    /**
     * Separate from ItemPedidoDAO's instance, so each class keeps its own db handle.
     */
    private static ItemPedidoTempDAO instance = new ItemPedidoTempDAO();

    @Override
    protected String Tabela() {
        return "ItemPedidoTemp";
    }

    public synchronized static ItemPedidoTempDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }


    public List<ItemPedido> CopiaItemPedidoParaItemPedidoTemp(String uniqueIDPedido) {
        List<ItemPedido> lists = ItemPedidoDAO.getInstance().ListarByUniqueIDPedido(uniqueIDPedido);
        db.beginTransaction();
        try {
            // The literal names the same table as Tabela(); all previous scratch items are removed
            // so only this order's items remain.
            db.delete("ItemPedidoTemp", null, null);
            for (ItemPedido item : lists) {
                // Nulling the local id keeps the main table's ids out of the scratch rows.
                item.setSQLLiteId(null);
                db.insertOrThrow(Tabela(), null, getContentValues(item));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return getInstance().ListarTodos();

    }

    public double calcularValorTotalProdutosComDesconto()
    {
        return FindDoubleValueBySQL("SELECT SUM (valorTotalProdutosComDesconto) FROM " + Tabela());
    }

    public double calcularValorTotalPedido() {
        // Adds, per row, discounted product value plus IPI plus ICMS-ST, e.g. 100 + 5 + 10 = 115;
        // a row with any of the three NULL adds nothing, since NULL + x is NULL and SUM skips
        // NULLs.
        return FindDoubleValueBySQL(
            "SELECT SUM (valorTotalProdutosComDesconto + valorTotalIPI + valorTotalICMSST) FROM "+ Tabela()
        );

    }

    public double calcularValorProdutosSemDesconto()
    {
        // Rebuilds the undiscounted value row by row, e.g. 3 units at 12.50 contribute 37.50.
        return FindDoubleValueBySQL("SELECT SUM (qtde * valorUnitarioSemDesconto) FROM " + Tabela());
    }

    public int getQuantidadeItens() {
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) FROM " + Tabela();

            cursor = db.rawQuery(sql, null);
            // count(*) always yields exactly one row, so moving to it cannot fail, and an empty
            // table gives 0.
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            return count;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    public ItemPedido FindOneByCodigoProduto(String codProduto){

            // A null code returns null at once instead of running a query.
            if(codProduto == null)return null;
            return cursorToObject(
                    db.query(Tabela(),
                            null,
                            "codProduto = ?",
                            new String[]{codProduto}, null, null, null, "1")
            );

    }

    @Override
    public boolean ExistOneByCodProduto(String codProduto) {
        Cursor cursor = null;
        try {
            String sql = "SELECT 1 FROM " + Tabela() + " WHERE codProduto = ? LIMIT 1";

            // A null code becomes the text "null" through String.valueOf, so the query still runs
            // and only matches that text.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(codProduto)});
            cursor.moveToFirst();
            // With LIMIT 1 the count is 0 or 1, answering existence without counting every match.
            int count = cursor.getCount();
            return count > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<Produto> obterListaProdutosPorCodPrdoutoPrincipal(String codProdutoPrincipal)
    {

        // Filters in memory over all scratch items rather than in SQL, because the principal
        // product code is read from each item's Produto.
        List<ItemPedido> listItensTemp = ListarTodos();
        List<Produto> listaProdutos = new ArrayList<>();
        for(ItemPedido objTemp : listItensTemp)
        {
            Produto objProdutoTemp = objTemp.getProduto();
            if(objProdutoTemp == null )continue;
            String codProdutoPrincipalTemp = objProdutoTemp.getCodProdutoPrincipal();

            if(codProdutoPrincipalTemp.equals(codProdutoPrincipal))
            {
                // One product is added per matching item, in the order ListarTodos returns them,
                // so duplicates are possible.
                listaProdutos.add(objProdutoTemp);
            }

        }

        return listaProdutos;
    }


}
