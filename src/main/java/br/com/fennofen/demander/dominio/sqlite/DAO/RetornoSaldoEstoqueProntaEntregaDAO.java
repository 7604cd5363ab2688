/*
 * Runs an SQL string built by the caller and turns its first row into a
 * RetornoSaldoEstoqueProntaEntrega. Unlike the CustomDAO subclasses, this class keeps its own db
 * field. getInstance refreshes that field and must be called before retornaConsulta.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fennofen.demander.dominio.sqlite.model.RetornoSaldoEstoqueProntaEntrega;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

/** Reads the single row of the ready-delivery stock query built by EstoqueTipoPedidoVendedorDAO. */
public class RetornoSaldoEstoqueProntaEntregaDAO {

    private static final RetornoSaldoEstoqueProntaEntregaDAO instance = new RetornoSaldoEstoqueProntaEntregaDAO();

    /**
     * The field is set only by getInstance, and it is replaced whenever it is found closed.
     */
    private SQLiteDatabase db;

    public static synchronized RetornoSaldoEstoqueProntaEntregaDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    /**
     * The query's columns dataGeracao, quantidade and qtdeEstoqueVendido; null when it returns no
     * row.
     */
    public RetornoSaldoEstoqueProntaEntrega retornaConsulta(String query) {
        // The query runs without bind arguments, so all values must already be inside the string.
        // The cursor is closed on every return path.
        try (Cursor cursor = db.rawQuery(query, null)) {
            // An empty result gives null rather than an object with zero quantities.
            if (!cursor.moveToFirst())
                return null;

            RetornoSaldoEstoqueProntaEntrega retorno = new RetornoSaldoEstoqueProntaEntrega();
            retorno.setDataGeracao(Data.StrSqlLiteToDateTime(cursor.getString(cursor.getColumnIndexOrThrow("dataGeracao"))));
            int quantidade = cursor.getColumnIndexOrThrow("quantidade");
            // isNull keeps SQL NULL apart from a real 0, so a missing quantity stays null in the
            // result instead of being read as a number.
            retorno.setQtd(cursor.isNull(quantidade) ? null : cursor.getDouble(quantidade));
            int vendido = cursor.getColumnIndexOrThrow("qtdeEstoqueVendido");
            retorno.setQtdeVendida(cursor.isNull(vendido) ? null : cursor.getDouble(vendido));
            return retorno;
        }
    }
}
