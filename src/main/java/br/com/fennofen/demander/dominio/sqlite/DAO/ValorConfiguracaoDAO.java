/*
 * Reads configuration values from the "ValorConfiguracao" table and converts them between rows and
 * objects. getconfiguracao looks up a configuration by its numeric code and returns a
 * default-valued object when no row exists. The delete/update key hooks and the tokenizer parser
 * return null.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ValorConfiguracao;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.StringTokenizer;

public class ValorConfiguracaoDAO extends CustomDAO<ValorConfiguracao> {

    protected static ValorConfiguracaoDAO instance = new ValorConfiguracaoDAO();
    /**
     * Codes callers pass to getconfiguracao as codConfiguracao.
     */
    public static final int CONFIG_LISTA_CLIENTE = 3;
    public static final int CONFIG_LISTA_PRODUTO = 4;
    public static final int CONFIG_LISTA_COMISSOES = 5;
    public static final int CONFIG_LISTA_ENDERECO_ENTREGA = 7;
    public static final int CONFIG_MODULO_DINAMICO_REGISTROS = 8;

    public static final int CONFIG_FILTRO_PERIODO_PEDIDO = 9;

    @Override
    protected String Tabela() {
        return "ValorConfiguracao";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return null;
    }

    @Override
    protected String valorDeleteUpdate(ValorConfiguracao obj) {
        return null;
    }

    public synchronized static ValorConfiguracaoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected ValorConfiguracao fillObject(Cursor cursor) {

        ValorConfiguracao valorConfiguracao = new ValorConfiguracao();
        valorConfiguracao.setSQLLiteId(cursor.getInt(cursor.getColumnIndex("id")));

        valorConfiguracao.setCodigo(cursor.getInt(cursor.getColumnIndex("codigo")));        //0
        valorConfiguracao.setCodConfiguracao(cursor.getInt(cursor.getColumnIndex("codConfiguracao"))); //1
        // getColumnIndexOrThrow fails at once if the "valor" column is missing, whereas
        // getColumnIndex on the other columns returns -1.
        valorConfiguracao.setValor(cursor.getString(cursor.getColumnIndexOrThrow("valor"))); //2

        return valorConfiguracao;
    }

    @Override
    protected ContentValues getContentValues(ValorConfiguracao obj) {
        ContentValues cs = new ContentValues();
        cs.put("codigo", obj.getCodigo());
        cs.put("codConfiguracao", obj.getCodConfiguracao());
        cs.put("valor", obj.getValor());
        return cs;
    }

    @Override
    public ValorConfiguracao criarByTokenizer(StringTokenizer stringTokenizer) {
        return null;
    }

    public static ValorConfiguracao getconfiguracao(Context context, int codConfiguracao) {
        // The int is turned into a string for FindOneByCodigo. A missing row yields a new object
        // with value "-1" instead of null; for example, code 9 with no stored row returns value
        // "-1".
        ValorConfiguracao valorConfiguracao = getInstance().FindOneByCodigo(codConfiguracao + "");
        if (valorConfiguracao == null) {
            valorConfiguracao = new ValorConfiguracao(codConfiguracao, "-1");
        }
        return valorConfiguracao;
    }

    public static ValorConfiguracao getconfiguracao(int codConfiguracao, String valorPadrao) {
        // Same lookup as above, but the caller chooses the value used when no row exists, so the
        // result is never null.
        ValorConfiguracao valorConfiguracao = getInstance().FindOneByCodigo(codConfiguracao + "");
        if (valorConfiguracao == null) {
            valorConfiguracao = new ValorConfiguracao(codConfiguracao, valorPadrao);
        }
        return valorConfiguracao;
    }
}
