/*
 * Maps product lots between the ProdutoLote table, ProdutoLote objects and tokenized import lines,
 * and answers two questions about lots. fillObject reads a cursor row, getContentValues builds the
 * row to write and criarByTokenizer reads an import line. These are supplied to CustomDAO together
 * with the table name and the update key. getInstance must be called first, because it sets the db
 * field that ListarByProduto queries. AlertaValidade compares a lot's expiry with today and with
 * the logged-in seller's company setting.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.dominio.sqlite.model.ProdutoLote;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.List;
import java.util.StringTokenizer;

/**
 * DAO for the product lots (import key 23). Updates and deletes match rows on idRetaguarda.
 */
public class ProdutoLoteDAO extends CustomDAO<ProdutoLote> {

    /** AlertaValidade: the lot expires within the company's alert days. */
    public static final int VENCER = 1;
    /** AlertaValidade: the lot is past its expiry date. */
    public static final int VENCIDO = 0;
    /** AlertaValidade: no alert. */
    public static final int VALIDO = -1;

    /**
     * The instance is created eagerly, but its db field is only filled by getInstance.
     */
    protected static ProdutoLoteDAO instance = new ProdutoLoteDAO();

    @Override
    protected String Tabela() {
        return "ProdutoLote";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(ProdutoLote objeto) {
        return String.valueOf(objeto.getIdRetaguarda());
    }

    /**
     * The method is synchronized so two threads cannot replace the handle at once. A missing or
     * closed database is swapped for the DBHelper's writable one before the instance is returned.
     */
    public static synchronized ProdutoLoteDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected ProdutoLote fillObject(Cursor cursor) {
        ProdutoLote lote = new ProdutoLote();
        // getColumnIndexOrThrow fails at once if the table lacks a column, instead of reading
        // index -1.
        lote.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        lote.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        lote.setCodigo(cursor.getString(cursor.getColumnIndexOrThrow("codigo")));
        lote.setCodProduto(cursor.getString(cursor.getColumnIndexOrThrow("codProduto")));
        lote.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
        lote.setSaldoEstoque(cursor.getDouble(cursor.getColumnIndexOrThrow("saldoEstoque")));
        // validade is stored as SQLite date text and is parsed back with the same Data helper
        // family that writes it in getContentValues.
        lote.setValidade(Data.StrSqlLiteToDate(cursor.getString(cursor.getColumnIndexOrThrow("validade"))));
        // ativo is read as an integer, and only 1 counts as true.
        lote.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
        return lote;
    }

    @Override
    protected ContentValues getContentValues(ProdutoLote lote) {
        ContentValues valores = new ContentValues();
        valores.put("idRetaguarda", lote.getIdRetaguarda());
        valores.put("codigo", lote.getCodigo());
        valores.put("codProduto", lote.getCodProduto());
        valores.put("descricao", lote.getDescricao());
        valores.put("saldoEstoque", lote.getSaldoEstoque());
        // A lot without validade is written as NULL, and ListarByProduto sorts such lots last.
        valores.put("validade", lote.getValidade() == null ? null : Data.DateToSqlLite(lote.getValidade()));
        valores.put("ativo", lote.isAtivo());
        return valores;
    }

    @Override
    public ProdutoLote criarByTokenizer(StringTokenizer st) {
        ProdutoLote lote = new ProdutoLote();
        // Tokens are consumed in a fixed order that must match the import line: id, code, product,
        // description, stock, expiry, active. Moving one call shifts every field after it.
        lote.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        lote.setCodigo(MStringTokenizer.converterParaString(st));
        lote.setCodProduto(MStringTokenizer.converterParaString(st));
        lote.setDescricao(MStringTokenizer.converterParaString(st));
        lote.setSaldoEstoque(MStringTokenizer.converterParaDouble(st));
        lote.setValidade(MStringTokenizer.converterParaData(st));
        lote.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return lote;
    }

    /**
     * The product's active lots, the one expiring first first (lots without validade last).
     */
    public List<ProdutoLote> ListarByProduto(Produto produto) {
        // "validade IS NULL" yields 0 for dated lots and 1 for undated ones, so dated lots come
        // first in ascending date order, followed by the undated ones.
        return cursorToList(db.query(Tabela(), null, "codProduto = ? AND ativo = 1", new String[]{produto.getCodigo()},
                null, null, "validade IS NULL, validade ASC"));
    }

    /**
     * VENCIDO when the lot's validade is before today, VENCER when it is no more than the
     * company's DiasAlertaValidadeProdutos days ahead, else VALIDO (also without validade).
     */
    public int AlertaValidade(ProdutoLote lote) {
        if (lote.getValidade() == null)
            return VALIDO;

        // When validade equals Data.Hoje(), before is false, so the lot goes on to the day check.
        if (lote.getValidade().before(Data.Hoje()))
            return VENCIDO;
        // Example: with today the 10th and validade the 15th, the difference is 5 days. With 7
        // alert days the result is VENCER; with 3 it falls through to VALIDO.
        if (Data.DiferencaDiasEntreDatas(Data.Hoje(), lote.getValidade()) <= Util.getVendedorLogado().getClienteFennofen().getDiasAlertaValidadeProdutos())
            return VENCER;
        return VALIDO;
    }
}
