/*
 * Persists order items. It maps each ItemPedido to the many columns of the ItemPedido table,
 * rebuilds items from rows and from sync tokens, and answers item queries by order, product and
 * client. Items are tied to their order through uniqueIDPedido and matched for update and delete
 * on their own uniqueID. Several queries join Pedido to filter by the order's client, cancellation
 * or export flag. ObterUltimasCompras also consults the order-type configuration and the order
 * being edited.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Consts;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The items of the orders (table ItemPedido, sync key 17). ItemPedidoTempDAO applies the same
 * mapping to the items of the order being edited.
 */
public class ItemPedidoDAO extends CustomDAO<ItemPedido> {

    protected static ItemPedidoDAO instance = new ItemPedidoDAO();

    @Override
    protected String Tabela() {
        return "ItemPedido";
    }

    @Override
    protected String colunaDeleteUpdate() {
        return "uniqueID";
    }

    /**
     * Keys on the item's own uniqueID rather than on its order's uniqueIDPedido.
     */
    @Override
    protected String valorDeleteUpdate(ItemPedido item) {
        return item.getUniqueId();
    }

    /**
     * Replaces a missing or closed connection with a writable one.
     */
    public static synchronized ItemPedidoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    /**
     * Several columns have other names than the properties they fill. qtde holds the quantity,
     * valorDesconto and valorAcrescimo hold the unit discount and surcharge,
     * valorUnitarioSemDesconto holds the table price and valorUnitarioComDesconto holds the sale
     * price. Two column names come from Consts, so renaming those constants changes the columns
     * read and written. Flags are true only when stored as 1.
     */
    @Override
    protected ItemPedido fillObject(Cursor c) {
        ItemPedido item = new ItemPedido();
        item.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        item.setCodigo(c.getString(c.getColumnIndexOrThrow("codigo")));
        item.setUniqueIDPedido(c.getString(c.getColumnIndexOrThrow("uniqueIDPedido")));
        item.setCodProduto(c.getString(c.getColumnIndexOrThrow("codProduto")));
        item.setCodListaPreco(c.getString(c.getColumnIndexOrThrow("codListaPreco")));
        item.setQuantidade(c.getDouble(c.getColumnIndexOrThrow("qtde")));
        item.setPercentualDesconto(c.getDouble(c.getColumnIndexOrThrow("percentualDesconto")));
        item.setPercentualAcrescimo(c.getDouble(c.getColumnIndexOrThrow("percentualAcrescimo")));
        item.setValorDescontoUnitario(c.getDouble(c.getColumnIndexOrThrow("valorDesconto")));
        item.setValorAcrescimoUnitario(c.getDouble(c.getColumnIndexOrThrow("valorAcrescimo")));
        item.setValorUnitarioDeTabela(c.getDouble(c.getColumnIndexOrThrow("valorUnitarioSemDesconto")));
        item.setValorUnitarioDeVenda(c.getDouble(c.getColumnIndexOrThrow("valorUnitarioComDesconto")));
        item.setValorTotalProdutosComDesconto(c.getDouble(c.getColumnIndexOrThrow("valorTotalProdutosComDesconto")));
        item.setObservacao(c.getString(c.getColumnIndexOrThrow("observacao")));
        item.setValorTotalIPI(c.getDouble(c.getColumnIndexOrThrow("valorTotalIPI")));
        item.setValorTotalICMSProprio(c.getDouble(c.getColumnIndexOrThrow("valorTotalICMSProprio")));
        item.setValorTotalICMSST(c.getDouble(c.getColumnIndexOrThrow("valorTotalICMSST")));
        item.setValorTotalComImpostos(c.getDouble(c.getColumnIndexOrThrow("valorTotalComImpostos")));
        item.setValorUnitarioComImpostos(c.getDouble(c.getColumnIndexOrThrow("valorUnitarioComImpostos")));
        item.setPrecisaExportar(c.getInt(c.getColumnIndexOrThrow("precisaExportar")) == 1);
        item.setUniqueId(c.getString(c.getColumnIndexOrThrow("uniqueID")));
        item.setMotivoBloqueio(c.getString(c.getColumnIndexOrThrow("motivoBloqueio")));
        item.setValorTotalDescontoRateado(c.getDouble(c.getColumnIndexOrThrow("valorTotalDescontoRateado")));
        item.setValorProdutosSemRateioDesconto(c.getDouble(c.getColumnIndexOrThrow("valorProdutosSemRateioDesconto")));
        item.setValorUnitarioSemRateioDesconto(c.getDouble(c.getColumnIndexOrThrow("valorUnitarioSemRateioDesconto")));
        item.setQtdeCancelado(c.getDouble(c.getColumnIndexOrThrow("qtdeCancelado")));
        item.setQtdeFaturado(c.getDouble(c.getColumnIndexOrThrow("qtdeFaturado")));
        item.setValorFlexMovimentado(c.getDouble(c.getColumnIndexOrThrow("valorFlexMovimentado")));
        item.setValorTotalProdutosSemPercCondPag(c.getDouble(c.getColumnIndexOrThrow("valorTotalProdutosSemPercCondPag")));
        item.setNumOpcaoPrecoPreFixado(c.getInt(c.getColumnIndexOrThrow("numOpcaoPrecoPreFixado")));
        item.setDataHoraCadastro(Data.StrSqlLiteToDateTime(c.getString(c.getColumnIndexOrThrow("dataHoraCadastro"))));
        item.setTipoTelaEmissao(c.getInt(c.getColumnIndexOrThrow("tipoTelaEmissao")));
        item.setPercComissao(c.getDouble(c.getColumnIndexOrThrow("percComissao")));
        item.setValorTotalComissao(c.getDouble(c.getColumnIndexOrThrow("valorTotalComissao")));
        item.setDescontoManual(c.getInt(c.getColumnIndexOrThrow("descontoManual")));
        item.setQtdeEmbalagem(c.getDouble(c.getColumnIndexOrThrow("qtdeEmbalagem")));
        item.setUsouTabelaDesconto(c.getInt(c.getColumnIndexOrThrow("usouTabelaDesconto")) == 1);
        item.setValorUnitarioListaPreco(c.getDouble(c.getColumnIndexOrThrow("valorUnitarioListaPreco")));
        item.setValorTaxaAdicional(c.getDouble(c.getColumnIndexOrThrow("valorTaxaAdicional")));
        item.setTemDescontoMix(c.getInt(c.getColumnIndexOrThrow(Consts.TEM_DESCONTO_MIX)) == 1);
        item.setValorAbaterBCComissao(c.getDouble(c.getColumnIndexOrThrow("valorAbaterBCComissao")));
        item.setValorProdutosCompleto(c.getDouble(c.getColumnIndexOrThrow(Consts.VALOR_PRODUTOS_COMPLETO)));
        item.setPesoBruto(c.getDouble(c.getColumnIndexOrThrow("pesoBruto")));
        item.setPesoLiquido(c.getDouble(c.getColumnIndexOrThrow("pesoLiquido")));
        item.setCubagem(c.getDouble(c.getColumnIndexOrThrow("cubagem")));
        item.setValorFreteSugerido(c.getDouble(c.getColumnIndexOrThrow("valorFreteSugerido")));
        item.setValorFrete(c.getDouble(c.getColumnIndexOrThrow("valorFrete")));
        item.setValorUnitarioRedespacho(c.getDouble(c.getColumnIndexOrThrow("valorUnitarioRedespacho")));
        item.setQuantidadeAnterior(c.getDouble(c.getColumnIndexOrThrow("quantidadeAnterior")));
        item.setPercMargemContribuicao(c.getDouble(c.getColumnIndexOrThrow("percMargemContribuicao")));
        item.setCustoReposicaoNaVenda(c.getDouble(c.getColumnIndexOrThrow("custoReposicaoNaVenda")));
        item.setValorUnitarioSemDescontoSobreDesconto(c.getDouble(c.getColumnIndexOrThrow("valorUnitarioSemDescontoSobreDesconto")));
        item.setAliquotaIPI(c.getDouble(c.getColumnIndexOrThrow("aliquotaIPI")));
        item.setAliquotaICMS(c.getDouble(c.getColumnIndexOrThrow("aliquotaICMS")));
        item.setAliquotaICMSST(c.getDouble(c.getColumnIndexOrThrow("aliquotaICMSST")));
        item.setJsonDescontosAcrescimos(c.getString(c.getColumnIndexOrThrow("jsonDescontosAcrescimos")));
        item.setChaveComposta(c.getString(c.getColumnIndexOrThrow("chaveComposta")));
        item.setJsonCamposAuxiliares(c.getString(c.getColumnIndexOrThrow("jsonCamposAuxiliares")));
        item.setPercDescontoDigitado(c.getDouble(c.getColumnIndexOrThrow("percDescontoDigitado")));
        // Set after the percentages, whose setters also switch the type.
        item.setAcrescimoDesconto(c.getInt(c.getColumnIndexOrThrow("tipoAcrescimoDesconto")) == 1
                ? ItemPedido.TipoDescontoAcrescimo.Acrescimo : ItemPedido.TipoDescontoAcrescimo.Desconto);
        return item;
    }

