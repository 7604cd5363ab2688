/*
 * Converts invoice records between the SQLite table, the Faturamento model and tokenized sync
 * lines, and checks whether any active invoice exists for the logged-in user. The static instance
 * is shared by all callers, and getInstance must be used to reach it because that is where its db
 * handle is opened or reopened. fillObject and getContentValues are mirror images over the same
 * columns, so a column added to one must be added to the other.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Faturamento;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.StringTokenizer;

public class FaturamentoDAO extends CustomDAO<Faturamento> {

    /**
     * Created eagerly once per class load; its db field starts unset and is filled only by
     * getInstance.
     */
    protected static FaturamentoDAO instance = new FaturamentoDAO();

    @Override
    protected String Tabela() {
        return "Faturamento";
    }

    @Override
    protected String colunaDeleteUpdate() {
        // Rows are matched for delete and update by the back-office id, not the local SQLite id.
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(Faturamento object) {
        // The int id is sent as text, so an id of 42 becomes "42".
        return String.valueOf(object.getIdRetaguarda());
    }

    public synchronized static FaturamentoDAO getInstance() {
        // Reopens the writable database when the handle is missing or closed, so the returned
        // instance always holds an open connection; synchronized keeps two threads from opening it
        // at once.
        if (null == instance.db || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();

        return instance;
    }

    @Override
    protected Faturamento fillObject(Cursor cursor) {
        Faturamento object = new Faturamento();
        // "id" and "data" use getColumnIndex, while the other columns use getColumnIndexOrThrow,
        // which throws IllegalArgumentException when the column is absent.
        object.setSQLLiteId(cursor.getInt(cursor.getColumnIndex("id")));
        object.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        object.setCodigo(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
        object.setCodVendedor(cursor.getInt(cursor.getColumnIndexOrThrow("codVendedor")));
        object.setNumPedido(cursor.getInt(cursor.getColumnIndexOrThrow("numPedido")));
        object.setCodCliente(cursor.getInt(cursor.getColumnIndexOrThrow("codCliente")));
        object.setData(Data.StrSqlLiteToDateTime(cursor.getString(cursor.getColumnIndex("data"))));
        object.setValorTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("valorTotal")));
        object.setNumNota(cursor.getString(cursor.getColumnIndexOrThrow("numNota")));
        // Only the stored integer 1 reads as active; 0 or any other value reads as inactive.
        object.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
        return object;
    }

    @Override
    protected ContentValues getContentValues(Faturamento object) {
        ContentValues values = new ContentValues();
        values.put("id", object.getSQLLiteId());
        values.put("idRetaguarda", object.getIdRetaguarda());
        values.put("codigo", object.getCodigo());
        values.put("codVendedor", object.getCodVendedor());
        values.put("numPedido", object.getNumPedido());
        values.put("codCliente", object.getCodCliente());
        // Written with DateTimeToSqlLite so that StrSqlLiteToDateTime in fillObject can parse it
        // back.
        values.put("data", Data.DateTimeToSqlLite(object.getData()));
        values.put("valorTotal", object.getValorTotal());
        values.put("numNota", object.getNumNota());
        values.put("ativo", object.isAtivo() ? 1 : 0);
        return values;
    }

    @Override
    public Faturamento criarByTokenizer(StringTokenizer st) {
        // Each converter consumes the next token, so the fields must be read in exactly the
        // sender's order; the local SQLite id is not part of the line and stays unset.
        int id = MStringTokenizer.converterParaInt(st);

        Faturamento object = new Faturamento();
        object.setIdRetaguarda(id);
        object.setCodigo(MStringTokenizer.converterParaString(st));
        object.setCodVendedor(MStringTokenizer.converterParaInt(st));
        object.setNumPedido(MStringTokenizer.converterParaInt(st));
        object.setCodCliente(MStringTokenizer.converterParaInt(st));
        object.setData(MStringTokenizer.converterParaData(st));
        object.setValorTotal(MStringTokenizer.converterParaDouble(st));
        object.setNumNota(MStringTokenizer.converterParaString(st));
        object.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return object;
    }

    public boolean ExiteFaturamentosAtivosParaOVendedorOuGerente() {

        // Managers see all invoices; sellers only their own
        String whereCodVendedor = "";
        // For a seller with code 15 this adds " AND codVendedor = 15"; for a manager the string
        // stays empty.
        if (!ConfigGlobais.getInstance().obterVendedorLogado().isGerente())
            whereCodVendedor = " AND " + "codVendedor" + " = " + ConfigGlobais.getInstance().obterVendedorLogado().getCodigo();

        // COUNT(1) yields a single row whose value cursorToCount reads; any count above zero means
        // true.
        Cursor cursor = db.rawQuery(" SELECT " +
                " COUNT(1) FROM " + Tabela() +
                " WHERE " + "ativo" + " = 1 " +
                whereCodVendedor +
                " LIMIT 1 ", null);

        int qtdFaturamentosEncontrados = cursorToCount(cursor);
        return qtdFaturamentosEncontrados > 0;
    }

}
