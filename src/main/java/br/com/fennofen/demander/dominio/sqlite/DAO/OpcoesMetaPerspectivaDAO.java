/*
 * Builds the list of goal-period options from the local SQLite database. One query joins MetaValor
 * to MetaPerspectiva, groups the rows by perspective and date range, and maps each result row into
 * an OpcoesMetaPerspectiva. The singleton asks DBHelper for the database on each call instead of
 * keeping a handle.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fennofen.demander.dominio.sqlite.model.OpcoesMetaPerspectiva;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * The goal periods on the device: one option per active perspective and period found in
 * MetaValor. Read only.
 */
public class OpcoesMetaPerspectivaDAO {

    private static final OpcoesMetaPerspectivaDAO instance = new OpcoesMetaPerspectivaDAO();

    public static OpcoesMetaPerspectivaDAO getInstance() {
        return instance;
    }

    /**
     * The handle is fetched again on every call, so this class keeps no database field and needs
     * no isOpen check.
     */
    private SQLiteDatabase db() {
        return DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
    }

    /**
     * Every perspective and period that has goal values, the latest period first.
     */
    public List<OpcoesMetaPerspectiva> listaPerspectivaComValores() {
        // GROUP BY turns the many goal values of one perspective and date range into a single row.
        // idRetaguarda and descricao are not grouped, so SQLite takes them from a row of that
        // group.
        String sql = "SELECT MV.codMetaPerspectiva, MV.dataInicio, MV.dataFim, MP.idRetaguarda, MP.descricao " +
                " FROM MetaValor MV " +
                " INNER JOIN MetaPerspectiva MP ON MP.codigo = MV.codMetaPerspectiva " +
                " WHERE MP.ativo = 1 " +
                " GROUP BY MV.codMetaPerspectiva, MV.dataInicio, MV.dataFim " +
                " ORDER BY MV.dataInicio DESC, MP.descricao";

        List<OpcoesMetaPerspectiva> opcoes = new ArrayList<>();
        // try-with-resources closes the cursor even when a date conversion throws partway through
        // the loop.
        try (Cursor cursor = db().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                OpcoesMetaPerspectiva opcao = new OpcoesMetaPerspectiva();
                // Column indexes follow the SELECT order: 0 is the perspective code, 1 and 2 are
                // the dates as stored text, 3 is idRetaguarda and 4 is the description.
                opcao.setCodPerspectiva(cursor.getString(0));
                opcao.setDataInicio(Data.StrSqlLiteToDate(cursor.getString(1)));
                opcao.setDataFim(Data.StrSqlLiteToDate(cursor.getString(2)));
                opcao.setIdPerspectiva(cursor.getInt(3));
                opcao.setDescricao(cursor.getString(4));
                opcoes.add(opcao);
            }
        }
        return opcoes;
    }
}
