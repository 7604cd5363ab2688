/*
 * Reads and writes the local SQLite "Cidade" table for the CustomDAO base, and maps cursor rows
 * and tokenized text lines to Cidade objects. The listing methods build raw SQL by concatenation.
 * Each one combines an active-city filter, an optional salesperson filter on the joined Cliente
 * rows (filtroVendedores), an optional text search and, when asked, the city-policy clause from
 * wherePoliticaCidadeVendedor. The shared instance gets its writable database from DBHelper inside
 * getInstance, so callers must go through getInstance before querying.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Cidade;
import br.com.fennofen.demander.dominio.sqlite.model.ComportamentoPoliticaCidadeVendedor;
import br.com.fennofen.demander.dominio.sqlite.model.PoliticaCidadeVendedor;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CidadeDAO extends CustomDAO<Cidade> {

	/**
	 * Shared instance; its db field is filled or reopened only by getInstance.
	 */
	protected static CidadeDAO instance = new CidadeDAO();
    @Override
	protected String Tabela() {
		return "Cidade";
	}

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(Cidade entity) {
        return entity.getCodigo();
    }

    /**
     * Synchronized so two threads cannot open the database at once; the connection is replaced
     * whenever it is null or has been closed.
     */
    public static synchronized CidadeDAO getInstance() {
		if(instance.db == null || !instance.db.isOpen())
		{
			DBHelper dbHelper = DBHelper.getInstance(MyBaseApplication.getContext());
			instance.db = dbHelper.getWritableDatabase();
		}
		return instance;
	}

	@Override
	protected Cidade fillObject(Cursor cursor) {
		Cidade cidade = new Cidade();
		cidade.setSQLLiteId(cursor.getInt(cursor.getColumnIndex("id")));
		cidade.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
		cidade.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
		// Any stored value other than 1 reads as inactive.
		cidade.setAtivo(cursor.getInt(cursor.getColumnIndex("ativo")) == 1);
		cidade.setUf(cursor.getString(cursor.getColumnIndex("uf")));

		return cidade;
	}

	@Override
	protected ContentValues getContentValues(Cidade cidade) {
		ContentValues cv = new ContentValues();
		cv.put("codigo", cidade.getCodigo());
		cv.put("descricao", cidade.getDescricao());
        // The Boolean is stored as 1 or 0, which matches the "== 1" check in fillObject.
        cv.put("ativo", cidade.getAtivo());
		cv.put("uf", cidade.getUf());
        return cv;
	}

    @Override
	public Cidade criarByTokenizer(StringTokenizer tokenizer) {

        // Tokens are read in a fixed order: codigo, descricao, uf, then ativo. Reordering these
        // calls would shift every field of the incoming line.
        String id = MStringTokenizer.converterParaString(tokenizer);
        Cidade cidade = new Cidade();
        cidade.setCodigo(id);
        cidade.setDescricao(MStringTokenizer.converterParaString(tokenizer));
        cidade.setUf(MStringTokenizer.converterParaString(tokenizer));
        cidade.setAtivo(MStringTokenizer.converterParaBoolean(tokenizer));
        return cidade;
	}

    //o codCidade do pedido em edição pode estar inativo.
	public List<Cidade> listarCidadesAtivasEAtual(Integer codigoCidadeAtual, String filtro, boolean respeitarPoliticas) {

        // Closes the parenthesis that "(cid.ativo = 1" opens in the base query, so the current
        // city passes even when it is inactive. For example, 15 gives "(cid.ativo = 1 OR
        // cid.codigo = 15 )", and null gives just " ) ".
        String stAtualOuInativos = (codigoCidadeAtual != null ? " OR cid.codigo = " + codigoCidadeAtual : "") + " ) ";
        if (!Util.getVendedorSelecionado().getEmail().equals("TODOS")) {
            stAtualOuInativos += filtroVendedores();
        }

        if (!filtro.isEmpty()) {
            stAtualOuInativos += " AND ( cid.codigo" + Util.ajustarFiltroBuscaInicioDesc(filtro) + " OR cid.descricao" + Util.ajustarFiltroBuscaInicioDesc(filtro) + ") ";
        }

        // The inner join keeps only cities that have at least one active client. DISTINCT and
        // GROUP BY collapse the many client rows to one row per city.
        String sql = "SELECT DISTINCT cid.*" +
                " FROM Cidade cid" +
                " inner join Cliente C on cid.codigo = C.codCidade" +
                " WHERE 1=1 AND C.ativo=1" +
                " AND (cid.ativo = 1" + stAtualOuInativos;

        // The policy clause comes after the closing parenthesis, so it restricts the current city
        // as well.
        sql += respeitarPoliticas ? wherePoliticaCidadeVendedor("cid.") : "";

        sql += " GROUP BY cid.codigo" +
                " ORDER BY  cid.descricao ASC";

		return cursorToList(db.rawQuery(sql, null));
	}

	/**
	 * The text in "and" is appended as is between spaces, so it must carry its own connective such
	 * as "AND ...". With somenteAtivos false, neither the client nor the city active filter is
	 * applied.
	 */
	public List<Cidade> listarCidadesAtivasComClientes(String filtro, String and, boolean somenteAtivos) {
        String sql =
            somenteAtivos ?
                    "SELECT cid.*" +
                        " FROM Cidade cid" +
                        " INNER JOIN Cliente C ON cid.codigo = C.codCidade" +
                        " WHERE 1=1 AND C.ativo=1" +
                        " AND cid.ativo=1"
             :
                "SELECT cid.*" +
                        " FROM Cidade cid" +
                        " INNER JOIN Cliente C ON cid.codigo = C.codCidade" +
                        " WHERE 1=1";

        String where = Util.getVendedorSelecionado().getEmail().equals("TODOS") ? "" : filtroVendedores();
        where += !filtro.isEmpty() ? " AND (cid.codigo" + Util.ajustarFiltroBuscaInicioDesc(filtro.toUpperCase()) + " OR cid.descricao" + Util.ajustarFiltroBuscaInicioDesc(filtro.toUpperCase()) + ") " : "";
        where = Util.isNotEmpty(and) ? where + String.format(" %s ", and) : where;
        sql += where + " GROUP BY cid.codigo" + " ORDER BY  cid.descricao ASC";

        return cursorToList(db.rawQuery(sql, null));
    }

    public List<Cidade> ListarCidadesComClientesNaRota(String rota, String nomeCliente, int filtroAtivo, boolean incluirInativos, boolean incluirNaoRotas, String nomeColuna) throws Exception {
        String sql = "";
        // Client selection is delegated to RotaClientesDAO. Cities are then matched through their
        // clients' codCidade, with no active filter on the city.
        List<String> uniqueIds = RotaClientesDAO.getInstance().ListarUniqueIdClienteDeClientesNaRota(rota, nomeCliente, filtroAtivo, incluirInativos, incluirNaoRotas, nomeColuna, "");
        sql = "SELECT * FROM " + Tabela();
        sql += " WHERE codigo IN (  SELECT codCidade FROM Cliente WHERE  uniqueID IN ( " + Util.obterListaValoresParaSql(uniqueIds) + " ) ) ";
        return cursorToList(db.rawQuery(sql, null));
    }

    /**
     * A client passes if the selected salesperson is its codVendedor, or appears in its comma list
     * vendedoresRelacionados, or if the client has no salesperson at all. For example, code 7 with
     * "3, 7" becomes ",3,7,", which matches LIKE '%,7,%'. The surrounding commas keep 7 from
     * matching 17.
     */
    private String filtroVendedores() {

        Vendedor vendedorSelecionado = VendedorDAO.getInstance().obterVendedorSelecionado();

        String sql = " AND ((";
        sql += " C.codVendedor=" + vendedorSelecionado.getCodigo() + " OR ";
        sql += "','||replace(C.vendedoresRelacionados, ' ', '')||',' like '%," +  vendedorSelecionado.getCodigo() + ",%') OR ";
        sql += "((";
        sql += "C.codVendedor=0 OR C.codVendedor IS NULL";
        sql += ") AND (";
        sql += "C.vendedoresRelacionados='' OR C.vendedoresRelacionados IS NULL";
        sql += ")))";

        return sql;
    }

	/**
	 * Permitted cities become an IN list and forbidden ones a NOT IN list, and both can apply at
	 * once. When there are no policies, an empty string is returned and nothing is restricted.
	 * prefixo qualifies the column, for example "cid.".
	 */
	private String wherePoliticaCidadeVendedor(String prefixo) {
        String clausula = "";
        String codVendedor = VendedorDAO.getInstance().obterVendedorSelecionado().getCodigo();
        List<PoliticaCidadeVendedor> listPoliticas = PoliticaCidadeVendedorDAO.getInstance().obterTodasPoliticasPorVendedor(codVendedor);
        if(listPoliticas != null && !listPoliticas.isEmpty()){
            List<String> listPermitidas = new ArrayList<>();
            List<String> listNaoPermitidas = new ArrayList<>();
            for (PoliticaCidadeVendedor itemPolitica : listPoliticas) {
                String codCidade = String.valueOf(itemPolitica.getCodCidade());
                if(Util.isEmpty(codCidade)) continue;
                // A policy whose behaviour code fromInt does not map is skipped.
                ComportamentoPoliticaCidadeVendedor comportamento = ComportamentoPoliticaCidadeVendedor.fromInt(itemPolitica.getComportamento());
                if(comportamento == null) continue;
                // The two checks are independent, so one policy may feed either list or both.
                if(comportamento.isPermitidas()) listPermitidas.add(codCidade);
                if(comportamento.isNaoPermitidas()) listNaoPermitidas.add(codCidade);
            }
            StringBuilder sb = new StringBuilder();
            if(!listPermitidas.isEmpty()){
                sb.append(" AND ").append(prefixo).append("codigo IN (").append(Util.obterListaValoresParaSql(listPermitidas)).append(") ");
            }
            if(!listNaoPermitidas.isEmpty()){
                sb.append(" AND ").append(prefixo).append("codigo NOT IN (").append(Util.obterListaValoresParaSql(listNaoPermitidas)).append(") ");
            }
            clausula = sb.toString();
        }
        return clausula;
    }

    public List<Cidade> ListarSomenteAtivos(String filtro, boolean respeitarPoliticas) {
        // codigo is matched against the raw text, but descricao is matched against
        // Util.FiltroMagico(filtro).
        String where = filtro.isEmpty() ? "1=1" : "1=1" + " AND (codigo" + Util.ajustarFiltroBuscaInicioDesc(filtro) + " OR descricao"  + Util.ajustarFiltroBuscaInicioDesc(Util.FiltroMagico(filtro)) + ") ";
        where += " AND ativo = '1' ";
        where+= respeitarPoliticas ? wherePoliticaCidadeVendedor("") : "";
        // Rows come back ordered by descricao.
        Cursor cursor = db().query(Tabela(), null, where, null, null, null, "descricao");
        return cursorToList(cursor);
    }

    /**
     * Finds the city only if it is active and allowed by the selected salesperson's policies,
     * which are always applied here.
     */
    public Cidade obterPorCodigo(Integer codigo) {
        String sql = "SELECT * FROM " + Tabela();
        sql += " WHERE " + "codigo" + " = " + codigo;
        String where = " AND ativo = 1 " + wherePoliticaCidadeVendedor("");
        sql+= where;
		return cursorToObject(db.rawQuery(sql, null));
	}
}
