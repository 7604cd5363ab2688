/*
 * Builds and runs the grouped queries behind a ranking report: for one dimension (client, product,
 * product group, city, state, seller, payment form, payment condition, order type, month or billed
 * client), each Listar method sums one measure (order value, item quantity, net weight or gross
 * weight) and returns label/total rows. Every method concatenates a fixed SELECT and JOIN part, an
 * optional LIKE search on the escaped busca text and the WHERE pieces built by the private filter
 * helpers, then passes the string to rawQuery on the inherited db handle and turns the cursor into
 * a list with cursorToList. fillObject reads each row through the aliases descricao and valor, so
 * every query must produce exactly those two columns. The shared instance from getInstance holds
 * the database handle, and it checks and reopens that handle only inside getInstance. Order-type
 * codes and the managed-seller list are fetched from ConfigTipoPedidoDAO and VendedorDAO each time
 * a query string is built.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.ItemRelatorioCurvaABC;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Report-only DAO: it relies on the inherited db field and cursorToList, while the table, key and
 * ContentValues hooks return null because every row comes from a hand-written GROUP BY query
 * rather than from one mapped table.
 */
public class RelatorioCurvaABCDAO extends CustomDAO<ItemRelatorioCurvaABC> {

    /**
     * Created eagerly when the class loads; getInstance attaches the database handle to this
     * object before handing it out.
     */
    protected static RelatorioCurvaABCDAO instance = new RelatorioCurvaABCDAO();

