/*
 * Reads sales-goal progress from the SQLite database for one goal perspective and period, in two
 * ways. listar and listarMeta build one nested SQL query: it returns a row per record of the
 * current level's table, with the summed target from MetaValor and the summed achieved value from
 * the VW_DadosBaseMeta view. obterMap loads every MetaValor row of the perspective and recursively
 * groups them into a JSON tree, one node per code per level, each holding its target and achieved
 * totals. listarPorMap walks that tree along a filter path without touching the database, then
 * filters and sorts the nodes. All queries use the single shared instance's db handle, which
 * getInstance opens or reopens and closeDB closes.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.MetaAcompanhamento;
import br.com.fennofen.demander.dominio.sqlite.model.MetaNivelPerspectiva;
import br.com.fennofen.demander.dominio.sqlite.model.MetaValor;
import br.com.fennofen.demander.dominio.sqlite.model.OpcoesMetaPerspectiva;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.meta.FiltroAcompanhamentoMeta;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fillObject reads the columns identificador, descricao, valorMeta and valorAtingido, so every
 * query here that feeds cursorToList must alias its columns with exactly those names.
 */
public class MetaAcompanhamentoDAO extends CustomDAO<MetaAcompanhamento> {

    @Override
    protected String Tabela() {
        // Only CountTodos uses this table name in this class; the goal queries name MetaValor and
        // the level tables directly.
        return "MetaPerspectiva";
    }

    /**
     * The db field of this shared instance is filled lazily by getInstance, so call getInstance
     * before any query method.
     */
    protected static MetaAcompanhamentoDAO instance = new MetaAcompanhamentoDAO();