    /**
     * Writes every column fillObject reads except id. Keeping the two lists in step is what lets
     * an item be saved and reloaded unchanged.
     */
    @Override
    protected ContentValues getContentValues(ItemPedido item) {
        ContentValues cv = new ContentValues();
        cv.put("codigo", item.getCodigo());
        cv.put("uniqueIDPedido", item.getUniqueIDPedido());
        cv.put("codProduto", item.getCodProduto());
        cv.put("codListaPreco", item.getCodListaPreco());
        cv.put("qtde", item.getQuantidade());
        cv.put("tipoAcrescimoDesconto", item.getAcrescimoDesconto().ordinal());
        cv.put("percentualDesconto", item.getPercentualDesconto());
        cv.put("percentualAcrescimo", item.getPercentualAcrescimo());
        cv.put("valorDesconto", item.getValorDescontoUnitario());
        cv.put("valorAcrescimo", item.getValorAcrescimoUnitario());
        cv.put("valorUnitarioSemDesconto", item.getValorUnitarioDeTabela());
        cv.put("valorUnitarioComDesconto", item.getValorUnitarioDeVenda());
        cv.put("valorTotalProdutosComDesconto", item.getValorTotalProdutosComDesconto());
        cv.put("observacao", item.getObservacao());
        cv.put("valorTotalIPI", item.getValorTotalIPI());
        cv.put("valorTotalICMSProprio", item.getValorTotalICMSProprio());
        cv.put("valorTotalICMSST", item.getValorTotalICMSST());
        cv.put("valorTotalComImpostos", item.getValorTotalComImpostos());
        cv.put("valorUnitarioComImpostos", item.getValorUnitarioComImpostos());
        cv.put("precisaExportar", item.getPrecisaExportar());
        // uniqueID is written like any other column and is also the key that colunaDeleteUpdate
        // names.
        cv.put("uniqueID", item.getUniqueId());
        cv.put("motivoBloqueio", item.getMotivoBloqueio());
        cv.put("valorTotalDescontoRateado", item.getValorTotalDescontoRateado());
        cv.put("valorProdutosSemRateioDesconto", item.getValorProdutosSemRateioDesconto());
        cv.put("valorUnitarioSemRateioDesconto", item.getValorUnitarioSemRateioDesconto());
        cv.put("qtdeCancelado", item.getQtdeCancelado());
        cv.put("qtdeFaturado", item.getQtdeFaturado());
        cv.put("valorFlexMovimentado", item.getValorFlexMovimentado());
        cv.put("valorTotalProdutosSemPercCondPag", item.getValorTotalProdutosSemPercCondPag());
        cv.put("numOpcaoPrecoPreFixado", item.getNumOpcaoPrecoPreFixado());
        // Written in the date-time form that fillObject parses back with StrSqlLiteToDateTime.
        cv.put("dataHoraCadastro", Data.DateTimeToSqlLite(item.getDataHoraCadastro()));
        cv.put("tipoTelaEmissao", item.getTipoTelaEmissao());
        cv.put("percComissao", item.getPercComissao());
        cv.put("valorTotalComissao", item.getValorTotalComissao());
        cv.put("descontoManual", item.getDescontoManual());
        cv.put("qtdeEmbalagem", item.getQtdeEmbalagem());
        cv.put("usouTabelaDesconto", item.getUsouTabelaDesconto());
        cv.put("valorUnitarioListaPreco", item.getValorUnitarioListaPreco());
        cv.put("valorTaxaAdicional", item.getValorTaxaAdicional());
        cv.put(Consts.TEM_DESCONTO_MIX, item.getTemDescontoMix());
        cv.put("valorAbaterBCComissao", item.getValorAbaterBCComissao());
        cv.put(Consts.VALOR_PRODUTOS_COMPLETO, item.getValorProdutosCompleto());
        cv.put("pesoBruto", item.getPesoBruto());
        cv.put("pesoLiquido", item.getPesoLiquido());
        cv.put("cubagem", item.getCubagem());
        cv.put("valorFreteSugerido", item.getValorFreteSugerido());
        cv.put("valorFrete", item.getValorFrete());
        cv.put("valorUnitarioRedespacho", item.getValorUnitarioRedespacho());
        cv.put("quantidadeAnterior", item.getQuantidadeAnterior());
        cv.put("percMargemContribuicao", item.getPercMargemContribuicao());
        cv.put("custoReposicaoNaVenda", item.getCustoReposicaoNaVenda());
        cv.put("valorUnitarioSemDescontoSobreDesconto", item.getValorUnitarioSemDescontoSobreDesconto());
        cv.put("aliquotaIPI", item.getAliquotaIPI());
        cv.put("aliquotaICMS", item.getAliquotaICMS());
        cv.put("aliquotaICMSST", item.getAliquotaICMSST());
        cv.put("jsonDescontosAcrescimos", item.getJsonDescontosAcrescimos());
        cv.put("chaveComposta", item.getChaveComposta());
        cv.put("jsonCamposAuxiliares", item.getJsonCamposAuxiliares());
        cv.put("percDescontoDigitado", item.getPercDescontoDigitado());
        return cv;
    }

