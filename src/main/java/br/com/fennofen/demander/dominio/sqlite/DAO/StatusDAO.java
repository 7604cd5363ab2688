/*
 * Maps rows of the local SQLite "Status" table to Status objects and back, and builds a Status
 * from a tokenized text record. The overrides give CustomDAO the table name, the key column
 * "codigo" with its value, and the cursor-to-object and object-to-ContentValues conversions. The
 * shared instance gets its writable database handle from getInstance.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Status;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

public class StatusDAO extends CustomDAO<Status> {

    /**
     * Created eagerly with no database; its db field is filled in by getInstance the first time it
     * is called and again whenever the handle is found closed.
     */
    protected static StatusDAO instance = new StatusDAO();

    @Override
    protected String Tabela() {
        return "Status";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(Status obj) {
        return obj.getCodigo();
    }

    /**
     * Synchronized so two threads cannot both see a closed handle and reopen it at the same time;
     * db is replaced when it is null or no longer open.
     */
    public static synchronized StatusDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }

        return instance;
    }

    @Override
    protected Status fillObject(Cursor cursor) {
        Status obj = new Status();
        obj.setSQLLiteId(cursor.getInt(cursor.getColumnIndex("id")));
        obj.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
        obj.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        // Flags are stored as integers, and only the value 1 reads as true; 0, any other number or
        // a NULL column all give false.
        obj.setAtivo(cursor.getInt(cursor.getColumnIndex("ativo")) == 1);

        //TODO: Verificar se vai dar erro como S Ã± conseguir salvar vindo do servidor
        obj.setConsideraLimiteCredito(cursor.getInt(cursor.getColumnIndex("consideraLimiteCredito")) == 1);
        obj.setCorHexadecimal(cursor.getString(cursor.getColumnIndex("corHexadecimal")));

        return obj;
    }

    @Override
    protected ContentValues getContentValues(Status obj) {
        ContentValues objCont = new ContentValues();
        objCont.put("codigo", obj.getCodigo());
        objCont.put("descricao", obj.getDescricao());
        // SQLite stores a Boolean put into ContentValues as 1 or 0, which matches the == 1 tests
        // in fillObject.
        objCont.put("ativo", obj.getAtivo());

        //TODO: verificar se vai d aerro por causa do boolean
        objCont.put("consideraLimiteCredito", obj.isConsideraLimiteCredito());
        objCont.put("corHexadecimal", obj.getCorHexadecimal());

        return objCont;
    }

    @Override
    public Status criarByTokenizer(StringTokenizer stringTokenizer) {

        // Tokens are consumed strictly in order, so the position comments at the right must follow
        // the layout of the incoming record.
        final String codigo = MStringTokenizer.converterParaString(stringTokenizer); //0

        Status status = new Status();
        status.setCodigo(codigo);
        status.setDescricao(MStringTokenizer.converterParaString(stringTokenizer));     //1
        status.setAtivo(MStringTokenizer.converterParaBoolean(stringTokenizer));        //2
        // The last two fields are optional: a record with only three tokens gets false for the
        // credit-limit flag and a null colour, while a four-token record gets a null colour only.
        status.setConsideraLimiteCredito(stringTokenizer.hasMoreElements() ?
                MStringTokenizer.converterParaBoolean(stringTokenizer) : false);        //3
        status.setCorHexadecimal(stringTokenizer.hasMoreElements() ?
                MStringTokenizer.converterParaString(stringTokenizer) : null);

        return status;
    }

}