    public synchronized static MetaAcompanhamentoDAO getInstance() {
        // Reopens the handle when it is missing or was closed, for example after closeDB, so the
        // next caller always receives an open database.
        if ((instance.db == null) || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }


    @Override
    protected MetaAcompanhamento fillObject(Cursor cursor) {
        MetaAcompanhamento gdm = new MetaAcompanhamento();
        gdm.setIdentificador(cursor.getString(cursor.getColumnIndexOrThrow("identificador")));
        gdm.setDescricao(cursor.getString(cursor.getColumnIndexOrThrow("descricao")));
        // Display text joins code and description, e.g. identificador "42" and descricao "Centro"
        // give "42 - Centro".
        gdm.setDescricaoExibicao(gdm.getIdentificador() + " - " + gdm.getDescricao());
        gdm.setValorMeta(cursor.getDouble(cursor.getColumnIndexOrThrow("valorMeta")));
        gdm.setValorMetaAtingida(cursor.getDouble(cursor.getColumnIndexOrThrow("valorAtingido")));

        return gdm;
    }


    @Override
    protected ContentValues getContentValues(MetaAcompanhamento object) {
        return null;
    }

    @Override
    protected String colunaDeleteUpdate() {
        return null;
    }

    @Override
    protected String valorDeleteUpdate(MetaAcompanhamento object) {
        return null;
    }

    @Override
    public MetaAcompanhamento criarByTokenizer(StringTokenizer st) {
        return null;
    }

    /**
     * Counts every row of MetaPerspectiva through the base class's cursorToCount.
     */
    public int CountTodos() {
        String sql = "SELECT COUNT(1) FROM " + Tabela();
        Cursor ml = this.db.rawQuery(sql, null);
        return cursorToCount(ml);
    }

    /**
     * Returns at most one item: the customer-level goal of the given customer whose period
     * contains today, with the achieved value summed from order items including taxes, on orders
     * that are not cancelled, whose type has consideraPedido = 1 and whose emission date falls in
     * the goal period. The NOT IN clause drops any perspective that has a level other than
     * 'Cliente', and the earliest datainicio wins through ORDER BY ... LIMIT 1. Today's date is
     * written into the SQL text while the customer code is bound as the single ? parameter.
     */
    public List<MetaAcompanhamento> obterListaParaUmGrafico(String codigoCliente) {
        // subselect para o valor meta atingido (valor total)
        String sql = "select " +
                "metavalor.codcliente as identificador, " +
                "metavalor.valorMeta as valorMeta," +
                "(SELECT sum(ip.valorTotalComImpostos) as totalValor FROM ItemPedido ip INNER JOIN Pedido p ON (p.uniqueID = ip.uniqueIDPedido AND (SELECT strftime('%Y-%m-%d', p.dataEmissao)) BETWEEN metavalor.datainicio  AND metavalor.datafim) INNER JOIN ConfigTipoPedido tp ON tp.codTipoPedido = p.codTipoPedido WHERE tp.consideraPedido = 1 AND p.cancelado = 0 AND p.codCliente = metavalor.codcliente) as valorAtingido," +
                "(SELECT "+
                "cliente.nomeFantasia " +
                "from Cliente cliente " +
                "where cliente.codigo = metavalor.codcliente) as descricao "+
                "from metanivelperspectiva, " +
                "metavalor " +
                "where metanivelperspectiva.codMEtaPerspectiva = metavalor.codMEtaPerspectiva " +
                "and descricao = 'Cliente' " +
                "and (SELECT strftime('%Y-%m-%d', '"+ Data.DateToSqlLite(Data.Hoje()) +"')) BETWEEN metavalor.datainicio AND metavalor.datafim " +
                "AND metavalor.codcliente = ? " +
                "and metanivelperspectiva.codMetaPerspectiva not in ( "+
                "select codMetaPerspectiva from metanivelperspectiva where descricao <> 'Cliente' group by codMetaPerspectiva " +
                ") " +
                "ORDER BY metavalor.datainicio LIMIT 1";
        List<MetaAcompanhamento> items = cursorToList(db.rawQuery(sql, new String[]{codigoCliente}));
        return items;
    }

    /**
     * Closes the shared handle; getInstance notices isOpen() is false on its next call and opens a
     * new one.
     */
    public void closeDB() {
        db.close();
    }


    /**
     * tipoMeta picks the measured column (0 value, 1 quantity, 2 net weight, 3 gross weight,
     * anything else value). Returns an empty array when the perspective has no MetaValor rows for
     * exactly this start and end date.
     */
    public JSONArray obterMap(OpcoesMetaPerspectiva metaPerspectiva, int tipoMeta)
            throws Exception {

        final String colunaValor = obterColunaSomaMetaValor(tipoMeta);
        JSONArray listaRetorno = new JSONArray();

        // Dates are compared with = against the text produced by Data.DateToSqlLite, so stored
        // dates must use that same format to match.
        String sqlWhere = " SELECT * " +
                " FROM MetaValor " +
                " WHERE codMetaPerspectiva = '"
                + escaparValorSql(String.valueOf(metaPerspectiva.getCodPerspectiva())) + "' "
                + " AND dataInicio = '"
                + Data.DateToSqlLite(metaPerspectiva.getDataInicio()) + "' "
                + " AND dataFim = '"
                + Data.DateToSqlLite(metaPerspectiva.getDataFim()) + "' ";


        Cursor cursor = db.rawQuery(sqlWhere, null);
        // The rows are MetaValor records, so MetaValorDAO's mapping parses them instead of this
        // class's fillObject.
        List<MetaValor> listaMetaValor = MetaValorDAO.getInstance().cursorToList(cursor);

        if (listaMetaValor == null || listaMetaValor.isEmpty())
            return listaRetorno;

        List<MetaNivelPerspectiva> listaNiveisSuperiores = MetaNivelPerspectivaDAO.getInstance().listarNiveisSuperiores(metaPerspectiva.getMetaPerspectiva());
        // Ascending nivel order is required: the tree is built top level first, and the path
        // checks pair filter i with level i by position.
        Collections.sort(listaNiveisSuperiores, Comparator.comparingInt(MetaNivelPerspectiva::getNivel));

        // The achieved column lives in the view, e.g. "qtdeMeta" maps to "qtde", while the value
        // column depends on the client tax setting.
        final String colunaItemPedido = obterColunaItemPedido(colunaValor);

        listaRetorno = montarProximoNivel(listaMetaValor, listaNiveisSuperiores, 0, new ArrayList<FiltroAcompanhamentoMeta>(), colunaValor, colunaItemPedido);

        return listaRetorno;

    }

    /**
     * Reads the tree built by obterMap: descends through the codes in listaFiltroAcompanhamento,
     * keeps the nodes whose nivel matches nivelAtual, applies the text filter and sorts. A null
     * tree or null level gives an empty list.
     */
    public List<MetaAcompanhamento> listarPorMap(JSONArray listaJsonMetaValor,
                                                 MetaNivelPerspectiva nivelAtual,
                                                 List<FiltroAcompanhamentoMeta> listaFiltroAcompanhamento,
                                                 String filterLike,
                                                 String orderBy)
            throws Exception {

        List<MetaAcompanhamento> listaRetorno = new ArrayList<>();

        if (listaJsonMetaValor == null || nivelAtual == null) {
            return listaRetorno;
        }

        String nivel = String.valueOf(nivelAtual.getNivel());
        // Example: filters [V1, C9] find node V1 at the top, then C9 inside its proximoNivel, and
        // return C9's children; the lookup matches on codigo only, not on the level name.
        JSONArray listaJsonNivelAtual = obterJsonArrayDoNivel(listaJsonMetaValor, listaFiltroAcompanhamento);

        if(listaJsonNivelAtual == null)
            return listaRetorno;


        for (int contador = 0; contador < listaJsonNivelAtual.length(); contador++) {
            JSONObject jsonBuscado = listaJsonNivelAtual.optJSONObject(contador);
            if (jsonBuscado != null) {
                // Both sides are strings, because montarProximoNivel stores nivel with
                // String.valueOf.
                if(nivel.equals(jsonBuscado.optString("nivel"))) {
                    MetaAcompanhamento metaAcompanhamento = converterJsonParaMetaAcompanhamento(jsonBuscado);
                    if(deveAdicionarNaLista(metaAcompanhamento, filterLike)){
                        listaRetorno.add(metaAcompanhamento);
                    }
                }
            }
        }

        ordenarListaPorColuna(listaRetorno, orderBy);

        return listaRetorno;
    }

    /**
     * Builds one tree level per call. The rows are grouped by their code for the level at
     * indiceNivel, in first-seen order. Each group becomes a node holding the target sum, a
     * recursive call on only that group with the path extended by this code, and the achieved
     * value. Recursion depth equals the number of levels, and every node also runs one description
     * query.
     */
    private JSONArray montarProximoNivel(List<MetaValor> listaMetasPerspectiva,
                                         List<MetaNivelPerspectiva> niveisSuperiores,
                                         int indiceNivel,
                                         List<FiltroAcompanhamentoMeta> listaFiltroAcompanhamento,
                                         String colunaValorMeta,
                                         String colunaValorAtingido)
            throws Exception {

        JSONArray listaJsonNivelAtual = new JSONArray();

        // Base case past the last level; the empty array makes the caller treat its node as a
        // leaf.
        if(indiceNivel >= niveisSuperiores.size())
            return listaJsonNivelAtual;

        MetaNivelPerspectiva nivelAtual = niveisSuperiores.get(indiceNivel);

        Map<String, List<MetaValor>> mapaMetasAgrupadasPorCodigo =
                agruparMetasPorCodigo(listaMetasPerspectiva, nivelAtual, niveisSuperiores, listaFiltroAcompanhamento);

        for (Map.Entry<String, List<MetaValor>> entry : mapaMetasAgrupadasPorCodigo.entrySet()) {

            String codigoAtual = entry.getKey();
            List<MetaValor> listaMetaAgrupada = entry.getValue();

            JSONObject jsonNivelAtual = new JSONObject();
            // nivel is stored as text so listarPorMap can compare it with String.valueOf of a
            // level number.
            jsonNivelAtual.put("nivel", String.valueOf(nivelAtual.getNivel()));
            jsonNivelAtual.put("descricao", nivelAtual.getDescricao());
            jsonNivelAtual.put("codigo", codigoAtual);
            jsonNivelAtual.put("descricaoExibicao", obterDescricaoExibicao(nivelAtual, codigoAtual));

            // Rows with a null measure are skipped, e.g. targets 100, null and 50 give 150.
            Double valorMeta = somarValorMeta(listaMetaAgrupada, colunaValorMeta);
            jsonNivelAtual.put("valorMeta", valorMeta);

            // A fresh copy per code keeps sibling nodes from sharing one path list while the
            // recursion appends to it.
            List<FiltroAcompanhamentoMeta> listaFiltroAtual = new ArrayList<>(listaFiltroAcompanhamento);
            listaFiltroAtual.add(new FiltroAcompanhamentoMeta(codigoAtual, nivelAtual.getDescricao()));

            JSONArray listaProximoNivel = montarProximoNivel(
                    listaMetaAgrupada,
                    niveisSuperiores,
                    indiceNivel + 1,
                    listaFiltroAtual,
                    colunaValorMeta,
                    colunaValorAtingido);

            jsonNivelAtual.put("proximoNivel", listaProximoNivel);

            // A leaf queries the view filtered by its whole path. A parent sums its children, e.g.
            // children with 30 and 45 give 75, so a parent counts only the sales of child codes
            // that have goal rows.
            if(listaProximoNivel.length() == 0){
                jsonNivelAtual.put("atingido", obterValorAtingido(niveisSuperiores, listaFiltroAtual, colunaValorAtingido));
            } else {
                jsonNivelAtual.put("atingido", somarValorAtingidoDosFilhos(listaProximoNivel));
            }


            listaJsonNivelAtual.put(jsonNivelAtual);
        }

        return listaJsonNivelAtual;
    }

    /**
     * Keeps only rows that match the current path and have a non-empty code at this level, then
     * groups them by that code in a LinkedHashMap so node order follows the order the rows were
     * read.
     */
    private Map<String, List<MetaValor>> agruparMetasPorCodigo(List<MetaValor> listaMetasPerspectiva,
                                                               MetaNivelPerspectiva nivelAtual,
                                                               List<MetaNivelPerspectiva> niveisSuperiores,
                                                               List<FiltroAcompanhamentoMeta> listaFiltroAcompanhamento) {
        Map<String, List<MetaValor>> mapaMetasAgrupadasPorCodigo = new LinkedHashMap<>();

        for (MetaValor metaValor : listaMetasPerspectiva) {
            // The caller already passes only its own group's rows, so on the recursive path this
            // check repeats the parent's filter.
            if (!metaValorPertenceAoCaminho(metaValor, niveisSuperiores, listaFiltroAcompanhamento)) {
                continue;
            }

            String codigoNivel = obterCodigoDoNivel(metaValor, nivelAtual.getDescricao());
            if (Util.isEmpty(codigoNivel))
                continue;

            if (!mapaMetasAgrupadasPorCodigo.containsKey(codigoNivel)) {
                mapaMetasAgrupadasPorCodigo.put(codigoNivel, new ArrayList<MetaValor>());
            }

            mapaMetasAgrupadasPorCodigo.get(codigoNivel).add(metaValor);
        }

        return mapaMetasAgrupadasPorCodigo;
    }

    private boolean metaValorPertenceAoCaminho(MetaValor metaValor,
                                               List<MetaNivelPerspectiva> niveisSuperiores,
                                               List<FiltroAcompanhamentoMeta> listaFiltroAcompanhamento) {

        // Compares the row's code at level i with the path's code i, stopping at the shorter list;
        // an empty path accepts every row. Filter codes must not be null, since equals is called
        // on them.
        for (int contador = 0; contador < listaFiltroAcompanhamento.size() && contador < niveisSuperiores.size(); contador++) {

            MetaNivelPerspectiva nivel = niveisSuperiores.get(contador);
            String codigoEsperado = listaFiltroAcompanhamento.get(contador).getCodigo();
            String codigoAtual = obterCodigoDoNivel(metaValor, nivel.getDescricao());

            if (!codigoEsperado.equals(codigoAtual)) {
                return false;
            }

        }

        return true;
    }

    /**
     * Adds the chosen measure of each row, skipping nulls; an empty list gives 0.
     */
    private double somarValorMeta(List<MetaValor> listaMetas, String colunaValorMeta) {
        double total = 0;

        for (MetaValor metaValor : listaMetas) {
            Double valor = obterValorNumericoMeta(metaValor, colunaValorMeta);

            if (valor != null) {
                total += valor;
            }
        }

        return total;
    }

    /**
     * Must stay in step with obterColunaSomaMetaValor: any column name not matched here, including
     * "valorMeta", falls back to getValorMeta.
     */
    private Double obterValorNumericoMeta(MetaValor metaValor, String colunaValorMeta) {

        if ("qtdeMeta".equals(colunaValorMeta)) {
            return metaValor.getQtdeMeta();
        }

        if ("pesoBrutoMeta".equals(colunaValorMeta)) {
            return metaValor.getPesoBrutoMeta();
        }

        if ("pesoLiquidoMeta".equals(colunaValorMeta)) {
            return metaValor.getPesoLiquidoMeta();
        }

        return metaValor.getValorMeta();
    }

    /**
     * Sums the achieved column in VW_DadosBaseMeta, adding one equality per path step, e.g. levels
     * [Vendedor, Cliente] with path [V1, C9] add "AND View.codVendedor = 'V1' AND View.codCliente
     * = 'C9'". When no row matches, SUM is NULL and the method returns 0.
     */
    private Double obterValorAtingido(List<MetaNivelPerspectiva> niveisSuperiores,
                                      List<FiltroAcompanhamentoMeta> listaFiltroAcompanhamento,
                                      String colunaValorAtingido) {

        StringBuilder sqlWhere = new StringBuilder();
        sqlWhere.append(" SELECT SUM(View.")
                .append(colunaValorAtingido)
                .append(") ")
                .append(" FROM VW_DadosBaseMeta View ")
                .append(" WHERE 1 = 1 ");

        for (int contador = 0; contador < listaFiltroAcompanhamento.size() && contador < niveisSuperiores.size(); contador++) {
            String nomeColunaNivel = obterNomeColunaCodigo(niveisSuperiores.get(contador).getDescricao());
            String codigoNivel = listaFiltroAcompanhamento.get(contador).getCodigo();

            sqlWhere.append(" AND View.")
                    .append(nomeColunaNivel)
                    .append(" = '")
                    .append(escaparValorSql(codigoNivel))
                    .append("'");
        }

        Cursor cursor = db.rawQuery(sqlWhere.toString(), null);

        // The finally block closes the cursor on every exit, including the early return.
        try {
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    return cursor.getDouble(0);
                }
            }
        } finally {
            cursor.close();
        }

