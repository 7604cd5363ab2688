/*
 * Stores which clients are on which route and in what position, and serves the device's
 * route-client listings and edits. The import, cursor and ContentValues mappings share one field
 * set. The two listings join Cliente and go through montarFromWhere, which writes the FROM/WHERE
 * text and fills the matching argument list in step. Removing a client moves its row into
 * RotaClientes_Deletado inside one transaction so the sync can send the removal. getInstance must
 * be called first to open db.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.RotaClientes;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for the clients of the routes (import key 21; delete lines carry three tokens before the
 * key). Updates and deletes match rows on uniqueId.
 */
public class RotaClientesDAO extends CustomDAO<RotaClientes> {

    /**
     * The instance is created eagerly, and its db field is set by getInstance.
     */
    protected static RotaClientesDAO instance = new RotaClientesDAO();

    @Override
    protected String Tabela() {
        return "RotaClientes";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "uniqueId";
    }

    @Override
    protected String valorDeleteUpdate(RotaClientes objeto) {
        return String.valueOf(objeto.getUniqueId());
    }

    public static synchronized RotaClientesDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected RotaClientes fillObject(Cursor cursor) {
        RotaClientes rotaCliente = new RotaClientes();
        rotaCliente.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        rotaCliente.setCodRota(cursor.getString(cursor.getColumnIndexOrThrow("codRota")));
        rotaCliente.setCodCliente(cursor.getString(cursor.getColumnIndexOrThrow("codCliente")));
        rotaCliente.setCpfCNPJCliente(cursor.getString(cursor.getColumnIndexOrThrow("cpfCNPJCliente")));
        rotaCliente.setPosicao(cursor.getInt(cursor.getColumnIndexOrThrow("posicao")));
        rotaCliente.setCodVendedor(cursor.getString(cursor.getColumnIndexOrThrow("codVendedor")));
        // Both flags are stored as 0/1 and only 1 reads as true; getContentValues writes them the
        // same way.
        rotaCliente.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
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
        valores.put("codCliente", rotaCliente.getCodCliente());
        valores.put("cpfCNPJCliente", rotaCliente.getCpfCNPJCliente());
        valores.put("posicao", rotaCliente.getPosicao());
        valores.put("codVendedor", rotaCliente.getCodVendedor());
        valores.put("ativo", rotaCliente.isAtivo() ? 1 : 0);
        valores.put("precisaExportar", rotaCliente.isPrecisaExportar() ? 1 : 0);
        valores.put("uniqueIdCliente", rotaCliente.getUniqueIdCliente());
        valores.put("uniqueId", rotaCliente.getUniqueId());
        valores.put("uniqueIdRota", rotaCliente.getUniqueIdRota());
        return valores;
    }

    @Override
    public RotaClientes criarByTokenizer(StringTokenizer st) {
        RotaClientes rotaCliente = new RotaClientes();
        // Token order: route code, client code, CPF/CNPJ, position, seller, active, client
        // uniqueId, own uniqueId, route uniqueId. precisaExportar is not read from the line, so it
        // keeps the model's default.
        rotaCliente.setCodRota(MStringTokenizer.converterParaString(st));
        rotaCliente.setCodCliente(MStringTokenizer.converterParaString(st));
        rotaCliente.setCpfCNPJCliente(MStringTokenizer.converterParaString(st));
        rotaCliente.setPosicao(MStringTokenizer.converterParaInt(st));
        rotaCliente.setCodVendedor(MStringTokenizer.converterParaString(st));
        rotaCliente.setAtivo(MStringTokenizer.converterParaBoolean(st));
        rotaCliente.setUniqueIdCliente(MStringTokenizer.converterParaString(st));
        rotaCliente.setUniqueId(MStringTokenizer.converterParaString(st));
        rotaCliente.setUniqueIdRota(MStringTokenizer.converterParaString(st));
        return rotaCliente;
    }

    public List<RotaClientes> ListarParaExpotacao() {
        // Only rows flagged precisaExportar = 1 are returned, in no set order.
        return cursorToList(db.query(Tabela(), null, "precisaExportar = 1", null, null, null, null));
    }

