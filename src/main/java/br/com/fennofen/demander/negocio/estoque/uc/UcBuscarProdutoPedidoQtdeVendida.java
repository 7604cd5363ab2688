/*
 * Lists how much of a product each order has sold, by running SQL built by SqlEstoqueReservado on
 * ProdutoDAO's database and turning each row into a ProdutoPedidoQtdeVendida. The product, branch,
 * order id and stock date given through the setters are passed unchanged to the SQL builder.
 * executar always returns a new list, which is empty when the query returns no rows and never
 * null.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.negocio.estoque.model.ProdutoPedidoQtdeVendida;
import br.com.fennofen.demander.negocio.estoque.sql.SqlEstoqueReservado;

import java.util.ArrayList;
import java.util.List;

public class UcBuscarProdutoPedidoQtdeVendida {
    private String codProduto;
    private String codFilial;
    private String uniqueIDPedido;
    private String dataHoraEstoque;

    public UcBuscarProdutoPedidoQtdeVendida setCodProduto(String codProduto) {
        this.codProduto = codProduto;
        return this;
    }

    public UcBuscarProdutoPedidoQtdeVendida setCodFilial(String codFilial) {
        this.codFilial = codFilial;
        return this;
    }

    public UcBuscarProdutoPedidoQtdeVendida setUniqueIDPedido(String uniqueIDPedido) {
        this.uniqueIDPedido = uniqueIDPedido;
        return this;
    }

    public UcBuscarProdutoPedidoQtdeVendida setDataHoraEstoque(String dataHoraEstoque) {
        this.dataHoraEstoque = dataHoraEstoque;
        return this;
    }

    public List<ProdutoPedidoQtdeVendida> executar() {
        final String query = SqlEstoqueReservado.obterSqlPedidosQtdeVendida(codProduto, codFilial, uniqueIDPedido, dataHoraEstoque);

        // Try-with-resources closes the cursor on every path, including when row mapping throws.
        try (Cursor cursor = ProdutoDAO.getInstance().db().rawQuery(query, null)) {
            // The cursor must be moved to the first row before reading. The loop then advances one
            // row at a time until it passes the last one, so each row gives exactly one list
            // element in query order.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                final List<ProdutoPedidoQtdeVendida> list = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    list.add(construirObjeto(cursor));
                    cursor.moveToNext();
                }
                return list;
            }

            return new ArrayList<>();
        }
    }

    /**
     * Reads only the current row and never moves the cursor, which the loop in executar does.
     * Columns are looked up by name, so a column missing from the query makes
     * getColumnIndexOrThrow throw instead of reading the wrong position.
     */
    private ProdutoPedidoQtdeVendida construirObjeto(Cursor cursor) {
        final String codProduto = cursor.getString(cursor.getColumnIndexOrThrow("codProduto"));
        final String dataEmissao = cursor.getString(cursor.getColumnIndexOrThrow("dataEmissao"));
        final String codTipoPedido = cursor.getString(cursor.getColumnIndexOrThrow("codTipoPedido"));
        final String codPedido = cursor.getString(cursor.getColumnIndexOrThrow("codPedido"));
        final double qtdeVendida = cursor.getDouble(cursor.getColumnIndexOrThrow("qtdeVendida"));

        final ProdutoPedidoQtdeVendida obj = new ProdutoPedidoQtdeVendida();
        obj.setCodProduto(codProduto);
        obj.setCodPedido(codPedido);
        obj.setDataEmissao(dataEmissao);
        obj.setCodTipoPedido(codTipoPedido);
        obj.setQtdeVendida(qtdeVendida);
        return obj;
    }
}
