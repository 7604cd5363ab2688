/*
 * Stores carriers in the "Transportadora" table and queries them. It maps rows to objects and back
 * using "codigo" as the key, parses an eight-field tokenized record, counts active carriers,
 * checks whether a carrier code may be used in an order, and runs a filtered search. getInstance
 * reopens the shared database handle when it is closed. The static check goes through getInstance,
 * while the instance methods use the db field directly or through db().
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Transportadora;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.pedido.use_case.UcPoliticaCampo;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.List;
import java.util.StringTokenizer;

public class TransportadoraDAO extends CustomDAO<Transportadora> {
    protected static TransportadoraDAO instance = new TransportadoraDAO();

    @Override
    protected String Tabela() {
        return "Transportadora";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(Transportadora obj) {
        return obj.getCodigo();
    }

    public synchronized static TransportadoraDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected Transportadora fillObject(Cursor cursor) {
        Transportadora transportadora = new Transportadora();
        transportadora.setSQLLiteId(cursor.getInt(cursor.getColumnIndex("id")));
        transportadora.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
        transportadora.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        transportadora.setAtivo(cursor.getInt(cursor.getColumnIndex("ativo")) == 1);
        // The column name is the upper-case "CNPJ", the same as in getContentValues and the search
        // query.
        transportadora.setCnpj(cursor.getString(cursor.getColumnIndex("CNPJ")));
        transportadora.setCodCidade(cursor.getInt(cursor.getColumnIndex("codCidade")));
        transportadora.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
        transportadora.setTelefone(cursor.getString(cursor.getColumnIndex("telefone")));
        transportadora.setCodTipoTransportadora(cursor.getInt(cursor.getColumnIndex("codTipoTransportadora")));

        return transportadora;
    }

    @Override
    protected ContentValues getContentValues(Transportadora transportadora) {
        ContentValues cs = new ContentValues();
        cs.put("codigo", transportadora.getCodigo());
        cs.put("descricao", transportadora.getDescricao());
        cs.put("ativo", transportadora.getAtivo());
        cs.put("CNPJ", transportadora.getCnpj());
        cs.put("codCidade", transportadora.getCodCidade());
        cs.put("endereco", transportadora.getEndereco());
        cs.put("telefone", transportadora.getTelefone());
        cs.put("codTipoTransportadora", transportadora.getCodTipoTransportadora());
        return cs;
    }

    @Override
    public Transportadora criarByTokenizer(StringTokenizer stringTokenizer) {

        // All eight fields are read in a fixed order, and none is optional, unlike the trailing
        // fields in StatusDAO.
        final String codigo = MStringTokenizer.converterParaString(stringTokenizer); //0
        Transportadora transportadora = new Transportadora();
        transportadora.setCodigo(codigo);
        transportadora.setDescricao(MStringTokenizer.converterParaString(stringTokenizer));     //1
        transportadora.setAtivo(MStringTokenizer.converterParaBoolean(stringTokenizer));        //2
        transportadora.setCnpj(MStringTokenizer.converterParaString(stringTokenizer));          //3
        transportadora.setCodCidade(MStringTokenizer.converterParaInt(stringTokenizer));        //4
        transportadora.setEndereco(MStringTokenizer.converterParaString(stringTokenizer));      //5
        transportadora.setTelefone(MStringTokenizer.converterParaString(stringTokenizer));      //6
        transportadora.setCodTipoTransportadora(MStringTokenizer.converterParaInt(stringTokenizer)); //7
        return transportadora;
    }

    /**
     * Counts active rows by selecting all of them and reading the cursor size. An empty result
     * skips the early return and gives 0, and the finally block closes the cursor on both return
     * paths.
     */
    public int getQtdeTransportadorasAtivas() {
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM " + Tabela();
            query += " WHERE ativo = 1";
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                return cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns true, meaning the carrier is blocked, when Util.isEmpty holds for the code, when no
     * carrier has that code, or when the carrier is inactive. Only an existing, active carrier
     * returns false. Because the method is static, it reaches the database through getInstance.
     */
    public static boolean naoPodeUtilizarNoPedido(String codTransportadora) {
        if (Util.isEmpty(codTransportadora)) {
            return true;
        }
        Transportadora transportadora = getInstance().FindOneByCodigo(codTransportadora);
        if (transportadora == null) {
            return true;
        }

        return !transportadora.getAtivo();
    }

    /**
     * Searches active carriers, optionally filtered by type, ordered by description. The LEFT JOIN
     * keeps carriers whose codCidade has no matching Cidade row. A field policy of the order, when
     * given, keeps only the carriers it allows.
     */
    public List<Transportadora> ListarTransportadoras(String textoBusca, List<Integer> listTipoTransportadora, UcPoliticaCampo politicaCampo) {

        StringBuilder query = new StringBuilder(" SELECT t.* ");
        query.append(" FROM ").append(Tabela()).append(" t ");
        query.append(" LEFT JOIN Cidade c ON c.codigo = t.codCidade");
        // "1=1" lets every later condition start with AND, whichever optional filters are added.
        query.append(" WHERE 1=1 ");

        // textoBusca must not be null. An empty string skips the text filter, and the active and
        // type filters below still apply.
        if (!textoBusca.isEmpty()) {
            String codigo = Util.FiltroMagico(textoBusca);
            String cnpj = Util.FiltroMagico(removerCaracteresEspeciaisCnpj(textoBusca));

            query.append(" AND ( ");
            query.append("  t.codigo").append(Util.ajustarFiltroBuscaInicioDesc(codigo));
            query.append(" OR t.descricao").append(Util.ajustarFiltroBuscaInicioDesc(codigo));
            query.append(" OR t.CNPJ").append(Util.ajustarFiltroBuscaInicioDesc(codigo));
            // The nested REPLACE calls remove the same three characters from the stored CNPJ, so
            // punctuation-free input matches a formatted value, and formatted input also matches
            // via the plain t.CNPJ test.
            query.append(" OR REPLACE(REPLACE(REPLACE(t.CNPJ, '.', ''), '/', ''), '-', '')").append(Util.ajustarFiltroBuscaInicioDesc(cnpj));
            query.append(" OR t.endereco").append(Util.ajustarFiltroBuscaInicioDesc(codigo));
            // Because of the LEFT JOIN, c.descricao is NULL for carriers with no matching city, so
            // those carriers can match only on their own columns.
            query.append(" OR c.descricao").append(Util.ajustarFiltroBuscaInicioDesc(codigo));
            query.append(" ) ");


        }

        // The active-only condition is added whether or not search text was given.
        query.append(" AND t.ativo = '1' ");

        // The list must not be null. An empty list means no restriction on carrier type.
        if (!listTipoTransportadora.isEmpty()) {
            query.append(" AND t.codTipoTransportadora IN ( ").append(ListUtils.converterListIntegerParaStringSql(listTipoTransportadora)).append(" ) ");
        }

        if (politicaCampo != null) {
            // The policy adds its condition on t.codigo to the same builder, so it has to run
            // before ORDER BY is appended.
            politicaCampo.aplicarFiltroNaQuerySqlite(query, "t.codigo");
        }

        query.append(" ORDER BY t.descricao");

        return cursorToList(db().rawQuery(query.toString(), null));
    }

    /**
     * Null and empty strings are returned unchanged. For example, "12.345.678/0001-90" becomes
     * "12345678000190".
     */
    private String removerCaracteresEspeciaisCnpj(String cnpj) {
        return cnpj != null && !cnpj.isEmpty()
                ? cnpj.replace(".", "").replace("/", "").replace("-", "")
                : cnpj;
    }

}
