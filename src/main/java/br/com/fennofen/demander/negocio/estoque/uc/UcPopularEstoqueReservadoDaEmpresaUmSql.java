/*
 * Rebuilds the Realm EstoqueReservado table from a single SQLite query that SqlEstoqueReservado
 * builds for a company and an order. Each cursor row gives the product code, stock date, stock
 * balance and sold quantity. The table is cleared and refilled in one manually opened Realm
 * transaction, and each row's available balance is its stock minus its sold quantity.
 */
package br.com.fennofen.demander.negocio.estoque.uc;

import android.database.Cursor;

import br.com.fennofen.demander.dominio.realm.model.EstoqueReservado;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.estoque.sql.SqlEstoqueReservado;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class UcPopularEstoqueReservadoDaEmpresaUmSql {

    public void executar(String codEmpresa, String uniqueIdPedido) {
        String sql = SqlEstoqueReservado.obterSqlEstoquePorEmpresa(codEmpresa, uniqueIdPedido);

        // The cursor is opened before the Realm, and try-with-resources closes the Realm first and
        // the cursor after it.
        try(Cursor cursor = ProdutoDAO.getInstance().db().rawQuery(sql, null)) {
            try(Realm realm = RealmUtils.getRealm()) {
                realm.beginTransaction();
                realm.delete(EstoqueReservado.class);

                List<EstoqueReservado> estoquesReservados = new ArrayList<>();

                // On an empty result, moveToFirst fails and isAfterLast is true, so no row is
                // added and the commit leaves the table empty.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    estoquesReservados.add(construirEstoqueReservado(cursor, realm));
                    cursor.moveToNext();
                }

                realm.insert(estoquesReservados);
                // The commit publishes the delete and all the new rows together.
                realm.commitTransaction();
            }
        }
    }

    /**
     * Columns are looked up by name through getColumnIndexOrThrow, so a query missing one of the
     * four aliases throws IllegalArgumentException. createObject needs the caller's open write
     * transaction. A row with saldoEstoque 12 and qtdeVendida 4 stores an available balance of 8.
     */
    private EstoqueReservado construirEstoqueReservado(Cursor cursor, Realm realm) {
        String codProduto = cursor.getString(cursor.getColumnIndexOrThrow("codigo"));
        String dataEstoque = cursor.getString(cursor.getColumnIndexOrThrow("dataEstoque"));
        double saldoEstoque = cursor.getDouble(cursor.getColumnIndexOrThrow("saldoEstoque"));
        double qtdeVendida = cursor.getDouble(cursor.getColumnIndexOrThrow("qtdeVendida"));

        EstoqueReservado estoqueReservado = realm.createObject(EstoqueReservado.class, Util.gerarUId());
        estoqueReservado.setCodProduto(codProduto);
        estoqueReservado.setSaldoEstoque(saldoEstoque);
        estoqueReservado.setSaldoReservado(qtdeVendida);
        estoqueReservado.setDataEstoque(dataEstoque);
        estoqueReservado.setSaldoDisponivel(saldoEstoque - qtdeVendida);

        return estoqueReservado;
    }
}
