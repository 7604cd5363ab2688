/*
 * Computes the quantity of a product reserved by orders, as a single double from SQL built by
 * SqlEstoqueReservado and run through ItemPedidoDAO. The product, branch, order id and stock date
 * come from the chained setters.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.negocio.estoque.sql.SqlEstoqueReservado;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;

public class UcCalculaSaldoReservado {
    private String codProduto;
    private String codFilial;
    private String uniqueIdPedido;
    private String dataEstoque;

    public UcCalculaSaldoReservado setCodProduto(String codProduto) {
        this.codProduto = codProduto;
        return this;
    }

    public UcCalculaSaldoReservado setCodFilial(String codFilial) {
        this.codFilial = codFilial;
        return this;
    }

    public UcCalculaSaldoReservado setUniqueIdPedido(String uniqueIdPedido) {
        this.uniqueIdPedido = uniqueIdPedido;
        return this;
    }

    public UcCalculaSaldoReservado setDataEstoque(String dataEstoque) {
        this.dataEstoque = dataEstoque;
        return this;
    }

    public double executar() {
        // Without a stock date no query runs and the reserved quantity is 0.
        if (this.dataEstoque == null) {
            return 0;
        }

        // When no order type discounts stock, nothing counts as reserved, so the query is skipped.
        if (ConfigGlobais.getInstance().naoTemNenhumTipoPedidoQueDescontaEstoque()) {
            return 0;
        }

        // The branch code and order id may be null. The product-level path passes a null branch.
        final String query = SqlEstoqueReservado.obterSqlCalcularQtdeVendida(codProduto, codFilial, uniqueIdPedido, dataEstoque);
        return ItemPedidoDAO.getInstance().FindDoubleValueBySQL(query, null);
    }

}
