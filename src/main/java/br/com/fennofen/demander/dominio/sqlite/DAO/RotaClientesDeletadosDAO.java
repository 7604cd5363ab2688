/*
 * Maps RotaClientes objects to and from RotaClientes_Deletado and lists the records still flagged
 * for export. RotaClientesDAO.RetirarClienteDaRota builds its insert with this class's
 * getContentValues, so the columns written here decide what a removal record contains. Rows are
 * never imported into this table, and getInstance opens db before any query.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.RotaClientes;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for RotaClientes_Deletado: clients taken off a route on the device, kept until the sync has
 * sent the removal.
 */
public class RotaClientesDeletadosDAO extends CustomDAO<RotaClientes> {

    /**
     * The instance is created eagerly, and its db field is set by getInstance.
     */
    protected static RotaClientesDeletadosDAO instance = new RotaClientesDeletadosDAO();

    @Override
    protected String Tabela() {
        return "RotaClientes_Deletado";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "uniqueId";
    }

    @Override
    protected String valorDeleteUpdate(RotaClientes objeto) {
        return String.valueOf(objeto.getUniqueId());
    }

    public static synchronized RotaClientesDeletadosDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected RotaClientes fillObject(Cursor cursor) {
        // Only identifying fields are stored. codCliente, posicao and ativo are not read here, so
        // they keep the model's defaults.
        RotaClientes rotaCliente = new RotaClientes();
        rotaCliente.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        rotaCliente.setCodRota(cursor.getString(cursor.getColumnIndexOrThrow("codRota")));
        rotaCliente.setCpfCNPJCliente(cursor.getString(cursor.getColumnIndexOrThrow("cpfCNPJCliente")));
        rotaCliente.setCodVendedor(cursor.getString(cursor.getColumnIndexOrThrow("codVendedor")));
        // The flag is stored as 0/1, and only 1 reads as true.
        rotaCliente.setPrecisaExportar(cursor.getInt(cursor.getColumnIndexOrThrow("precisaExportar")) == 1);
        rotaCliente.setUniqueIdCliente(cursor.getString(cursor.getColumnIndexOrThrow("uniqueIdCliente")));
        rotaCliente.setUniqueId(cursor.getString(cursor.getColumnIndexOrThrow("uniqueId")));
        rotaCliente.setUniqueIdRota(cursor.getString(cursor.getColumnIndexOrThrow("uniqueIdRota")));
        return rotaCliente;
    }

    @Override
    protected ContentValues getContentValues(RotaClientes rotaCliente) {
        ContentValues valores = new ContentValues();
        valores.put("codRota", rotaCliente.getCodRota());
        valores.put("cpfCNPJCliente", rotaCliente.getCpfCNPJCliente());
        valores.put("codVendedor", rotaCliente.getCodVendedor());
        // The flag is written from the object, but RetirarClienteDaRota overwrites it with 1 after
        // calling this method.
        valores.put("precisaExportar", rotaCliente.isPrecisaExportar() ? 1 : 0);
        valores.put("uniqueIdCliente", rotaCliente.getUniqueIdCliente());
        valores.put("uniqueId", rotaCliente.getUniqueId());
        valores.put("uniqueIdRota", rotaCliente.getUniqueIdRota());
        return valores;
    }

    @Override
    public RotaClientes criarByTokenizer(StringTokenizer st) {
        // Any import line routed to this DAO fails with this exception.
        throw new UnsupportedOperationException("A tabela RotaClientes_Deletado não é importada.");
    }

    public List<RotaClientes> ListarExcluidosParaExpotacao() {
        // Only flagged records are returned, in no set order.
        return cursorToList(db.query(Tabela(), null, "precisaExportar = 1", null, null, null, null));
    }
}
