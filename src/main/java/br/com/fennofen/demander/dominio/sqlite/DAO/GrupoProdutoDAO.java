/*
 * Stores product groups with an optional parent code and lists them, filtered by active flag, the
 * selected vendor's groups, an allowed-code list and typed text. The listings and the hierarchy
 * walks share the same clause builders, and those builders also record a description of each
 * applied filter; listing methods clear those descriptions first. The hierarchy methods expand a
 * set of codes upward to ancestors or downward to descendants by repeated IN queries until no new
 * code appears. A synchronized singleton reopens its writable database when needed, and parsing an
 * import line sets a static flag.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.dominio.sqlite.model.GrupoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class GrupoProdutoDAO extends CustomDAO<GrupoProduto> {
    protected static GrupoProdutoDAO instance = new GrupoProdutoDAO();

    /**
     * Set to true by criarByTokenizer whenever a group is parsed; nothing in this class resets it.
     */
    public static boolean importouGrupoProduto = false;

    @Override
    protected String Tabela() {
        return "GrupoProduto";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(GrupoProduto aObj) {
        return aObj.getCodigo();
    }

    public static synchronized GrupoProdutoDAO getInstance(){
        // Reopens the writable database if it was never set or has been closed.
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected GrupoProduto fillObject(Cursor cursor) {
        GrupoProduto grupoProduto = new GrupoProduto();
        grupoProduto.setSQLLiteId(cursor.getInt(cursor.getColumnIndex("id")));
        grupoProduto.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
        grupoProduto.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        // Only an integer 1 reads as active.
        grupoProduto.setAtivo(cursor.getInt(cursor.getColumnIndex("ativo")) == 1);
        grupoProduto.setCodGrupoPai(cursor.getString(cursor.getColumnIndex("codGrupoPai")));
        return grupoProduto;
    }

    @Override
    protected ContentValues getContentValues(GrupoProduto aObj) {
        ContentValues values = new ContentValues();
        values.put("codigo", aObj.getCodigo());
        values.put("descricao", aObj.getDescricao());
        values.put("ativo", aObj.getAtivo());
        values.put("codGrupoPai", aObj.getCodGrupoPai());
        return values;
    }

    @Override
    public GrupoProduto criarByTokenizer(StringTokenizer stk) {
        GrupoProduto registro = new GrupoProduto();
        // Tokens are read in the order codigo, descricao, ativo, codGrupoPai, which must match the
        // import line layout.
        registro.setCodigo(MStringTokenizer.converterParaString(stk));
        registro.setDescricao(MStringTokenizer.converterParaString(stk));
        registro.setAtivo(MStringTokenizer.converterParaBoolean(stk));
        registro.setCodGrupoPai(MStringTokenizer.converterParaString(stk));
        importouGrupoProduto = true;
        return registro;
    }

    public RetornoListagem<GrupoProduto> listar(String filtro, String strCodigoGruposPermitidos, String orderBy) {
        String SQL;
        // Clears previously recorded filter descriptions before this query's clauses record their
        // own.
        limparDescFiltroAplicado();

        SQL = addSelectPadrao() + addWhereFiltroPorAtivos();
        SQL += addWhereGruposDoVendedor();
        SQL += addWhereGruposPermitidos(strCodigoGruposPermitidos);
        SQL += addWhereFiltroDigitado(filtro);
        // orderBy is inserted as given, so callers must pass a column or expression valid for this
        // table.
        SQL += String.format(" ORDER BY %s", orderBy);

        List<GrupoProduto> lista = cursorToList(db.rawQuery(SQL, null));
        return new RetornoListagem<GrupoProduto>(lista, SQL, obterFiltrosAplicado(), lista.size());
    }

    private String addWhereFiltroPorAtivos() {
        String SQL = String.format(" %s = '1' ", "ativo");
        addDescFiltroAplicado(RString.obter(R.string.somente_ativos), SQL);
        return SQL;
    }

    private String addWhereGruposDoVendedor() {
        Vendedor vendedor = Util.getVendedorSelecionado();
        if (vendedor == null) {
            // A listing cannot be built without a selected vendor, so this throws instead of
            // returning all groups.
            throw new IllegalStateException(RString.obter(R.string.VendedorPadraoNaoEncontrado));
        }
        // The concatenated vendor groups are placed into the IN list as is, so the concatenator
        // must produce SQL-ready values.
        String strGruposVendedor = Util.ConcatenadorTexto(vendedor.getGruposProduto());

        if (Util.isEmpty(strGruposVendedor)) {
            return " ";
        }

        String SQL;
        // With the hide flag set, the vendor's groups are excluded; otherwise only those groups
        // are listed. A vendor with no groups gets no restriction at all.
        if (vendedor.isOcultarGruposDeProduto()) {
            SQL = String.format(" AND %s NOT IN (%s)", "codigo", strGruposVendedor);
        } else {
            SQL = String.format(" AND %s IN (%s)", "codigo", strGruposVendedor);
        }

        addDescFiltroAplicado(RString.obter(R.string.grupos_do_vendedor), SQL);
        return SQL;
    }

    private String addWhereGruposPermitidos(String strCodigoGruposPermitidos) {
        // An empty allowed list means no restriction; otherwise the string is used verbatim as the
        // IN list.
        if (Util.isEmpty(strCodigoGruposPermitidos)) {
            return "";
        }

        String SQL = String.format(" AND %s IN (%s)", "codigo", strCodigoGruposPermitidos);
        addDescFiltroAplicado(RString.obter(R.string.grupos_permitidos), SQL);
        return SQL;
    }

    private String addWhereFiltroDigitado(String filtro) {
        if (Util.isEmpty(filtro)) {
            return "";
        }

        // Unlike the payment-form search, both columns are matched against the same raw text.
        String SQL = String.format(" AND ( %s%s OR %s%s)",
                "codigo", Util.ajustarFiltroBuscaInicioDesc(filtro),
                "descricao", Util.ajustarFiltroBuscaInicioDesc(filtro));

        addDescFiltroAplicado(RString.obter(R.string.filtro_digitado), SQL);
        return SQL;
    }

    private String addWhereSomenteGruposQueNaoTemPai() {
        // Treats both an empty string and NULL as having no parent.
        String SQL = String.format(" AND ( %s = '' OR %s IS NULL ) ", "codGrupoPai", "codGrupoPai");
        addDescFiltroAplicado(RString.obter(R.string.somente_grupos_que_n_o_tem_pai), SQL);
        return SQL;
    }

    private String addWhereSomenteGruposDoPai(String codGrupoPai) {
        // Aspas simples escapadas para o literal SQL
        String SQL = String.format(" AND %s = '%s' ", "codGrupoPai",
                codGrupoPai == null ? null : codGrupoPai.replace("'", "''"));
        addDescFiltroAplicado(RString.obter(R.string.somente_grupos_do_pai), SQL);
        return SQL;
    }

    public RetornoListagem<GrupoProduto> listarSomenteGruposPai(String filtro, String strCodigoGruposPermitidos) {
        String SQL;
        limparDescFiltroAplicado();

        SQL = addSelectPadrao() + addWhereFiltroPorAtivos();
        SQL += addWhereGruposDoVendedor();
        SQL += addWhereGruposPermitidos(strCodigoGruposPermitidos);
        SQL += addWhereFiltroDigitado(filtro);
        SQL += addWhereSomenteGruposQueNaoTemPai();
        // Top-level groups are sorted by code here, not by an order passed in by the caller.
        SQL += String.format(" ORDER BY %s", "codigo");

        List<GrupoProduto> lista = cursorToList(db.rawQuery(SQL, null));
        return new RetornoListagem<GrupoProduto>(lista, SQL, obterFiltrosAplicado(), lista.size());
    }

    public RetornoListagem<GrupoProduto> listarSomenteGruposFilhosDoPai(String filtro, String strCodigoGruposPermitidos,
                                                                        String codGrupoPai) {
        String SQL;
        limparDescFiltroAplicado();

        SQL = addSelectPadrao() + addWhereFiltroPorAtivos();
        SQL += addWhereGruposDoVendedor();
        SQL += addWhereGruposPermitidos(strCodigoGruposPermitidos);
        SQL += addWhereFiltroDigitado(filtro);
        SQL += addWhereSomenteGruposDoPai(codGrupoPai);
        SQL += String.format(" ORDER BY %s", "codigo");

        List<GrupoProduto> lista = cursorToList(db.rawQuery(SQL, null));
        return new RetornoListagem<GrupoProduto>(lista, SQL, obterFiltrosAplicado(), lista.size());
    }

    public List<String> obterCodigosDestesFilhosComSeusPaisEAvos(List<String> codigos) {
        // Starts from the given codes themselves, so they are always part of the result.
        Set<String> uniquePais = new HashSet<>(codigos);

        List<String> paisDosPais = obterCodigosGrupoPai(codigos);
        uniquePais.addAll(paisDosPais);

        int sizeAnterior = 0;
        // Climbs one level per round until a round finds no parents or adds nothing new. Example:
        // C under B under A yields C, B and A, plus any parent value stored on A. The size check
        // also ends cycles, such as A and B naming each other as parent.
        while (!paisDosPais.isEmpty()) {
            paisDosPais = obterCodigosGrupoPai(new ArrayList<>(paisDosPais));
            uniquePais.addAll(paisDosPais);
            if (uniquePais.size() == sizeAnterior) {
                break;
            }
            sizeAnterior = uniquePais.size();
        }

        return new ArrayList<>(uniquePais);
    }

    private List<String> obterCodigosGrupoPai(List<String> listCodigoGrupo) {
        // Parents are looked up only among active groups visible to the selected vendor, so the
        // parents of an inactive or hidden group are not followed. Building the clauses also
        // records filter descriptions as a side effect.
        String strCodigos = ListUtils.listaStringEmStringSql(listCodigoGrupo);

        String SQL = String.format(
                " SELECT DISTINCT %s FROM %s %s AND %s IN ( %s ) ",
                "codGrupoPai", Tabela(), montarWherePadrao("", ""),
                "codigo", strCodigos
        );

        List<String> listGruposPais = cursorToColumnStringList(db.rawQuery(SQL, null), "codGrupoPai");
        return listGruposPais;
    }

    ///PAIS COM FILHOS
    public List<String> obterCodigosDestesPaisComSeusFilhos(String codigoPai) {
        // Wraps a single code in a list for the list overload.
        List<String> paiAtual = new ArrayList<>();
        paiAtual.add(codigoPai);
        return obterCodigosDestesPaisComSeusFilhos(paiAtual);
    }

    public List<String> obterCodigosDestesPaisComSeusFilhos(List<String> listCodigosVindosDaTela) {
        Set<String> uniquePais = new HashSet<>(listCodigosVindosDaTela);

        List<String> filhos = obterCodigosFilhos(listCodigosVindosDaTela);
        uniquePais.addAll(filhos);

        int sizeAnterior = 0;
        // Descends one level per round, with the same stop rules as the ancestor walk: no children
        // found, or no new code added.
        while (!filhos.isEmpty()) {
            filhos = obterCodigosFilhos(filhos);
            uniquePais.addAll(filhos);
            if (uniquePais.size() == sizeAnterior) {
                break;
            }
            sizeAnterior = uniquePais.size();
        }

        return new ArrayList<>(uniquePais);
    }

    private List<String> obterCodigosFilhos(List<String> listCodigoGrupo) {
        String strCodigos = ListUtils.listaStringEmStringSql(listCodigoGrupo);

        // Children are selected through their codGrupoPai, limited to active groups visible to the
        // vendor.
        String SQL = String.format(
                " SELECT DISTINCT %s FROM %s %s AND %s IN ( %s ) ",
                "codigo", Tabela(), montarWherePadrao("", ""),
                "codGrupoPai", strCodigos
        );

        List<String> listGruposPais = cursorToColumnStringList(db.rawQuery(SQL, null), "codigo");
        return listGruposPais;
    }
    ///FIM PAIS COM FILHOS

    //Obtém somente os registros que forem pais de outros produtos
    public List<String> listarCodGruposPaiDosFilhosDosPais(String filtro, String strCodigoGruposPermitidos, String strCodigoGrupoPais) {
        // Adding filter descriptions is switched off only while this SQL is built, and switched
        // back on before the query runs.
        podeAdicionarFiltroAplicado(false);
        // strCodigoGrupoPais is used verbatim as the IN list; the distinct codGrupoPai values show
        // which of those parents have at least one matching visible child.
        String SQL = String.format(
                "SELECT DISTINCT %s FROM %s %s %s %s",
                "codGrupoPai", Tabela(),
                montarWherePadrao(filtro, strCodigoGruposPermitidos),
                String.format(" AND %s IN ( %s ) ", "codGrupoPai", strCodigoGrupoPais),
                String.format(" ORDER BY %s", "codigo")
        );
        podeAdicionarFiltroAplicado(true);

        List<String> listGruposPais = cursorToColumnStringList(db.rawQuery(SQL, null), "codGrupoPai");
        return listGruposPais;
    }

    private String montarWherePadrao(String filtro, String strCodigoGruposPermitidos) {
        String SQL;
        // The active clause directly follows WHERE; each later builder either begins with AND or
        // returns an empty or blank string.
        SQL = " WHERE " + addWhereFiltroPorAtivos();
        SQL += addWhereGruposDoVendedor();
        SQL += addWhereGruposPermitidos(strCodigoGruposPermitidos);
        SQL += addWhereFiltroDigitado(filtro);

        return SQL;
    }

    public GrupoProduto BuscarGrupoProdutoDisponivel(String strCodigoExterno) throws ETryedException {
        Vendedor vendedor = Util.getVendedorSelecionado();

        // The vendor check comes before the code check, so a missing vendor throws ETryedException
        // even for a blank code.
        if (vendedor == null) {
            throw new ETryedException(R.string.VendedorPadraoNaoEncontrado);
        }

        if (Util.isEmpty(strCodigoExterno)) {
            // After this return the code is non-blank, so the code condition below is added.
            return null;
        }
        String strGruposVendedor = Util.ConcatenadorTexto(vendedor.getGruposProduto());
        String SQL = "SELECT *  FROM " + Tabela();
        String SQLWhereVendedor;
        // Same vendor rule as addWhereGruposDoVendedor, written inline: the hide flag excludes the
        // vendor's groups, otherwise only they match; no groups leaves only the active check.
        if (!Util.isEmpty(strGruposVendedor)) {
            if (vendedor.isOcultarGruposDeProduto()) {
                SQLWhereVendedor = " WHERE ativo = 1 " + " AND " + "codigo" + " NOT IN (" + strGruposVendedor + ")";
            } else {
                SQLWhereVendedor = " WHERE ativo = 1 " + " AND " + "codigo" + " IN (" + strGruposVendedor + ")";
            }
        } else {
            SQLWhereVendedor = " WHERE ativo = 1 ";
        }

        // The code is bound as a query parameter, and LIMIT 1 keeps at most one matching row.
        SQL += !Util.isEmpty(strCodigoExterno) ? SQLWhereVendedor + " AND codigo = ?" : SQLWhereVendedor;
        SQL += " LIMIT 1";
        String[] args = !Util.isEmpty(strCodigoExterno) ? new String[]{strCodigoExterno} : null;
        return cursorToObject(db.rawQuery(SQL, args));
    }
}
