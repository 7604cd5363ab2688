/*
 * Maps stock counts between SQLite rows and ContagemEstoque objects, and creates new unique ids
 * for them. Counts are never built from sync tokens here, because criarByTokenizer throws.
 * GerarProximoUniqueID borrows the order id generator and probes this table until it finds an id
 * not in use.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ContagemEstoque;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.util.Data;

import java.util.StringTokenizer;

/**
 * DAO for the stock counts kept in SQLite (the device now keeps them in Realm; the sync copies
 * these over). Updates and deletes match rows on uniqueID.
 */
public class ContagemEstoqueDAO extends CustomDAO<ContagemEstoque> {

    protected static ContagemEstoqueDAO instance = new ContagemEstoqueDAO();

    @Override
    protected String Tabela() {
        return "ContagemEstoque";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "uniqueID";
    }

    @Override
    protected String valorDeleteUpdate(ContagemEstoque objeto) {
        return String.valueOf(objeto.getUniqueID());
    }

    /**
     * Replaces a missing or closed connection with a writable one.
     */
    public static synchronized ContagemEstoqueDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    /**
     * The date goes through Data.StrSqlLiteToDate, the counterpart of the DateToSqlLite call in
     * getContentValues. The two flags are true only when stored as 1.
     */
    @Override
    protected ContagemEstoque fillObject(Cursor cursor) {
        ContagemEstoque contagem = new ContagemEstoque();
        contagem.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        contagem.setUniqueID(cursor.getString(cursor.getColumnIndexOrThrow("uniqueID")));
        contagem.setCodCliente(cursor.getString(cursor.getColumnIndexOrThrow("codCliente")));
        contagem.setCodProduto(cursor.getString(cursor.getColumnIndexOrThrow("codProduto")));
        contagem.setData(Data.StrSqlLiteToDate(cursor.getString(cursor.getColumnIndexOrThrow("data"))));
        contagem.setQtdeEmEstoque(cursor.getDouble(cursor.getColumnIndexOrThrow("qtdeEmEstoque")));
        contagem.setPrecisaExportar(cursor.getInt(cursor.getColumnIndexOrThrow("precisaExportar")) == 1);
        contagem.setExcluidoNoMobile(cursor.getInt(cursor.getColumnIndexOrThrow("excluidoNoMobile")) == 1);
        return contagem;
    }

    @Override
    protected ContentValues getContentValues(ContagemEstoque contagem) {
        ContentValues valores = new ContentValues();
        valores.put("uniqueID", contagem.getUniqueID());
        valores.put("codCliente", contagem.getCodCliente());
        valores.put("codProduto", contagem.getCodProduto());
        valores.put("data", Data.DateToSqlLite(contagem.getData()));
        valores.put("qtdeEmEstoque", contagem.getQtdeEmEstoque());
        // The flags are written as explicit 1 or 0 to match the == 1 reads in fillObject.
        valores.put("precisaExportar", contagem.isPrecisaExportar() ? 1 : 0);
        valores.put("excluidoNoMobile", contagem.isExcluidoNoMobile() ? 1 : 0);
        return valores;
    }

    @Override
    public ContagemEstoque criarByTokenizer(StringTokenizer st) {
        // Any import path that reaches this method fails with UnsupportedOperationException.
        throw new UnsupportedOperationException("A tabela ContagemEstoque não é importada.");
    }

    /**
     * A new uniqueID for a count, in the form of the orders' (PedidoDAO.GerarUniqueID), not yet
     * used by a count of this table.
     */
    public String GerarProximoUniqueID() throws ETryedException {
        // Attempt numbers start at 1 and rise by one per collision. If the ids for attempts 1 and
        // 2 are already taken, the id for attempt 3 is returned. Only this table is checked, and
        // the logged seller is read again on every attempt.
        int tentativa = 1;
        String uniqueID = PedidoDAO.GerarUniqueID(Util.getVendedorLogado(), tentativa);
        while (FindOneByColunaValor("uniqueID", uniqueID) != null) {
            tentativa++;
            uniqueID = PedidoDAO.GerarUniqueID(Util.getVendedorLogado(), tentativa);
        }
        return uniqueID;
    }
}
