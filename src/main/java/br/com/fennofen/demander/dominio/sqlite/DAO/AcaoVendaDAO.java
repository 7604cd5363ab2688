/*
 * Maps the AcaoVenda table between SQLite rows, AcaoVenda objects and tokenized text records on
 * top of CustomDAO. One shared instance holds the database handle, which getInstance reopens when
 * it is missing or closed, so callers should go through getInstance. fillObject reads rows and
 * getContentValues writes them, using the same column names. Lookups by order or by no-sale visit
 * feed both the existence checks and the deletions, and each deletion also removes the action's
 * AcaoVendaDetalhamento rows in one transaction.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import br.com.fennofen.demander.aplicacao.activities.actListagemAcaoDeVenda;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVenda;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.VisitaSemVenda;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.List;
import java.util.StringTokenizer;

public class AcaoVendaDAO extends CustomDAO<AcaoVenda> {
    /**
     * Created when the class loads; its db field stays unset until the first getInstance call
     * fills it.
     */
    protected static AcaoVendaDAO instance = new AcaoVendaDAO();

    @Override
    protected String Tabela() {
        return "AcaoVenda";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "uniqueID";
    }

    @Override
    protected String valorDeleteUpdate(AcaoVenda entidade) {
        return String.valueOf(entidade.getUniqueID());
    }

    /**
     * Synchronized so two threads cannot both find a closed handle and open it at once; the same
     * instance is always returned, and only its db may be replaced.
     */
    public static synchronized AcaoVendaDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    /**
     * Reads each column by name, so getColumnIndexOrThrow throws IllegalArgumentException if the
     * cursor lacks one. An integer flag becomes true only when it is exactly 1, and dataHora is
     * parsed back from the string form that getContentValues writes.
     */
    @Override
    protected AcaoVenda fillObject(Cursor result) {
        AcaoVenda venda = new AcaoVenda();
        venda.setSQLLiteId(result.getInt(result.getColumnIndexOrThrow("id")));
        venda.setIdRetaguarda(result.getInt(result.getColumnIndexOrThrow("idRetaguarda")));
        venda.setUniqueID(result.getString(result.getColumnIndexOrThrow("uniqueID")));
        venda.setUniqueIDPedido(result.getString(result.getColumnIndexOrThrow("uniqueIDPedido")));
        venda.setIdClienteFennofen(result.getInt(result.getColumnIndexOrThrow("idClienteFennofen")));
        venda.setCodVendedor(result.getInt(result.getColumnIndexOrThrow("codVendedor")));
        venda.setDataHora(Data.StrSqlLiteToDateTime(result.getString(result.getColumnIndexOrThrow("dataHora"))));
        venda.setCpfCnpjCliente(result.getString(result.getColumnIndexOrThrow("cpfCnpjCliente")));
        venda.setCodCliente(result.getInt(result.getColumnIndexOrThrow("codCliente")));
        venda.setNenhumaAcaoRealizada(result.getInt(result.getColumnIndexOrThrow("nenhumaAcaoRealizada")) == 1);
        venda.setPrecisaExportar(result.getInt(result.getColumnIndexOrThrow("precisaExportar")) == 1);
        // sqlLiteIdVisitaSemVenda links the action to a no-sale visit through that visit's local
        // SQLite id.
        venda.setSqlLiteIdVisita(result.getInt(result.getColumnIndexOrThrow("sqlLiteIdVisitaSemVenda")));
        venda.setUniqueIdCliente(result.getString(result.getColumnIndexOrThrow("uniqueIdCliente")));
        return venda;
    }

    /**
     * The local id column is left out, so these values never set it. Booleans are stored as 1 or 0
     * to match what fillObject reads.
     */
    @Override
    protected ContentValues getContentValues(AcaoVenda venda) {
        ContentValues content = new ContentValues();
        content.put("idRetaguarda", venda.getIdRetaguarda());
        content.put("uniqueID", venda.getUniqueID());
        content.put("uniqueIDPedido", venda.getUniqueIDPedido());
        content.put("idClienteFennofen", venda.getIdClienteFennofen());
        content.put("codVendedor", venda.getCodVendedor());
        content.put("dataHora", Data.DateTimeToSqlLite(venda.getDataHora()));
        content.put("cpfCnpjCliente", venda.getCpfCnpjCliente());
        content.put("codCliente", venda.getCodCliente());
        content.put("nenhumaAcaoRealizada", venda.isNenhumaAcaoRealizada() ? 1 : 0);
        content.put("precisaExportar", venda.isPrecisaExportar() ? 1 : 0);
        content.put("sqlLiteIdVisitaSemVenda", venda.getSqlLiteIdVisitaSemVenda());
        content.put("uniqueIdCliente", venda.getUniqueIdCliente());
        return content;
    }

    /**
     * Tokens are consumed in a fixed order: id, uniqueID, order uniqueID, idClienteFennofen,
     * codVendedor, dataHora, cpfCnpjCliente, codCliente, nenhumaAcaoRealizada and uniqueIdCliente.
     * The first token goes through Integer.parseInt, so a non-numeric id throws
     * NumberFormatException. precisaExportar and the visit link are not read, so they keep
     * AcaoVenda's defaults.
     */
    @Override
    public AcaoVenda criarByTokenizer(StringTokenizer token) {
        String id = MStringTokenizer.converterParaString(token);
        String uniqueId = MStringTokenizer.converterParaString(token);

        AcaoVenda venda = new AcaoVenda();
        venda.setIdRetaguarda(Integer.parseInt(id));
        venda.setUniqueID(uniqueId);
        venda.setUniqueIDPedido(MStringTokenizer.converterParaString(token));
        venda.setIdClienteFennofen(MStringTokenizer.converterParaInt(token));
        venda.setCodVendedor(MStringTokenizer.converterParaInt(token));
        venda.setDataHora(MStringTokenizer.converterParaData(token));
        venda.setCpfCnpjCliente(MStringTokenizer.converterParaString(token));
        venda.setCodCliente(MStringTokenizer.converterParaInt(token));
        venda.setNenhumaAcaoRealizada(MStringTokenizer.converterParaBoolean(token));
        venda.setUniqueIdCliente(MStringTokenizer.converterParaString(token));
        return venda;
    }

    public List<AcaoVenda> ListarParaExpotacao() {
        // Returns only rows whose precisaExportar flag was stored as 1.
        Cursor cursor = db.query(Tabela(), null, "precisaExportar = 1", null, null, null, null);
        List<AcaoVenda> acoes = cursorToList(cursor);
        return acoes;
    }

    public boolean excluirByPedido(String uniqueIDPedido) {
        // Returns false without deleting anything when no action references this order.
        AcaoVenda acao = AcaoVendaDAO.getInstance().FindOne("uniqueIDPedido", uniqueIDPedido);
        if(acao == null)
            return false;
        return ExcluirAcaoEDetalhamentos(acao);
    }

    public boolean excluirByVisitaSemVenda(VisitaSemVenda entidade){
        if(entidade == null)
            return false;
        AcaoVenda acao = ObterAcaoPelaVisitaSemVenda(entidade);
        if(acao == null)
            return false;

        return ExcluirAcaoEDetalhamentos(acao);
    }

    /**
     * Deletes the details first and the header second, both matched on the action's uniqueID. If
     * either delete throws, endTransaction runs without setTransactionSuccessful and both deletes
     * are rolled back. Returns true whenever no exception occurs, even when zero rows matched.
     */
    private boolean ExcluirAcaoEDetalhamentos(AcaoVenda acao){
        db.beginTransaction();
        try {
            String[] args = new String[]{String.valueOf(acao.getUniqueID())};
            db.delete("AcaoVendaDetalhamento", "uniqueIDAcaoVenda=?", args);
            db.delete(Tabela(), "uniqueID = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * The cliente extra is added only for a non-null client, so a null call opens the listing
     * without it.
     */
    public static void ExibirAcoesVenda(Context context, Cliente cliente) {
        Intent intent = new Intent(context, actListagemAcaoDeVenda.class);
        if(cliente != null)
            intent.putExtra("cliente", cliente);
        context.startActivity(intent);
    }

    public boolean existemAcoesParaPedido(Pedido pedido){
        if(pedido == null)
            return false;

        // A null order gives false before any query is run.
        AcaoVenda venda =  (AcaoVenda) getInstance().FindOne("uniqueIDPedido", pedido.getUniqueID());
        return venda != null;
    }

    public boolean existemAcoesParaVisita(VisitaSemVenda entidade){
        if(entidade == null)
            return false;

        return (ObterAcaoPelaVisitaSemVenda(entidade) != null);
    }

    public AcaoVenda ObterAcaoPelaVisitaSemVenda(VisitaSemVenda visita){
        // Converts the visit's SQLite id to a string to compare it with sqlLiteIdVisitaSemVenda.
        // visita must not be null, and the two public callers in this class check that first.
        return AcaoVendaDAO.getInstance().FindOne("sqlLiteIdVisitaSemVenda", String.valueOf(visita.getSQLLiteId()));
    }
}