    /**
     * Synchronized so two threads cannot both find a null or closed handle and open it at the same
     * time. Whenever the current handle is null or no longer open, it fetches the writable
     * database again from DBHelper using the application context, and then it returns the same
     * shared object.
     */
    public synchronized static RelatorioCurvaABCDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext())
                    .getWritableDatabase();
        }
        return instance;
    }


    /**
     * Returns null: no single table backs this class, and each query below names its own tables.
     */
    @Override
    protected String Tabela() {
        return null;
    }

    /**
     * No key column, because this class only issues SELECT statements built by hand.
     */
    @Override
    protected String colunaDeleteUpdate() {
        return null;
    }

    /**
     * Returns null for the same reason: report rows are never deleted or updated through this DAO.
     */
    @Override
    protected String valorDeleteUpdate(ItemRelatorioCurvaABC obj) {
        return null;
    }

    /**
     * Returns null: report items are never written back, so there are no column values to build.
     */
    @Override
    protected ContentValues getContentValues(ItemRelatorioCurvaABC obj) {
        return null;
    }

    /**
     * Turns one result row into an item by looking up the columns by alias; if a query forgets to
     * alias its label as descricao or its sum as valor, getColumnIndexOrThrow throws
     * IllegalArgumentException. The value is read as a double, so integer sums such as quantities
     * arrive widened, e.g. a qtde sum of 14 becomes 14.0.
     */
    @Override
    protected ItemRelatorioCurvaABC fillObject(Cursor c) {
        ItemRelatorioCurvaABC objeto = new ItemRelatorioCurvaABC();
        objeto.setDescricao(c.getString(c.getColumnIndexOrThrow("descricao")));
        objeto.setValor(c.getDouble(c.getColumnIndexOrThrow("valor")));
        return objeto;
    }

    /**
     * Returns null: report items are never built from tokenized text.
     */
    @Override
    public ItemRelatorioCurvaABC criarByTokenizer(StringTokenizer st) {
        return null;
    }

    /**
     * Shared WHERE tail for most reports: order-type restriction, emission-date range,
     * non-cancelled orders and seller restriction, in that order. Each piece starts with a space,
     * so it can follow the caller's literal 'and' directly. With getCodigosPedidos returning 1,3
     * and a seller coded 7, the result reads p.codTipoPedido IN (1,3) and date(dataEmissao)
     * between the two dates AND cancelado = 0 AND p.codVendedor = 7, with extra spaces. The caller
     * must alias Pedido as p.
     */
    private String getFiltroPadrao(Date dataInicio, Date dataFim, Vendedor vendedor){
        String filtro = getFiltroTipoPedido() + " and ";
        filtro += getFiltroDatas(dataInicio, dataFim, "dataEmissao");
        filtro += getAddFiltroPedidoCancelado();
        filtro += getFiltroVendedor(vendedor);
        return filtro;
    }

    /**
     * Same tail without the order-type clause, for the reports that group by order type. It begins
     * with the date clause, so it can follow a caller's 'and' or 'WHERE' directly.
     */
    private String getFiltroPadraoSemTipoPedido(Date dataInicio, Date dataFim, Vendedor vendedor){
        String filtro = getFiltroDatas(dataInicio, dataFim, "dataEmissao");
        filtro += getAddFiltroPedidoCancelado();
        filtro += getFiltroVendedor(vendedor);
        return filtro;
    }

    /**
     * Fetches the configured order-type codes each time it is called and places them verbatim in
     * an IN list, so that string must already be a comma-separated list of codes valid in SQL.
     */
    private String getFiltroTipoPedido(){
        return String.format(" p.codTipoPedido IN (%s) ", ConfigTipoPedidoDAO.getInstance().getCodigosPedidos());
    }

    /**
     * Wraps the column in SQLite date() so any time-of-day part is dropped before comparing.
     * BETWEEN includes both ends, so an order issued late on dataFim still counts. Both bounds are
     * formatted by Data.DateToSqlLite and quoted as text, so the comparison is textual and depends
     * on that formatter producing the same year-month-day layout that date() returns.
     */
    private String getFiltroDatas(Date dataInicio, Date dataFim, String campoData) {
        return " date(" + campoData + ") between '"
                + Data.DateToSqlLite(dataInicio)
                + "' and '"
                + Data.DateToSqlLite(dataFim)
                + "' ";
    }

    /**
     * The column is unqualified, so in each query only one joined table may have a column named
     * cancelado; otherwise SQLite rejects the statement as ambiguous.
     */
    private String getAddFiltroPedidoCancelado(){
        return " AND cancelado = 0 ";
    }

    /**
     * Seller restriction against the alias p. The tipo-pedido reports alias Pedido as P, which
     * still works because SQLite identifiers ignore case.
     */
    private String getFiltroVendedor(Vendedor vendedor){
        return getFiltroVendedorSetAlias(vendedor, "p");
    }

    /**
     * With a seller, the clause is an equality on that seller's code, e.g. code 7 gives AND
     * p.codVendedor = 7. With null it widens to the list from
     * VendedorDAO.ListarVendedoresGerenciadosSeparadosPorVirgula, so a null argument means the
     * managed sellers, not every seller. The alias parameter lets the billing reports apply the
     * same rule to FAT.
     */
    private String getFiltroVendedorSetAlias(Vendedor vendedor, String alias){
        if (vendedor != null){
            return "  AND " + alias + ".codVendedor = " + vendedor.getCodigo() + " ";
        }else{
            return "  AND " + alias + ".codVendedor IN (" +
                    VendedorDAO.getInstance().ListarVendedoresGerenciadosSeparadosPorVirgula() +  ") ";
        }
    }

    /**
     * Only single quotes are doubled. Percent and underscore pass through and keep their LIKE
     * wildcard meaning inside the patterns below. Example: d'agua becomes d''agua, which SQLite
     * reads back as d'agua.
     */
    private String escaparBusca(String busca) {
        // Duplica aspas simples para que o texto de busca não quebre o literal SQL
        return busca == null ? null : busca.replace("'", "''");
    }

    /**
     * Order value per client. It sums valorProdutosComDescAcres once per order row, because no
     * item table is joined here, and labels each group as code - name, e.g. 105 - followed by the
     * chosen name column.
     */
    public List<ItemRelatorioCurvaABC> ListarValorVendasPorCliente(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        // busca matches anywhere in either name, only as a prefix of cpfCnpj, and must equal
        // codigo because that pattern has no wildcard. For busca 12 this keeps names containing
        // 12, documents starting with 12 and the client coded 12. GROUP BY 1 groups by the label
        // expression, and ORDER BY 2 DESC puts the largest total first.
        String comando = "select cli.codigo||' - '|| cli."+ obterCampoNomeClienteByConfiguracao() +" as descricao, " +
                            "sum(valorProdutosComDescAcres) as valor from " +
                           "  Pedido p inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +
                           " WHERE (cli.nomeRazao like '%"+busca+"%'  or cli.nomeFantasia like '%"+busca+"%' or cli.cpfCnpj like '"+busca+"%' or cli.codigo like '"+busca+"') and" +
                            getFiltroPadrao(dataInicio, dataFim, vendedor) +
                            " group by 1 order by 2 desc"
                ;

        // No bind arguments are passed; the escaped busca, the dates and every code are already
        // inlined in the string.
        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Order value per order type. The query starts from ConfigTipoPedido, so only types with a
     * configuration row and matching orders appear. It uses the filter without the type
     * restriction, so types outside getCodigosPedidos are listed too.
     */
    public List<ItemRelatorioCurvaABC> ListarValorTipoPedido(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        // Code and description are both matched anywhere, so busca 2 also matches type 12 or 20.
        String comando = "select CTP.codTipoPedido||' - '|| CTP.descTipoPedido as descricao, " +
                "sum(valorProdutosComDescAcres) as valor from ConfigTipoPedido CTP " +
                "inner join Pedido P on ( CTP.codTipoPedido = P.codTipoPedido ) " +
                "WHERE (CTP.codTipoPedido like '%" + busca + "%' or CTP.descTipoPedido like '%" + busca + "%') and " +
                "" + getFiltroPadraoSemTipoPedido(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Order value per city, labelled as city description - UF. Because the joins are inner joins,
     * an order whose client or city row is missing is left out of the totals.
     */
    public List<ItemRelatorioCurvaABC> ListarValorVendasPorCidade(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        // Only the city name is searched. SQLite LIKE ignores case only for ASCII letters, so
        // accented letters must match in case.
        String comando = "select cid.descricao||' - '||cid.uf as descricao, " +
                "sum(valorProdutosComDescAcres) as valor from   Pedido p " +
                "inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +

                " inner join Cidade cid on cli.codCidade=cid.codigo" +
                " where cid.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Order value per state. There is no search here, so the WHERE is only the shared tail; it can
     * follow WHERE directly because getFiltroPadrao starts with the type clause, not with AND.
     */
    public List<ItemRelatorioCurvaABC> ListarValorVendasPorEstado(Date dataInicio, Date dataFim, Vendedor vendedor) {

        String comando = "select cid.uf as descricao, " +
                "sum(valorProdutosComDescAcres) as valor from   Pedido p " +
                "inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +

                " inner join Cidade cid on cli.codCidade=cid.codigo" +
                " where " +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Order value per seller. Grouping is by v.nome, so two sellers with the same name end up in
     * one row. Passing a seller narrows the result to that seller's row.
     */
    public List<ItemRelatorioCurvaABC> ListarValorVendasPorVendedor(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select v.nome as descricao, " +
                "sum(valorProdutosComDescAcres) as valor from   Pedido p " +
                "inner join Vendedor v on v.codigo=p.codVendedor " +
                "where v.nome like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Monthly order value with no date range: every month in the data that passes the type, seller
     * and cancellation filters appears.
     */
    public List<ItemRelatorioCurvaABC> ListarValorVendasPorMes(Vendedor vendedor) {

        // The label is a two-digit month, a slash and a four-digit year. Sorting by that text
        // would put every December ahead of every January regardless of year, so ORDER BY sorts on
        // the year and then the month, taken separately and newest first.
        String comando = "select strftime('%m/%Y', p.dataEmissao) as descricao, " +
                "sum(valorProdutosComDescAcres) as valor from   Pedido p " +
                " where " +
                "codTipoPedido IN ("+ ConfigTipoPedidoDAO.getInstance().getCodigosPedidos() +") " +
                getFiltroVendedor(vendedor) +
                getAddFiltroPedidoCancelado() +
                " group by 1 order by strftime('%Y', p.dataEmissao) desc, strftime('%m', p.dataEmissao) desc " ;

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Value per product. It sums valorTotalProdutosComDesconto over the joined item rows instead
     * of the order-level valorProdutosComDescAcres. The product code must equal busca, while the
     * description may contain it anywhere.
     */
    public List<ItemRelatorioCurvaABC> ListarValorVendasPorProduto(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select pro.codigo|| ' - '|| pro.descricao as descricao, sum(valorTotalProdutosComDesconto) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " inner join Produto pro on pro.codigo=ip.codProduto " +
                " where (pro.descricao like '%"+busca+"%' or pro.codigo like '"+busca+"') and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Value per product group. The left join keeps products whose group row is missing, COALESCE
     * gives a null description the label (NÃO INFORMADO), and grouping by the label merges groups
     * that share a description.
     */
    public List<ItemRelatorioCurvaABC> ListarValorVendasPorGrupoProduto(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(gp.descricao, '(NÃO INFORMADO)') as descricao, sum(valorTotalProdutosComDesconto) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " inner join Produto pro on pro.codigo=ip.codProduto " +
                " left outer join GrupoProduto gp on gp.codigo=pro.codGrupoProduto " +
                " where gp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Order value per payment form. COALESCE supplies the (NÃO INFORMADO) label wherever
     * fp.descricao is null in a selected row.
     */
    public List<ItemRelatorioCurvaABC> ListarValorVendasPorFormaPagamento(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(fp.descricao, '(NÃO INFORMADO)') as descricao, sum(valorProdutosComDescAcres) as valor " +
                "from   Pedido p " +
                " left outer join  FormaPagamento fp on fp.codigo=p.codFormaPagamento " +
                " where fp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Order value per payment condition. Grouping is by cp.codigo rather than by the label, so two
     * conditions with the same description stay in separate rows that show identical labels.
     */
    public List<ItemRelatorioCurvaABC> ListarValorVendasPorCondicaoPagamento(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(cp.descricao, '(NÃO INFORMADO)') as descricao, sum(valorProdutosComDescAcres) as valor " +
                "from   Pedido p " +
                " left outer join  CondicaoPagamento cp on cp.codigo=p.codCondicaoPagamento " +
                " where cp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by cp.codigo order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Billed value per client, read from Faturamento instead of Pedido. The date clause uses the
     * column data, and no order-type or cancellation filter applies.
     */
    public List<ItemRelatorioCurvaABC> ListarValorFaturadoPorCliente(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        // Starts with WHERE itself because there is no search clause ahead of it, unlike the order
        // reports.
        String filtroData = " WHERE " + getFiltroDatas(dataInicio, dataFim, "data");

        // With a seller, the equality goes against FAT.codVendedor. With null, no seller clause is
        // added at all, unlike the order reports, where null means the managed sellers. In the
        // format, %% gives a literal percent, so busca ab yields AND CLI.nomeRazao like '%ab%'.
        String filtroCompleto = (vendedor != null ? filtroData + getFiltroVendedorSetAlias(vendedor, "FAT") : filtroData)
                + String.format(" AND CLI.%s like '%%%s%%' ", "nomeRazao", busca);

        // The names are filled in by String.format, giving SELECT CLI.nomeRazao AS descricao,
        // SUM(FAT.valorTotal) AS valor FROM Faturamento FAT INNER JOIN Cliente CLI ON CLI.codigo =
        // FAT.codCliente plus the filters. The label is only nomeRazao, without the code, so
        // clients with the same name share one row.
        String comando = 	 String.format(" SELECT CLI.%s AS %s, SUM(FAT.%s) AS %s ",
                "nomeRazao",
                "descricao",
                "valorTotal",
                "valor"
        )
                + String.format(" FROM %s FAT ", "Faturamento")
                + String.format("\t\tINNER JOIN %s CLI ON CLI.%s = FAT.%s ", "Cliente", "codigo", "codCliente")
                + filtroCompleto
                + " GROUP BY 1  ORDER BY 2 DESC";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Quantity per client. Joining ItemPedido makes qtde be summed over every item of the matching
     * orders. The label and the four-way search follow the value-per-client report.
     */
    public List<ItemRelatorioCurvaABC> ListarQtdeVendasPorCliente(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select cli.codigo||' - '|| cli." + obterCampoNomeClienteByConfiguracao() + " as descricao, " +
                            "sum(qtde) as valor from  " +
                            " Pedido p " +
                            " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                            " inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +
                            " WHERE (cli.nomeRazao like '%"+busca+"%'  or cli.nomeFantasia like '%"+busca+"%' or cli.cpfCnpj like '"+busca+"%' or cli.codigo like '"+busca+"') and" +
                            "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                            " group by 1 order by 2 desc"
                ;

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Quantity per product over the joined items. The code must equal busca, while the description
     * may contain it anywhere.
     */
    public List<ItemRelatorioCurvaABC> ListarQtdeVendasPorProduto(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select pro.codigo|| ' - '|| pro.descricao as descricao, sum(qtde) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " inner join Produto pro on pro.codigo=ip.codProduto " +
                " where (pro.descricao like '%"+busca+"%' or pro.codigo like '"+busca+"') and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Quantity per product group. Products whose group row is missing get the (NÃO INFORMADO)
     * label from COALESCE wherever gp.descricao is null.
     */
    public List<ItemRelatorioCurvaABC> ListarQtdeVendasPorGrupoProduto(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(gp.descricao, '(NÃO INFORMADO)') as descricao, sum(qtde) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " inner join Produto pro on pro.codigo=ip.codProduto " +
                " left outer join GrupoProduto gp on gp.codigo=pro.codGrupoProduto " +
                " where gp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Quantity per city. The order needs both a client row and a city row to be counted.
     */
    public List<ItemRelatorioCurvaABC> ListarQtdeVendasPorCidade(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select cid.descricao||' - '||cid.uf as descricao, sum(qtde) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +

                " inner join Cidade cid on cli.codCidade=cid.codigo" +
                " where cid.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Quantity per payment form. The item join repeats the order's payment form on each item, so
     * each item's qtde lands in that form's row.
     */
    public List<ItemRelatorioCurvaABC> ListarQtdeVendasPorFormaPagamento(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(fp.descricao, '(NÃO INFORMADO)') as descricao, sum(qtde) as valor  " +
                " from   Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " left outer join  FormaPagamento fp on fp.codigo=p.codFormaPagamento " +
                " where fp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Quantity per payment condition, grouped by cp.codigo so that conditions sharing a
     * description stay apart.
     */
    public List<ItemRelatorioCurvaABC> ListarQtdeVendasPorCondicaoPagamento(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(cp.descricao, '(NÃO INFORMADO)') as descricao, sum(qtde) as valor " +
                "from   Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " left outer join  CondicaoPagamento cp on cp.codigo=p.codCondicaoPagamento " +
                " where cp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by cp.codigo order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Quantity per state. With no search, the shared tail directly follows WHERE.
     */
    public List<ItemRelatorioCurvaABC> ListarQtdeVendasPorEstado(Date dataInicio, Date dataFim, Vendedor vendedor) {

        String comando = "select cid.uf as descricao, sum(qtde) as valor  " +
                "from   Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                "inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +
                " inner join Cidade cid on cli.codCidade=cid.codigo" +
                " where " +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Monthly quantity with no date range, sorted by year and then month, newest first, for the
     * same reason as the monthly value report.
     */
    public List<ItemRelatorioCurvaABC> ListarQtdeVendasPorMes(Vendedor vendedor) {
        String comando = "select strftime('%m/%Y', p.dataEmissao) as descricao, " +
                "sum(qtde) as valor from   Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " where codTipoPedido IN ("+ ConfigTipoPedidoDAO.getInstance().getCodigosPedidos() +") " +
                getFiltroVendedor(vendedor) +
                getAddFiltroPedidoCancelado() +
                " group by 1 order by strftime('%Y', p.dataEmissao) desc, strftime('%m', p.dataEmissao) desc " ;

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Quantity per order type. Like the value version, it uses the filter without the type
     * restriction, so every configured type that has orders can appear.
     */
    public List<ItemRelatorioCurvaABC> ListarQtdeTipoPedido(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select CTP.codTipoPedido||' - '|| CTP.descTipoPedido as descricao, " +
                "sum(qtde) as valor from ConfigTipoPedido CTP " +
                "inner join Pedido P on ( CTP.codTipoPedido = P.codTipoPedido ) " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                "WHERE (CTP.codTipoPedido like '%" + busca + "%' or CTP.descTipoPedido like '%" + busca + "%') and " +
                "" + getFiltroPadraoSemTipoPedido(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Quantity per seller name. Sellers with the same name are summed together.
     */
    public List<ItemRelatorioCurvaABC> ListarQtdeVendasPorVendedor(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select v.nome as descricao, " +
                "sum(qtde) as valor from   Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                "inner join Vendedor v on v.codigo=p.codVendedor " +
                "where v.nome like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Billing report by client. Unlike ListarValorFaturadoPorCliente, it always appends the seller
     * clause, so a null seller limits FAT.codVendedor to the managed-seller list.
     */
    public List<ItemRelatorioCurvaABC> ListarQtdeFaturadoPorCliente(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String filtroData = " WHERE " + getFiltroDatas(dataInicio, dataFim, "data");
        String filtroVendedor = (filtroData + getFiltroVendedorSetAlias(vendedor, "FAT"));
        String filtroCompleto = filtroVendedor
                + String.format(" AND CLI.%s like '%%%s%%' ", "nomeRazao", busca);

        String comando = 	String.format(" SELECT CLI.%s AS %s, SUM(FAT.%s) AS %s ",
                "nomeRazao",
                "descricao",
                "valorTotal",
                "valor"
        )
                + String.format(" FROM %s FAT ", "Faturamento")
                + String.format("\t\tINNER JOIN %s CLI ON CLI.%s = FAT.%s ", "Cliente", "codigo", "codCliente")
                + filtroCompleto
                + " GROUP BY 1  ORDER BY 2 DESC";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Net weight per client. It sums the item column ip.pesoLiquido, which is why ItemPedido is
     * joined. Label and search follow the other per-client reports.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoLiquidoVendasPorCliente(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select cli.codigo||' - '|| cli."+ obterCampoNomeClienteByConfiguracao() +" as descricao, " +
                "sum(ip.pesoLiquido) as valor from  " +
                " Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                "inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +
                " WHERE (cli.nomeRazao like '%"+busca+"%'  or cli.nomeFantasia like '%"+busca+"%' or cli.cpfCnpj like '"+busca+"%' or cli.codigo like '"+busca+"') and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc"
                ;

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Net weight per product. The code must equal busca, while the description is matched
     * anywhere.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoLiquidoVendasPorProduto(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select pro.codigo|| ' - '|| pro.descricao as descricao, sum(ip.pesoLiquido) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " inner join Produto pro on pro.codigo=ip.codProduto " +
                " where (pro.descricao like '%"+busca+"%' or pro.codigo like '"+busca+"') and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Net weight per product group, with (NÃO INFORMADO) as the label wherever the group
     * description is null.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoLiquidoVendasPorGrupoProduto(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(gp.descricao, '(NÃO INFORMADO)') as descricao, sum(ip.pesoLiquido) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " inner join Produto pro on pro.codigo=ip.codProduto " +
                " left outer join GrupoProduto gp on gp.codigo=pro.codGrupoProduto " +
                " where gp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Net weight per city, labelled as city description - UF.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoLiquidoVendasPorCidade(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select cid.descricao||' - '||cid.uf as descricao, sum(ip.pesoLiquido) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +

                " inner join Cidade cid on cli.codCidade=cid.codigo" +
                " where cid.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Net weight per payment form, grouped by the label produced by COALESCE.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoLiquidoVendasPorFormaPagamento(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(fp.descricao, '(NÃO INFORMADO)') as descricao, sum(ip.pesoLiquido) as valor " +
                "from   Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " left outer join  FormaPagamento fp on fp.codigo=p.codFormaPagamento " +
                " where fp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Net weight per payment condition, grouped by cp.codigo rather than by label.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoLiquidoVendasPorCondicaoPagamento(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(cp.descricao, '(NÃO INFORMADO)') as descricao, sum(ip.pesoLiquido) as valor " +
                "from   Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " left outer join  CondicaoPagamento cp on cp.codigo=p.codCondicaoPagamento " +
                " where cp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by cp.codigo order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Net weight per state. There is no search, so the shared tail follows WHERE.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoLiquidoVendasPorEstado(Date dataInicio, Date dataFim, Vendedor vendedor) {

        String comando = "select cid.uf as descricao, sum(ip.pesoLiquido) as valor  " +
                "from   Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                "inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +
                " inner join Cidade cid on cli.codCidade=cid.codigo" +
                " where " +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Monthly net weight with no date range. The year-then-month ORDER BY keeps the newest month
     * first, which sorting by the month/year label would not.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoLiquidoVendasPorMes(Vendedor vendedor) {

        String comando = "select strftime('%m/%Y', p.dataEmissao) as descricao, " +
                "sum(ip.pesoLiquido) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID "+
                "where codTipoPedido IN ("+ ConfigTipoPedidoDAO.getInstance().getCodigosPedidos() +") " +
                getFiltroVendedor(vendedor) +
                getAddFiltroPedidoCancelado() +
                " group by 1 order by strftime('%Y', p.dataEmissao) desc, strftime('%m', p.dataEmissao) desc ";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Net weight per order type, using the filter without the type clause.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoLiquidoTipoPedido(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select CTP.codTipoPedido||' - '|| CTP.descTipoPedido as descricao, " +
                "sum(ip.pesoLiquido) as valor from ConfigTipoPedido CTP " +
                "inner join Pedido P on ( CTP.codTipoPedido = P.codTipoPedido ) " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID "+
                "WHERE (CTP.codTipoPedido like '%" + busca + "%' or CTP.descTipoPedido like '%" + busca + "%') and " +
                "" + getFiltroPadraoSemTipoPedido(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Net weight per seller name. The seller argument still narrows the orders through
     * getFiltroPadrao.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoLiquidoVendasPorVendedor(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select v.nome as descricao, " +
                "sum(ip.pesoLiquido) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID "+
                "inner join Vendedor v on v.codigo=p.codVendedor " +
                "where v.nome like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Gross weight per client, summed from ip.pesoBruto over the joined items, with the usual
     * name, document-prefix and exact-code search.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoBrutoVendasPorCliente(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select cli.codigo||' - '|| cli."+ obterCampoNomeClienteByConfiguracao() +" as descricao, " +
                "sum(ip.pesoBruto) as valor from  " +
                " Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                "inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +
                " WHERE (cli.nomeRazao like '%"+busca+"%'  or cli.nomeFantasia like '%"+busca+"%' or cli.cpfCnpj like '"+busca+"%' or cli.codigo like '"+busca+"') and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc"
                ;

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Gross weight per product. busca is matched exactly against the code and anywhere in the
     * description.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoBrutoVendasPorProduto(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select pro.codigo|| ' - '|| pro.descricao as descricao, sum(ip.pesoBruto) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " inner join Produto pro on pro.codigo=ip.codProduto " +
                " where (pro.descricao like '%"+busca+"%' or pro.codigo like '"+busca+"') and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Gross weight per product group. The left join plus COALESCE labels a missing group
     * description as (NÃO INFORMADO).
     */
    public List<ItemRelatorioCurvaABC> ListarPesoBrutoVendasPorGrupoProduto(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(gp.descricao, '(NÃO INFORMADO)') as descricao, sum(ip.pesoBruto) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " inner join Produto pro on pro.codigo=ip.codProduto " +
                " left outer join GrupoProduto gp on gp.codigo=pro.codGrupoProduto " +
                " where gp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Gross weight per city. Items count only when their order's client and city rows exist.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoBrutoVendasPorCidade(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select cid.descricao||' - '||cid.uf as descricao, sum(ip.pesoBruto) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +

                " inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +

                " inner join Cidade cid on cli.codCidade=cid.codigo" +
                " where cid.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Gross weight per payment form, grouped by the label.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoBrutoVendasPorFormaPagamento(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(fp.descricao, '(NÃO INFORMADO)') as descricao, sum(ip.pesoBruto) as valor  " +
                "from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " left outer join  FormaPagamento fp on fp.codigo=p.codFormaPagamento " +
                " where fp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Gross weight per payment condition, grouped by code.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoBrutoVendasPorCondicaoPagamento(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select COALESCE(cp.descricao, '(NÃO INFORMADO)') as descricao, sum(ip.pesoBruto) as valor  " +
                "from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " left outer join  CondicaoPagamento cp on cp.codigo=p.codCondicaoPagamento " +
                " where cp.descricao like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by cp.codigo order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Gross weight per state, filtered only by the shared tail.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoBrutoVendasPorEstado(Date dataInicio, Date dataFim, Vendedor vendedor) {

        String comando = "select cid.uf as descricao, sum(ip.pesoBruto) as valor  " +
                "from   Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                "inner join Cliente cli on p.uniqueIdCliente = cli.uniqueId " +
                "inner join Cidade cid on cli.codCidade=cid.codigo" +
                " where " +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Monthly gross weight with no date range, sorted by year and then month, both descending.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoBrutoVendasPorMes(Vendedor vendedor) {
        String comando = "select strftime('%m/%Y', p.dataEmissao) as descricao, " +
                "sum(ip.pesoBruto) as valor from   Pedido p " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                " where codTipoPedido IN ("+ ConfigTipoPedidoDAO.getInstance().getCodigosPedidos() +") " +
                getFiltroVendedor(vendedor) +
                getAddFiltroPedidoCancelado() +
                " group by 1 order by strftime('%Y', p.dataEmissao) desc, strftime('%m', p.dataEmissao) desc ";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Gross weight per order type. The type list from getCodigosPedidos is not applied here.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoBrutoTipoPedido(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select CTP.codTipoPedido||' - '|| CTP.descTipoPedido as descricao, " +
                "sum(ip.pesoBruto) as valor from ConfigTipoPedido CTP " +
                "inner join Pedido P on ( CTP.codTipoPedido = P.codTipoPedido ) " +
                " inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                "WHERE (CTP.codTipoPedido like '%" + busca + "%' or CTP.descTipoPedido like '%" + busca + "%') and " +
                "" + getFiltroPadraoSemTipoPedido(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Gross weight per seller name.
     */
    public List<ItemRelatorioCurvaABC> ListarPesoBrutoVendasPorVendedor(Date dataInicio, Date dataFim, Vendedor vendedor, String busca) {
        busca = escaparBusca(busca);

        String comando = "select v.nome as descricao, " +
                "sum(ip.pesoBruto) as valor from   Pedido p " +
                "inner join ItemPedido ip on ip.uniqueIDPedido=p.uniqueID " +
                "inner join Vendedor v on v.codigo=p.codVendedor " +
                "where v.nome like '%"+busca+"%' and" +
                "" + getFiltroPadrao(dataInicio, dataFim, vendedor) +
                " group by 1 order by 2 desc";

        Cursor c = db.rawQuery(comando, null);

        return cursorToList(c);
    }

    /**
     * Chooses the client column used in the code - name label of the per-client order reports:
     * nomeFantasia when the configuration object returned by Util enables
     * isExibirNomeFantasiaBotoes, otherwise nomeRazao. Only the label changes; those reports still
     * search both name columns, and the billing reports always show nomeRazao.
     */
    private String obterCampoNomeClienteByConfiguracao(){
        if (Util.getClienteFennofen().isExibirNomeFantasiaBotoes()) {
            return "nomeFantasia";
        }
        return "nomeRazao";
    }
}
