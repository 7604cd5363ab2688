/*
 * Converts branch (filial) records between the SQLite table, the FilialUnidade model and tokenized
 * sync lines, and builds the filtered branch list shown to the user. listar assembles one SELECT
 * by concatenating filter fragments; each fragment that applies also records a readable
 * description through addDescFiltroAplicado, and the SQL, descriptions and rows are returned
 * together. Which fragments apply depends on the logged-in or selected seller, the order being
 * edited and two flags in ConfiguracoesAdicionais. Reading a sync line also stores a logo hash in
 * a static map of Sincronizacao as a side effect.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.dominio.realm.model.ClienteFilialVendedor;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.sinc.Sincronizacao;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FilialUnidadeDAO extends CustomDAO<FilialUnidade> {

    /**
     * Single shared instance; reach it through getInstance so its db handle is open.
     */
    protected static FilialUnidadeDAO instance = new FilialUnidadeDAO();

    @Override
    protected String Tabela() {
        return "FilialUnidade";
    }

    @Override
    protected String colunaDeleteUpdate() {
        // Branches are matched for delete and update by their code.
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(FilialUnidade object) {
        return object.getCodigo();
    }

    public synchronized static FilialUnidadeDAO getInstance() {
        // Reopens the writable database when it is missing or closed; synchronized so concurrent
        // callers do not both open it.
        if (null == instance.db || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();

        return instance;
    }

    @Override
    protected FilialUnidade fillObject(Cursor cursor) {
        FilialUnidade object = new FilialUnidade();
        // The first four columns use getColumnIndex and the rest getColumnIndexOrThrow, which
        // throws if the column is absent.
        object.setSQLLiteId(cursor.getInt(cursor.getColumnIndex("id")));
        object.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
        object.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        object.setAtivo(cursor.getInt(cursor.getColumnIndex("ativo")) == 1);

        object.setCpfCnpj(cursor.getString(cursor.getColumnIndexOrThrow("cpfCnpj")));
        // The model's razaoSocial is stored in the column named nomeRazao.
        object.setRazaoSocial(cursor.getString(cursor.getColumnIndexOrThrow("nomeRazao")));
        object.setNomeFantasia(cursor.getString(cursor.getColumnIndexOrThrow("nomeFantasia")));
        object.setIE(cursor.getString(cursor.getColumnIndexOrThrow("IE")));
        object.setEndereco(cursor.getString(cursor.getColumnIndexOrThrow("endereco")));
        object.setCidade(cursor.getString(cursor.getColumnIndexOrThrow("cidade")));
        object.setTelefones(cursor.getString(cursor.getColumnIndexOrThrow("telefones")));
        object.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
        object.setSite(cursor.getString(cursor.getColumnIndexOrThrow("site")));

        // Stored as an integer; only 1 means the quota is validated.
        object.setValidarCotaCarregamento(cursor.getInt(cursor.getColumnIndexOrThrow("validarCotaCarregamento")) == 1);
        object.setTiposFreteLiberados(cursor.getString(cursor.getColumnIndexOrThrow("tiposFreteLiberados")));

        return object;
    }

    @Override
    protected ContentValues getContentValues(FilialUnidade object) {
        ContentValues values = new ContentValues();
        // The id column is not written here, unlike the other columns read by fillObject.
        values.put("codigo", object.getCodigo());
        values.put("descricao", object.getDescricao());
        values.put("ativo", object.getAtivo());
        values.put("cpfCnpj", object.getCpfCnpj());
        values.put("nomeRazao", object.getRazaoSocial());
        values.put("nomeFantasia", object.getNomeFantasia());
        values.put("IE", object.getIE());
        values.put("endereco", object.getEndereco());
        values.put("cidade", object.getCidade());
        values.put("telefones", object.getTelefones());
        values.put("email", object.getEmail());
        values.put("site", object.getSite());
        // Android's ContentValues binds a Boolean as 1 or 0, which fillObject reads back with ==
        // 1.
        values.put("validarCotaCarregamento", object.isValidarCotaCarregamento());
        values.put("tiposFreteLiberados", object.getTiposFreteLiberados());
        return values;
    }

    @Override
    public FilialUnidade criarByTokenizer(StringTokenizer st) {
        // Tokens must be read in the sender's order: code, description, active flag, eight contact
        // fields, logo hash, quota flag, freight types.
        String codigo = MStringTokenizer.converterParaString(st);

        FilialUnidade object = new FilialUnidade();
        object.setCodigo(codigo);
        object.setDescricao(MStringTokenizer.converterParaString(st));
        object.setAtivo(MStringTokenizer.converterParaBoolean(st));

        object.setCpfCnpj(MStringTokenizer.converterParaString(st));
        object.setRazaoSocial(MStringTokenizer.converterParaString(st));
        object.setNomeFantasia(MStringTokenizer.converterParaString(st));
        object.setIE(MStringTokenizer.converterParaString(st));
        object.setEndereco(MStringTokenizer.converterParaString(st));
        object.setCidade(MStringTokenizer.converterParaString(st));
        object.setTelefones(MStringTokenizer.converterParaString(st));
        object.setEmail(MStringTokenizer.converterParaString(st));
        object.setSite(MStringTokenizer.converterParaString(st));

        // The logo hash is not a model field, but its token must still be consumed here, or every
        // later field would shift by one; it is stored keyed by the branch code.
        Sincronizacao.listaHashesLogoFilialPDFPedido.put(object.getCodigo(), MStringTokenizer.converterParaString(st));

        object.setValidarCotaCarregamento(MStringTokenizer.converterParaBoolean(st));
        object.setTiposFreteLiberados(MStringTokenizer.converterParaString(st));

        return object;
    }

    public RetornoListagem<FilialUnidade> listar(String filtro, Cliente cliente) {
        // Comes before the fragment builders, each of which records its own description as it is
        // added.
        limparDescFiltroAplicado();
        Vendedor vendedor = Util.obterVendedorParaFiltros();

        // Only the active-branch fragment has no leading AND, so it must follow addSelectPadrao
        // directly; every later fragment begins with AND or is empty, and ORDER BY must stay last.
        String selectFiltrosAdicionados = addSelectPadrao()
                + addWhereFiltroPorAtivos()
                + addWhereFiltroDigitado(filtro)
                + addWhereFiliaisDoVendedor(vendedor, cliente)
                + addWhereClienteFilialVendedor(vendedor)
                + addWherePorEquipeDeVendaFilial()
                + addOrderBy();

        List<FilialUnidade> lista = cursorToList(db.rawQuery(selectFiltrosAdicionados, null));
        // The SQL text is returned with the rows, together with the filter descriptions and the
        // row count.
        return new RetornoListagem<>(lista, selectFiltrosAdicionados, obterFiltrosAplicado(), lista.size());
    }

    private String addWhereFiltroPorAtivos() {
        // Always applied, so its description is always recorded; it yields " ativo = '1' ".
        String whereFiltroPorAtivos = String.format(" %s = '1' ", "ativo");
        addDescFiltroAplicado(RString.obter(R.string.somente_ativos), whereFiltroPorAtivos);
        return whereFiltroPorAtivos;
    }

    private String addWhereFiltroDigitado(String filtro) {
        // An empty filter adds no condition and records no description.
        if (Util.isEmpty(filtro)) {
            return " ";
        }
        // The adjusted filter text is placed right after the column name, so
        // ajustarFiltroBuscaInicioDesc must supply the operator; the description is matched
        // against the FiltroMagico form of the text and the code against the raw text.
        String whereFiltroDigitado = String.format(" AND ( %s%s OR %s%s ) ",
                "codigo", Util.ajustarFiltroBuscaInicioDesc(filtro),
                "descricao", Util.ajustarFiltroBuscaInicioDesc(Util.FiltroMagico(filtro)));
        addDescFiltroAplicado(RString.obter(R.string.filtro_digitado), whereFiltroDigitado);
        return whereFiltroDigitado;
    }

    private String addWhereFiliaisDoVendedor(Vendedor vendedor, Cliente cliente) {
        List<String> codFiliais = ListUtils.converterStringEmLista(vendedor.getFiliais());
        // A seller with no branch list is not restricted, and in that case the client's branch is
        // not added either.
        if (codFiliais.isEmpty()) {
            return "";
        } else {
            // Keeps the client's own branch selectable; two seller branches plus the client's
            // branch give three codes in the IN list.
            if (cliente != null && Util.isNotEmpty(cliente.getCodFilialUnidade())) {
                codFiliais.add(cliente.getCodFilialUnidade());
            }
        }
        String whereFiltroPorVendedor = String.format(" AND codigo IN ( %s )", ListUtils.converterListStringParaStringSql(codFiliais));
        addDescFiltroAplicado(RString.obter(R.string.filiais_do_vendedor), whereFiltroPorVendedor);
        return whereFiltroPorVendedor;
    }

    /**
     * <p><strong>Essa parte do código é para Filtrar todas as Filiais que o Vendedor / Gerente tem acesso<br/>
     * e todas as Filiais que o Cliente tem acesso:
     * somente para esses dois Casos que o Vendedor / Gerente e Cliente tem permissão de acesso.
     * </strong></p>
     */
    private String addWhereClienteFilialVendedor(Vendedor vendedor) {

        // Skipped entirely unless the client-branch-seller setting is on.
        if (!ConfiguracoesAdicionais.getInstance().isConsiderarClienteFilialVendedor()) {
            return "";
        }

        // Parsed before the client check, so a non-numeric seller code throws
        // NumberFormatException even when no client is set.
        int codVendedor = Integer.parseInt(vendedor.getCodigo());

        // Uses the client of the order being edited, not the cliente argument given to listar.
        if (!(PedidoEmEdicao.getInstance().getCliente() != null)) {
            return "";
        }

        // Restricts to the branch codes ClienteFilialVendedor returns for this client and seller
        // pair.
        String whereFiltroPorVendedor = String.format(" AND %s IN ( %s ) ", "codigo", ListUtils.converterListStringParaStringSql(
                ClienteFilialVendedor.obterListaCodFiliais(Integer.parseInt(PedidoEmEdicao.getInstance().getCliente().getCodigo()), codVendedor)));

        addDescFiltroAplicado(RString.obter(R.string.cliente_x_filial_x_vendedor), whereFiltroPorVendedor);
        return whereFiltroPorVendedor;
    }

    /**
     * <p><strong>Essa parte do código é para Filtrar somente as filiais que tem a ver com o Vendedor / Gerente<br/>
     * que estão Gerenciando o pedido através da <u>Equipe de Vendas</u>
     * </strong></p>
     */
    private String addWherePorEquipeDeVendaFilial() {

        if (!ConfiguracoesAdicionais.getInstance().isConsiderarEquipeDeVendaFilial())
            return "";

        // Applies only when a manager is logged in; sellers get no team-based restriction.
        if (!Util.getVendedorLogado().isGerente())
            return "";

        List<Integer> listaCodigoVendedores = new ArrayList<>();
        // With "all sellers" selected, every seller this manager manages is used; otherwise only
        // the selected seller's code.
        if (Util.getVendedorSelecionado().isVendedorTodosSelecionados()) {
            listaCodigoVendedores = VendedorDAO.getInstance().obterListaIntegerCodVendedoresGerenciados();
        } else {
            listaCodigoVendedores.add(Integer.parseInt(Util.getVendedorSelecionado().getCodigo()));
        }

        // Restricts to the branch codes that
        // obterCodFiliaisDasEquipesQueGerenteGerenciaVendedorSelecionado returns for those seller
        // codes.
        String where = String.format(" AND %s IN ( %s ) ", "codigo",
                ListUtils.converterListStringParaStringSql(Util.getVendedorLogado().obterCodFiliaisDasEquipesQueGerenteGerenciaVendedorSelecionado(listaCodigoVendedores)));

        addDescFiltroAplicado(RString.obter(R.string.equipe_de_vendas_x_filial), where);
        return where;
    }

    private String addOrderBy() {
        return String.format(" ORDER BY %s", "codigo");
    }

    public int getQtdeFiliaisAtivas() {
        Cursor cursor = null;
        try {
            String SQLSelect = "SELECT * FROM " + Tabela();
            String SQLWhere = SQLSelect + " WHERE " + "ativo" + " = 1";
            cursor = db.rawQuery(SQLWhere, null);
            // An empty result gives 0 because moveToFirst returns false; otherwise the row count
            // of active branches.
            int qtd = cursor.moveToFirst() ? cursor.getCount() : 0;
            return qtd;
        } finally {
            // Closes the cursor even when the query or count throws; the null check covers a
            // rawQuery that failed before assigning it.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Empty, unregistered or inactive branches cannot be used in an order.
     *
     * @param codigoFilial
     * @return {@code true} quando não pode utilizar a Filial no Pedido <br/>
     * {@code false} pode utilizar a Filial no Pedido
     */
    public static boolean naoPodeUtilizarNoPedido(String codigoFilial) {

        // Returns true (cannot use) for an empty code, for a code with no stored branch and for an
        // inactive branch; only an active branch gives false.
        if (Util.isEmpty(codigoFilial)) {
            return true;
        }

        FilialUnidade filialSelecionada = FilialUnidadeDAO.getInstance().FindOneByCodigo(codigoFilial);
        if (filialSelecionada == null) {
            return true;
        }
        return !filialSelecionada.getAtivo();
    }

}