        return 0D;
    }

    /**
     * Translates a target column into the matching view column; the value target falls through to
     * the name chosen by the tax setting.
     */
    private String obterColunaItemPedido(String colunaValor) {

        if ("qtdeMeta".equals(colunaValor)) {
            return "qtde";
        }

        if ("pesoBrutoMeta".equals(colunaValor)) {
            return "pesoBruto";
        }

        if ("pesoLiquidoMeta".equals(colunaValor)) {
            return "pesoLiquido";
        }

        return getNomeCampoValorMetaApurado();
    }

    /**
     * Maps a level name to the MetaValor field holding that level's code. Names are matched
     * case-sensitively, and an unknown name gives null, so agruparMetasPorCodigo skips the row and
     * the path check rejects it.
     */
    private String obterCodigoDoNivel(MetaValor metaValor, String nomeNivel) {

        if ("Produto".equals(nomeNivel)) {
            return metaValor.getCodProduto();
        }

        if ("Vendedor".equals(nomeNivel)) {
            return metaValor.getCodVendedor();
        }

        if ("Cliente".equals(nomeNivel)) {
            return metaValor.getCodCliente();
        }

        if ("FilialUnidade".equals(nomeNivel)) {
            return metaValor.getCodFilialUnidade();
        }

        if ("GrupoProduto".equals(nomeNivel)) {
            return metaValor.getCodGrupoProduto();
        }

        if ("Marca".equals(nomeNivel)) {
            return metaValor.getCodMarca();
        }

        if ("Estado".equals(nomeNivel)) {
            return metaValor.getCodEstado();
        }

        if ("Cidade".equals(nomeNivel)) {
            return metaValor.getCodCidade();
        }

        return null;
    }

    /**
     * Column names follow the "cod" + level convention, e.g. "Cidade" becomes "codCidade", in both
     * MetaValor and the view.
     */
    private String obterNomeColunaCodigo(String nomeNivel) {
        return "cod" + nomeNivel;
    }


    /**
     * Doubling single quotes keeps the value inside a quoted SQL literal, e.g. D'Oeste becomes
     * D''Oeste; null becomes an empty literal.
     */
    private String escaparValorSql(String valor) {
        if (valor == null) {
            return "";
        }

        return valor.replace("'", "''");
    }

    /**
     * Falls back to the level name when the level table has no description, e.g. code "SP" at
     * level "Estado" becomes "SP - Estado".
     */
    private String obterDescricaoExibicao(MetaNivelPerspectiva nivel, String codigo) {
        String descricao = obterDescricaoRegistro(nivel, codigo);

        if (Util.isEmpty(descricao)) {
            return codigo + " - " + nivel.getDescricao();
        }

        return codigo + " - " + descricao;
    }

    /**
     * The level name is used as the table name and getCampoIdentificadoor as the column; returns
     * null when no row has that codigo or its value is NULL.
     */
    private String obterDescricaoRegistro(MetaNivelPerspectiva nivel, String codigo) {

        String sql = " SELECT D." + nivel.getCampoIdentificadoor() + " "
                + " FROM " + nivel.getDescricao() + " D "
                + " WHERE D.codigo = '" + escaparValorSql(codigo) + "'";

        Cursor cursor = db.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Adds the children's "atingido" values; every node built by montarProximoNivel sets that key.
     */
    private double somarValorAtingidoDosFilhos(JSONArray listaFilhos) {
        double total = 0;

        for (int contador = 0; contador < listaFilhos.length(); contador++) {
            JSONObject filho = listaFilhos.optJSONObject(contador);

            if (filho != null) {
                total += filho.optDouble("atingido");
            }
        }

        return total;
    }

    /**
     * With no filters, returns the top array itself. A code that is not found, or a node without
     * proximoNivel, gives an empty array, so callers never see a partial path.
     */
    private JSONArray obterJsonArrayDoNivel(JSONArray listaJsonMetaValor,
                                            List<FiltroAcompanhamentoMeta> listaFiltroAcompanhamento) {

        JSONArray listaAtual = listaJsonMetaValor;

        for (FiltroAcompanhamentoMeta filtro : listaFiltroAcompanhamento) {

            JSONObject jsonPai = obterJsonPorCodigo(listaAtual, filtro.getCodigo());

            if (jsonPai == null) {
                return new JSONArray();
            }

            listaAtual = jsonPai.optJSONArray("proximoNivel");

            if (listaAtual == null) {
                return new JSONArray();
            }
        }

        return listaAtual;
    }

    /**
     * Returns the first node whose codigo equals the given code, or null for a null list or no
     * match.
     */
    private JSONObject obterJsonPorCodigo(JSONArray lista, String codigo) {

        if (lista == null) {
            return null;
        }

        for (int contador = 0; contador < lista.length(); contador++) {
            JSONObject jsonAtual = lista.optJSONObject(contador);

            if (jsonAtual != null && codigo.equals(jsonAtual.optString("codigo"))) {
                return jsonAtual;
            }
        }

        return null;
    }

    /**
     * Reverses the node layout: "codigo" becomes identificador and "atingido" becomes the achieved
     * value.
     */
    private MetaAcompanhamento converterJsonParaMetaAcompanhamento(JSONObject jsonNivel)
            throws JSONException {

        MetaAcompanhamento metaAcompanhamento = new MetaAcompanhamento();

        metaAcompanhamento.setIdentificador(jsonNivel.optString("codigo"));
        metaAcompanhamento.setDescricao(jsonNivel.optString("descricao"));
        metaAcompanhamento.setDescricaoExibicao(jsonNivel.optString("descricaoExibicao"));
        metaAcompanhamento.setValorMeta(jsonNivel.optDouble("valorMeta"));
        metaAcompanhamento.setValorMetaAtingida(jsonNivel.optDouble("atingido"));

        return metaAcompanhamento;
    }

    /**
     * Case-insensitive substring match of the term after Util.FiltroMagico. In tree nodes
     * descricao holds the level name, so a term contained in that name keeps every node of the
     * level.
     */
    private boolean deveAdicionarNaLista(MetaAcompanhamento metaAcompanhamento, String filterLike) {

        if (Util.isEmpty(filterLike)) {
            return true;
        }

        String filtro = Util.FiltroMagico(filterLike).toLowerCase();

        String identificador = metaAcompanhamento.getIdentificador() == null
                ? ""
                : metaAcompanhamento.getIdentificador().toLowerCase();

        String descricao = metaAcompanhamento.getDescricao() == null
                ? ""
                : metaAcompanhamento.getDescricao().toLowerCase();

        String descricaoExibicao = metaAcompanhamento.getDescricaoExibicao() == null
                ? ""
                : metaAcompanhamento.getDescricaoExibicao().toLowerCase();

        return identificador.contains(filtro)
                || descricao.contains(filtro)
                || descricaoExibicao.contains(filtro);
    }

    /**
     * Accepts the same orderBy strings that listarMeta sends to SQL. Any other non-empty value
     * sorts by description; tree nodes at one level share that description, and the stable sort
     * then keeps tree order.
     */
    private void ordenarListaPorColuna(List<MetaAcompanhamento> listaRetorno, String orderBy) {

        if (Util.isEmpty(orderBy)) {
            return;
        }

        if ("valorAtingido/valorMeta DESC".equals(orderBy)) {
            Collections.sort(listaRetorno, new Comparator<MetaAcompanhamento>() {
                @Override
                public int compare(MetaAcompanhamento primeiro, MetaAcompanhamento segundo) {
                    // The arguments are swapped to get descending order.
                    return Double.compare(obterPercentual(segundo), obterPercentual(primeiro));
                }
            });

            return;
        }

        if ("valorAtingido/valorMeta ASC".equals(orderBy)) {
            Collections.sort(listaRetorno, new Comparator<MetaAcompanhamento>() {
                @Override
                public int compare(MetaAcompanhamento primeiro, MetaAcompanhamento segundo) {
                    return Double.compare(obterPercentual(primeiro), obterPercentual(segundo));
                }
            });

            return;
        }

        if ("valorAtingido DESC".equals(orderBy)) {
            Collections.sort(listaRetorno, new Comparator<MetaAcompanhamento>() {
                @Override
                public int compare(MetaAcompanhamento primeiro, MetaAcompanhamento segundo) {
                    return Double.compare(segundo.getValorMetaAtingida(), primeiro.getValorMetaAtingida());
                }
            });

            return;
        }

        if ("valorAtingido ASC".equals(orderBy)) {
            Collections.sort(listaRetorno, new Comparator<MetaAcompanhamento>() {
                @Override
                public int compare(MetaAcompanhamento primeiro, MetaAcompanhamento segundo) {
                    return Double.compare(primeiro.getValorMetaAtingida(), segundo.getValorMetaAtingida());
                }
            });

            return;
        }

        if ("valorMeta DESC".equals(orderBy)) {
            Collections.sort(listaRetorno, new Comparator<MetaAcompanhamento>() {
                @Override
                public int compare(MetaAcompanhamento primeiro, MetaAcompanhamento segundo) {
                    return Double.compare(segundo.getValorMeta(), primeiro.getValorMeta());
                }
            });

            return;
        }

        if ("valorMeta ASC".equals(orderBy)) {
            Collections.sort(listaRetorno, new Comparator<MetaAcompanhamento>() {
                @Override
                public int compare(MetaAcompanhamento primeiro, MetaAcompanhamento segundo) {
                    return Double.compare(primeiro.getValorMeta(), segundo.getValorMeta());
                }
            });

            return;
        }

        Collections.sort(listaRetorno, new Comparator<MetaAcompanhamento>() {
            @Override
            public int compare(MetaAcompanhamento primeiro, MetaAcompanhamento segundo) {
                String descricaoPrimeiro = primeiro.getDescricao() == null ? "" : primeiro.getDescricao();
                String descricaoSegundo = segundo.getDescricao() == null ? "" : segundo.getDescricao();

                return descricaoPrimeiro.compareToIgnoreCase(descricaoSegundo);
            }
        });
    }

    /**
     * Example: achieved 75 and target 150 give 0.5; a zero target gives 0 instead of an infinite
     * or NaN ratio.
     */
    private double obterPercentual(MetaAcompanhamento metaAcompanhamento) {

        if (metaAcompanhamento.getValorMeta() == 0) {
            return 0D;
        }

        return metaAcompanhamento.getValorMetaAtingida() / metaAcompanhamento.getValorMeta();
    }

    /**
     * Builds one query over the current level's table with two correlated subqueries: the summed
     * target from MetaValor, counting only values above zero, and the summed achieved value from
     * the view. Both are restricted by the path codes of the lower levels.
     */
    public List<MetaAcompanhamento> listarMeta(OpcoesMetaPerspectiva metaPerspectiva, MetaNivelPerspectiva nivelAtual, List<FiltroAcompanhamentoMeta> listaFiltroAcompanhamento, String filterLike, String orderBy, String colunaValorMeta, String colunaValorAtingido)
            throws ETryedException {

        // Each returned level is later paired with the filter at position nivel - 1, so the path
        // must hold an entry for every such level number.
        List<MetaNivelPerspectiva> niveisInferiores = MetaNivelPerspectivaDAO.getInstance().listarNiveisInferiores(metaPerspectiva.getMetaPerspectiva(), nivelAtual.getNivel());

        StringBuilder sql = new StringBuilder();
        sql.append(String.format("SELECT D.%s as 'descricao', D.codigo as 'identificador' ,  ", nivelAtual.getCampoIdentificadoor()));

        String colunaSomaValorMeta = colunaValorMeta;
        String colunaSomaValorMetaAtingida = colunaValorAtingido;

        String sqlValorMeta = "SELECT SUM (MV." + colunaSomaValorMeta + ") " +
                "FROM MetaValor MV " +
                "  WHERE D.codigo = MV.cod%s AND MV.codMetaPerspectiva = '%S'  " +
                "AND MV.dataInicio = '%s'  " +
                "AND MV.dataFim = '%s' %s " +
                "AND ( " + colunaSomaValorMeta + " > 0 AND " + colunaSomaValorMeta + " IS NOT NULL ) ";

        // Argument order follows the placeholders: level name for cod%s, perspective code, start
        // date, end date, then the path filters prefixed with "MV.".
        Object[] argumentosValorMeta = {
                nivelAtual.getDescricao(),
                escaparValorSql(String.valueOf(metaPerspectiva.getCodPerspectiva())),
                Data.DateToSqlLite(metaPerspectiva.getDataInicio()),
                Data.DateToSqlLite(metaPerspectiva.getDataFim()),
                getFiltroNiveisInferiores(niveisInferiores, listaFiltroAcompanhamento, "MV.") };

        sqlValorMeta = String.format(sqlValorMeta, argumentosValorMeta);

        sql.append(String.format("(%s) as valorMeta,", sqlValorMeta));

        // Fills column, view name, level name and the "View."-prefixed path filters, matching the
        // template below.
        Object[] argumentosAtingido = {
                colunaSomaValorMetaAtingida,
                "VW_DadosBaseMeta",
                nivelAtual.getDescricao(),
                getFiltroNiveisInferiores(niveisInferiores, listaFiltroAcompanhamento, "View.") };

        sqlValorMeta = "SELECT SUM(View.%s) " +
                " FROM %s View " +
                " WHERE View.cod%s = D.codigo %s";

        sqlValorMeta = String.format(sqlValorMeta, argumentosAtingido);

        sql.append(String.format("(%s) as valorAtingido", sqlValorMeta));

        sql.append(" FROM " + nivelAtual.getDescricao() + " D " + " WHERE 1=1");

        if (fazWhereParaVendedor(nivelAtual)) {
            // At the Vendedor level, only the sellers listed by VendedorDAO are kept, inserted as
            // the contents of the IN list.
            sql.append(" AND  D.codigo IN (" + VendedorDAO.getInstance().ListarVendedoresGerenciadosSeparadosPorVirgula() + ")");
        }

        // Limits rows to codes that have a MetaValor row for this perspective, period and path;
        // the empty prefix fits the unaliased MetaValor.
        sql.append(String.format(" AND D.codigo IN (Select cod%s from MetaValor where codMetaPerspectiva = '%s' %s AND dataInicio = '%s' AND dataFim = '%s' ) ",
                nivelAtual.getDescricao(), escaparValorSql(String.valueOf(metaPerspectiva.getCodPerspectiva())),
                getFiltroNiveisInferiores(niveisInferiores, listaFiltroAcompanhamento, ""),
                Data.DateToSqlLite(metaPerspectiva.getDataInicio()), Data.DateToSqlLite(metaPerspectiva.getDataFim())));

        // Wrapping the query lets LIKE and ORDER BY refer to the aliases. orderBy is inserted
        // verbatim, so it must be a valid ordering over v's columns, e.g. "valorAtingido/valorMeta
        // DESC".
        sql = new StringBuilder(String.format("SELECT v.* FROM (%s) as v WHERE v.descricao LIKE ?" +
                " or v.identificador LIKE ?" +
                " ORDER BY %s, descricao", sql.toString(), orderBy));

        // The same pattern is bound to both ? parameters, so a row matches on either its
        // description or its identifier.
        String filtroLike = "%"+Util.FiltroMagico(filterLike)+"%";

        List<MetaAcompanhamento> items = cursorToList(db.rawQuery(sql.toString(), new String[]{filtroLike, filtroLike}));
        return items;
    }

    /**
     * Unknown types fall back to the value column, as in obterValorNumericoMeta.
     */
    public String obterColunaSomaMetaValor(int tipoMeta) {

        switch(tipoMeta) {
            case 0:
                return "valorMeta";
            case 1:
                return "qtdeMeta";
            case 2:
                return "pesoLiquidoMeta";
            case 3:
                return "pesoBrutoMeta";
        }

        return "valorMeta";
    }

    public List<MetaAcompanhamento> listar(OpcoesMetaPerspectiva metaPerspectiva, MetaNivelPerspectiva nivelAtual, int tipoMeta, List<FiltroAcompanhamentoMeta> listaFiltroAcompanhamento, String filterLike, String orderBy)
            throws ETryedException {

        // Target and achieved columns are chosen together so both sums measure the same thing,
        // e.g. type 1 gives qtdeMeta and qtde.
        String colunaSomaValorMeta = obterColunaSomaMetaValor(tipoMeta);
        String colunaSomaValorMetaAtingida = obterColunaItemPedido(colunaSomaValorMeta);

        return listarMeta(metaPerspectiva, nivelAtual, listaFiltroAcompanhamento, filterLike, orderBy, colunaSomaValorMeta, colunaSomaValorMetaAtingida);

    }

    private String getNomeCampoValorMetaApurado() {

        // The client setting decides whether achieved value includes taxes.
        if(Util.getClienteFennofen().isConsiderarValorImpostosNaMeta() ) {
            return  "valorTotalComImpostos";
        }else {
            return "valorTotalProdutosComDesconto";
        }

    }

    /**
     * Produces one "AND <prefix>cod<Level> = 'code'" per lower level, with no leading space, e.g.
     * level Vendedor (nivel 1), path [V1] and prefix "MV." give "AND MV.codVendedor = 'V1'".
     */
    private String getFiltroNiveisInferiores(List<MetaNivelPerspectiva> niveisInferiores, List<FiltroAcompanhamentoMeta> listaFiltroAcompanhamento, String tabela) {
        StringBuilder strFiltro = new StringBuilder();
        for (MetaNivelPerspectiva nivel: niveisInferiores ) {
            strFiltro.append("AND "+tabela+"cod" + nivel.getDescricao() + " = '" +
                    escaparValorSql(String.valueOf(listaFiltroAcompanhamento.get(nivel.getNivel() - 1).getCodigo())) + "'");
        }
        return strFiltro.toString();
    }

    protected boolean fazWhereParaVendedor(MetaNivelPerspectiva nivelAtual) {
        // The match is exact and case-sensitive on the level description.
        return  (nivelAtual.getDescricao().equals("Vendedor"));
    }

}
