/*
 * Maps the SQLite table ListaPrecoProduto of product prices per list, and optionally per client,
 * to ListaPrecoProduto objects and back. preencher reads the columns shared by two sources:
 * fillObject uses it for table rows, and CriarObjetoParaAdicionarNoProduto uses it for rows of a
 * product view where id, code and client come under other names. criarByTokenizer parses sync
 * records and records each code in codigosImportados until limparListaCodigosImportados empties
 * it; a repeated code sets the base class's setPrecisaExcluir flag. Price lookups first try the
 * row for the client and fall back to the general row, whose codCliente is NULL or empty.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class ListaPrecoProdutoDAO extends CustomDAO<ListaPrecoProduto> {

    /**
     * Shared instance handed out by getInstance; usandoDatabase creates separate instances
     * instead.
     */
    protected static ListaPrecoProdutoDAO instance = new ListaPrecoProdutoDAO();

    /** The price codes read from the sync file in the current synchronization. */
    private final Set<String> codigosImportados = new HashSet<>();

    @Override
    protected String Tabela() {
        return "ListaPrecoProduto";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(ListaPrecoProduto item) {
        return item.getCodigo();
    }

    public static synchronized ListaPrecoProdutoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    /** A DAO working on the given database, for callers already inside its transaction. */
    public static ListaPrecoProdutoDAO usandoDatabase(SQLiteDatabase db) {
        // A new instance rather than the singleton, so it has its own codigosImportados set and
        // leaves the singleton's db untouched.
        ListaPrecoProdutoDAO dao = new ListaPrecoProdutoDAO();
        dao.db = db;
        return dao;
    }

    @Override
    protected ListaPrecoProduto fillObject(Cursor c) {
        // The shared columns are filled first; then id, code and client are read under the table's
        // own column names.
        ListaPrecoProduto obj = preencher(c);
        obj.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        obj.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
        obj.setCodCliente(c.getString(c.getColumnIndexOrThrow("codCliente")));
        return obj;
    }

    /**
     * The price part of a ViewProdutosLista row (ProdutoDAO): there the price id, code and client
     * come aliased (sqlLiteIdLista, codigoListaPreco, codClienteListaPrecoProduto), and columns the
     * view does not carry keep their defaults.
     */
    public static ListaPrecoProduto CriarObjetoParaAdicionarNoProduto(Cursor c) {
        ListaPrecoProduto obj = preencher(c);
        // In the view the price id, code and client come under aliased names;
        // getColumnIndexOrThrow fails if the cursor lacks them.
        obj.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("sqlLiteIdLista")));
        obj.setCodigo(c.getString(c.getColumnIndexOrThrow("codigoListaPreco")));
        obj.setCodCliente(c.getString(c.getColumnIndexOrThrow("codClienteListaPrecoProduto")));
        return obj;
    }

    private static ListaPrecoProduto preencher(Cursor c) {
        ListaPrecoProduto obj = new ListaPrecoProduto();
        // A column missing from the cursor, or NULL in the row, gives null for text and 0 for
        // numbers, so a view without some columns still fills the object.
        obj.setCodListaPreco(texto(c, "codListaPreco"));
        obj.setCodProduto(texto(c, "codProduto"));
        obj.setUnidade(texto(c, "unidade"));
        obj.setQtdeEmbalagem(numero(c, "qtdeEmbalagem"));
        obj.setPercentualDescontoMaximo(numero(c, "percentualDescontoMaximo"));
        obj.setPercAcrescimoMaximo(numero(c, "percAcrescimoMaximo"));
        obj.setValor(numero(c, "valor"));
        // The flag is read as a number and is true only when it equals 1; a missing column reads
        // as 0, which gives false.
        obj.setPermiteVendaFracionaria(numero(c, "permiteVendaFracionaria") == 1);
        obj.setMultiplosPermitidosPorEmbalagem(texto(c, "multiplosPermitidosPorEmbalagem"));
        // Promotion value, locked price and redispatch unit value stay null when absent, so they
        // are not confused with a stored 0.
        obj.setPromocaoValor(numeroOuNulo(c, "promocaoValor"));
        obj.setPromocaoDataInicio(Data.StrSqlLiteToDate(texto(c, "promocaoDataInicio")));
        obj.setPromocaoDataFim(Data.StrSqlLiteToDate(texto(c, "promocaoDataFim")));
        obj.setLancamentoAte(Data.StrSqlLiteToDate(texto(c, "lancamentoAte")));
        obj.setValorIpiPorUnidade(numero(c, "valorIpiPorUnidade"));
        obj.setOpcoesDePrecoPreFixado(texto(c, "opcoesDePrecoPreFixado"));
        obj.setCustoReposicao(numero(c, "custoReposicao"));
        obj.setPrecoTravado(numeroOuNulo(c, "precoTravado"));
        obj.setUnidadeEmbalagem(texto(c, "unidadeEmbalagem"));
        obj.setValorUnitarioRedespacho(numeroOuNulo(c, "valorUnitarioRedespacho"));
        obj.setPesoBruto(numero(c, "pesoBruto"));
        obj.setPesoLiquido(numero(c, "pesoLiquido"));
        obj.setCubagem(numero(c, "cubagem"));
        obj.setDataAlteracao(Data.StrSqlLiteToDateTime(texto(c, "dataAlteracao")));
        obj.setDataAlteracaoSincronizacao(Data.StrSqlLiteToDateTime(texto(c, "dataAlteracaoSincronizacao")));
        obj.setJsonPrecoPorQuantidade(texto(c, "jsonPrecoPorQuantidade"));
        return obj;
    }

    private static String texto(Cursor c, String coluna) {
        int indice = c.getColumnIndex(coluna);
        // getColumnIndex returns -1 for an unknown column instead of throwing, which is what lets
        // texto and numeroOuNulo accept cursors that lack the column.
        return indice == -1 || c.isNull(indice) ? null : c.getString(indice);
    }

    private static double numero(Cursor c, String coluna) {
        Double valor = numeroOuNulo(c, coluna);
        // Collapses a missing or NULL value to 0; for example, a NULL pesoBruto reads as 0.0.
        return valor == null ? 0 : valor;
    }

    private static Double numeroOuNulo(Cursor c, String coluna) {
        int indice = c.getColumnIndex(coluna);
        return indice == -1 || c.isNull(indice) ? null : c.getDouble(indice);
    }

    @Override
    protected ContentValues getContentValues(ListaPrecoProduto obj) {
        ContentValues cv = new ContentValues();
        cv.put("codigo", obj.getCodigo());
        cv.put("unidade", obj.getUnidade());
        cv.put("qtdeEmbalagem", obj.getQtdeEmbalagem());
        cv.put("codListaPreco", obj.getCodListaPreco());
        cv.put("codProduto", obj.getCodProduto());
        cv.put("percentualDescontoMaximo", obj.getPercentualDescontoMaximo());
        // Written explicitly as 1 or 0 to match the == 1 test in preencher.
        cv.put("permiteVendaFracionaria", obj.getPermiteVendaFracionaria() ? 1 : 0);
        // A null Double is stored as NULL, which numeroOuNulo reads back as null.
        cv.put("promocaoValor", obj.getPromocaoValor());
        cv.put("promocaoDataInicio", Data.DateToSqlLite(obj.getPromocaoDataInicio()));
        cv.put("promocaoDataFim", Data.DateToSqlLite(obj.getPromocaoDataFim()));
        cv.put("valor", obj.getValor());
        cv.put("multiplosPermitidosPorEmbalagem", obj.getMultiplosPermitidosPorEmbalagem());
        cv.put("lancamentoAte", Data.DateToSqlLite(obj.getLancamentoAte()));
        cv.put("valorIpiPorUnidade", obj.getValorIpiPorUnidade());
        cv.put("opcoesDePrecoPreFixado", obj.getOpcoesDePrecoPreFixado());
        cv.put("precoTravado", obj.getPrecoTravado());
        // A general price with no client is stored with an empty codCliente; buscar's general
        // query also accepts NULL, so both forms are found.
        cv.put("codCliente", obj.getCodCliente() == null ? "" : obj.getCodCliente());
        cv.put("pesoBruto", obj.getPesoBruto());
        cv.put("pesoLiquido", obj.getPesoLiquido());
        cv.put("cubagem", obj.getCubagem());
        cv.put("percAcrescimoMaximo", obj.getPercAcrescimoMaximo());
        cv.put("custoReposicao", obj.getCustoReposicao());
        cv.put("dataAlteracao", Data.DateTimeToSqlLite(obj.getDataAlteracao()));
        cv.put("dataAlteracaoSincronizacao", Data.DateTimeToSqlLite(obj.getDataAlteracaoSincronizacao()));
        cv.put("unidadeEmbalagem", obj.getUnidadeEmbalagem());
        cv.put("jsonPrecoPorQuantidade", obj.getJsonPrecoPorQuantidade());
        cv.put("valorUnitarioRedespacho", obj.getValorUnitarioRedespacho());
        return cv;
    }

    /**
     * Sync key 13, in the order of the table's columns. The row is stamped with the import time
     * (dataAlteracaoSincronizacao), which LogImportacaoTabelaDAO counts. A price code already read
     * in an earlier block of this synchronization makes the rest of the block replace rows by
     * code, so a price sent again is not stored twice even on a first synchronization.
     */
    @Override
    public ListaPrecoProduto criarByTokenizer(StringTokenizer st) {
        ListaPrecoProduto obj = new ListaPrecoProduto();
        // Each call consumes one token in the record's field order; a field inserted here shifts
        // all later fields.
        obj.setCodigo(MStringTokenizer.converterParaString(st));
        obj.setUnidade(MStringTokenizer.converterParaString(st));
        obj.setQtdeEmbalagem(MStringTokenizer.converterParaDouble(st));
        obj.setCodListaPreco(MStringTokenizer.converterParaString(st));
        obj.setCodProduto(MStringTokenizer.converterParaString(st));
        obj.setPercentualDescontoMaximo(MStringTokenizer.converterParaDouble(st));
        obj.setPermiteVendaFracionaria(MStringTokenizer.converterParaBoolean(st));
        obj.setPromocaoValor(MStringTokenizer.converterParaDouble(st));
        obj.setPromocaoDataInicio(MStringTokenizer.converterParaData(st));
        obj.setPromocaoDataFim(MStringTokenizer.converterParaData(st));
        obj.setValor(MStringTokenizer.converterParaDouble(st));
        obj.setMultiplosPermitidosPorEmbalagem(MStringTokenizer.converterParaString(st));
        obj.setLancamentoAte(MStringTokenizer.converterParaData(st));
        obj.setValorIpiPorUnidade(MStringTokenizer.converterParaDouble(st));
        obj.setOpcoesDePrecoPreFixado(MStringTokenizer.converterParaString(st));
        obj.setPrecoTravado(MStringTokenizer.converterParaDouble(st));
        obj.setCodCliente(MStringTokenizer.converterParaString(st));
        obj.setPesoBruto(MStringTokenizer.converterParaDouble(st));
        obj.setPesoLiquido(MStringTokenizer.converterParaDouble(st));
        obj.setCubagem(MStringTokenizer.converterParaDouble(st));
        obj.setPercAcrescimoMaximo(MStringTokenizer.converterParaDouble(st));
        obj.setCustoReposicao(MStringTokenizer.converterParaDouble(st));
        obj.setDataAlteracao(MStringTokenizer.converterParaData(st));
        obj.setUnidadeEmbalagem(MStringTokenizer.converterParaString(st));
        obj.setJsonPrecoPorQuantidade(MStringTokenizer.converterParaString(st));
        obj.setValorUnitarioRedespacho(MStringTokenizer.converterParaDouble(st));
        // The sync time comes from the device clock at parse time, not from the record.
        obj.setDataAlteracaoSincronizacao(Data.Agora());

        // Set.add returns false for a code already seen. For example, if code "A1" arrives twice,
        // the first add returns true and the second sets the flag. The flag is never reset here.
        if (!codigosImportados.add(obj.getCodigo()))
            setPrecisaExcluir(true);
        return obj;
    }

    public void limparListaCodigosImportados() {
        // Empties the set so the next synchronization starts with no codes seen.
        codigosImportados.clear();
    }

    /**
     * The price of the product in the list for the client of the order being edited, when that
     * client has one, otherwise the general price (no client).
     */
    public ListaPrecoProduto FindOneByCodigoProdutoAndListaPreco(String codProduto, String codListaPreco) {
        // The client comes from the order being edited; with no client, or a client without a
        // code, only the general price is searched.
        Cliente cliente = PedidoEmEdicao.getInstance().getCliente();
        if (cliente != null && cliente.getCodigo() != null) {
            ListaPrecoProduto doCliente = buscar(codProduto, codListaPreco, cliente.getCodigo());
            if (doCliente != null)
                return doCliente;
        }
        // Fallback when no client row exists: the row with NULL or empty codCliente.
        return buscar(codProduto, codListaPreco, "");
    }

    /** The client's own price when there is one, otherwise the general price. */
    public ListaPrecoProduto FindOneByCodigoProdutoAndListaPrecoAndCodCliente(String codProduto, String codListaPreco, int codCliente) {
        // The numeric client code becomes text; for client 42, rows with codCliente "42" are tried
        // before the general row.
        ListaPrecoProduto doCliente = buscar(codProduto, codListaPreco, String.valueOf(codCliente));
        return doCliente != null ? doCliente : buscar(codProduto, codListaPreco, "");
    }

    private ListaPrecoProduto buscar(String codProduto, String codListaPreco, String codCliente) {
        // An empty codCliente selects general rows, with the third marker bound to "" and matching
        // empty values alongside NULL; any other value requires an exact match.
        String where = codCliente.isEmpty()
                ? "codProduto = ? AND codListaPreco = ? AND (codCliente IS NULL OR codCliente = ?)"
                : "codProduto = ? AND codListaPreco = ? AND codCliente = ?";
        Cursor cursor = db().query(Tabela(), null, where,
                new String[]{String.valueOf(codProduto), String.valueOf(codListaPreco), codCliente}, null, null, null, "1");
        return cursorToObject(cursor);
    }

    /** True when no price of any list is specific to the client. */
    public boolean naoTemListaPrecoProdutoPoCliente(String codCliente) {
        // Counts the rows whose codCliente equals the given code exactly and returns true when the
        // count is 0.
        Cursor cursor = db().rawQuery("SELECT COUNT(1) FROM " + Tabela() + " WHERE codCliente = ?",
                new String[]{String.valueOf(codCliente)});
        return cursorToCount(cursor) == 0;
    }
}