    /**
     * Sync key 17, in the order of the table's columns; codPedido and jsonGrade are not used on
     * the device (the grid comes as key 26). An imported item is already on the server.
     */
    @Override
    public ItemPedido criarByTokenizer(StringTokenizer st) {
        // Each converter consumes the next token, so the calls must follow the file's field order
        // exactly; one call too many or too few shifts every later field.
        ItemPedido item = new ItemPedido();
        item.setCodigo(MStringTokenizer.converterParaString(st));
        // uniqueIDPedido links the item to its order; ListarByUniqueIDPedido and the joins on
        // Pedido rely on it.
        item.setUniqueIDPedido(MStringTokenizer.converterParaString(st));
        item.setCodProduto(MStringTokenizer.converterParaString(st));
        item.setCodListaPreco(MStringTokenizer.converterParaString(st));
        // The fifth token is consumed without being stored.
        MStringTokenizer.pular(st);
        item.setQuantidade(MStringTokenizer.converterParaDouble(st));
        // The type comes before the percentages but is applied only at the end, after their
        // setters have run, for the reason given in fillObject.
        int tipoAcrescimoDesconto = MStringTokenizer.converterParaInt(st);
        item.setPercentualDesconto(MStringTokenizer.converterParaDouble(st));
        item.setPercentualAcrescimo(MStringTokenizer.converterParaDouble(st));
        item.setValorDescontoUnitario(MStringTokenizer.converterParaDouble(st));
        item.setValorAcrescimoUnitario(MStringTokenizer.converterParaDouble(st));
        item.setValorUnitarioDeTabela(MStringTokenizer.converterParaDouble(st));
        item.setValorUnitarioDeVenda(MStringTokenizer.converterParaDouble(st));
        item.setValorTotalProdutosComDesconto(MStringTokenizer.converterParaDouble(st));
        item.setObservacao(MStringTokenizer.converterParaString(st));
        item.setValorTotalIPI(MStringTokenizer.converterParaDouble(st));
        item.setValorTotalICMSProprio(MStringTokenizer.converterParaDouble(st));
        item.setValorTotalICMSST(MStringTokenizer.converterParaDouble(st));
        item.setValorTotalComImpostos(MStringTokenizer.converterParaDouble(st));
        item.setValorUnitarioComImpostos(MStringTokenizer.converterParaDouble(st));
        // Read only to keep the position; the value is replaced with false before returning.
        item.setPrecisaExportar(MStringTokenizer.converterParaBoolean(st));
        // The token after precisaExportar is consumed without being stored.
        MStringTokenizer.pular(st);
        item.setUniqueId(MStringTokenizer.converterParaString(st));
        item.setMotivoBloqueio(MStringTokenizer.converterParaString(st));
        item.setValorTotalDescontoRateado(MStringTokenizer.converterParaDouble(st));
        item.setValorProdutosSemRateioDesconto(MStringTokenizer.converterParaDouble(st));
        item.setValorUnitarioSemRateioDesconto(MStringTokenizer.converterParaDouble(st));
        item.setQtdeCancelado(MStringTokenizer.converterParaDouble(st));
        item.setQtdeFaturado(MStringTokenizer.converterParaDouble(st));
        item.setValorFlexMovimentado(MStringTokenizer.converterParaDouble(st));
        item.setValorTotalProdutosSemPercCondPag(MStringTokenizer.converterParaDouble(st));
        item.setNumOpcaoPrecoPreFixado(MStringTokenizer.converterParaInt(st));
        // The date is parsed by MStringTokenizer.converterParaData here, not by the SQLite
        // date-time parser that fillObject uses.
        item.setDataHoraCadastro(MStringTokenizer.converterParaData(st));
        item.setTipoTelaEmissao(MStringTokenizer.converterParaInt(st));
        item.setPercComissao(MStringTokenizer.converterParaDouble(st));
        item.setValorTotalComissao(MStringTokenizer.converterParaDouble(st));
        item.setDescontoManual(MStringTokenizer.converterParaInt(st));
        item.setQtdeEmbalagem(MStringTokenizer.converterParaDouble(st));
        item.setUsouTabelaDesconto(MStringTokenizer.converterParaBoolean(st));
        item.setValorUnitarioListaPreco(MStringTokenizer.converterParaDouble(st));
        item.setValorTaxaAdicional(MStringTokenizer.converterParaDouble(st));
        item.setTemDescontoMix(MStringTokenizer.converterParaBoolean(st));
        item.setValorAbaterBCComissao(MStringTokenizer.converterParaDouble(st));
        item.setValorProdutosCompleto(MStringTokenizer.converterParaDouble(st));
        item.setPesoBruto(MStringTokenizer.converterParaDouble(st));
        item.setPesoLiquido(MStringTokenizer.converterParaDouble(st));
        item.setCubagem(MStringTokenizer.converterParaDouble(st));
        item.setValorFreteSugerido(MStringTokenizer.converterParaDouble(st));
        item.setValorFrete(MStringTokenizer.converterParaDouble(st));
        item.setValorUnitarioRedespacho(MStringTokenizer.converterParaDouble(st));
        item.setQuantidadeAnterior(MStringTokenizer.converterParaDouble(st));
        item.setPercMargemContribuicao(MStringTokenizer.converterParaDouble(st));
        item.setCustoReposicaoNaVenda(MStringTokenizer.converterParaDouble(st));
        item.setValorUnitarioSemDescontoSobreDesconto(MStringTokenizer.converterParaDouble(st));
        item.setAliquotaIPI(MStringTokenizer.converterParaDouble(st));
        item.setAliquotaICMS(MStringTokenizer.converterParaDouble(st));
        item.setAliquotaICMSST(MStringTokenizer.converterParaDouble(st));
        // These two JSON fields and the composite key are kept as plain strings; nothing in this
        // class parses them.
        item.setJsonDescontosAcrescimos(MStringTokenizer.converterParaString(st));
        item.setChaveComposta(MStringTokenizer.converterParaString(st));
        item.setJsonCamposAuxiliares(MStringTokenizer.converterParaString(st));
        item.setPercDescontoDigitado(MStringTokenizer.converterParaDouble(st));
        item.setAcrescimoDesconto(tipoAcrescimoDesconto == 1 ? ItemPedido.TipoDescontoAcrescimo.Acrescimo : ItemPedido.TipoDescontoAcrescimo.Desconto);
        item.setPrecisaExportar(false);
        return item;
    }

