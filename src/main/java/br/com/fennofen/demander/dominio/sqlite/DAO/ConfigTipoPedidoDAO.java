/*
 * Stores and queries order-type configurations in the local SQLite table ConfigTipoPedido through
 * one shared DAO instance whose database handle is reopened when needed. Records arrive as
 * tokenized text (criarByTokenizer), are written through getContentValues and read back through
 * fillObject, with flags read as true only when stored as 1. Listing queries are built from string
 * fragments: the active filter or a neutral condition, the typed search text, the types allowed
 * for the client of the order being edited, and the types released to the logged-in seller,
 * followed by a fixed ordering. Each fragment also records a readable description of itself, which
 * listar returns together with the rows. The remaining methods build code lists, validations and
 * permission checks on top of these queries.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

public class ConfigTipoPedidoDAO extends CustomDAO<ConfigTipoPedido> {

    /**
     * Created eagerly, but its db field is only assigned in getInstance, so code that reads
     * instance directly can find db null or closed.
     */
    protected static ConfigTipoPedidoDAO instance = new ConfigTipoPedidoDAO();

    @Override
    protected String Tabela() {
        return "ConfigTipoPedido";
    }

    /**
     * Updates and deletes match rows by idRetaguarda rather than by the local id, so
     * valorDeleteUpdate must return the back-office id of the object.
     */
    @Override
    protected String colunaDeleteUpdate() {
        return "idRetaguarda";
    }

    @Override
    protected String valorDeleteUpdate(ConfigTipoPedido obj) {
        return String.valueOf(obj.getIdRetaguarda());
    }

    /**
     * Synchronized so that two callers cannot open separate handles at the same time; the handle
     * is replaced whenever it is null or has been closed, which is why callers should come through
     * here instead of using the field.
     */
    public static synchronized ConfigTipoPedidoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        }
        return instance;
    }

    /**
     * Maps the current cursor row to a new model; each integer flag becomes true only when it is
     * exactly 1, so 0 or any other stored value reads as false. getColumnIndexOrThrow makes a
     * missing column raise an exception instead of yielding a default.
     */
    @Override
    protected ConfigTipoPedido fillObject(Cursor cursor) {
        ConfigTipoPedido object = new ConfigTipoPedido();
        object.setSQLLiteId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        object.setIdRetaguarda(cursor.getInt(cursor.getColumnIndexOrThrow("idRetaguarda")));
        object.setIdClienteFennofen(cursor.getInt(cursor.getColumnIndexOrThrow("idClienteFennofen")));
        object.setCodTipoPedido(cursor.getInt(cursor.getColumnIndexOrThrow("codTipoPedido")));
        object.setCodCondicaoPagamento(cursor.getString(cursor.getColumnIndexOrThrow("codCondicaoPagamento")));
        object.setDescTipoPedido(cursor.getString(cursor.getColumnIndexOrThrow("descTipoPedido")));
        object.setConsideraPedido(cursor.getInt(cursor.getColumnIndexOrThrow("consideraPedido")) == 1);
        object.setAtivo(cursor.getInt(cursor.getColumnIndexOrThrow("ativo")) == 1);
        object.setExigeVinculoComPedido(cursor.getInt(cursor.getColumnIndexOrThrow("exigeVinculoComPedido")) == 1);
        object.setEmitirNfe(cursor.getInt(cursor.getColumnIndexOrThrow("emissaoNfe")) == 1);
        object.setPermiteEdicaoAposSincronizado(cursor.getInt(cursor.getColumnIndexOrThrow("permiteEdicaoAposSincronizado")) == 1);
        object.setTipoPedidoRelacionadoEstoque(cursor.getInt(cursor.getColumnIndexOrThrow("tipoPedidoRelacionadoEstoque")));
        object.setOperacaoFlex(cursor.getString(cursor.getColumnIndexOrThrow("operacaoFlex")));
        object.setConsideraLimiteCredito(cursor.getInt(cursor.getColumnIndexOrThrow("consideraLimiteCredito")) == 1);
        object.setExigeAtualizacaoCadastral(cursor.getInt(cursor.getColumnIndexOrThrow("exigeAtualizacaoCadastral")) == 1);
        object.setStatusPermiteEdicao(cursor.getString(cursor.getColumnIndexOrThrow("StatusPermiteEdicao")));
        object.setCodTipoValidacaoQuebraEmbalagem(cursor.getInt(cursor.getColumnIndexOrThrow("codTipoValidacaoQuebraEmbalagem")));
        object.setTipoHierarquiaLiberacao(cursor.getInt(cursor.getColumnIndexOrThrow("tipoHierarquiaLiberacao")));
        object.setOpcoesCalculoImposto(cursor.getString(cursor.getColumnIndexOrThrow("opcoesCalculoImposto")));
        object.setPercCustoVariavel(cursor.getDouble(cursor.getColumnIndexOrThrow("percCustoVariavel")));
        object.setValorMinimoHierarquia(cursor.getDouble(cursor.getColumnIndexOrThrow("valorMinimoHierarquia")));
        object.setPrazoMinimoEntrega(cursor.getInt(cursor.getColumnIndexOrThrow("prazoMinimoEntrega")));
        object.setPrazoMaximoEntrega(cursor.getInt(cursor.getColumnIndexOrThrow("prazoMaximoEntrega")));
        object.setQtdeMinimaUnidades(cursor.getInt(cursor.getColumnIndexOrThrow("qtdeMinimaUnidades")));
        object.setCodStatusNaoLiberado(cursor.getString(cursor.getColumnIndexOrThrow("codStatusNaoLiberado")));
        object.setCodStatusLiberadoParaERP(cursor.getString(cursor.getColumnIndexOrThrow("codStatusLiberadoParaERP")));
        object.setListasPrecoLiberadas(cursor.getString(cursor.getColumnIndexOrThrow("listasPrecoLiberadas")));
        object.setComportamentoMargemContribuicao(cursor.getInt(cursor.getColumnIndexOrThrow("comportamentoMargemContribuicao")));
        object.setExigeOrdemDeCompra(cursor.getInt(cursor.getColumnIndexOrThrow("exigeOrdemDeCompra")) == 1);
        object.setConsideraNasUltimasVendas(cursor.getInt(cursor.getColumnIndexOrThrow("consideraNasUltimasVendas")) == 1);
        object.setPrazoEntregaDefault(cursor.getInt(cursor.getColumnIndexOrThrow("prazoEntregaDefault")));
        object.setComportamentoControleEstoque(cursor.getInt(cursor.getColumnIndexOrThrow("comportamentoControleEstoque")));
        object.setIgnorarValidacoesDesconto(cursor.getInt(cursor.getColumnIndexOrThrow("ignorarValidacoesDesconto")) == 1);
        object.setDescontarSaldoNoEstoqueCalculado(cursor.getInt(cursor.getColumnIndexOrThrow("descontarSaldoNoEstoqueCalculado")) == 1);
        object.setValidarSaldoEstoque(cursor.getInt(cursor.getColumnIndexOrThrow("validarSaldoEstoque")) == 1);
        object.setCorHexadecimal(cursor.getString(cursor.getColumnIndexOrThrow("corHexadecimal")));
        object.setConsiderarValorPedidoComoDescontoDoPedidoPrincipal(cursor.getInt(cursor.getColumnIndexOrThrow("considerarValorPedidoComoDescontoDoPedidoPrincipal")) == 1);
        return object;
    }

    /**
     * Builds the column map for insert and update, including the local id. Some flags are
     * converted to 1 or 0 here and others are passed to ContentValues as booleans; in both cases
     * fillObject treats only a stored 1 as true.
     */
    @Override
    protected ContentValues getContentValues(ConfigTipoPedido obj) {
        ContentValues cv = new ContentValues();
        cv.put("id", obj.getSQLLiteId());
        cv.put("idRetaguarda", obj.getIdRetaguarda());
        cv.put("idClienteFennofen", obj.getIdClienteFennofen());
        cv.put("codTipoPedido", obj.getCodTipoPedido());
        cv.put("codCondicaoPagamento", obj.getCodCondicaoPagamento());
        cv.put("descTipoPedido", obj.getDescTipoPedido());
        cv.put("consideraPedido", obj.isConsideraPedido() ? 1 : 0);
        cv.put("ativo", obj.isAtivo() ? 1 : 0);
        cv.put("exigeVinculoComPedido", obj.isExigeVinculoComPedido() ? 1 : 0);
        cv.put("emissaoNfe", obj.isEmitirNfe() ? 1 : 0);
        cv.put("permiteEdicaoAposSincronizado", obj.isPermiteEdicaoAposSincronizado() ? 1 : 0);
        cv.put("exigeAtualizacaoCadastral", obj.isExigeAtualizacaoCadastral() ? 1 : 0);
        cv.put("tipoPedidoRelacionadoEstoque", obj.getTipoPedidoRelacionadoEstoque());
        cv.put("operacaoFlex", obj.getOperacaoFlex());
        cv.put("consideraLimiteCredito", obj.isConsideraLimiteCredito());
        cv.put("StatusPermiteEdicao", obj.getStatusPermiteEdicao());
        cv.put("codTipoValidacaoQuebraEmbalagem", obj.getCodTipoValidacaoQuebraEmbalagem());
        cv.put("tipoHierarquiaLiberacao", obj.getTipoHierarquiaLiberacao());
        cv.put("opcoesCalculoImposto", obj.getOpcoesCalculoImposto());
        cv.put("percCustoVariavel", obj.getPercCustoVariavel());
        cv.put("valorMinimoHierarquia", obj.getValorMinimoHierarquia());
        cv.put("prazoMinimoEntrega", obj.getPrazoMinimoEntrega());
        cv.put("prazoMaximoEntrega", obj.getPrazoMaximoEntrega());
        cv.put("qtdeMinimaUnidades", obj.getQtdeMinimaUnidades());
        cv.put("codStatusNaoLiberado", obj.getCodStatusNaoLiberado());
        cv.put("codStatusLiberadoParaERP", obj.getCodStatusLiberadoParaERP());
        cv.put("listasPrecoLiberadas", obj.getListasPrecoLiberadas());
        cv.put("comportamentoMargemContribuicao", obj.getComportamentoMargemContribuicao());
        cv.put("exigeOrdemDeCompra", obj.getExigeOrdemDeCompra());
        cv.put("consideraNasUltimasVendas", obj.isConsideraNasUltimasVendas());
        cv.put("prazoEntregaDefault", obj.getPrazoEntregaDefault());
        cv.put("comportamentoControleEstoque", obj.getComportamentoControleEstoque());
        cv.put("ignorarValidacoesDesconto", obj.isIgnorarValidacoesDesconto());
        cv.put("descontarSaldoNoEstoqueCalculado", obj.isDescontarSaldoNoEstoqueCalculado());
        cv.put("validarSaldoEstoque", obj.isValidarSaldoEstoque());
        cv.put("corHexadecimal", obj.getCorHexadecimal());
        cv.put("considerarValorPedidoComoDescontoDoPedidoPrincipal", obj.isConsiderarValorPedidoComoDescontoDoPedidoPrincipal());
        return cv;
    }

    /**
     * Reads the fields in a fixed record order that differs from the table's column order. For
     * example, exigeAtualizacaoCadastral comes after percCustoVariavel, and corHexadecimal comes
     * before listasPrecoLiberadas. Adding, removing or moving one read shifts every field after
     * it. The first token becomes idRetaguarda, and the local SQLite id is left unset.
     */
    @Override
    public ConfigTipoPedido criarByTokenizer(StringTokenizer tokenizer) {
        int id = MStringTokenizer.converterParaInt(tokenizer);

        ConfigTipoPedido novo = new ConfigTipoPedido();
        novo.setIdRetaguarda(id);
        novo.setIdClienteFennofen(MStringTokenizer.converterParaInt(tokenizer));
        novo.setCodTipoPedido(MStringTokenizer.converterParaInt(tokenizer));
        novo.setCodCondicaoPagamento(MStringTokenizer.converterParaString(tokenizer));
        novo.setDescTipoPedido(MStringTokenizer.converterParaString(tokenizer));
        novo.setConsideraPedido(MStringTokenizer.converterParaBoolean(tokenizer));
        novo.setAtivo(MStringTokenizer.converterParaBoolean(tokenizer));
        novo.setExigeVinculoComPedido(MStringTokenizer.converterParaBoolean(tokenizer));
        novo.setEmitirNfe(MStringTokenizer.converterParaBoolean(tokenizer));
        novo.setPermiteEdicaoAposSincronizado(MStringTokenizer.converterParaBoolean(tokenizer));

        novo.setTipoPedidoRelacionadoEstoque(MStringTokenizer.converterParaInt(tokenizer));
        novo.setOperacaoFlex(MStringTokenizer.converterParaString(tokenizer));
        novo.setConsideraLimiteCredito(MStringTokenizer.converterParaBoolean(tokenizer));
        novo.setStatusPermiteEdicao(MStringTokenizer.converterParaString(tokenizer));
        novo.setCodTipoValidacaoQuebraEmbalagem(MStringTokenizer.converterParaInt(tokenizer));
        novo.setTipoHierarquiaLiberacao(MStringTokenizer.converterParaInt(tokenizer));
        novo.setOpcoesCalculoImposto(MStringTokenizer.converterParaString(tokenizer));
        novo.setPercCustoVariavel(MStringTokenizer.converterParaDouble(tokenizer));
        novo.setExigeAtualizacaoCadastral(MStringTokenizer.converterParaBoolean(tokenizer));
        novo.setValorMinimoHierarquia(MStringTokenizer.converterParaDouble(tokenizer));
        novo.setPrazoMinimoEntrega(MStringTokenizer.converterParaInt(tokenizer));
        novo.setPrazoMaximoEntrega(MStringTokenizer.converterParaInt(tokenizer));
        novo.setQtdeMinimaUnidades(MStringTokenizer.converterParaInt(tokenizer));
        novo.setCodStatusNaoLiberado(MStringTokenizer.converterParaString(tokenizer));
        novo.setCodStatusLiberadoParaERP(MStringTokenizer.converterParaString(tokenizer));
        novo.setCorHexadecimal(MStringTokenizer.converterParaString(tokenizer));
        novo.setListasPrecoLiberadas(MStringTokenizer.converterParaString(tokenizer));
        novo.setComportamentoMargemContribuicao(MStringTokenizer.converterParaInt(tokenizer));
        novo.setExigeOrdemDeCompra(MStringTokenizer.converterParaBoolean(tokenizer));
        novo.setConsideraNasUltimasVendas(MStringTokenizer.converterParaBoolean(tokenizer));
        novo.setPrazoEntregaDefault(MStringTokenizer.converterParaInt(tokenizer));
        novo.setComportamentoControleEstoque(MStringTokenizer.converterParaInt(tokenizer));
        novo.setIgnorarValidacoesDesconto(MStringTokenizer.converterParaBoolean(tokenizer));
        novo.setDescontarSaldoNoEstoqueCalculado(MStringTokenizer.converterParaBoolean(tokenizer));
        novo.setValidarSaldoEstoque(MStringTokenizer.converterParaBoolean(tokenizer));
        novo.setConsiderarValorPedidoComoDescontoDoPedidoPrincipal(MStringTokenizer.converterParaBoolean(tokenizer));
        return novo;
    }

    /**
     * Reads straight from the table with a limit of one row, without the active, client and seller
     * conditions that obterUmByCodigo applies; an empty cursor is left to cursorToObject.
     */
    @Override
    public ConfigTipoPedido FindOneByCodigo(int codigo) {
        // The code is placed in the SQL text as a quoted literal rather than bound as an argument.
        String where = "codTipoPedido = '" + codigo + "'";
        Cursor cursor = db().query(Tabela(), null, where, null, null, null, null, "1");
        return cursorToObject(cursor);
    }

    /**
     * Lists only active types; an empty or null search text adds no search condition.
     */
    public RetornoListagem<ConfigTipoPedido> listar(String filtroDigitado) {
        return listar(filtroDigitado, true);
    }

    /**
     * Returns the first type with this code that also passes the standard filters: active only,
     * the restrictions of the edited order's client and the seller's released types. If several
     * rows share the code, the ORDER BY puts a row with consideraPedido = 1 first.
     */
    public ConfigTipoPedido obterUmByCodigo(int codigo) {

        String sql = addSelectPadrao();
        // With an empty search text, the typed-filter fragment is a blank, so only the remaining
        // conditions apply.
        sql += montarWherePadrao("", true);

        sql += " AND codTipoPedido = '" + codigo + "' ";

        sql += addOrderBy();
        sql += " LIMIT 1 ";

        Cursor cursor = db.rawQuery(sql, null);

        return cursorToObject(cursor);
    }

    /**
     * Clears earlier filter descriptions first, because every where helper appends its own
     * description; otherwise descriptions from earlier calls would appear in this result.
     */
    public RetornoListagem<ConfigTipoPedido> listar(String filtroDigitado, boolean isSomenteAtivos) {

        limparDescFiltroAplicado();

        String sql = addSelectPadrao();

        sql += montarWherePadrao(filtroDigitado, isSomenteAtivos);

        sql += addOrderBy();

        List<ConfigTipoPedido> lista = cursorToList(db.rawQuery(sql, null));

        // Carries the rows, the exact SQL text, the filter descriptions and the row count.
        return new RetornoListagem<>(lista, sql, obterFiltrosAplicado(), lista.size());
    }

    /**
     * Returns only the condition part. The first fragment is either the active test or the
     * always-true 1 = 1, so each later fragment can start with AND. Example: inactive types
     * allowed, no search text, no client and no seller restriction give " 1 = 1 " followed only by
     * blanks.
     */
    private String montarWherePadrao(String filtroDigitado, boolean isSomenteAtivos) {
        String sql = "";
        if (isSomenteAtivos) {
            sql += addWhereFiltroPorAtivos();
        } else {
            sql += " 1 = 1 ";
        }

        sql += addWhereFiltroDigitado(filtroDigitado);

        sql += addWhereTiposPedidosDoCliente();

        sql += addWhereTiposPedidoDoVendedor();
        return sql;
    }

    /**
     * Also records the active-only description next to the fragment so that listar can report it.
     */
    private String addWhereFiltroPorAtivos() {
        String sql = String.format(" %s = '1' ", "ativo");
        addDescFiltroAplicado(RString.obter(R.string.somente_ativos), sql);
        return sql;
    }

    /**
     * A blank search text adds no condition. Otherwise the text is matched against the code or the
     * description. FiltroMagico is applied only on the description side, and
     * ajustarFiltroBuscaInicioDesc supplies the comparison that directly follows each column name.
     */
    private String addWhereFiltroDigitado(String filtroDigitado) {

        if (Util.isEmpty(filtroDigitado)) {
            return " ";
        }

        String sql = String.format(" AND ( %s%s OR %s%s ) ",
                "codTipoPedido", Util.ajustarFiltroBuscaInicioDesc(filtroDigitado),
                "descTipoPedido", Util.ajustarFiltroBuscaInicioDesc(Util.FiltroMagico(filtroDigitado)));

        addDescFiltroAplicado(RString.obter(R.string.filtro_digitado), sql);

        return sql;
    }

    /**
     * Adiciona a consulta os tipos pedidos que o vendedor logado tem acesso
     */
    private String addWhereTiposPedidoDoVendedor() {

        // An empty released list means the seller is not restricted, so no condition is added;
        // otherwise only the listed codes pass.
        List<String> listTiposDePedidos = Util.getVendedorLogado().obterListaTiposPedidoLiberados();

        if (listTiposDePedidos.isEmpty()) {
            return "";
        }

        String sql = String.format(" AND %s IN ( %s ) ", "codTipoPedido", ListUtils.listaStringEmStringSql(listTiposDePedidos));

        addDescFiltroAplicado(RString.obter(R.string.tipos_pedido_liberado), sql);

        return sql;
    }

    private String addWhereTiposPedidosDoCliente() {

        // The client comes from the shared order-in-edition singleton, so results change with
        // whichever order is open. With no client in edition, there is no client restriction.
        Cliente clienteEmEdicao = PedidoEmEdicao.getInstance().getCliente();

        if (clienteEmEdicao == null) {
            return " ";
        }

        // Se tem tipo principal e está bloqueado, deixar apenas esse um como opção, não havendo portanto
        // necessidade de olhar os parceiros que estão permitidos
        if (Util.isNotEmptyOrZero(clienteEmEdicao.getCodTipoPedido()) && clienteEmEdicao.isBloqueiaTipoPedido()) {
            // Example: a blocked main type 5 gives " AND codTipoPedido =  5 ", and any additional
            // types are ignored.
            String sql = String.format(" AND %s =  %s  ", "codTipoPedido", clienteEmEdicao.getCodTipoPedido());
            addDescFiltroAplicado(RString.obter(R.string.tipo_de_pedido_bloqueado_no_cliente), sql);
            return sql;
        }

        // Se não existem tipos parceiros cadastrados, não há filtro adicional por cliente.
        if (Util.isEmpty(clienteEmEdicao.getTipoPedidoAdicionais())) {
            // This return also covers a client that has a main type that is not blocked but has no
            // additional types, so such a client can use any type the other filters allow.
            return " ";
        }

        // When additional types exist, the main type is appended so it remains allowed next to
        // them. Example: main type 5 with additional types 7 and 9 gives the list 7, 9, 5 for the
        // IN clause.
        List<String> listaTipos = ListUtils.converterStringEmLista(clienteEmEdicao.getTipoPedidoAdicionais());

        if (Util.isNotEmptyOrZero(clienteEmEdicao.getCodTipoPedido())) {
            listaTipos.add(String.valueOf(clienteEmEdicao.getCodTipoPedido()));
        }

        // Dupla verificação: a conversão pode resultar em lista vazia.
        if (listaTipos.isEmpty()) {
            return " ";
        }

        String sql = String.format(" AND %s IN ( %s ) ", "codTipoPedido", ListUtils.listaStringEmStringSql(listaTipos));

        this.addDescFiltroAplicado(RString.obter(R.string.tipos_de_pedido_adicionais_do_cliente), sql);

        return sql;
    }

    private String addOrderBy() {
        // Types with consideraPedido = 1 come first, then codes ascend. Example: codes 1 (flag 0),
        // 2 (flag 1) and 3 (flag 1) come out as 2, 3, 1.
        String sql = String.format(" ORDER BY %s DESC, %s ASC ", "consideraPedido", "codTipoPedido");
        return sql;
    }

    /**
     * Collects the code of each type whose consideraPedido is 1 and formats the codes with
     * obterListaValoresParaSql. When none exist, it returns a single space rather than a list, so
     * text built around it receives a blank.
     */
    public String getCodigosPedidos() {

        List<String> listCodigos = new ArrayList<>();

        List<ConfigTipoPedido> lista = ListarByColunaValor("consideraPedido", "1", "");

        for (ConfigTipoPedido objeto : lista) {
            listCodigos.add(String.valueOf(objeto.getCodTipoPedido()));
        }
        if (listCodigos.isEmpty()) {
            return " ";
        }

        return Util.obterListaValoresParaSql(listCodigos);
    }

    public String getCodigosConsideraUltimasCompras() {
        // Queries the table directly with only the consideraNasUltimasVendas condition, with no
        // active filter, and returns the matching codes as one SQL-ready text built by
        // cursorToColumnStringSql.
        String sql = String.format("SELECT %s FROM %s WHERE %s = 1", "codTipoPedido", Tabela(), "consideraNasUltimasVendas");
        return cursorToColumnStringSql(db.rawQuery(sql, null), "codTipoPedido");
    }

    /**
     * Fails first when the standard active listing is empty and then when no type has
     * consideraPedido = 1. The listing uses the client of the order in edition, not the parameter;
     * the parameter only selects which message is thrown.
     */
    public void validarTiposPedido(Cliente clienteEmEdicao) throws Exception {
        if (this.listar("").getLista().isEmpty()) {
            // && binds tighter than ||, so after the null check this reads as a non-empty,
            // non-zero main code, or additional types present. Either case gets the
            // client-specific message; otherwise the company-wide message is used.
            if (clienteEmEdicao != null && (Util.isNotEmpty(String.valueOf(clienteEmEdicao.getCodTipoPedido())) && clienteEmEdicao.getCodTipoPedido() != 0 || Util.isNotEmpty(clienteEmEdicao.getTipoPedidoAdicionais()))) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.o_tipo_de_pedido_do_cliente_esta_inativo_ou_nao_existe));
            } else {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.empresa_nao_possui_nenhum_tipo_pedido_ativo));
            }
        }

        // Reached only when at least one type is visible in the standard listing.
        if (ListarByColunaValor("consideraPedido", "1", "").isEmpty()) {
            throw new ETryedExceptionSemSentry(RString.obter(R.string.empresa_nao_possui_nenhum_tipo_pedido_marcado_como_pedido));
        }
    }

    /**
     * Goes through getInstance, which reopens the handle if needed, and maps each type with
     * descontarSaldoNoEstoqueCalculado = 1 to its code as text; with no match, the list is empty.
     */
    public List<String> obterCodTiposPedidoConsideraNoEstoque() {
        return getInstance().ListarByColunaValor("descontarSaldoNoEstoqueCalculado", "1").stream().map(tp -> String.valueOf(tp.getCodTipoPedido())).collect(Collectors.toList());
    }

    /**
     * Compares only by code against the standard active listing and reruns that query on every
     * call, so the answer depends on the edited order's client and the logged-in seller; tp must
     * not be null.
     */
    public boolean isConfigTipoPedidoPermitido(ConfigTipoPedido tp) {
        for (ConfigTipoPedido tipoPermitido : this.listar("").getLista()) {
            if (tipoPermitido.getCodTipoPedido() == tp.getCodTipoPedido()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when Util.isEmpty treats the code's text as empty, when no row has that code,
     * or when the row found is inactive; otherwise it returns false.
     */
    public static boolean naoPodeUtilizarNoPedido(int codTipoPedidoRecebido) {

        if (Util.isEmpty(String.valueOf(codTipoPedidoRecebido))) {
            return true;
        }

        ConfigTipoPedido objTipoPedido = getInstance().FindOneByColunaValor("codTipoPedido", String.valueOf(codTipoPedidoRecebido));

        if (objTipoPedido == null) {
            return true;
        }

        return !objTipoPedido.isAtivo();
    }
}
