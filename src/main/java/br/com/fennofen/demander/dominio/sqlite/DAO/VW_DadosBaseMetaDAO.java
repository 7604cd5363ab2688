package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.database.sqlite.SQLiteDatabase;

import br.com.fennofen.demander.dominio.sqlite.model.OpcoesMetaPerspectiva;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

/**
 * Fills VW_DadosBaseMeta, the table the goal tracking sums what was reached from: one row per
 * order item of the goal period, with the codes of every level a perspective may have.
 */
public class VW_DadosBaseMetaDAO {

    private static final VW_DadosBaseMetaDAO instance = new VW_DadosBaseMetaDAO();

    public static VW_DadosBaseMetaDAO getInstance() {
        return instance;
    }

    /**
     * Replaces the table's rows by the items of the orders issued in the option's period whose
     * order type counts (consideraPedido = 1) and that are not cancelled.
     */
    public void criarViewBaseApuracao(OpcoesMetaPerspectiva opcao) {
        SQLiteDatabase db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("VW_DadosBaseMeta", null, null);
            db.execSQL("INSERT INTO VW_DadosBaseMeta (valorTotalProdutosComDesconto, valorTotalComImpostos, codProduto, qtde, " +
                            " pesoLiquido, pesoBruto, codVendedor, codCliente, codFilialUnidade, codCidade, codEstado, codMarca, codGrupoProduto) " +
                            " SELECT ip.valorTotalProdutosComDesconto, ip.valorTotalComImpostos, ip.codProduto, ip.qtde, " +
                            " ip.pesoLiquido, ip.pesoBruto, p.codVendedor, p.codCliente, p.codFilial, c.codCidade, c.uf, pr.codMarca, pr.codGrupoProduto " +
                            " FROM ItemPedido ip " +
                            " INNER JOIN Pedido p ON p.uniqueID = ip.uniqueIDPedido " +
                            " INNER JOIN ConfigTipoPedido tp ON tp.codTipoPedido = p.codTipoPedido " +
                            " LEFT JOIN Cliente c ON c.codigo = p.codCliente " +
                            " LEFT JOIN Produto pr ON pr.codigo = ip.codProduto " +
                            " WHERE tp.consideraPedido = 1 AND p.cancelado = 0 " +
                            " AND strftime('%Y-%m-%d', p.dataEmissao) BETWEEN ? AND ?",
                    new Object[]{Data.DateToSqlLite(opcao.getDataInicio()), Data.DateToSqlLite(opcao.getDataFim())});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
