/*
 * Gives the sync import a DAO that runs raw SQL text on the shared writable database instead of
 * mapping rows of a table. getInstance opens or reopens the connection, and Executar passes the
 * text straight to execSQL. Every table-mapping hook throws UnsupportedOperationException, so any
 * generic CRUD path that reaches this DAO fails at once.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.IdObject;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

/**
 * Runs the SQL statements the server sends in the sync file (lines "SQL|statement"), as they
 * come. It maps no table of its own.
 */
public class ScriptSQLiteDAO extends CustomDAO<IdObject> {

    /**
     * Created when the class loads; getInstance attaches the database connection to it later.
     */
    protected static ScriptSQLiteDAO instance = new ScriptSQLiteDAO();

    /**
     * Synchronized so that two threads cannot both find the connection missing and each open one.
     * The connection is reopened when it was never set or has been closed.
     */
    public static synchronized ScriptSQLiteDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    /**
     * Runs the text as one statement and opens no transaction of its own. An invalid statement
     * throws SQLException back to the caller.
     */
    public void Executar(String script) {
        db().execSQL(script);
    }

    @Override
    protected String Tabela() {
        throw new UnsupportedOperationException("ScriptSQLiteDAO não representa uma tabela.");
    }

    @Override
    protected String colunaDeleteUpdate() {
        throw new UnsupportedOperationException("ScriptSQLiteDAO não representa uma tabela.");
    }

    @Override
    protected String valorDeleteUpdate(IdObject item) {
        throw new UnsupportedOperationException("ScriptSQLiteDAO não representa uma tabela.");
    }

    @Override
    public IdObject criarByTokenizer(StringTokenizer st) {
        throw new UnsupportedOperationException("ScriptSQLiteDAO não representa uma tabela.");
    }

    @Override
    protected IdObject fillObject(Cursor c) {
        throw new UnsupportedOperationException("ScriptSQLiteDAO não representa uma tabela.");
    }

    @Override
    protected ContentValues getContentValues(IdObject item) {
        throw new UnsupportedOperationException("ScriptSQLiteDAO não representa uma tabela.");
    }
}