    public ItemPedido FindOneByUniqueID(String uniqueID) {
        // The limit of "1" stops at the first matching row, and no ORDER BY is given.
        Cursor cursor = db().query(Tabela(), null, "uniqueID = ?", new String[]{String.valueOf(uniqueID)}, null, null, null, "1");
        return cursorToObject(cursor);
    }

    public List<ItemPedido> ListarByUniqueIDPedido(String uniqueIDPedido) {
        // The items of one order, sorted by the local id column.
        Cursor cursor = db().query(Tabela(), null, "uniqueIDPedido = ?", new String[]{String.valueOf(uniqueIDPedido)}, null, null, "id");
        return cursorToList(cursor);
    }

    /** How many items the order has saved. */
    public int SomaQuantidadeItensPedido(String uniqueIDPedido) {
        // Counts rows, not the qtde column, so an order with two items of 5 units each gives 2.
        Cursor cursor = db().rawQuery("SELECT COUNT(1) FROM " + Tabela() + " WHERE uniqueIDPedido = ?", new String[]{String.valueOf(uniqueIDPedido)});
        return cursorToCount(cursor);
    }

    /**
     * The unique id of the n-th item of an order when the order is saved: the logged seller, the
     * order number, the position and the time, e.g. "V12-345-2-1700000000000".
     */
    public static String gerarUniqueIDItemPedido(int numPedido, int sequencia) {
        // Needs a logged seller, since its id is read without a check. The millisecond clock makes
        // the ids differ for the same order and position when the calls come at different times.
        return "V" + Util.getVendedorLogado().getIdVendedor() + "-" + numPedido + "-" + sequencia + "-" + System.currentTimeMillis();
    }