    /**
     * The position after the last client of the route (1 for an empty route).
     */
    public int GetNextPosicao(String uniqueIdRota) {
        // IFNULL turns the NULL MAX of an empty route into 0, so the first client gets position 1.
        // With positions 1, 2 and 5 the next is 6; gaps are not reused.
        try (Cursor cursor = db.rawQuery("SELECT IFNULL(MAX(posicao), 0) + 1 FROM RotaClientes WHERE uniqueIdRota = ?", new String[]{uniqueIdRota})) {
            // An aggregate query without GROUP BY always returns one row, so moveToFirst finds it.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Takes the client off the route, and keeps the removal in RotaClientes_Deletado for the sync
     * to send.
     */
    public void RetirarClienteDaRota(RotaClientes rotaCliente) {
        // The insert and the delete share one transaction. If insertOrThrow fails, endTransaction
        // runs without setTransactionSuccessful and rolls back, so a client is never removed
        // without its deletion record.
        db.beginTransaction();
        try {
            // The deleted-table DAO's mapping is reused so the record carries the same route,
            // client, seller and uniqueId values. precisaExportar is then forced to 1, whatever
            // the object held.
            ContentValues deletado = RotaClientesDeletadosDAO.getInstance().getContentValues(rotaCliente);
            deletado.put("precisaExportar", 1);
            db.insertOrThrow("RotaClientes_Deletado", null, deletado);
            // The delete matches the local SQLite id, so rotaCliente must have been read from this
            // table.
            db.delete(Tabela(), "id = ?", new String[]{String.valueOf(rotaCliente.getSQLLiteId())});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The active clients of the route (by its uniqueId), in visiting order or by the given
     * column. busca matches the client's name, code or CPF/CNPJ; codCidade and bairro narrow it
     * when given. Clients with an order (resp. a visit without sale) in the last
     * diasOcultarClientes days are left out unless exibirComPedidoRecente (resp.
     * exibirComVisitaRecente); an order of a type that does not count as an order
     * (ConfigTipoPedido.consideraPedido 0) only does so with
     * retirarClienteDaRotaParaTiposPedidoNaoConsideraPedido.
     */
    public List<RotaClientes> ListarClientesRota(String busca, String uniqueIdRota, int diasOcultarClientes,
                                                 boolean exibirComPedidoRecente, boolean exibirComVisitaRecente,
                                                 String ordenacao, String codCidade, String bairro) {
        List<String> argumentos = new ArrayList<>();
        // montarFromWhere appends to argumentos in the same order as it writes the ? marks. The
        // list therefore starts empty and goes straight to rawQuery.
        String sql = "SELECT RC.* " + montarFromWhere(argumentos, busca, uniqueIdRota, diasOcultarClientes,
                exibirComPedidoRecente, exibirComVisitaRecente, codCidade, bairro)
                + " ORDER BY " + (Util.isEmpty(ordenacao) ? "RC.posicao" : ordenacao);
        return cursorToList(db.rawQuery(sql, argumentos.toArray(new String[0])));
    }

    /**
     * The uniqueIds of the clients ListarClientesRota would list (any bairro).
     */
    public List<String> ListarUniqueIdClienteDeClientesNaRota(String busca, String uniqueIdRota, int diasOcultarClientes,
                                                              boolean exibirComPedidoRecente, boolean exibirComVisitaRecente,
                                                              String ordenacao, String codCidade) {
        List<String> argumentos = new ArrayList<>();
        // Passing null for bairro drops that filter. DISTINCT keeps each client once even if it
        // sits on the route more than once.
        String sql = "SELECT DISTINCT RC.uniqueIdCliente " + montarFromWhere(argumentos, busca, uniqueIdRota, diasOcultarClientes,
                exibirComPedidoRecente, exibirComVisitaRecente, codCidade, null);
        return cursorToColumnStringList(db.rawQuery(sql, argumentos.toArray(new String[0])), "uniqueIdCliente");
    }

    private String montarFromWhere(List<String> argumentos, String busca, String uniqueIdRota, int diasOcultarClientes,
                                   boolean exibirComPedidoRecente, boolean exibirComVisitaRecente,
                                   String codCidade, String bairro) {
        // The inner join leaves out route entries whose client has no row in Cliente.
        StringBuilder sql = new StringBuilder(" FROM RotaClientes RC INNER JOIN Cliente C ON C.uniqueId = RC.uniqueIdCliente " +
                " WHERE RC.uniqueIdRota = ? AND RC.ativo = 1 ");
        // The route id is always the first argument, because its ? is the first in the text.
        argumentos.add(uniqueIdRota);

        if (Util.isNotEmpty(busca)) {
            sql.append(" AND (C.nomeFantasia LIKE ? OR C.nomeRazao LIKE ? OR C.codigo LIKE ? OR C.cpfCNPJ LIKE ?) ");
            // The same %busca% pattern is bound four times, once per LIKE. For example, busca "12"
            // matches client code 4123 or a CPF containing 12.
            for (int i = 0; i < 4; i++)
                argumentos.add("%" + busca + "%");
        }
        if (Util.isNotEmpty(codCidade)) {
            sql.append(" AND C.codCidade = ? ");
            argumentos.add(codCidade);
        }
        if (Util.isNotEmpty(bairro)) {
            sql.append(" AND C.bairro = ? ");
            argumentos.add(bairro);
        }

        // The cut-off date is today minus diasOcultarClientes. With 7 days and today the 10th,
        // orders or visits dated the 3rd or later hide the client. Both subqueries bind this same
        // value.
        String desde = Data.DateToSqlLite(Data.somarDias(Data.Hoje(), -diasOcultarClientes));
        if (!exibirComPedidoRecente) {
            // An order hides the client when it matches by uniqueId or by client code, is not
            // cancelled, and its emission day is on or after the cut-off; strftime removes the
            // time. The inner NOT EXISTS on ConfigTipoPedido is added only when the setting is
            // off.
            sql.append(" AND NOT EXISTS (SELECT 1 FROM Pedido P WHERE (P.uniqueIdCliente = C.uniqueId OR P.codCliente = C.codigo) " +
                    " AND P.cancelado = 0 AND strftime('%Y-%m-%d', P.dataEmissao) >= ? " +
                    (ConfiguracoesAdicionais.retirarClienteDaRotaParaTiposPedidoNaoConsideraPedido() ? "" :
                            " AND NOT EXISTS (SELECT 1 FROM ConfigTipoPedido T WHERE T.codTipoPedido = P.codTipoPedido AND T.consideraPedido = 0) ") + ") ");
            // This argument is added after the earlier ones because its ? comes after theirs in
            // the text.
            argumentos.add(desde);
        }
        if (!exibirComVisitaRecente) {
            // Visits match on the client's uniqueId only, and their day is compared like the
            // orders' is.
            sql.append(" AND NOT EXISTS (SELECT 1 FROM VisitaSemVenda V WHERE V.uniqueIdCliente = C.uniqueId " +
                    " AND strftime('%Y-%m-%d', V.dataHora) >= ?) ");
            argumentos.add(desde);
        }
        return sql.toString();
    }
}
