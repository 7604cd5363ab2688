/*
 * Maps rows of the Oportunidade table to Oportunidade objects and back, and runs three queries
 * over opportunity rows joined to their clients. getInstance reopens a writable database from
 * DBHelper whenever the shared handle is missing or closed. Rows come in from a cursor
 * (fillObject) or from a tokenized text record (criarByTokenizer), and go out through
 * getContentValues. The list, city and count queries build the same SQL: a join to Cliente,
 * ClienteDAO's client search clause for the selected seller, the optional filter that drops
 * clients with orders, and finally only rows flagged as opportunities.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Oportunidade;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.List;
import java.util.StringTokenizer;

public class OportunidadeDAO extends CustomDAO<Oportunidade> {

    /**
     * Created eagerly but without a database; db is filled in by getInstance, so callers should
     * obtain the DAO through getInstance.
     */
    protected static OportunidadeDAO instance = new OportunidadeDAO();

    @Override
    protected String Tabela() {
        return "Oportunidade";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "idOportunidade";
    }

    @Override
    protected String valorDeleteUpdate(Oportunidade objeto) {
        return String.valueOf(objeto.getIdOportunidade());
    }

    /**
     * Synchronized so that checking and reopening the shared handle happens for one caller at a
     * time; every query in this DAO then runs on that handle.
     */
    public static synchronized OportunidadeDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected Oportunidade fillObject(Cursor c) {
        Oportunidade oportunidade = new Oportunidade();

        // The local id is read here but getContentValues never puts it, so its value comes from
        // the table and not from the object.
        oportunidade.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        oportunidade.setIdOportunidade(c.getInt(c.getColumnIndexOrThrow("idOportunidade")));
        oportunidade.setUniqueIdCliente(c.getString(c.getColumnIndexOrThrow("uniqueIdCliente")));
        oportunidade.setIntervaloMedio(c.getDouble(c.getColumnIndexOrThrow("intervaloMedio")));
        oportunidade.setDataUltimaCompra(Data.StrSqlLiteToDateTime(c.getString(c.getColumnIndexOrThrow("dataUltimaCompra"))));
        oportunidade.setIntervaloUltimaCompra(c.getInt(c.getColumnIndexOrThrow("intervaloUltimaCompra")));
        // Stored as an integer: 1 becomes true, and any other value, 0 included, becomes false.
        oportunidade.setOportunidade(c.getInt(c.getColumnIndexOrThrow("oportunidade")) == 1);
        oportunidade.setQtdeMediaItens(c.getDouble(c.getColumnIndexOrThrow("qtdeMediaItens")));
        oportunidade.setValorMedio(c.getDouble(c.getColumnIndexOrThrow("valorMedio")));
        oportunidade.setValorUltimoPedido(c.getDouble(c.getColumnIndexOrThrow("valorUltimoPedido")));
        oportunidade.setQtdePedidosAvaliados(c.getInt(c.getColumnIndexOrThrow("qtdePedidosAvaliados")));
        return oportunidade;
    }

    @Override
    protected ContentValues getContentValues(Oportunidade oportunidade) {
        ContentValues initialValues = new ContentValues();

        initialValues.put("idOportunidade", oportunidade.getIdOportunidade());
        initialValues.put("uniqueIdCliente", oportunidade.getUniqueIdCliente());
        initialValues.put("intervaloMedio", oportunidade.getIntervaloMedio());
        initialValues.put("dataUltimaCompra", Data.DateTimeToSqlLite(oportunidade.getDataUltimaCompra()));
        initialValues.put("intervaloUltimaCompra", oportunidade.getIntervaloUltimaCompra());
        // The boolean is put as it is; fillObject reads it back by comparing the stored integer
        // with 1.
        initialValues.put("oportunidade", oportunidade.isOportunidade());
        initialValues.put("qtdeMediaItens", oportunidade.getQtdeMediaItens());
        initialValues.put("valorMedio", oportunidade.getValorMedio());
        initialValues.put("valorUltimoPedido", oportunidade.getValorUltimoPedido());
        initialValues.put("qtdePedidosAvaliados", oportunidade.getQtdePedidosAvaliados());
        return initialValues;
    }

    @Override
    public Oportunidade criarByTokenizer(StringTokenizer tokens) {
        // Each converter call consumes the next token, so fields must be read in the record's
        // order: id, client unique id, mean interval, last purchase date, interval, flag, mean
        // item quantity, mean value, last order value, orders evaluated. Swapping two lines shifts
        // every later field.
        int idOportunidade = MStringTokenizer.converterParaInt(tokens);

        Oportunidade objeto = new Oportunidade();

        objeto.setIdOportunidade(idOportunidade);
        objeto.setUniqueIdCliente(MStringTokenizer.converterParaString(tokens));
        objeto.setIntervaloMedio(MStringTokenizer.converterParaDouble(tokens));
        objeto.setDataUltimaCompra(MStringTokenizer.converterParaData(tokens));
        objeto.setIntervaloUltimaCompra(MStringTokenizer.converterParaInt(tokens));
        objeto.setOportunidade(MStringTokenizer.converterParaBoolean(tokens));
        objeto.setQtdeMediaItens(MStringTokenizer.converterParaDouble(tokens));
        objeto.setValorMedio(MStringTokenizer.converterParaDouble(tokens));
        objeto.setValorUltimoPedido(MStringTokenizer.converterParaDouble(tokens));
        objeto.setQtdePedidosAvaliados(MStringTokenizer.converterParaInt(tokens));
        return objeto;
    }

    public List<Oportunidade> obterOportunidades(String dadosVariaveisClientes, String QueryOrderBy, String codCidade,
                                                 String codBairro) {

        Vendedor vendedor = Util.getVendedorSelecionado();
        ClienteDAO dao = ClienteDAO.getInstance();

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT * FROM " + Tabela() + " OP ");

        // Join de Cliente
        sql.append(" INNER JOIN Cliente C ");
        sql.append(" ON OP.uniqueIdCliente = C.uniqueId");

        // Every fragment appended after this starts with AND, so this call must return a WHERE
        // clause for them to attach to.
        sql.append(dao.getClausulaWherePesquisaCliente(vendedor, dadosVariaveisClientes, codCidade, codBairro, true, false,
                true, "", ""));

        sql.append(getFiltroRemoverClienteComPedido());

        // Aplicar as demais condicoes
        sql.append(" AND OP.oportunidade = 1 ");

        // QueryOrderBy is appended as raw SQL and must be a non-empty list of columns from OP or
        // C; an empty string leaves a bare ORDER BY.
        sql.append(" ORDER BY " + QueryOrderBy);

        Cursor cursor = db.rawQuery(sql.toString(), null);
        return cursorToList(cursor);
    }

    public List<Integer> obterCodCidadesOportunidades() {
        Vendedor vendedor = Util.getVendedorSelecionado();
        ClienteDAO dao = ClienteDAO.getInstance();

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT DISTINCT C.codCidade FROM " + Tabela() + " OP ");

        // Join de Cliente
        sql.append(" INNER JOIN Cliente C ");
        sql.append(" ON OP.uniqueIdCliente = C.uniqueId");

        // Same flags as obterOportunidades, but with empty search data, city and neighborhood
        // arguments.
        sql.append(dao.getClausulaWherePesquisaCliente(vendedor, "", "", "", true, false, true, "", ""));

        sql.append(getFiltroRemoverClienteComPedido());

        // Aplicar as demais condicoes
        sql.append(" AND OP.oportunidade = 1 ");

        Cursor cursor = db.rawQuery(sql.toString(), null);
        // Reads the codCidade column of the DISTINCT result, so each city code appears once.
        return cursorToColumnIntegerList(cursor, "codCidade");
    }

    /**
     * When the removerClienteComPedido preference is on, returns " AND uniqueIdCliente NOT IN
     * (...)" filled with the client ids that PedidoDAO returns for argument 0. Otherwise it
     * returns an empty builder, so callers can append the result unconditionally.
     */
    public StringBuilder getFiltroRemoverClienteComPedido() {
        StringBuilder sql = new StringBuilder();
        if (Preferences.getPreferenceAsBoolean(Preferences.Config.removerClienteComPedido)) {
            return sql.append(" AND uniqueIdCliente NOT IN ( " + Util.obterListaValoresParaSql(
                    PedidoDAO.getInstance().ClientesComPedidoNosUltimosDiasByColuna(0, "uniqueIdCliente")) + ")");
        }
        return sql.append("");
    }

    public int countOportunidades() {
        Vendedor vendedor = Util.getVendedorSelecionado();
        ClienteDAO dao = ClienteDAO.getInstance();

        StringBuilder sql = new StringBuilder();
        // COUNT(1) counts the joined rows that pass every filter; cursorToCount reads that single
        // value.
        sql.append(" SELECT COUNT(1) FROM " + Tabela() + " OP ");

        // Join de Cliente
        sql.append(" INNER JOIN Cliente C ");
        sql.append(" ON OP.uniqueIdCliente = C.uniqueId");

        sql.append(dao.getClausulaWherePesquisaCliente(vendedor, "", "", "", true, false, true, "", ""));

        sql.append(getFiltroRemoverClienteComPedido());

        // Aplicar as demais condicoes
        sql.append(" AND OP.oportunidade = 1 ");

        Cursor cursor = db.rawQuery(sql.toString(), null);
        return cursorToCount(cursor);
    }
}
