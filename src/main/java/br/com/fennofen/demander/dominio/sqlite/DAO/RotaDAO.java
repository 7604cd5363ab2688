/*
 * Maps routes between the Rota table, Rota objects and import lines, and serves the route listing,
 * membership and deletion operations. GetNextCodigoRota supplies codes for new routes.
 * ListarRotaAtivo narrows the list by the selected seller, and obterRotasQueClienteEsta joins
 * RotaClientes. ExcluirRota removes a route and its client rows in one transaction and records the
 * deletion through RotaDeletadaDAO's mapping. getInstance must run first to open db.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Rota;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for the routes (import key 20; delete lines carry two tokens before the key). Updates and
 * deletes match rows on uniqueId. Routes made or changed on the device carry precisaExportar.
 */
public class RotaDAO extends CustomDAO<Rota> {

    /**
     * The instance is created eagerly, and its db field is set by getInstance.
     */
    protected static RotaDAO instance = new RotaDAO();

    @Override
    protected String Tabela() {
        return "Rota";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "uniqueId";
    }

    @Override
    protected String valorDeleteUpdate(Rota objeto) {
        return String.valueOf(objeto.getUniqueId());
    }

    public static synchronized RotaDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected Rota fillObject(Cursor cursor) {
        Rota rota = new Rota();
        rota.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        rota.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("codigo")));
        rota.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
        rota.setCodVendedor(cursor.getString(cursor.getColumnIndexOrThrow("codVendedor")));
        // precisaExportar and ativo are stored as 0/1, and only 1 reads as true.
        rota.setPrecisaExportar(cursor.getInt(cursor.getColumnIndexOrThrow("precisaExportar")) == 1);
        rota.setUniqueId(cursor.getString(cursor.getColumnIndexOrThrow("uniqueId")));
        rota.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
        return rota;
    }

    @Override
    protected ContentValues getContentValues(Rota rota) {
        ContentValues valores = new ContentValues();
        valores.put("codigo", rota.getCodigo());
        valores.put("descricao", rota.getDescricao());
        valores.put("codVendedor", rota.getCodVendedor());
        valores.put("precisaExportar", rota.isPrecisaExportar() ? 1 : 0);
        valores.put("uniqueId", rota.getUniqueId());
        valores.put("ativo", rota.isAtivo() ? 1 : 0);
        return valores;
    }

    @Override
    public Rota criarByTokenizer(StringTokenizer st) {
        Rota rota = new Rota();
        // Import token order: code, description, seller, uniqueId, active. precisaExportar is not
        // on the line.
        rota.setCodigo(MStringTokenizer.converterParaInt(st));
        rota.setDescricao(MStringTokenizer.converterParaString(st));
        rota.setCodVendedor(MStringTokenizer.converterParaString(st));
        rota.setUniqueId(MStringTokenizer.converterParaString(st));
        rota.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return rota;
    }

    public List<Rota> ListarParaExpotacao() {
        // Only flagged rows are returned, in no set order.
        return cursorToList(db.query(Tabela(), null, "precisaExportar = 1", null, null, null, null));
    }

    /**
     * The next free route code.
     */
    public int GetNextCodigoRota() {
        // The expression takes the highest code over every row ("1 = 1"). IFNULL gives 1 for an
        // empty table, and with codes 3 and 8 present the next is 9. Imported routes count too,
        // because they share the table.
        return Lookup("IFNULL(MAX(codigo), 0) + 1", Tabela(), "1 = 1");
    }

    /**
     * The active routes of the selected seller (all sellers' for "TODOS") whose description
     * contains the filter, by description.
     */
    public List<Rota> ListarRotaAtivo(String filtro) {
        // filtro is wrapped in % so it matches anywhere in the description. An empty filtro
        // matches every non-NULL description.
        String where = "ativo = 1 AND descricao LIKE ?";
        List<String> argumentos = new ArrayList<>();
        argumentos.add("%" + filtro + "%");

        Vendedor vendedor = Util.getVendedorSelecionado();
        if (vendedor != null && !vendedor.isVendedorTODOS()) {
            where += " AND codVendedor = ?";
            argumentos.add(String.valueOf(vendedor.getCodigo()));
        }
        return cursorToList(db.query(Tabela(), null, where, argumentos.toArray(new String[0]), null, null, "descricao"));
    }

    /**
     * The routes the client is on; with somenteAtivas, only active routes where the client is
     * active.
     */
    public List<Rota> obterRotasQueClienteEsta(Cliente cliente, boolean somenteAtivas) {
        // Filtering on both R.ativo and RC.ativo makes inactive routes and inactive memberships
        // both count. GROUP BY R.id keeps each route once when the client appears on it more than
        // once.
        String sql = "SELECT R.* FROM Rota R " +
                " INNER JOIN RotaClientes RC ON RC.uniqueIdRota = R.uniqueId " +
                " WHERE RC.uniqueIdCliente = ? " +
                (somenteAtivas ? " AND R.ativo = 1 AND RC.ativo = 1 " : "") +
                " GROUP BY R.id ORDER BY R.descricao";
        return cursorToList(db.rawQuery(sql, new String[]{cliente.getUniqueId()}));
    }

    /**
     * Deletes the route and its clients, and keeps the deletion in Rota_Deletado for the sync to
     * send.
     */
    public void ExcluirRota(Rota rota) {
        // All three writes share one transaction, so a failed insert leaves the route and its
        // clients in place.
        db.beginTransaction();
        try {
            // RotaDeletadaDAO's mapping decides the record's columns, and precisaExportar is
            // forced to 1 after it.
            ContentValues deletada = RotaDeletadaDAO.getInstance().getContentValues(rota);
            deletada.put("precisaExportar", 1);
            db.insertOrThrow("Rota_Deletado", null, deletada);
            // The client rows are removed by route uniqueId and get no records in
            // RotaClientes_Deletado; only the route deletion itself is recorded.
            db.delete("RotaClientes", "uniqueIdRota = ?", new String[]{rota.getUniqueId()});
            // The route is deleted by local id, so rota must have been read from this table.
            db.delete(Tabela(), "id = ?", new String[]{String.valueOf(rota.getSQLLiteId())});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
