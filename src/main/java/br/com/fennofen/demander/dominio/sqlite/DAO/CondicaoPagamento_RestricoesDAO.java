/*
 * Maps the rows of CondicaoPagamento_Restricoes between SQLite, sync tokens and objects through
 * CustomDAO; each row ties a payment condition code to an order type. The same table feeds the NOT
 * IN subquery of CondicaoPagamentoDAO.listar. listarCodigosCondPagRestritos reduces the rows of
 * one order type to their condition codes.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento_Restricoes;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for CondicaoPagamento_Restricoes (import key 189). Updates and deletes match rows on codigo.
 */
public class CondicaoPagamento_RestricoesDAO extends CustomDAO<CondicaoPagamento_Restricoes> {

    protected static CondicaoPagamento_RestricoesDAO instance = new CondicaoPagamento_RestricoesDAO();

    @Override
    protected String Tabela() {
        return "CondicaoPagamento_Restricoes";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    /**
     * The integer codigo is turned into text because the update and delete key value is a String.
     */
    @Override
    protected String valorDeleteUpdate(CondicaoPagamento_Restricoes restricao) {
        return String.valueOf(restricao.getCodigo());
    }

    /**
     * Replaces a missing or closed connection with a writable one. listarCodigosCondPagRestritos
     * reads the db field directly, so it depends on this call having set it.
     */
    public static synchronized CondicaoPagamento_RestricoesDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected CondicaoPagamento_Restricoes fillObject(Cursor cursor) {
        // codigo and codTipoPedido are read as integers, while the condition code stays text, as
        // CondicaoPagamentoDAO stores it.
        CondicaoPagamento_Restricoes restricao = new CondicaoPagamento_Restricoes();
        restricao.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        restricao.setCodigo(cursor.getInt(cursor.getColumnIndexOrThrow("codigo")));
        restricao.setCodTipoPedido(cursor.getInt(cursor.getColumnIndexOrThrow("codTipoPedido")));
        restricao.setCodCondicaoPagamento(cursor.getString(cursor.getColumnIndexOrThrow("codCondicaoPagamento")));
        return restricao;
    }

    @Override
    protected ContentValues getContentValues(CondicaoPagamento_Restricoes restricao) {
        ContentValues valores = new ContentValues();
        valores.put("codigo", restricao.getCodigo());
        valores.put("codTipoPedido", restricao.getCodTipoPedido());
        valores.put("codCondicaoPagamento", restricao.getCodCondicaoPagamento());
        return valores;
    }

    /**
     * Tokens come in this order: codigo, codTipoPedido, codCondicaoPagamento. Each converter takes
     * the next token.
     */
    @Override
    public CondicaoPagamento_Restricoes criarByTokenizer(StringTokenizer st) {
        CondicaoPagamento_Restricoes restricao = new CondicaoPagamento_Restricoes();
        restricao.setCodigo(MStringTokenizer.converterParaInt(st));
        restricao.setCodTipoPedido(MStringTokenizer.converterParaInt(st));
        restricao.setCodCondicaoPagamento(MStringTokenizer.converterParaString(st));
        return restricao;
    }

    /**
     * The codes of the payment conditions the order type may not use.
     */
    public List<String> listarCodigosCondPagRestritos(int codTipoPedido) {
        // Selects every column because cursorToList fills whole objects through fillObject.
        // ListUtils.obterListaCodigosCondPag then reduces those objects to their codes.
        Cursor cursor = db.query(Tabela(), null, "codTipoPedido = ?", new String[]{String.valueOf(codTipoPedido)}, null, null, null);
        return ListUtils.obterListaCodigosCondPag(cursorToList(cursor));
    }
}
