/*
 * Converts ClienteVendedor links between table rows, ContentValues and positional sync records,
 * behind one shared instance whose database getInstance reopens when it is missing or closed.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ClienteVendedor;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

/**
 * DAO for ClienteVendedor, the client x seller links (import key 18-2). Updates and deletes match
 * rows on idRetaguarda.
 */
public class ClienteVendedorDAO extends CustomDAO<ClienteVendedor> {

    /**
     * Shared instance created at class load; its db field is assigned only by getInstance.
     */
    protected static ClienteVendedorDAO instance = new ClienteVendedorDAO();

    @Override
    protected String Tabela() {
        return "ClienteVendedor";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(ClienteVendedor objeto) {
        // The int key is turned into its decimal text, so 42 becomes "42", because the key value
        // is handed over as a String.
        return String.valueOf(objeto.getIdRetaguarda());
    }

    public static synchronized ClienteVendedorDAO getInstance() {
        // Replaces a missing or closed database. The method is synchronized so concurrent callers
        // don't open it twice.
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected ClienteVendedor fillObject(Cursor cursor) {
        ClienteVendedor vinculo = new ClienteVendedor();
        // id is the local row id and is never written back by getContentValues.
        vinculo.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        vinculo.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        vinculo.setIdClienteVendedor(cursor.getString(cursor.getColumnIndexOrThrow("idClienteVendedor")));
        vinculo.setCodCliente(cursor.getInt(cursor.getColumnIndexOrThrow("codCliente")));
        vinculo.setCodVendedor(cursor.getInt(cursor.getColumnIndexOrThrow("codVendedor")));
        return vinculo;
    }

    @Override
    protected ContentValues getContentValues(ClienteVendedor vinculo) {
        ContentValues valores = new ContentValues();
        valores.put("idRetaguarda", vinculo.getIdRetaguarda());
        valores.put("idClienteVendedor", vinculo.getIdClienteVendedor());
        valores.put("codCliente", vinculo.getCodCliente());
        valores.put("codVendedor", vinculo.getCodVendedor());
        return valores;
    }

    @Override
    public ClienteVendedor criarByTokenizer(StringTokenizer st) {
        ClienteVendedor vinculo = new ClienteVendedor();
        // Each call takes the next field of the record, so this order is the record layout.
        // idClienteVendedor is read as text, while the other three fields are ints.
        vinculo.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        vinculo.setIdClienteVendedor(MStringTokenizer.converterParaString(st));
        vinculo.setCodCliente(MStringTokenizer.converterParaInt(st));
        vinculo.setCodVendedor(MStringTokenizer.converterParaInt(st));
        return vinculo;
    }
}