    public boolean ExistOneByCodProduto(String codProduto) {
        // True when any item of any order, sent or not, references the product.
        Cursor cursor = db().rawQuery("SELECT COUNT(1) FROM " + Tabela() + " WHERE codProduto = ?", new String[]{String.valueOf(codProduto)});
        return cursorToCount(cursor) > 0;
    }

    /** Removes the items of the orders already sent (Pedido.precisaExportar = 0). */
    public void excluirTodosSincronizados() {
        // The delete runs inside a transaction. If execSQL throws, endTransaction in the finally
        // block rolls it back because setTransactionSuccessful was not reached.
        db().beginTransaction();
        try {
            // Only items are deleted, and the orders in Pedido stay as they are. Items whose order
            // has precisaExportar = 1, or has no row in Pedido, are kept.
            db().execSQL("DELETE FROM " + Tabela() + " WHERE uniqueIDPedido IN ( SELECT uniqueID FROM Pedido WHERE precisaExportar = 0 )");
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * The latest purchases of the product by the client, newest first: items of its orders not
     * cancelled, of the order types that count as last sales, other than the order being edited.
     */
    public List<ItemPedido> ObterUltimasCompras(Produto produto, Cliente cliente, int quantidade) {
        // The order-type codes arrive as ready-made text that is placed into the IN clause, not
        // bound as a parameter.
        String tiposPedido = ConfigTipoPedidoDAO.getInstance().getCodigosConsideraUltimasCompras();
        // With no order type configured, no purchase can qualify, so no query is run.
        if (tiposPedido.trim().isEmpty())
            return new ArrayList<>();

        // If this is null, String.valueOf turns it into the text "null", and the <> test compares
        // against that text.
        String uniqueIdPedidoEmEdicao = PedidoEmEdicao.getInstance().getUniqueIdPedido();
        // A purchase belongs to the client when the order carries either its code or its uniqueId.
        // Results are sorted newest first by dataEmissao and cut to quantidade rows, so quantidade
        // 3 gives at most the three most recent matching items.
        String sql = "SELECT IP.* FROM " + Tabela() + " IP " +
                " INNER JOIN Pedido P ON P.uniqueID = IP.uniqueIDPedido " +
                " WHERE IP.codProduto = ? " +
                " AND ( P.codCliente = ? OR P.uniqueIdCliente = ? ) " +
                " AND P.cancelado = 0 " +
                " AND P.codTipoPedido IN ( " + tiposPedido + " ) " +
                " AND P.uniqueID <> ? " +
                " ORDER BY P.dataEmissao DESC LIMIT ?";
        // The five values follow the placeholders in order: product, client code, client uniqueId,
        // edited order, limit.
        Cursor cursor = db().rawQuery(sql, new String[]{
                String.valueOf(produto.getCodigo()),
                String.valueOf(cliente.getCodigo()),
                String.valueOf(cliente.getUniqueId()),
                String.valueOf(uniqueIdPedidoEmEdicao),
                String.valueOf(quantidade)});
        return cursorToList(cursor);
    }

    /**
     * Items of orders already sent whose auxiliary fields hold an attachment not uploaded yet
     * ("enviado":"0" inside the field's JSON).
     */
    public List<ItemPedido> listarAnexosParaExpotacao() {
        String sql = "SELECT IP.* FROM " + Tabela() + " IP " +
                " INNER JOIN Pedido P ON P.uniqueID = IP.uniqueIDPedido " +
                " WHERE P.precisaExportar = 0 AND IP.jsonCamposAuxiliares LIKE ?";
        // The Java literal yields the pattern %\"enviado\":\"0\"%, with a backslash before each
        // quote. The LIKE has no ESCAPE clause, so those backslashes must be present in the stored
        // text for a row to match.
        return cursorToList(db().rawQuery(sql, new String[]{"%\\\"enviado\\\":\\\"0\\\"%"}));
    }
}
