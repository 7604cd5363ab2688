/*
 * Maps the links between sales teams and sellers, imported from the sync file, between SQLite
 * rows, tokens and objects through CustomDAO. Each link holds a back-office id, which is the
 * update and delete key, the team and seller codes, and an integer active flag.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.EquipeDeVenda_Vendedor;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

/**
 * DAO for the team-seller links (import key 52). Updates and deletes match rows on idRetaguarda.
 */
public class EquipeDeVenda_VendedorDAO extends CustomDAO<EquipeDeVenda_Vendedor> {

    protected static EquipeDeVenda_VendedorDAO instance = new EquipeDeVenda_VendedorDAO();

    @Override
    protected String Tabela() {
        return "EquipeDeVenda_Vendedor";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    /**
     * The integer back-office id is passed as text because the key value is a String.
     */
    @Override
    protected String valorDeleteUpdate(EquipeDeVenda_Vendedor objeto) {
        return String.valueOf(objeto.getIdRetaguarda());
    }

    /**
     * Synchronized access to the singleton; a missing or closed connection is replaced with a
     * writable one.
     */
    public static synchronized EquipeDeVenda_VendedorDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected EquipeDeVenda_Vendedor fillObject(Cursor cursor) {
        EquipeDeVenda_Vendedor vinculo = new EquipeDeVenda_Vendedor();
        vinculo.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        vinculo.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        vinculo.setCodEquipeVenda(cursor.getString(cursor.getColumnIndexOrThrow("codEquipeVenda")));
        vinculo.setCodVendedor(cursor.getString(cursor.getColumnIndexOrThrow("codVendedor")));
        // ativo is copied as the stored integer, not turned into a boolean as the flags of the
        // other DAOs here are.
        vinculo.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")));
        return vinculo;
    }

    @Override
    protected ContentValues getContentValues(EquipeDeVenda_Vendedor vinculo) {
        // id is not written; the remaining columns mirror fillObject one by one.
        ContentValues valores = new ContentValues();
        valores.put("idRetaguarda", vinculo.getIdRetaguarda());
        valores.put("codEquipeVenda", vinculo.getCodEquipeVenda());
        valores.put("codVendedor", vinculo.getCodVendedor());
        valores.put("ativo", vinculo.getAtivo());
        return valores;
    }

    @Override
    public EquipeDeVenda_Vendedor criarByTokenizer(StringTokenizer st) {
        // Same layout as the manager links (key 53): idRetaguarda, team, seller, ativo.
        EquipeDeVenda_Vendedor vinculo = new EquipeDeVenda_Vendedor();
        // Each converter takes the next token, so these four calls must keep the layout given
        // above.
        vinculo.setIdRetaguarda(MStringTokenizer.converterParaInt(st));
        vinculo.setCodEquipeVenda(MStringTokenizer.converterParaString(st));
        vinculo.setCodVendedor(MStringTokenizer.converterParaString(st));
        vinculo.setAtivo(MStringTokenizer.converterParaInt(st));
        return vinculo;
    }
}
