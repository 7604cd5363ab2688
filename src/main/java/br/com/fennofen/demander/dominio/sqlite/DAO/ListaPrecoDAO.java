/*
 * Maps the SQLite table ListaPreco to ListaPreco objects and back for the generic CustomDAO:
 * fillObject reads a cursor row, getContentValues builds the row to write, and criarByTokenizer
 * reads one sync record field by field. Updates and deletes locate rows by codigo. Callers reach
 * the shared instance through getInstance, which reopens the writable database when needed before
 * the lookups and listar run on it. listar builds one WHERE clause with bound arguments, narrowing
 * it by branch, seller, order type and client, and records descriptions of the filters it applies.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ListaPrecoDAO extends CustomDAO<ListaPreco> {

    /**
     * Single shared DAO; its db handle is checked and replaced by getInstance, not by the
     * constructor.
     */
    protected static ListaPrecoDAO instance = new ListaPrecoDAO();

    @Override
    protected String Tabela() {
        return "ListaPreco";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "codigo";
    }

    @Override
    protected String valorDeleteUpdate(ListaPreco item) {
        return item.getCodigo();
    }

    public static synchronized ListaPrecoDAO getInstance() {
        // A missing or closed handle is replaced, so the returned DAO always holds an open
        // database.
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    @Override
    protected ListaPreco fillObject(Cursor c) {
        ListaPreco lista = new ListaPreco();
        lista.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        lista.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
        lista.setDescricao(c.getString(c.getColumnIndexOrThrow("descricao")));
        // Flags are stored as integers; any value other than 1, including 0, reads as false.
        lista.setAtivo(c.getInt(c.getColumnIndexOrThrow("ativo")) == 1);
        lista.setCodFilialUnidade(c.getString(c.getColumnIndexOrThrow("codFilialUnidade")));
        lista.setTemFreteEmbutidoNoValor(c.getInt(c.getColumnIndexOrThrow("temFreteEmbutidoNoValor")) == 1);
        lista.setPrecoComImpostos(c.getInt(c.getColumnIndexOrThrow("precoComImpostos")) == 1);
        lista.setCondicoesAdicionais(c.getString(c.getColumnIndexOrThrow("condicoesAdicionais")));
        // The column is named valorPedidoMinimo while the property is valorMinimoPedido;
        // getContentValues writes the same column name.
        lista.setValorMinimoPedido(c.getDouble(c.getColumnIndexOrThrow("valorPedidoMinimo")));
        lista.setUtilizaRedespacho(c.getInt(c.getColumnIndexOrThrow("utilizaRedespacho")) == 1);
        lista.setQtdeMinimaUnidadesPedido(c.getInt(c.getColumnIndexOrThrow("qtdeMinimaUnidadesPedido")));
        lista.setQtdeMaximaUnidadesPedido(c.getInt(c.getColumnIndexOrThrow("qtdeMaximaUnidadesPedido")));
        return lista;
    }

    @Override
    protected ContentValues getContentValues(ListaPreco lista) {
        ContentValues cv = new ContentValues();
        cv.put("codigo", lista.getCodigo());
        cv.put("descricao", lista.getDescricao());
        // Boolean values go into ContentValues as they are and SQLite stores them as 1 or 0, which
        // is what fillObject compares against.
        cv.put("ativo", lista.getAtivo());
        cv.put("codFilialUnidade", lista.getCodFilialUnidade());
        cv.put("temFreteEmbutidoNoValor", lista.isTemFreteEmbutidoNoValor());
        cv.put("precoComImpostos", lista.isPrecoComImpostos());
        cv.put("condicoesAdicionais", lista.getCondicoesAdicionais());
        cv.put("valorPedidoMinimo", lista.getValorMinimoPedido());
        cv.put("utilizaRedespacho", lista.isUtilizaRedespacho());
        cv.put("qtdeMinimaUnidadesPedido", lista.getQtdeMinimaUnidadesPedido());
        cv.put("qtdeMaximaUnidadesPedido", lista.getQtdeMaximaUnidadesPedido());
        return cv;
    }

    /** Sync key 09, in the order of the table's columns. */
    @Override
    public ListaPreco criarByTokenizer(StringTokenizer st) {
        ListaPreco lista = new ListaPreco();
        // Each call consumes one token, so the reads must follow the record's field order exactly;
        // adding a field in the middle shifts every later one.
        lista.setCodigo(MStringTokenizer.converterParaString(st));
        lista.setDescricao(MStringTokenizer.converterParaString(st));
        lista.setAtivo(MStringTokenizer.converterParaBoolean(st));
        lista.setCodFilialUnidade(MStringTokenizer.converterParaString(st));
        lista.setTemFreteEmbutidoNoValor(MStringTokenizer.converterParaBoolean(st));
        lista.setPrecoComImpostos(MStringTokenizer.converterParaBoolean(st));
        lista.setCondicoesAdicionais(MStringTokenizer.converterParaString(st));
        lista.setValorMinimoPedido(MStringTokenizer.converterParaDouble(st));
        lista.setUtilizaRedespacho(MStringTokenizer.converterParaBoolean(st));
        lista.setQtdeMinimaUnidadesPedido(MStringTokenizer.converterParaInt(st));
        lista.setQtdeMaximaUnidadesPedido(MStringTokenizer.converterParaInt(st));
        return lista;
    }

    public ListaPreco getListaPrecoAtivaByCodigo(String codigo) {
        // The limit of "1" makes the query return at most one row.
        Cursor cursor = db().query(Tabela(), null, "codigo = ? AND ativo = 1", new String[]{String.valueOf(codigo)}, null, null, null, "1");
        return cursorToObject(cursor);
    }

    public boolean isQtdeListasPrecoAtivasEquals(int quantidade) {
        // Counts the active lists and compares the count; for example, passing 1 returns true only
        // when exactly one list is active.
        return cursorToCount(db().rawQuery("SELECT COUNT(1) FROM " + Tabela() + " WHERE ativo = 1", null)) == quantidade;
    }

    /**
     * The active price lists an order may use, by description: of the branch (or of no branch),
     * among the seller's lists when he has any, released by the order type when it restricts
     * them, and only the client's own lists when the client blocks its list.
     */
    public RetornoListagem<ListaPreco> listar(String filtro, String codFilialUnidade, String uniqueIdCliente, int codTipoPedido) {
        // Clears the descriptions left by the previous call, because this instance is shared and
        // would otherwise accumulate them.
        limparDescFiltroAplicado();
        List<String> args = new ArrayList<>();

        StringBuilder where = new StringBuilder(" ativo = 1 ");
        addDescFiltroAplicado(RString.obter(R.string.somente_ativos), where.toString());

        if (filtro != null && !filtro.isEmpty()) {
            String sql = " AND ( codigo LIKE ? OR descricao LIKE ? ) ";
            where.append(sql);
            // The code must start with the typed text, while the description may contain it
            // anywhere; "10" matches code "105" and description "Lista 10".
            args.add(filtro + "%");
            args.add("%" + filtro + "%");
            addDescFiltroAplicado(RString.obter(R.string.filtro_digitado), sql);
        }

        if (codFilialUnidade != null && !codFilialUnidade.isEmpty()) {
            where.append(" AND ( codFilialUnidade IS NULL OR codFilialUnidade = '' OR codFilialUnidade = ? ) ");
            args.add(codFilialUnidade);
        }

        Vendedor vendedor = Util.getVendedorSelecionado();
        // A missing seller, or a seller with no codes, gives an empty list, which restringirA
        // ignores, so every list stays allowed.
        List<String> listasDoVendedor = vendedor == null ? new ArrayList<>() : ListUtils.converterStringEmLista(vendedor.getListasDePreco());
        restringirA(where, args, listasDoVendedor);

        if (codTipoPedido != 0) {
            // An order type code of 0 means no order type; an unknown code also leaves the lists
            // unrestricted.
            ConfigTipoPedido tipoPedido = ConfigTipoPedidoDAO.getInstance().FindOneByCodigo(codTipoPedido);
            if (tipoPedido != null)
                restringirA(where, args, tipoPedido.obterListasPrecoLiberadas());
        }

        Cliente cliente = uniqueIdCliente == null ? null : ClienteDAO.getInstance().FindOneByUniqueId(uniqueIdCliente);
        if (cliente != null && cliente.getBloqueiaListaPreco() && Util.isNotEmpty(cliente.getCodListaPreco())) {
            // The client's allowed codes are its additional lists plus its main list, and they
            // apply only when the client blocks its list and has a main list.
            List<String> listasDoCliente = ListUtils.converterStringEmLista(cliente.getListaPrecosAdicionais());
            listasDoCliente.add(cliente.getCodListaPreco());
            restringirA(where, args, listasDoCliente);
        }

        String sql = "SELECT * FROM " + Tabela() + " WHERE " + where + " ORDER BY descricao";
        // The arguments were added in the same order as their markers were appended to the WHERE
        // clause, which keeps each value bound to the right marker.
        List<ListaPreco> lista = cursorToList(db().rawQuery(sql, args.toArray(new String[0])));
        return new RetornoListagem<>(lista, sql, obterFiltrosAplicado(), lista.size());
    }

    /**
     * Codes are trimmed and blank ones dropped; if none remain, no condition is added. Successive
     * calls are combined with AND, so a list must appear in every non-empty set. For example, ["
     * 01", "", "02 "] adds one IN condition with the arguments "01" and "02".
     */
    private static void restringirA(StringBuilder where, List<String> args, List<String> codigos) {
        List<String> validos = new ArrayList<>();
        for (String codigo : codigos) {
            if (!codigo.trim().isEmpty())
                validos.add(codigo.trim());
        }
        if (validos.isEmpty())
            return;
        where.append(" AND codigo IN ( ").append(CondicaoPagamentoDAO.marcadores(validos.size())).append(" ) ");
        args.addAll(validos);
    }
}
