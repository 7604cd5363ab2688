/*
 * Stores the minimum order value configured per state, imported from the sync file, and lets
 * callers fetch it by state code. Rows are matched for update and delete on the back-office id,
 * while findOneByUf looks them up by the uf column. Objects pass between cursor, tokens and
 * ContentValues through the three CustomDAO hooks below.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigValorMinimoPedido;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

/**
 * DAO for ConfigValorMinimoPedido (import key 100). Updates and deletes match rows on
 * idRetaguarda.
 */
public class ConfigValorMinimoPedidoDAO extends CustomDAO<ConfigValorMinimoPedido> {

    protected static ConfigValorMinimoPedidoDAO instance = new ConfigValorMinimoPedidoDAO();

    @Override
    protected String Tabela() {
        return "ConfigValorMinimoPedido";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    /**
     * The integer back-office id is passed as text because the key value is a String.
     */
    @Override
    protected String valorDeleteUpdate(ConfigValorMinimoPedido config) {
        return String.valueOf(config.getIdRetaguarda());
    }

    /**
     * Sets up the singleton's writable connection on first use, or again after it was closed.
     */
    public static synchronized ConfigValorMinimoPedidoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    /**
     * Every column is read by name; getColumnIndexOrThrow throws when the cursor lacks one.
     */
    @Override
    protected ConfigValorMinimoPedido fillObject(Cursor cursor) {
        ConfigValorMinimoPedido config = new ConfigValorMinimoPedido();
        config.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        config.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        config.setUf(cursor.getString(cursor.getColumnIndexOrThrow("uf")));
        config.setValorMinimoPorPedido(cursor.getDouble(cursor.getColumnIndexOrThrow("valorMinimoPorPedido")));
        return config;
    }

    /**
     * id is left out; the other three columns mirror fillObject.
     */
    @Override
    protected ContentValues getContentValues(ConfigValorMinimoPedido config) {
        ContentValues valores = new ContentValues();
        valores.put("idRetaguarda", config.getIdRetaguarda());
        valores.put("uf", config.getUf());
        valores.put("valorMinimoPorPedido", config.getValorMinimoPorPedido());
        return valores;
    }

    /**
     * Tokens come in this order: idRetaguarda, uf, then the value as a double. Each converter
     * consumes one token.
     */
    @Override
    public ConfigValorMinimoPedido criarByTokenizer(StringTokenizer st) {
        ConfigValorMinimoPedido config = new ConfigValorMinimoPedido();
        config.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        config.setUf(MStringTokenizer.converterParaString(st));
        config.setValorMinimoPorPedido(MStringTokenizer.converterParaDouble(st));
        return config;
    }

    /**
     * The minimum order value of the state, or null when it has none.
     */
    public ConfigValorMinimoPedido findOneByUf(String uf) {
        // Matches the uf column against the value exactly as passed.
        return FindOneByColunaValor("uf", uf);
    }
}
