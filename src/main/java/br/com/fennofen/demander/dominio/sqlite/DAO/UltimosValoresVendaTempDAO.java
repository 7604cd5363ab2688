/*
 * Copies last-sale data for one customer's products from SQLite into the Realm table
 * UltimosValoresVendaTemp, then answers price and purchase lookups from that Realm copy.
 * moverItensDoSqlLiteParaRealm picks one of two SQL queries based on the client configuration,
 * clears the Realm table and writes one object per result row, stamped with the customer's code
 * and CPF/CNPJ. valorDaUltimaCompra and jaComprou search Realm by product and by customer, with
 * overloads that either open their own Realm or use one the caller passes in. The CustomDAO
 * mapping hooks all return null.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.realm.model.UltimosValoresVendaTemp;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.IdObject;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.base.MyBaseApplication;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.StringTokenizer;

public class UltimosValoresVendaTempDAO extends CustomDAO<IdObject> {

    /**
     * The singleton is built with no customer. The SQL-building methods and the transfer read
     * cliente, so they need an instance created with the Cliente constructor.
     */
    private static UltimosValoresVendaTempDAO instance = new UltimosValoresVendaTempDAO();
    private Cliente cliente;

    public synchronized static UltimosValoresVendaTempDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected String Tabela() {
        return "ViewUltimosValoresVenda";
    }

    public UltimosValoresVendaTempDAO() {
    }

    /**
     * Gets its own writable handle instead of going through getInstance, and binds the customer
     * whose orders the queries filter on.
     */
    public UltimosValoresVendaTempDAO(Cliente cliente) {
        this.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        this.cliente = cliente;
    }

    /**
     * Everything runs in one Realm transaction, so the delete and all the inserts commit together;
     * if the query or a column read throws, Realm cancels the transaction and keeps the previous
     * contents. The try-with-resources closes the Realm afterwards.
     */
    public void moverItensDoSqlLiteParaRealm() {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Deletes the rows of every customer, so after a transfer the table holds only
                    // this customer's rows.
                    realm.delete(UltimosValoresVendaTemp.class);
                    Cursor cursor = db.rawQuery(ObterComandoSQL(), null);
                    try {
                        // On an empty result the cursor counts as after-last, so the loop body
                        // never runs and the Realm table is left empty.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            UltimosValoresVendaTemp ultimosValoresVendaTemp = realm.createObject(UltimosValoresVendaTemp.class);
                            ultimosValoresVendaTemp.setCodCliente(cliente.getCodigo());
                            ultimosValoresVendaTemp.setCpfCnpj(cliente.getCpfCnpj());
                            ultimosValoresVendaTemp.setCodProduto(cursor.getString(cursor.getColumnIndexOrThrow("codProduto")));
                            // When last-price suggestion is off, this column is the literal 0 for
                            // every row.
                            ultimosValoresVendaTemp.setUltimoValorUnitarioComDesconto(cursor.getDouble(cursor.getColumnIndexOrThrow("valorUnitarioComDesconto")));
                            cursor.moveToNext();
                        }
                    } finally {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            });
        }
    }

    @Override
    public IdObject criarByTokenizer(StringTokenizer stringTokenizer) {
        return null;
    }

    @Override
    protected IdObject fillObject(Cursor cursor) {
        return null;
    }


    @Override
    protected ContentValues getContentValues(IdObject obj) {
        return null;
    }

    /**
     * With suggestion on, each product gets its latest discounted unit price. With it off,
     * products get price 0 and the data is useful mainly for jaComprou.
     */
    private String ObterComandoSQL() {
        if (Util.getClienteFennofen().isSugerirUltimoPreco())
            return SQLComValorUltimaVenda();
        else
            return SQLSemValorUltimaVenda();
    }

    @Override
    protected String valorDeleteUpdate(IdObject obj) {
        return null;
    }

    @Override
    protected String colunaDeleteUpdate() {
        return null;
    }

    public String SQLSemValorUltimaVenda() {
        // Returns one row per item line, so a product bought in several orders produces several
        // Realm objects. Only orders whose type has consideraPedido = 1 are counted.
        String sql = " SELECT ItemPedido.codProduto as codProduto, " +
                "     0 as valorUnitarioComDesconto " +
                " FROM ItemPedido INNER JOIN Pedido ON Pedido.uniqueId=ItemPedido.uniqueIdPedido " +
                " INNER JOIN ConfigTipoPedido ON Pedido.codTipoPedido = ConfigTipoPedido.codTipoPedido " +
                " WHERE ConfigTipoPedido.consideraPedido =1" + adicionarFiltroCliente();
        return sql;
    }

    public String SQLSemValorUltimaVenda_old() {
        String sql = " SELECT ItemPedido.codProduto as codProduto, " +
                "     0 as valorUnitarioComDesconto " +
                " FROM Cliente INNER JOIN Pedido ON (Pedido.codCliente = Cliente.codigo) " +
                "             INNER JOIN ItemPedido  on Pedido.uniqueId=ItemPedido.uniqueIdPedido" +
                " WHERE Pedido.codTipoPedido = 1 " + adicionarFiltroCliente();
        return sql;
    }

    public String SQLComValorUltimaVenda() {
        // The outer query lists each product this customer bought in counted orders with
        // precisaExportar = 0, once each because of IN. The correlated sub-select takes the
        // discounted unit price from the newest such order by dataEmissao. For example, purchases
        // at 10.0 and later at 9.5 give 9.5.
        String sql = " SELECT  " +
                " Produto.codigo as codProduto, " +
                "  ( SELECT ItemPedido.valorUnitarioComDesconto " +
                "  FROM ItemPedido INNER JOIN  Pedido on Pedido.uniqueId=ItemPedido.uniqueIdPedido " +
                " INNER JOIN ConfigTipoPedido ON Pedido.codTipoPedido = ConfigTipoPedido.codTipoPedido " +
                " WHERE ItemPedido.codProduto=Produto.codigo  " + adicionarFiltroCliente() +
                "   AND ConfigTipoPedido.consideraPedido = 1 " +
                "   AND Pedido.precisaExportar = 0 " +
                "  ORDER BY Pedido.dataEmissao DESC " +
                "   LIMIT 1 " +
                " )  as valorUnitarioComDesconto " +
                " FROM Produto WHERE  Produto.codigo IN ( " +
                "   SELECT ItemPedido.codProduto " +
                " FROM Pedido INNER JOIN ItemPedido  on Pedido.uniqueId=ItemPedido.uniqueIdPedido " +
                "   INNER JOIN ConfigTipoPedido ON Pedido.codTipoPedido = ConfigTipoPedido.codTipoPedido " +
                "   WHERE  ConfigTipoPedido.consideraPedido = 1 " +
                "   AND Pedido.precisaExportar = 0 " + adicionarFiltroCliente() + " ) ";
        return sql;
    }

    public String adicionarFiltroCliente() { // TODO: ALTERAR PARA APLICAR CONSTRAINT DE BUSCA POR CPFCNPJ, CASO SEJA NOVO CLIENTE
        // Inserts the customer's uniqueId into each query as a quoted literal. The SQL filters on
        // uniqueIdCliente, while the Realm lookups match on code or CPF/CNPJ.
        return " AND Pedido.uniqueIdCliente = '" + cliente.getUniqueId() + "' ";
    }

    /**
     * Opens and closes its own Realm, unlike the overload below, which uses the caller's. A null
     * customer or no matching row returns valorSemDesconto. When suggestion was off during the
     * transfer, the stored price is 0, so a product the customer bought returns 0.
     */
    public double valorDaUltimaCompra(Cliente cliente, String codigoProduto, double valorSemDesconto) {
        if (cliente != null) {
            try (Realm realm = RealmUtils.getRealm()) {
                UltimosValoresVendaTemp ultimosValoresVendaTemp = obterUmByClienteAndProduto(realm, cliente, codigoProduto);
                if (ultimosValoresVendaTemp != null) {
                    return ultimosValoresVendaTemp.getUltimoValorUnitarioComDesconto();
                }
            }
        }
        return valorSemDesconto;
    }

    public double valorDaUltimaCompra(Realm realm, Cliente cliente, String codigoProduto, double valorSemDesconto) {
        if (cliente != null) {
            UltimosValoresVendaTemp ultimosValoresVendaTemp = obterUmByClienteAndProduto(realm, cliente, codigoProduto);
            if (ultimosValoresVendaTemp != null) {
                return ultimosValoresVendaTemp.getUltimoValorUnitarioComDesconto();
            }
        }
        return valorSemDesconto;
    }

    /**
     * True when any Realm row matches the product and the customer. A null customer gives false
     * without opening Realm.
     */
    public boolean jaComprou(Cliente cliente, String codigoProduto) {
        if (cliente == null) return false;
        try (Realm realm = RealmUtils.getRealm()) {
            UltimosValoresVendaTemp ultimosValoresVendaTemp = obterUmByClienteAndProduto(realm, cliente, codigoProduto);
            return ultimosValoresVendaTemp != null;
        }
    }

    public boolean jaComprou(Realm realm, Cliente cliente, String codigoProduto) {
        if (cliente == null) return false;
        UltimosValoresVendaTemp ultimosValoresVendaTemp = obterUmByClienteAndProduto(realm, cliente, codigoProduto);
        return ultimosValoresVendaTemp != null;
    }

    /**
     * New customers are matched by CPF/CNPJ and others by code, because the transfer stamped both
     * fields. Any exception is reported through MyException.capturarException and treated as no
     * match, which returns null.
     */
    private UltimosValoresVendaTemp obterUmByClienteAndProduto(Realm realm, Cliente cliente, String codigoProduto) {
        try {
            RealmQuery<UltimosValoresVendaTemp> query = realm.where(UltimosValoresVendaTemp.class)
                    .equalTo("codProduto", codigoProduto);
            if (cliente.isClienteNovo()) {
                query.equalTo("cpfCnpj", cliente.getCpfCnpj());
            } else {
                query.equalTo("codCliente", cliente.getCodigo());
            }
            UltimosValoresVendaTemp ultimosValoresVendaTemp = query.findFirst();
            if (ultimosValoresVendaTemp != null) {
                return ultimosValoresVendaTemp;
            }
        } catch (Exception ex) {
            MyException.capturarException(ex);
        }
        return null;
    }
}
