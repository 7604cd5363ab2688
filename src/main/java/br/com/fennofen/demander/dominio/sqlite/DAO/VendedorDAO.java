/*
 * Stores sellers in the local SQLite table and answers questions about the logged seller and his
 * team. Sync lines become Vendedor objects through criarByTokenizer, go into rows through
 * getContentValues and come back through fillObject; all three walk the same column list. The team
 * queries share SQL_CODIGOS_GERENCIADOS, and the listing, comma-joined and membership checks build
 * on it. The seller filter saves its choice as a preference that is read back by idVendedor. The
 * flex methods add pending, unsent order items to the server's balance, and the item-level figure
 * builds on the order-level one.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class VendedorDAO extends CustomDAO<Vendedor> {

    /**
     * Created when the class loads; getInstance attaches the database connection to it later.
     */
    protected static VendedorDAO instance = new VendedorDAO();

    /** Sellers of the active teams whose active manager is the given seller code. */
    private static final String SQL_CODIGOS_GERENCIADOS =
            "SELECT DISTINCT EV.codVendedor FROM EquipeDeVenda_Vendedor EV " +
            " INNER JOIN EquipeDeVenda E ON E.codigo = EV.codEquipeVenda AND E.ativo = 1 " +
            " INNER JOIN EquipeDeVenda_Gerente EG ON EG.codEquipeVenda = E.codigo AND EG.ativo = 1 " +
            " WHERE EV.ativo = 1 AND EG.codGerente = ? AND EV.codVendedor <> EG.codGerente";

    @Override
    protected String Tabela() {
        return "Vendedor";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(Vendedor item) {
        // codigo is already text, so it is used as the selection value unchanged.
        return item.getCodigo();
    }

    public static synchronized VendedorDAO getInstance() {
        // Reopens the shared writable connection when it was never set or has been closed;
        // synchronized so that racing callers open it only once.
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected Vendedor fillObject(Cursor c) {
        // Column names must match the table and the keys written in getContentValues.
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a renamed
        // column fails here at read time.
        Vendedor v = new Vendedor();
        v.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        v.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
        v.setIMEI(c.getString(c.getColumnIndexOrThrow("IMEI")));
        // Flags are stored as integers and read back as true only when the value is exactly 1.
        v.setCapturarPosGeoNoPedido(c.getInt(c.getColumnIndexOrThrow("capturarPosGeoNoPedido")) == 1);
        v.setNome(c.getString(c.getColumnIndexOrThrow("nome")));
        v.setCodTipoUsuario(c.getInt(c.getColumnIndexOrThrow("codTipoUsuario")));
        v.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
        v.setSenha(c.getString(c.getColumnIndexOrThrow("senha")));
        // The three order number counters may be NULL in the row; inteiroOuNulo keeps that as null
        // instead of turning it into a number.
        v.setNumPedidoInicial(inteiroOuNulo(c, "numPedidoInicial"));
        v.setNumPedidoAtual(inteiroOuNulo(c, "numPedidoAtual"));
        v.setNumPedidoFinal(inteiroOuNulo(c, "numPedidoFinal"));
        v.setListasDePreco(c.getString(c.getColumnIndexOrThrow("listasDePreco")));
        v.setCodHierarquiaLiberacaoPedido(c.getString(c.getColumnIndexOrThrow("codHierarquiaLiberacaoPedido")));
        v.setIdClienteFennofen(c.getString(c.getColumnIndexOrThrow("idClienteFennofen")));
        v.setGruposProduto(c.getString(c.getColumnIndexOrThrow("gruposProduto")));
        v.setPermiteAdicionarRota(c.getInt(c.getColumnIndexOrThrow("permiteAdicionarRota")) == 1);
        v.setPermiteAdicionarRotaClientes(c.getInt(c.getColumnIndexOrThrow("permiteAdicionarRotaClientes")) == 1);
        v.setPermiteControlarRota(c.getInt(c.getColumnIndexOrThrow("permiteControlarRota")) == 1);
        v.setPermiteControlarRotaClientes(c.getInt(c.getColumnIndexOrThrow("permiteControlarRotaClientes")) == 1);
        // Read as a plain int, unlike idUsuario on the next line, which goes through inteiroOuNulo
        // to keep NULL.
        v.setIdVendedor(c.getInt(c.getColumnIndexOrThrow("idVendedor")));
        v.setIdUsuario(inteiroOuNulo(c, "idUsuario"));
        v.setAtivo(c.getInt(c.getColumnIndexOrThrow("ativo")) == 1);
        v.setOcultarGruposDeProduto(c.getInt(c.getColumnIndexOrThrow("ocultarGruposDeProduto")) == 1);
        v.setSaldoFlex(c.getDouble(c.getColumnIndexOrThrow("saldoFlex")));
        // The column is named modoMestre while the setter is setMestre; modoParceiro and
        // setParceiro below pair up the same way.
        v.setMestre(c.getInt(c.getColumnIndexOrThrow("modoMestre")) == 1);
        v.setSegmentosRelacionados(c.getString(c.getColumnIndexOrThrow("segmentosRelacionados")));
        v.setMobileApiToken(c.getString(c.getColumnIndexOrThrow("mobileApiToken")));
        v.setParceiro(c.getInt(c.getColumnIndexOrThrow("modoParceiro")) == 1);
        v.setFiliais(c.getString(c.getColumnIndexOrThrow("filiais")));
        v.setPermiteCadastroDeFotoDeProduto(c.getInt(c.getColumnIndexOrThrow("permiteCadastroDeFotoDeProduto")) == 1);
        v.setCodVendedorPai(c.getString(c.getColumnIndexOrThrow("codVendedorPai")));
        v.setCheckinRaio(c.getInt(c.getColumnIndexOrThrow("checkinRaio")));
        v.setCheckinDias(c.getInt(c.getColumnIndexOrThrow("checkinDias")));
        v.setComportamentoCoordenadasEnderecoPedido(c.getInt(c.getColumnIndexOrThrow("comportamentoCoordenadasEnderecoPedido")));
        v.setComportamentoBotaoDashboard(c.getInt(c.getColumnIndexOrThrow("comportamentoBotaoDashboard")));
        v.setComportamentoPainelIndicadores(c.getInt(c.getColumnIndexOrThrow("comportamentoPainelIndicadores")));
        v.setExigeCheckinCheckout(c.getInt(c.getColumnIndexOrThrow("exigeCheckinCheckout")) == 1);
        v.setExigeFotoEventos(c.getInt(c.getColumnIndexOrThrow("exigeFotoEventos")) == 1);
        v.setPermiteCadastroCliente(c.getInt(c.getColumnIndexOrThrow("permiteCadastroCliente")) == 1);
        v.setPermiteEdicaoCliente(c.getInt(c.getColumnIndexOrThrow("permiteEdicaoCliente")) == 1);
        v.setExigeCapturaGPSEventos(c.getInt(c.getColumnIndexOrThrow("exigeCapturaGPSEventos")) == 1);
        v.setPermiteRegistroCobranca(c.getInt(c.getColumnIndexOrThrow("permiteRegistroCobranca")) == 1);
        v.setComportamentoTipoImpressao(c.getInt(c.getColumnIndexOrThrow("comportamentoTipoImpressao")));
        v.setExibirLiberacaoPedidos(c.getInt(c.getColumnIndexOrThrow("exibirLiberacaoPedidos")) == 1);
        v.setExigeCheckout(c.getInt(c.getColumnIndexOrThrow("exigeCheckout")) == 1);
        v.setSaldoFlexAcumulado(c.getDouble(c.getColumnIndexOrThrow("saldoFlexAcumulado")));
        v.setValorPedidoMinimo(c.getDouble(c.getColumnIndexOrThrow("valorPedidoMinimo")));
        v.setJsonPoliticaUtilizacao(c.getString(c.getColumnIndexOrThrow("jsonPoliticaUtilizacao")));
        v.setRegraPedidoClienteOutroVendedor(c.getString(c.getColumnIndexOrThrow("regraPedidoClienteOutroVendedor")));
        v.setTiposPedidoLiberados(c.getString(c.getColumnIndexOrThrow("tiposPedidoLiberados")));
        v.setComportamentoSaldoFlex(c.getInt(c.getColumnIndexOrThrow("comportamentoSaldoFlex")));
        v.setValidacoesIgnoradasEmissaoPedido(c.getString(c.getColumnIndexOrThrow("validacoesIgnoradasEmissaoPedido")));
        v.setTemplatesPdf(c.getString(c.getColumnIndexOrThrow("templatesPdf")));
        v.setComportamentoModuloIa(c.getInt(c.getColumnIndexOrThrow("comportamentoModuloIa")));
        v.setComportamentoModuloPoliticaPreco(c.getInt(c.getColumnIndexOrThrow("comportamentoModuloPoliticaPreco")));
        return v;
    }

    /**
     * Checks isNull before reading, so a NULL column gives null rather than a number. For example,
     * numPedidoAtual NULL gives null and 42 gives 42.
     */
    private static Integer inteiroOuNulo(Cursor c, String coluna) {
        int indice = c.getColumnIndexOrThrow(coluna);
        return c.isNull(indice) ? null : c.getInt(indice);
    }

    @Override
    protected ContentValues getContentValues(Vendedor v) {
        // The keys mirror the column names that fillObject reads. A column added here must also be
        // added there, and to criarByTokenizer at its place in the line.
        ContentValues cv = new ContentValues();
        cv.put("codigo", v.getCodigo());
        cv.put("IMEI", v.getIMEI());
        cv.put("capturarPosGeoNoPedido", v.isCapturarPosGeoNoPedido());
        cv.put("nome", v.getNome());
        cv.put("codTipoUsuario", v.getCodTipoUsuario());
        cv.put("email", v.getEmail());
        cv.put("senha", v.getSenha());
        // A null Integer is put as SQL NULL, which inteiroOuNulo turns back into null on read.
        cv.put("numPedidoInicial", v.getNumPedidoInicial());
        cv.put("numPedidoAtual", v.getNumPedidoAtual());
        cv.put("numPedidoFinal", v.getNumPedidoFinal());
        cv.put("listasDePreco", v.getListasDePreco());
        cv.put("codHierarquiaLiberacaoPedido", v.getCodHierarquiaLiberacaoPedido());
        cv.put("idClienteFennofen", v.getIdClienteFennofen());
        cv.put("gruposProduto", v.getGruposProduto());
        cv.put("permiteAdicionarRota", v.getPermiteAdicionarRota());
        cv.put("permiteAdicionarRotaClientes", v.getPermiteAdicionarRotaClientes());
        cv.put("permiteControlarRota", v.getPermiteControlarRota());
        cv.put("permiteControlarRotaClientes", v.getPermiteControlarRotaClientes());
        // A null idVendedor is written as 0, so fillObject's plain getInt reads back 0 rather than
        // a missing value.
        cv.put("idVendedor", v.getIdVendedor() == null ? 0 : v.getIdVendedor());
        cv.put("idUsuario", v.getIdUsuario());
        cv.put("ativo", v.getAtivo());
        cv.put("ocultarGruposDeProduto", v.isOcultarGruposDeProduto());
        cv.put("saldoFlex", v.getSaldoFlex());
        // Written under modoMestre and modoParceiro, the same column names that fillObject reads.
        cv.put("modoMestre", v.isMestre());
        cv.put("segmentosRelacionados", v.getSegmentosRelacionados());
        cv.put("mobileApiToken", v.getMobileApiToken());
        cv.put("modoParceiro", v.isParceiro());
        cv.put("filiais", v.getFiliais());
        cv.put("permiteCadastroDeFotoDeProduto", v.isPermiteCadastroDeFotoDeProduto());
        cv.put("codVendedorPai", v.getCodVendedorPai());
        cv.put("checkinRaio", v.getCheckinRaio());
        cv.put("checkinDias", v.getCheckinDias());
        cv.put("comportamentoCoordenadasEnderecoPedido", v.getComportamentoCoordenadasEnderecoPedido());
        cv.put("comportamentoBotaoDashboard", v.getComportamentoBotaoDashboard());
        cv.put("comportamentoPainelIndicadores", v.getComportamentoPainelIndicadores());
        cv.put("exigeCheckinCheckout", v.getExigeCheckinCheckout());
        cv.put("exigeFotoEventos", v.isExigeFotoEventos());
        cv.put("permiteCadastroCliente", v.getPermiteCadastroCliente());
        cv.put("permiteEdicaoCliente", v.isPermiteEdicaoCliente());
        cv.put("exigeCapturaGPSEventos", v.isExigeCapturaGPSEventos());
        cv.put("permiteRegistroCobranca", v.isPermiteRegistroCobranca());
        cv.put("comportamentoTipoImpressao", v.getComportamentoTipoImpressao());
        cv.put("exibirLiberacaoPedidos", v.isExibirLiberacaoPedidos());
        cv.put("exigeCheckout", v.isExigeCheckout());
        cv.put("saldoFlexAcumulado", v.getSaldoFlexAcumulado());
        cv.put("valorPedidoMinimo", v.getValorPedidoMinimo());
        cv.put("jsonPoliticaUtilizacao", v.getJsonPoliticaUtilizacao());
        cv.put("regraPedidoClienteOutroVendedor", v.getRegraPedidoClienteOutroVendedor());
        cv.put("tiposPedidoLiberados", v.getTiposPedidoLiberados());
        cv.put("comportamentoSaldoFlex", v.getComportamentoSaldoFlex());
        cv.put("validacoesIgnoradasEmissaoPedido", v.getValidacoesIgnoradasEmissaoPedido());
        cv.put("templatesPdf", v.getTemplatesPdf());
        cv.put("comportamentoModuloIa", v.getComportamentoModuloIa());
        cv.put("comportamentoModuloPoliticaPreco", v.getComportamentoModuloPoliticaPreco());
        return cv;
    }

    /** Sync key 02, in the order of the table's columns. */
    @Override
    public Vendedor criarByTokenizer(StringTokenizer st) {
        // Each converter call consumes the next field, so the sequence of setters is the line's
        // layout. Adding or dropping a call shifts every later field into the wrong property.
        Vendedor v = new Vendedor();
        v.setCodigo(MStringTokenizer.converterParaString(st));
        v.setIMEI(MStringTokenizer.converterParaString(st));
        v.setCapturarPosGeoNoPedido(MStringTokenizer.converterParaBoolean(st));
        v.setNome(MStringTokenizer.converterParaString(st));
        v.setCodTipoUsuario(MStringTokenizer.converterParaInt(st));
        v.setEmail(MStringTokenizer.converterParaString(st));
        v.setSenha(MStringTokenizer.converterParaString(st));
        v.setNumPedidoInicial(MStringTokenizer.converterParaInt(st));
        v.setNumPedidoAtual(MStringTokenizer.converterParaInt(st));
        v.setNumPedidoFinal(MStringTokenizer.converterParaInt(st));
        v.setListasDePreco(MStringTokenizer.converterParaString(st));
        v.setCodHierarquiaLiberacaoPedido(MStringTokenizer.converterParaString(st));
        v.setIdClienteFennofen(MStringTokenizer.converterParaString(st));
        v.setGruposProduto(MStringTokenizer.converterParaString(st));
        v.setPermiteAdicionarRota(MStringTokenizer.converterParaBoolean(st));
        v.setPermiteAdicionarRotaClientes(MStringTokenizer.converterParaBoolean(st));
        v.setPermiteControlarRota(MStringTokenizer.converterParaBoolean(st));
        v.setPermiteControlarRotaClientes(MStringTokenizer.converterParaBoolean(st));
        v.setIdVendedor(MStringTokenizer.converterParaInt(st));
        // idUsuario goes through converterParaInteger, while idVendedor above goes through
        // converterParaInt; this matches how the two are stored (plain int versus nullable).
        v.setIdUsuario(MStringTokenizer.converterParaInteger(st));
        v.setAtivo(MStringTokenizer.converterParaBoolean(st));
        v.setOcultarGruposDeProduto(MStringTokenizer.converterParaBoolean(st));
        v.setSaldoFlex(MStringTokenizer.converterParaDouble(st));
        v.setMestre(MStringTokenizer.converterParaBoolean(st));
        v.setSegmentosRelacionados(MStringTokenizer.converterParaString(st));
        v.setMobileApiToken(MStringTokenizer.converterParaString(st));
        v.setParceiro(MStringTokenizer.converterParaBoolean(st));
        v.setFiliais(MStringTokenizer.converterParaString(st));
        v.setPermiteCadastroDeFotoDeProduto(MStringTokenizer.converterParaBoolean(st));
        v.setCodVendedorPai(MStringTokenizer.converterParaString(st));
        v.setCheckinRaio(MStringTokenizer.converterParaInt(st));
        v.setCheckinDias(MStringTokenizer.converterParaInt(st));
        v.setComportamentoCoordenadasEnderecoPedido(MStringTokenizer.converterParaInt(st));
        v.setComportamentoBotaoDashboard(MStringTokenizer.converterParaInt(st));
        v.setComportamentoPainelIndicadores(MStringTokenizer.converterParaInt(st));
        v.setExigeCheckinCheckout(MStringTokenizer.converterParaBoolean(st));
        v.setExigeFotoEventos(MStringTokenizer.converterParaBoolean(st));
        v.setPermiteCadastroCliente(MStringTokenizer.converterParaBoolean(st));
        v.setPermiteEdicaoCliente(MStringTokenizer.converterParaBoolean(st));
        v.setExigeCapturaGPSEventos(MStringTokenizer.converterParaBoolean(st));
        v.setPermiteRegistroCobranca(MStringTokenizer.converterParaBoolean(st));
        v.setComportamentoTipoImpressao(MStringTokenizer.converterParaInt(st));
        v.setExibirLiberacaoPedidos(MStringTokenizer.converterParaBoolean(st));
        v.setExigeCheckout(MStringTokenizer.converterParaBoolean(st));
        v.setSaldoFlexAcumulado(MStringTokenizer.converterParaDouble(st));
        v.setValorPedidoMinimo(MStringTokenizer.converterParaDouble(st));
        v.setJsonPoliticaUtilizacao(MStringTokenizer.converterParaString(st));
        // The rule is consumed even when it is empty, which keeps the following fields aligned. An
        // empty text is not set, so the object keeps whatever value a new Vendedor holds for that
        // field.
        String regra = MStringTokenizer.converterParaString(st);
        if (!regra.isEmpty())
            v.setRegraPedidoClienteOutroVendedor(regra);
        v.setTiposPedidoLiberados(MStringTokenizer.converterParaString(st));
        v.setComportamentoSaldoFlex(MStringTokenizer.converterParaInt(st));
        v.setValidacoesIgnoradasEmissaoPedido(MStringTokenizer.converterParaString(st));
        v.setTemplatesPdf(MStringTokenizer.converterParaString(st));
        v.setComportamentoModuloIa(MStringTokenizer.converterParaInt(st));
        v.setComportamentoModuloPoliticaPreco(MStringTokenizer.converterParaInt(st));
        return v;
    }

    /** The seller chosen in the seller filter (preference idVendedorSelecionado). */
    public Vendedor obterVendedorSelecionado() {
        // Matches on idVendedor, the value that SalvarVendedorSelecionado writes, not on the local
        // row id.
        return FindOneByColunaValor("idVendedor", Preferences.getPreferenceAsInt(Preferences.Config.idVendedorSelecionado));
    }

    public void SalvarVendedorSelecionado(Vendedor vendedor) {
        // intValue() unboxes idVendedor, so the seller passed in must have a non-null idVendedor.
        Preferences.SavePreference(Preferences.Config.idVendedorSelecionado, vendedor.getIdVendedor().intValue());
    }

    /** "mestre" or "parceiro" after a login with that master password, otherwise empty. */
    public String getMestreOuParceiro() {
        // With no logged seller the result is empty. mestre is checked before parceiro, so a
        // seller flagged as both yields "mestre".
        Vendedor vendedor = Util.getVendedorLogado();
        if (vendedor == null)
            return "";
        if (vendedor.isMestre())
            return "mestre";
        if (vendedor.isParceiro())
            return "parceiro";
        return "";
    }

    public void LimparTodasTabelasExcetoVendedor() {
        // The exception list holds only this DAO's own table, Vendedor, for
        // LimparTodasTabelasExceto.
        List<String> tabelas = new ArrayList<>();
        tabelas.add(Tabela());
        LimparTodasTabelasExceto(tabelas);
    }

    /**
     * The pseudo seller TODOS, a copy of the logged seller's settings under its own identity, for
     * the manager who wants to see the whole team.
     */
    public void criarVendedorTODOSSeNaoExistir() {
        if (FindOneByColunaValor("idVendedor", Vendedor.ID_VENDEDOR_TODOS) != null)
            return;

        Vendedor logado = Util.getVendedorLogado();
        if (logado == null)
            return;

        // Reloads the logged seller's row by local id to get a separate copy with all of his
        // settings. Clearing the id keeps that row id from going into salvar with the copy.
        Vendedor todos = FindOneByIdSqlLite(String.valueOf(logado.getSQLLiteId()));
        todos.setSQLLiteId(null);
        todos.setIdVendedor(Vendedor.ID_VENDEDOR_TODOS);
        // codigo takes the text of ID_VENDEDOR_TODOS so that the pseudo seller does not share the
        // logged seller's key column; the name shows the same text as the email.
        todos.setCodigo(String.valueOf(Vendedor.ID_VENDEDOR_TODOS));
        todos.setNome(Vendedor.EMAIL_VENDEDOR_TODOS);
        todos.setEmail(Vendedor.EMAIL_VENDEDOR_TODOS);
        salvar(todos);
    }

    /** Codes of the sellers the logged seller manages, not counting himself. */
    public List<String> obterListaCodVendedoresGerenciados() {
        Vendedor logado = Util.getVendedorLogado();
        if (logado == null)
            return new ArrayList<>();
        // The logged seller's code fills the single placeholder in SQL_CODIGOS_GERENCIADOS.
        // DISTINCT means a seller on two of his teams appears once, and the <> condition keeps the
        // manager off his own list. With no logged seller the list is empty.
        return cursorToColumnStringList(db().rawQuery(SQL_CODIGOS_GERENCIADOS, new String[]{String.valueOf(logado.getCodigo())}), "codVendedor");
    }

    public List<Integer> obterListaIntegerCodVendedoresGerenciados() {
        List<Integer> codigos = new ArrayList<>();
        // Integer.valueOf throws NumberFormatException for a code that is not numeric; for example
        // "12" gives 12, while "A1" throws.
        for (String codigo : obterListaCodVendedoresGerenciados()) {
            codigos.add(Integer.valueOf(codigo));
        }
        return codigos;
    }

    /** The logged seller's code followed by those of the sellers he manages, for a SQL IN list. */
    public String ListarVendedoresGerenciadosSeparadosPorVirgula() {
        // The logged seller comes first, and the contains check keeps the codes unique. For
        // example, logged seller "5" managing "7" and "9" gives "5,7,9"; the codes are joined
        // without quotes.
        List<String> codigos = new ArrayList<>();
        codigos.add(Util.getVendedorLogado().getCodigo());
        for (String codigo : obterListaCodVendedoresGerenciados()) {
            if (!codigos.contains(codigo))
                codigos.add(codigo);
        }
        return String.join(",", codigos);
    }

    /**
     * The sellers the manager manages whose code or name starts with the filter, by name; with
     * incluirGerenteETodos, also the manager himself and the pseudo seller TODOS.
     */
    public List<Vendedor> ListarVendedoresGerenciados(Vendedor gerente, String filtro, boolean incluirGerenteETodos) {
        List<String> args = new ArrayList<>();
        String sql = "SELECT * FROM " + Tabela() + " WHERE ( codigo IN ( " + SQL_CODIGOS_GERENCIADOS + " ) ";
        args.add(String.valueOf(gerente.getCodigo()));
        if (incluirGerenteETodos) {
            sql += " OR codigo = ? OR idVendedor = ? ";
            args.add(String.valueOf(gerente.getCodigo()));
            args.add(String.valueOf(Vendedor.ID_VENDEDOR_TODOS));
        }
        sql += " ) ";
        if (filtro != null && !filtro.isEmpty()) {
            // codigo matches as a prefix, while nome matches anywhere in the name. For example,
            // the filter "ma" matches code "ma10" and the name "Tomas".
            sql += " AND ( codigo LIKE ? OR nome LIKE ? ) ";
            args.add(filtro + "%");
            args.add("%" + filtro + "%");
        }
        sql += " ORDER BY idVendedor = ? DESC, nome ";
        args.add(String.valueOf(Vendedor.ID_VENDEDOR_TODOS));
        return cursorToList(db().rawQuery(sql, args.toArray(new String[0])));
    }

    /** A manager's selected seller must still be himself, TODOS or one of his team. */
    public boolean isVendedorSelecionadoNaListaDeVendedoresGerenciados() {
        // When no seller is selected, the check returns false.
        Vendedor selecionado = obterVendedorSelecionado();
        if (selecionado == null)
            return false;
        for (Vendedor vendedor : ListarVendedoresGerenciados(Util.getVendedorLogado(), "", true)) {
            if (vendedor.getCodigo().equals(selecionado.getCodigo()))
                return true;
        }
        return false;
    }

    /**
     * The seller's flex balance once the orders not yet sent are taken into account: his balance
     * from the server plus the flex moved by the items of his other pending orders (types that
     * count flex, not cancelled). The order being edited is left out.
     */
    public double CalcularSaldoFlexDisponivelParaOPedido(Vendedor vendedor, String uniqueIdPedido) {
        // precisaExportar = 1 limits the sum to orders not yet sent. P.uniqueID <> ? leaves out
        // the order being edited, whose items are counted separately. The clause from PedidoDAO
        // adds the condition on order type.
        String sql = "SELECT SUM(IP.valorFlexMovimentado) FROM ItemPedido IP " +
                " INNER JOIN Pedido P ON P.uniqueID = IP.uniqueIDPedido " +
                " WHERE P.codVendedor = ? AND P.precisaExportar = 1 AND P.cancelado = 0 AND P.uniqueID <> ? " +
                PedidoDAO.getInstance().addAndTiposPedidoConsederaFlex();
        double pendente = FindDoubleValueBySQL(sql, new String[]{String.valueOf(vendedor.getCodigo()), String.valueOf(uniqueIdPedido)});
        // For example, a server balance of 100 and pending items moving -30 and +5 give 100 +
        // (-25) = 75.
        return vendedor.getSaldoFlex() + pendente;
    }

    /**
     * The balance available to one item of the order being edited: the balance for the order plus
     * the flex of its other items (ItemPedidoTemp).
     */
    public double CalcularSaldoFlexDisponivel(Vendedor vendedor, String uniqueIdPedido, String codProduto) {
        // Sums the flex of every temporary item except those with the product being priced, so
        // that item's own earlier flex is not counted against it. For example, an order-level
        // balance of 75 and other items moving -10 give 65.
        double outrosItens = FindDoubleValueBySQL("SELECT SUM(valorFlexMovimentado) FROM ItemPedidoTemp WHERE codProduto <> ?",
                new String[]{String.valueOf(codProduto)});
        return CalcularSaldoFlexDisponivelParaOPedido(vendedor, uniqueIdPedido) + outrosItens;
    }
}
