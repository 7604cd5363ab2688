/*
 * Stores and queries sales orders in the local SQLite Pedido table through a singleton built on
 * CustomDAO; fillObject and getContentValues map columns to Pedido fields, and criarByTokenizer
 * builds an order from a delimited import line. salvarPedidoAndItens takes the order and items
 * held by PedidoEmEdicao plus grade rows staged in ItemPedidoGradeTemp. In one transaction it
 * rewrites them, adjusts the release status of a linked main order and empties the temp tables.
 * Other methods build SQL for listings, export selection, order numbering, credit-limit totals and
 * flex totals. All of them use the db handle that getInstance opens or reopens.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.aplicacao.base.RetornoListagemPedidos;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedidoGrade;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Status;
import br.com.fennofen.demander.dominio.sqlite.model.StatusLiberacaoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.gambiarras.UcValidarGradeNoItemPedido;
import br.com.fennofen.demander.negocio.logs.pedido.LogFuncionalidadePedidoController;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.backup.BackupArquivoJsonPedido;
import br.com.fennofen.demander.negocio.pedido.use_case.UcValidarBloqueioPedidoPrincipalRelacionado;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * The three small overrides give CustomDAO the table name and the uniqueID column and value;
 * excluir below works by the integer id instead.
 */
public class PedidoDAO extends CustomDAO<Pedido> {

    /**
     * Created eagerly without a database; getInstance fills in db on first use, so reaching this
     * field directly before getInstance has run leaves db unset.
     */
    protected static PedidoDAO instance = new PedidoDAO();

    @NonNull
    @Override
    protected String Tabela() {
        return "Pedido";
    }

    @NonNull
    @Override
    protected String colunaDeleteUpdate() {
        return "uniqueID";
    }

    @NonNull
    @Override
    protected String valorDeleteUpdate(@NonNull Pedido item) {
        return item.getUniqueID();
    }

    /**
     * Synchronized so concurrent first calls open the database only once. A handle that was closed
     * elsewhere is replaced with a fresh writable one from DBHelper, which is why callers should
     * use this accessor rather than the field.
     */
    public static synchronized PedidoDAO getInstance() {
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        return instance;
    }

    /**
     * Reads each column by name, so the cursor must come from a query that returns the Pedido
     * columns; getColumnIndexOrThrow raises IllegalArgumentException for a missing name. The
     * exceptions are sincronizar, looked up with getColumnIndex, and creditoPendente and
     * debitoPendente, which exist only in the result of ListarPedidosComFlexPendente. Integer
     * flags become booleans by comparing with 1, so any other stored value reads as false.
     */
    @NonNull
    @Override
    protected Pedido fillObject(@NonNull Cursor c) {
        Pedido obj = new Pedido();
        obj.setSQLLiteId(c.getInt(c.getColumnIndexOrThrow("id")));
        obj.setUniqueID(c.getString(c.getColumnIndexOrThrow("uniqueID")));
        obj.setCodigo(c.getInt(c.getColumnIndexOrThrow("codigo")));
        obj.setOrigemPedido(c.getInt(c.getColumnIndexOrThrow("origemPedido")));
        obj.setCodCliente(c.getString(c.getColumnIndexOrThrow("codCliente")));
        obj.setCodCondicaoPagamento(c.getString(c.getColumnIndexOrThrow("codCondicaoPagamento")));
        obj.setCodFormaPagamento(c.getString(c.getColumnIndexOrThrow("codFormaPagamento")));
        obj.setCodStatus(c.getString(c.getColumnIndexOrThrow("codStatus")));
        obj.setCodFilialUnidade(c.getString(c.getColumnIndexOrThrow("codFilial")));
        obj.setCodTransportadora(c.getString(c.getColumnIndexOrThrow("codTransportadora")));
        obj.setCodRedespacho(c.getString(c.getColumnIndexOrThrow("codRedespacho")));
        obj.setCodPortador(c.getString(c.getColumnIndexOrThrow("codPortador")));
        obj.setCodVendedor(c.getString(c.getColumnIndexOrThrow("codVendedor")));
        obj.setCodVendedorEmissor(c.getString(c.getColumnIndexOrThrow("codVendedorEmissor")));
        obj.setCodListaPreco(c.getString(c.getColumnIndexOrThrow("codListaPreco")));
        obj.setCpfCNPJCliente(c.getString(c.getColumnIndexOrThrow("cpfCNPJCliente")));
        obj.setNumOrdemCompra(c.getString(c.getColumnIndexOrThrow("numOrdemCompra")));
        // Dates are kept as text. dataEmissao carries date and time and previsaoEntrega only the
        // date, matching the DateTimeToSqlLite and DateToSqlLite calls in getContentValues.
        obj.setDataEmissao(Data.StrSqlLiteToDateTime(c.getString(c.getColumnIndexOrThrow("dataEmissao"))));
        obj.setPrevisaoEntrega(Data.StrSqlLiteToDate(c.getString(c.getColumnIndexOrThrow("previsaoEntrega"))));
        obj.setValorProdutosComDescAcres(c.getDouble(c.getColumnIndexOrThrow("valorProdutosComDescAcres")));
        obj.setValorTotalPedido(c.getDouble(c.getColumnIndexOrThrow("valorTotalPedido")));
        obj.setValorProdutosSemDescAcres(c.getDouble(c.getColumnIndexOrThrow("valorProdutosSemDescAcres")));
        obj.setQtdeItens(c.getInt(c.getColumnIndexOrThrow("qtdeItens")));
        obj.setCodTipoPedido(c.getInt(c.getColumnIndexOrThrow("codTipoPedido")));
        obj.setSequencialVendedor(c.getString(c.getColumnIndexOrThrow("sequencialVendedor")));
        obj.setNumPedido(c.getInt(c.getColumnIndexOrThrow("numPedido")));
        obj.setIMEI(c.getString(c.getColumnIndexOrThrow("IMEI")));
        obj.setOperacaoFiscal(c.getString(c.getColumnIndexOrThrow("operacaoFiscal")));
        obj.setObservacao(c.getString(c.getColumnIndexOrThrow("observacao")));
        obj.setObservacaoCliente(c.getString(c.getColumnIndexOrThrow("observacaoCliente")));
        obj.setCampoLivre1(c.getString(c.getColumnIndexOrThrow("campoLivre1")));
        obj.setCampoLivre2(c.getString(c.getColumnIndexOrThrow("campoLivre2")));
        obj.setCampoLivre3(c.getString(c.getColumnIndexOrThrow("campoLivre3")));
        obj.setPrecisaExportar(c.getInt(c.getColumnIndexOrThrow("precisaExportar")) == 1);
        obj.setPrecisaReenviar(c.getInt(c.getColumnIndexOrThrow("precisaReenviar")) == 1);
        obj.setLongitude(c.getString(c.getColumnIndexOrThrow("longitude")));
        obj.setLatitude(c.getString(c.getColumnIndexOrThrow("latitude")));
        obj.setProvider(c.getString(c.getColumnIndexOrThrow("provider")));
        obj.setValorFrete(c.getDouble(c.getColumnIndexOrThrow("valorFrete")));
        // Android's getInt returns 0 for NULL, so this null check keeps the Pedido default
        // tipoFrete instead of turning a missing value into 0; codRota below is read the same way.
        if (!c.isNull(c.getColumnIndexOrThrow("TipoFrete"))) {
            obj.setTipoFrete(c.getInt(c.getColumnIndexOrThrow("TipoFrete")));
        }
        obj.setSincronizar(c.getInt(c.getColumnIndex("sincronizar")) == 1);
        obj.setValorIPI(c.getDouble(c.getColumnIndexOrThrow("valorIPI")));
        obj.setValorICMS_ST(c.getDouble(c.getColumnIndexOrThrow("valorICMS_ST")));
        obj.setCancelado(c.getInt(c.getColumnIndexOrThrow("cancelado")) == 1);
        obj.setTipoDesconto(c.getString(c.getColumnIndexOrThrow("tipoDesconto")));
        obj.setPercentualDescontoANivelDePedido(c.getDouble(c.getColumnIndexOrThrow("percentualDescontoDoPedido")));
        obj.setValorDescontoDoPedido(c.getDouble(c.getColumnIndexOrThrow("valorDescontoDoPedido")));
        obj.setPercJurosCondPag(c.getDouble(c.getColumnIndexOrThrow("percJurosCondPag")));
        obj.setNumPedidoOrigem(c.getString(c.getColumnIndexOrThrow("numPedidoOrigem")));
        obj.setValorTotalComissao(c.getDouble(c.getColumnIndexOrThrow("valorTotalComissao")));
        obj.setUniqueIDPedidoPrincipal(c.getString(c.getColumnIndexOrThrow("uniqueIDPedidoPrincipal")));
        obj.setJsonCamposAuxiliares(c.getString(c.getColumnIndexOrThrow("jsonCamposAuxiliares")));
        obj.setUsouTabelaDesconto(c.getInt(c.getColumnIndexOrThrow("usouTabelaDesconto")) == 1);
        obj.setCodTipoDesconto(c.getString(c.getColumnIndexOrThrow("codTipoDesconto")));
        obj.setTotalTaxaAdicional(c.getDouble(c.getColumnIndexOrThrow("totalTaxaAdicional")));
        obj.setValorAbaterBCComissao(c.getDouble(c.getColumnIndexOrThrow("valorAbaterBCComissao")));
        // Only a non-empty segment is copied, so an empty string in the column leaves the object's
        // own default in place.
        if (c.getString(c.getColumnIndexOrThrow("idSegmento")) != null && !Util.isEmpty(c.getString(c.getColumnIndexOrThrow("idSegmento")))) {
            obj.setIdSegmento(c.getString(c.getColumnIndexOrThrow("idSegmento")));
        }
        // getColumnIndex returns -1 when the column is absent, so plain SELECT * cursors skip
        // these two; only the aliased subqueries in ListarPedidosComFlexPendente produce them.
        if (c.getColumnIndex("creditoPendente") >= 0)
            obj.setCreditoFlexPendente(c.getDouble(c.getColumnIndexOrThrow("creditoPendente")));
        if (c.getColumnIndex("debitoPendente") >= 0)
            obj.setDebitoFlexPendente(c.getDouble(c.getColumnIndexOrThrow("debitoPendente")));

        obj.comPesoBruto(c.getDouble(c.getColumnIndexOrThrow("pesoBruto")));
        obj.comPesoLiquido(c.getDouble(c.getColumnIndexOrThrow("pesoLiquido")));
        obj.comCubagem(c.getDouble(c.getColumnIndexOrThrow("cubagem")));

        obj.setUniqueIdEnderecoEntrega(c.getString(c.getColumnIndexOrThrow("uniqueIdEnderecoEntrega")));
        obj.setUniqueIdEnderecoFaturamento(c.getString(c.getColumnIndexOrThrow("uniqueIdEnderecoFaturamento")));
        obj.setUniqueIdEnderecoCobranca(c.getString(c.getColumnIndexOrThrow("uniqueIdEnderecoCobranca")));
        obj.setObservacaoIntegracao(c.getString(c.getColumnIndexOrThrow("observacaoIntegracao")));
        obj.setPercMargemContribuicao(c.getDouble(c.getColumnIndexOrThrow("percMargemContribuicao")));
        obj.setCustoReposicaoNaVenda(c.getDouble(c.getColumnIndexOrThrow("custoReposicaoNaVenda")));
        obj.setCodStatusLiberacao(c.getInt(c.getColumnIndexOrThrow("codStatusLiberacao")));
        obj.setMotivoBloqueio(c.getString(c.getColumnIndexOrThrow("motivoBloqueio")));
        obj.setIdUserLiberacao(c.getInt(c.getColumnIndexOrThrow("idUserLiberacao")));
        obj.setMotivoLiberacao(c.getString(c.getColumnIndexOrThrow("motivoLiberacao")));
        obj.setPedidoImpresso(c.getInt(c.getColumnIndexOrThrow("pedidoImpresso")) == 1);
        obj.setUniqueIdCliente(c.getString(c.getColumnIndexOrThrow("uniqueIdCliente")));
        obj.setDescontoDestacado(c.getDouble(c.getColumnIndexOrThrow("descontoDestacado")));
        obj.setPercDescontoSobreDesconto(c.getDouble(c.getColumnIndexOrThrow("percDescontoSobreDesconto")));
        obj.setJsonDescontosAcrescimos(c.getString(c.getColumnIndexOrThrow("jsonDescontosAcrescimos")));
        obj.setValorDespesasAcessorias(c.getDouble(c.getColumnIndexOrThrow("valorDespesasAcessorias")));
        obj.setNumPedidoERP(c.getString(c.getColumnIndexOrThrow("numPedidoERP")));

        // The column is codDivisaoVendas while the property is codDivisaoVenda; getContentValues
        // writes the same column name.
        obj.setCodDivisaoVenda(c.getString(c.getColumnIndexOrThrow("codDivisaoVendas")));

        if (!c.isNull(c.getColumnIndexOrThrow("codRota"))){
            obj.setCodRota(c.getInt(c.getColumnIndexOrThrow("codRota")));
        }
        obj.setValorTotalRedespacho(c.getDouble(c.getColumnIndexOrThrow("valorTotalRedespacho")));

        return obj;
    }

    /**
     * Inverse of fillObject, with two differences: id is left out so SQLite assigns it on insert,
     * and the computed creditoPendente and debitoPendente are not stored. Several column names
     * differ from the getters: codFilial holds getCodFilialUnidade and percentualDescontoDoPedido
     * holds getPercentualDescontoANivelDePedido. A column added here must also be read in
     * fillObject and, for imported data, in criarByTokenizer.
     */
    @NonNull
    @Override
    protected ContentValues getContentValues(@NonNull Pedido obj) {
        ContentValues val = new ContentValues();

        val.put("codigo", obj.getCodigo());
        val.put("origemPedido", obj.getOrigemPedido());
        val.put("uniqueID", obj.getUniqueID());
        val.put("codCliente", obj.getCodCliente());
        val.put("codCondicaoPagamento", obj.getCodCondicaoPagamento());
        val.put("codFormaPagamento", obj.getCodFormaPagamento());
        val.put("codStatus", obj.getCodStatus());
        val.put("codFilial", obj.getCodFilialUnidade());
        val.put("codTransportadora", obj.getCodTransportadora());
        val.put("codRedespacho", obj.getCodRedespacho());
        val.put("codPortador", obj.getCodPortador());
        val.put("codVendedor", obj.getCodVendedor());
        val.put("codVendedorEmissor", obj.getCodVendedorEmissor());
        val.put("codListaPreco", obj.getCodListaPreco());
        val.put("cpfCNPJCliente", obj.getCpfCNPJCliente());
        val.put("numOrdemCompra", obj.getNumOrdemCompra());
        val.put("dataEmissao", Data.DateTimeToSqlLite(obj.getDataEmissao()));
        val.put("previsaoEntrega", Data.DateToSqlLite(obj.getPrevisaoEntrega()));
        val.put("valorProdutosComDescAcres", obj.getValorProdutosComDescAcres());
        val.put("valorTotalPedido", obj.getValorTotalPedido());
        val.put("valorProdutosSemDescAcres", obj.getValorProdutosSemDescAcres());
        val.put("qtdeItens", obj.getQtdeItens());
        val.put("codTipoPedido", obj.getCodTipoPedido());
        val.put("observacao", obj.getObservacao());
        val.put("observacaoCliente", obj.getObservacaoCliente());
        val.put("sequencialVendedor", obj.getSequencialVendedor());
        val.put("numPedido", obj.getNumPedido());
        val.put("IMEI", obj.getIMEI());
        val.put("operacaoFiscal", obj.getOperacaoFiscal());
        val.put("campoLivre1", obj.getCampoLivre1());
        val.put("campoLivre2", obj.getCampoLivre2());
        val.put("campoLivre3", obj.getCampoLivre3());
        val.put("precisaExportar", obj.getPrecisaExportar() ? 1 : 0);
        val.put("precisaReenviar", obj.getPrecisaReenviar() ? 1 : 0);
        val.put("latitude", obj.getLatitude());
        val.put("longitude", obj.getLongitude());
        val.put("provider", obj.getProvider());
        val.put("valorFrete", obj.getValorFrete());
        val.put("TipoFrete", obj.getTipoFrete());
        // sincronizar and cancelado are put as Boolean objects, which Android binds as 1 or 0, the
        // values fillObject compares against.
        val.put("sincronizar", obj.isSincronizar());
        val.put("valorIPI", obj.getValorIPI());
        val.put("valorICMS_ST", obj.getValorICMS_ST());
        val.put("cancelado", obj.isCancelado());
        val.put("tipoDesconto", obj.getTipoDesconto());
        val.put("percentualDescontoDoPedido", obj.getPercentualDescontoANivelDePedido());
        val.put("valorDescontoDoPedido", obj.getValorDescontoDoPedido());
        val.put("percJurosCondPag", obj.getPercJurosCondPag());
        val.put("numPedidoOrigem", obj.getNumPedidoOrigem());
        val.put("valorTotalComissao", obj.getValorTotalComissao());
        val.put("uniqueIDPedidoPrincipal", obj.getUniqueIDPedidoPrincipal());
        val.put("jsonCamposAuxiliares", obj.getJsonCamposAuxiliares());
        val.put("idSegmento", obj.getIdSegmento());
        val.put("usouTabelaDesconto", obj.getUsouTabelaDesconto() ? 1 : 0);
        val.put("codTipoDesconto", obj.getCodTipoDesconto());
        val.put("totalTaxaAdicional", obj.getTotalTaxaAdicional());
        val.put("valorAbaterBCComissao", obj.getValorAbaterBCComissao());
        val.put("pesoBruto", obj.getPesoBruto());
        val.put("pesoLiquido", obj.getPesoLiquido());
        val.put("cubagem", obj.getCubagem());
        val.put("uniqueIdEnderecoEntrega", obj.getUniqueIdEnderecoEntrega());
        val.put("uniqueIdEnderecoFaturamento", obj.getUniqueIdEnderecoFaturamento());
        val.put("uniqueIdEnderecoCobranca", obj.getUniqueIdEnderecoCobranca());
        val.put("observacaoIntegracao", obj.getObservacaoIntegracao());
        val.put("percMargemContribuicao", obj.getPercMargemContribuicao());
        val.put("custoReposicaoNaVenda", obj.getCustoReposicaoNaVenda());
        val.put("codStatusLiberacao", obj.getCodStatusLiberacao());
        val.put("motivoBloqueio", obj.getMotivoBloqueio());
        val.put("idUserLiberacao", obj.getIdUserLiberacao());
        val.put("motivoLiberacao", obj.getMotivoLiberacao());
        val.put("pedidoImpresso", obj.isPedidoImpresso() ? 1 : 0);
        val.put("uniqueIdCliente", obj.getUniqueIdCliente());
        val.put("descontoDestacado", obj.getDescontoDestacado());
        val.put("percDescontoSobreDesconto", obj.getPercDescontoSobreDesconto());
        val.put("jsonDescontosAcrescimos", obj.getJsonDescontosAcrescimos());
        val.put("valorDespesasAcessorias", obj.getValorDespesasAcessorias());
        val.put("numPedidoERP", obj.getNumPedidoERP());
        val.put("valorTotalRedespacho", obj.getValorTotalRedespacho());
        val.put("codRota", obj.getCodRota());
        val.put("codDivisaoVendas", obj.getCodDivisaoVenda());


        return val;
    }

    /**
     * Each MStringTokenizer call consumes one token in a fixed order, so the reads must follow the
     * exact field order of the import line; adding or removing a read shifts every later field.
     * The first token, the uniqueID, is read raw with nextToken. The trailing numeric comments
     * mark running field counts.
     */
    @NonNull
    @Override
    public Pedido criarByTokenizer(@NonNull StringTokenizer tokenizer) {
        String uniqueID = tokenizer.nextToken();
        Pedido pedido = new Pedido();
        pedido.setUniqueID(uniqueID);
        pedido.setCodigo(MStringTokenizer.converterParaInt(tokenizer));
        pedido.setCodFormaPagamento(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCodCondicaoPagamento(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCodStatus(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCodFilialUnidade(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCodCliente(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCpfCNPJCliente(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCodListaPreco(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCodVendedor(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCodPortador(MStringTokenizer.converterParaString(tokenizer)); //10
        pedido.setNumPedido(MStringTokenizer.converterParaInt(tokenizer));
        pedido.setSequencialVendedor(MStringTokenizer.converterParaString(tokenizer));
        pedido.setNumOrdemCompra(MStringTokenizer.converterParaString(tokenizer));
        pedido.setDataEmissao(MStringTokenizer.converterParaData(tokenizer));
        pedido.setValorProdutosComDescAcres(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setValorProdutosSemDescAcres(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setQtdeItens(MStringTokenizer.converterParaInt(tokenizer));
        pedido.setIMEI(MStringTokenizer.converterParaString(tokenizer));
        pedido.setOperacaoFiscal(MStringTokenizer.converterParaString(tokenizer));
        // Line breaks arrive encoded as <br> in the import text and are turned back into newlines;
        // atualizarBloqueioDoPedidoPrincipal applies the reverse encoding when it writes a block
        // reason.
        String obs = MStringTokenizer.converterParaString(tokenizer);

        if (obs.contains("<br>")) {
            obs = obs.replace("<br>", "\n");
        }
        pedido.setObservacao(obs);//20
        pedido.setCampoLivre1(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCampoLivre2(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCampoLivre3(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCodTipoPedido(MStringTokenizer.converterParaInt(tokenizer));
        pedido.setPrevisaoEntrega(MStringTokenizer.converterParaData(tokenizer));
        pedido.setCodVendedorEmissor(MStringTokenizer.converterParaString(tokenizer));
        pedido.setLatitude(MStringTokenizer.converterParaString(tokenizer));
        pedido.setLongitude(MStringTokenizer.converterParaString(tokenizer));
        pedido.setOrigemPedido(MStringTokenizer.converterParaInt(tokenizer));
        pedido.setValorFrete(MStringTokenizer.converterParaDouble(tokenizer));//30
        pedido.setValorTotalPedido(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setTipoFrete(MStringTokenizer.converterParaInt(tokenizer));
        pedido.setValorIPI(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setValorICMS_ST(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setCancelado(MStringTokenizer.converterParaBoolean(tokenizer));
        // replaceAll takes a regex, but <br> contains no special characters, so it behaves like
        // the replace used for observacao.
        pedido.setObservacaoCliente(MStringTokenizer.converterParaString(tokenizer).replaceAll("<br>", "\n"));
        pedido.setTipoDesconto(MStringTokenizer.converterParaString(tokenizer));
        pedido.setPercentualDescontoANivelDePedido(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setValorDescontoDoPedido(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setPercJurosCondPag(MStringTokenizer.converterParaDouble(tokenizer)); //40
        pedido.setProvider(MStringTokenizer.converterParaString(tokenizer));
        pedido.setValorTotalComissao(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setUniqueIDPedidoPrincipal(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCodTransportadora(MStringTokenizer.converterParaString(tokenizer));
        pedido.setCodRedespacho(MStringTokenizer.converterParaString(tokenizer));
        pedido.setUniqueIdEnderecoEntrega(MStringTokenizer.converterParaString(tokenizer));

        // If reading either of these two fields throws, the stack trace is printed and parsing
        // continues with usouTabelaDesconto, leaving those fields at their defaults.
        try {
            pedido.setJsonCamposAuxiliares(MStringTokenizer.converterParaString(tokenizer));
            pedido.setIdSegmento(MStringTokenizer.converterParaString(tokenizer));
        } catch (Exception e) {
            e.printStackTrace();
        }

        pedido.setUsouTabelaDesconto(MStringTokenizer.converterParaBoolean(tokenizer));
        pedido.setCodTipoDesconto(MStringTokenizer.converterParaString(tokenizer));
        pedido.setTotalTaxaAdicional(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setValorAbaterBCComissao(MStringTokenizer.converterParaDouble(tokenizer));

        // This token is consumed and discarded, and pesoBruto is the field after it; the two later
        // pular calls skip a field the same way.
        MStringTokenizer.pular(tokenizer);

        pedido.comPesoBruto(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.comPesoLiquido(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.comCubagem(MStringTokenizer.converterParaDouble(tokenizer));

        pedido.setUniqueIdEnderecoFaturamento(MStringTokenizer.converterParaString(tokenizer));
        pedido.setUniqueIdEnderecoCobranca(MStringTokenizer.converterParaString(tokenizer));
        pedido.setObservacaoIntegracao(MStringTokenizer.converterParaString(tokenizer));
        pedido.setPercMargemContribuicao(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setCustoReposicaoNaVenda(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setCodStatusLiberacao(MStringTokenizer.converterParaInteger(tokenizer));
        pedido.setMotivoBloqueio(MStringTokenizer.converterParaString(tokenizer));
        pedido.setIdUserLiberacao(MStringTokenizer.converterParaInt(tokenizer));
        pedido.setMotivoLiberacao(MStringTokenizer.converterParaString(tokenizer));
        pedido.setUniqueIdCliente(MStringTokenizer.converterParaString(tokenizer));
        pedido.setDescontoDestacado(MStringTokenizer.converterParaDouble(tokenizer));

        MStringTokenizer.pular(tokenizer);

        pedido.setPercDescontoSobreDesconto(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setJsonDescontosAcrescimos(MStringTokenizer.converterParaString(tokenizer));
        pedido.setValorDespesasAcessorias(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setNumPedidoERP(MStringTokenizer.converterParaString(tokenizer));

        MStringTokenizer.pular(tokenizer);

        pedido.setValorTotalRedespacho(MStringTokenizer.converterParaDouble(tokenizer));
        pedido.setCodRota(MStringTokenizer.converterParaInteger(tokenizer));
        pedido.setCodDivisaoVenda(MStringTokenizer.converterParaString(tokenizer));

        // Imported orders have export, resend and sync all cleared, which keeps them out of
        // ListarParaExpotacao, ExportarUnicoPedido and ListarPrecisaExportar.
        pedido.setPrecisaExportar(false);
        pedido.setSincronizar(false);
        pedido.setPrecisaReenviar(false);
        return pedido;
    }

    /**
     * The saved copy is read before anything is written, so the previous main-order link can still
     * be compared. Items are deleted before the order is saved and re-inserted after it, and the
     * temp tables are cleared last. If any step throws, endTransaction runs without
     * setTransactionSuccessful and SQLite rolls everything back, including the temp-table
     * clearing, so the staged data survives for another attempt. The backup runs only after
     * commit, so its failure reaches the caller with the order already stored.
     */
    public void salvarPedidoAndItens() throws Exception {
        Pedido pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();
        List<ItemPedido> itens = PedidoEmEdicao.getInstance().getItensDoPedido();
        // Grade rows for every product are loaded from the temp table once, before the
        // transaction, and filtered per item later.
        List<ItemPedidoGrade> gradesDeTodosOsProdutos = ItemPedidoGradeTempDAO.getInstance().ListarTodos();

        try {
            db.beginTransaction();
            Pedido pedidoSalvo = FindOneByUniqueID(pedido.getUniqueID());
            deletarItensPedidoEItensGrade(pedido, itens);
            salvarPedido(pedido);
            atualizarBloqueioDoPedidoPrincipal(pedido, pedidoSalvo);
            salvarItensPedidoEItensGrade(pedido, itens, gradesDeTodosOsProdutos);
            limparTabelasTemp();

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        salvarBackupPedidoSeNecessario();
    }

    /**
     * Removes the previous items by the order's uniqueID. Grade rows are then removed when linked
     * by an item's codigo, by an item's uniqueId or directly by codPedido, so rows saved under any
     * of those identifiers are cleared before re-insertion. Both IN lists come from the in-memory
     * items, whose uniqueIds still hold the values they had before this save.
     */
    private void deletarItensPedidoEItensGrade(Pedido pedido, List<ItemPedido> itens) {
        db.delete(
            "ItemPedido",
            "uniqueIDPedido = ? ",
            new String[]{String.valueOf(pedido.getUniqueID())}
        );

        db.delete("ItemPedidoGrade",
            String.format(" %s IN ( %s ) OR %s IN (%s) OR %s = ? ",
                "codItemPedido",
                ListUtils.converterListStringParaStringSql(itens.stream().map(ItemPedido::getCodigo).collect(Collectors.toList())),
                "codItemPedido",
                ListUtils.converterListStringParaStringSql(itens.stream().map(ItemPedido::getUniqueId).collect(Collectors.toList())),
                "codPedido"
            ),
            new String[]{String.valueOf(pedido.getUniqueID())}
        );
    }

    /**
     * Uses the base class's salvarSemTransacao because the caller already holds the transaction.
     */
    private void salvarPedido(Pedido pedido) {
        salvarSemTransacao(pedido);
    }

    /**
     * First undoes a block that a former main order may no longer need, then asks
     * UcValidarBloqueioPedidoPrincipalRelacionado whether the current main order must be blocked.
     * The update only touches a main order whose codStatusLiberacao is still LIBERADO, so one that
     * is already blocked or pending keeps its status and reason. Newlines in the reason become
     * <br> for observacaoIntegracao, and precisaExportar is set so the changed main order is sent
     * again.
     */
    private void atualizarBloqueioDoPedidoPrincipal(Pedido pedido, Pedido pedidoSalvo) {
        UcValidarBloqueioPedidoPrincipalRelacionado ucValidarBloqueio = new UcValidarBloqueioPedidoPrincipalRelacionado();
        liberarPedidoPrincipalAnteriorSeNecessario(pedido, pedidoSalvo, ucValidarBloqueio);

        Pedido pedidoPrincipal = FindOneByUniqueID(pedido.getUniqueIDPedidoPrincipal());
        if (!ucValidarBloqueio.deveBloquearPedidoPrincipal(pedido, pedidoPrincipal)) {
            return;
        }

        String motivoBloqueio = ucValidarBloqueio.obterMotivoBloqueio(pedido);
        ContentValues val = new ContentValues();
        val.put(
            "codStatusLiberacao",
            StatusLiberacaoPedido.PENDENCIA_PEDIDO_RELACIONADO.toInt()
        );
        val.put("motivoBloqueio", motivoBloqueio);
        val.put("observacaoIntegracao", motivoBloqueio.replace("\n", "<br>"));
        val.put("precisaExportar", 1);
        db.update(
            Tabela(),
            val,
            "uniqueID = ? AND codStatusLiberacao = ?",
            new String[]{pedidoPrincipal.getUniqueID(), String.valueOf(StatusLiberacaoPedido.LIBERADO.toInt())}
        );
    }

    /**
     * Runs only when an earlier version of this order exists and still has precisaExportar set.
     * The former main order is released only if three things hold: the use case allows it, the
     * link now points elsewhere, and no other order linked to it is blocked or pending. The update
     * is limited to rows in PENDENCIA_PEDIDO_RELACIONADO, so a main order blocked for another
     * reason stays untouched.
     */
    private void liberarPedidoPrincipalAnteriorSeNecessario(Pedido pedido, Pedido pedidoSalvo, UcValidarBloqueioPedidoPrincipalRelacionado ucValidarBloqueio) {
        if (pedidoSalvo == null || !pedidoSalvo.getPrecisaExportar()) {
            return;
        }

        String uniqueIdPedidoPrincipalAnterior = pedidoSalvo.getUniqueIDPedidoPrincipal();
        if (ucValidarBloqueio.deveLiberarPedidoPrincipal(uniqueIdPedidoPrincipalAnterior)
                && !uniqueIdPedidoPrincipalAnterior.equals(pedido.getUniqueIDPedidoPrincipal())
                && !existeOutroPedidoRelacionadoBloqueado(uniqueIdPedidoPrincipalAnterior, pedido.getUniqueID())) {

            ContentValues val = new ContentValues();
            val.put(
                "codStatusLiberacao",
                StatusLiberacaoPedido.LIBERADO.toInt()
            );
            val.putNull("motivoBloqueio");
            val.putNull("observacaoIntegracao");
            val.put("precisaExportar", 1);
            db.update(
                Tabela(),
                val,
                "uniqueID = ? AND codStatusLiberacao = ?",
                new String[]{uniqueIdPedidoPrincipalAnterior, String.valueOf(StatusLiberacaoPedido.PENDENCIA_PEDIDO_RELACIONADO.toInt())}
            );
        }
    }

    /**
     * Looks for at most one order, other than the current one, that points to the same main order
     * with status BLOQUEADO or PENDENCIA_PEDIDO_RELACIONADO; moveToFirst is true when such a row
     * exists. The cursor is closed in finally even if moveToFirst throws.
     */
    private boolean existeOutroPedidoRelacionadoBloqueado(String uniqueIdPedidoPrincipalAnterior, String uniqueIdPedidoAtual) {
        Cursor cursor = db.query(
            Tabela(),
            new String[]{"uniqueID"},
            "uniqueIDPedidoPrincipal = ? AND uniqueID <> ? AND codStatusLiberacao IN (?, ?)",
            new String[]{
                uniqueIdPedidoPrincipalAnterior,
                uniqueIdPedidoAtual,
                String.valueOf(StatusLiberacaoPedido.BLOQUEADO.toInt()),
                String.valueOf(StatusLiberacaoPedido.PENDENCIA_PEDIDO_RELACIONADO.toInt())
            },
            null,
            null,
            null,
            "1"
        );

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Items are renumbered from 1 in list order on every save.
     * ItemPedidoDAO.gerarUniqueIDItemPedido combines numPedido with that sequence, so an item's
     * uniqueId depends on its position. For products with grade, the staged grade rows with the
     * same codProduto are validated by UcValidarGradeNoItemPedido, whose exception aborts the
     * whole save. insertOrThrow also raises on a SQL failure, so a half-written order is rolled
     * back rather than left in the table.
     */
    private void salvarItensPedidoEItensGrade(Pedido pedido, List<ItemPedido> itens, List<ItemPedidoGrade> gradesDeTodosOsProdutos) throws Exception {
        int sequencia = 1;
        for (ItemPedido itemPedido : itens) {
            List<ItemPedidoGrade> gradesDoProduto = new ArrayList<>();
            if (itemPedido.getProduto().temGrade()) {
                gradesDoProduto = gradesDeTodosOsProdutos.stream()
                    .filter(g -> g.getCodProduto().equals(itemPedido.getCodProduto()))
                    .collect(Collectors.toList());

                new UcValidarGradeNoItemPedido()
                    .doItemPedido(itemPedido)
                    .comOsItensDeGrades(gradesDoProduto)
                    .executar();
            }

            // Clearing the id makes the item insert as a new row; quantidadeAnterior records the
            // quantity as saved now.
            itemPedido.setSQLLiteId(null);
            itemPedido.setUniqueId(ItemPedidoDAO.gerarUniqueIDItemPedido(pedido.getNumPedido(), sequencia));
            itemPedido.setUniqueIDPedido(pedido.getUniqueID());
            itemPedido.setQuantidadeAnterior(itemPedido.getQuantidade());
            db.insertOrThrow(
                "ItemPedido",
                null,
                ItemPedidoDAO.getInstance().getContentValues(itemPedido)
            );


            // Each grade row is relinked to the item's new uniqueId and to the order's uniqueID,
            // the two keys deletarItensPedidoEItensGrade uses on the next save.
            for (ItemPedidoGrade grade : gradesDoProduto) {
                grade.setSQLLiteId(null);
                grade.setCodItemPedido(itemPedido.getUniqueId());
                grade.setCodPedido(pedido.getUniqueID());
                db.insertOrThrow(
                    "ItemPedidoGrade",
                    null,
                    ItemPedidoGradeDAO.getInstance().getContentValues(grade)
                );
            }

            // Receives the full grade list; logarItemPedidoGradeSavo filters it by product itself.
            salvarLogItemPedidoGrade(itemPedido, gradesDeTodosOsProdutos);

            sequencia++;
        }
    }

    /**
     * Empties both staging tables completely; because this runs inside the save transaction, a
     * rollback restores them.
     */
    private void limparTabelasTemp() {
        db.delete(
            "ItemPedidoTemp",
            null,
            null
        );

        db.delete(
            "ItemPedidoGradeTemp",
            null,
            null
        );
    }

    /**
     * Skipped unless ConfiguracoesAdicionais.isGravarLogSalvarPedido is enabled.
     */
    private void salvarBackupPedidoSeNecessario() throws Exception {
        if (!ConfiguracoesAdicionais.isGravarLogSalvarPedido()) {
            return;
        }

        new BackupArquivoJsonPedido().executar();
    }

    /**
     * Returns every order whose uniqueIDPedidoPrincipal equals the given order's uniqueID, in no
     * set order; listarPedidosVinculados narrows this to order types that require the link.
     */
    public List<Pedido> listarPeloPedidoPrincipal(Pedido pedido) {
        Cursor c = db.query(
                Tabela(),
                null,
                "uniqueIDPedidoPrincipal = ?",
                new String[]{String.valueOf(pedido.getUniqueID())},
                null,
                null,
                null
        );

        return cursorToList(c);
    }

    /**
     * The inner join drops orders whose type has no ConfigTipoPedido row, and the filter keeps
     * only types with exigeVinculoComPedido = 1.
     */
    public List<Pedido> listarPedidosVinculados(@NonNull String uniqueIdPedidoPrincipal) {

        String query =
        " SELECT " +
                "Pedido.* " +
                "FROM Pedido " +
                "INNER JOIN ConfigTipoPedido ON Pedido.codTipoPedido = ConfigTipoPedido.codTipoPedido " +
                "WHERE ConfigTipoPedido.exigeVinculoComPedido =  1  " +
                "AND Pedido.uniqueIDPedidoPrincipal =  ? ";

        Cursor c = db.rawQuery(query , new String[]{String.valueOf(uniqueIdPedidoPrincipal)});
        return cursorToList(c);
    }

    /**
     * Selects orders that meet three conditions: either pending flag is set, the origin is
     * accepted by getWhereOrigemPedido, and sincronizar = 1.
     */
    public List<Pedido> ListarParaExpotacao() {
        return cursorToList(
                db.query(
                        Tabela(),
                        null,
                        "(precisaExportar = 1 OR precisaReenviar = 1 ) AND " + getWhereOrigemPedido() + " AND sincronizar = 1",
                        null,
                        null,
                        null,
                        null
                )
        );
    }

    /**
     * Returns only the uniqueID text of cancelled orders, read from the single column through
     * cursorToColumnStringList.
     */
    public List<String> listarUniqueIDCancelados() {
        String query =
                "SELECT " +
                        "uniqueID " +
                        "FROM " +
                        "Pedido " +
                        "WHERE " +
                        "cancelado = 1";

        return cursorToColumnStringList(db.rawQuery(query, null), "uniqueID");
    }

    /**
     * Picks orders with precisaExportar = 0 and an accepted origin whose jsonCamposAuxiliares text
     * contains the marker from obterFiltroFotoNaoEnviadaJson. LIKE with % on both sides makes this
     * a substring test, and without an ESCAPE clause the backslashes in the marker are matched
     * literally.
     */
    public List<Pedido> ListarFotosParaExpotacao() {
        return cursorToList(
                db.query(
                        Tabela(),
                        null,
                        "(precisaExportar = 0 ) AND " + getWhereOrigemPedido() + " AND jsonCamposAuxiliares LIKE '%" + obterFiltroFotoNaoEnviadaJson() + "%' ",
                        null,
                        null,
                        null,
                        null
                )
        );
    }

    /**
     * With the ERP option off this yields ( origemPedido = 1 OR origemPedido = 4 ); with it on, OR
     * origemPedido = 2 is added inside the parentheses. The surrounding spaces let callers
     * concatenate it between AND clauses.
     */
    @NonNull
    public String getWhereOrigemPedido() {
        return " ( origemPedido = 1 OR origemPedido = 4" + adicionarFiltroOrigemERP() + " ) ";
    }

    @NonNull
    private String adicionarFiltroOrigemERP() {
        return !ConfiguracoesAdicionais.getInstance().isPermitidoEditarPedidosDoERP()
                ? "" : " OR origemPedido = 2";
    }

    /**
     * The Java literal evaluates to "enviado":"0" with a backslash before each quote, so it only
     * matches text whose quotes are themselves escaped, as in JSON nested inside a JSON string.
     */
    private String obterFiltroFotoNaoEnviadaJson() {
        return "\\\"enviado\\\":\\\"0\\\"";
    }

    /**
     * Returns the order only while it still has precisaExportar or precisaReenviar set; unlike
     * ListarParaExpotacao it checks neither origin nor sincronizar.
     */
    public Pedido ExportarUnicoPedido(@NonNull String pedidoUniqueID) {
        return cursorToObject(
                db.query(
                        Tabela(),
                        null,
                        "(precisaExportar = 1 OR precisaReenviar = 1 ) " + "and " + "uniqueID = ? ",
                        new String[]{String.valueOf(pedidoUniqueID)},
                        null,
                        null,
                        null
                )
        );
    }

    /**
     * Uses the same pending-flag test as ListarParaExpotacao, but fixes the origins to 1 and 4
     * regardless of the ERP option and skips the sincronizar check.
     */
    public List<Pedido> ListarPrecisaExportar() {
        return cursorToList(
                db.query(
                        Tabela(),
                        null,
                        "(precisaExportar = 1 OR precisaReenviar = 1 ) and (origemPedido=1 OR origemPedido=4) ",
                        null,
                        null,
                        null,
                        null
                )
        );
    }

    /**
     * Tries attempt 1, 2, 3 and so on until FindOneByUniqueID finds no order with the generated
     * id. Each attempt also reads the clock again, so both the timestamp and the trailing attempt
     * number change; the loop has no upper bound.
     */
    public String GerarProximoUniqueID() throws ETryedException {
        String uID;

        int tentativa = 1;
        uID = GerarUniqueID(Util.getVendedorLogado(), tentativa);
        Pedido pedido = getInstance().FindOneByUniqueID(uID);

        while (pedido != null) {
            tentativa += 1;
            uID = GerarUniqueID(Util.getVendedorLogado(), tentativa);
            pedido = getInstance().FindOneByUniqueID(uID);
        }

        return uID;
    }

    public static String GerarUniqueID(@NonNull Vendedor vendedor, int tentativa) throws ETryedException {
        if (vendedor == null) {
            throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.nenhum_vendedor_informado));
        }

        return "V" + vendedor.getIdVendedor() + "-" + Calendar.getInstance().getTimeInMillis() + tentativa;
    }

    /**
     * The vendor's ClienteFennofen selects one of two numbering modes. Without range control, the
     * next number is the largest numPedido this vendor issued plus one. With range control, the
     * method first validates numPedidoInicial, numPedidoAtual and numPedidoFinal. It then takes
     * the largest stored number inside the range and continues from whichever of that and
     * numPedidoAtual is higher. A number already used, above the range end or negative is
     * rejected. Every failure is an ETryedExceptionSemSentry with a localized message, and the
     * cursor is closed in finally.
     */
    public int GetNextNumPedido() throws ETryedException {
        Cursor c = null;
        int nextNumPedido = 1;
        int controle;

        try {

            Vendedor vendedorLogado = Util.getVendedorLogado();
            if (vendedorLogado == null)
                throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.nenhum_vendedor_logado));

            ClienteFennofen clienteFennofen = vendedorLogado.getClienteFennofen();
            if (clienteFennofen == null)
                throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.cliente_fennofen_nao_encontrado));

            //Verifica se o cliente controla numero pedido por faixa
            if (!clienteFennofen.getControlaPedidosPorFaixa()) {

                String sql = "SELECT MAX(numPedido) FROM " + Tabela() +
                        " WHERE codVendedorEmissor = " + vendedorLogado.getCodigo();

                c = db.rawQuery(sql, null);

                // MAX over no rows returns NULL, which Android's getInt reads as 0, so a vendor
                // with no orders starts at 1.
                if (c.moveToFirst()) {
                    //Passo o numero do pedido do cursor para a variavel
                    // e incremento ela me uma unidade pois esta variavel
                    //eh o ultimo numero pedido existente na base.
                    //nextNumPedido = ultimo numero pedido + 1
                    nextNumPedido = c.getInt(0) + 1;
                }

                return nextNumPedido;
            }

            if (Util.isEmpty(String.valueOf(vendedorLogado.getNumPedidoInicial()))) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.a_faixa_numeracao_inicial_nao_pode_ser_vazia));
            }

            if (vendedorLogado.getNumPedidoAtual() == null) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.a_faixa_numeracao_atual_nao_pode_ser_vazia));
            }

            if (Util.isEmpty(String.valueOf(vendedorLogado.getNumPedidoFinal()))) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.a_faixa_numeracao_final_nao_pode_ser_vazia));
            }

            // A final value equal to or below the initial value is rejected here; the next check
            // rejects ranges where either end is null.
            if (vendedorLogado.getNumPedidoFinal() != null && vendedorLogado.getNumPedidoInicial() != null
                    && vendedorLogado.getNumPedidoFinal() <= vendedorLogado.getNumPedidoInicial()) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.problema_com_a_faixa_numeracao));
            }

            if (vendedorLogado.getNumPedidoFinal() == null
                    || vendedorLogado.getNumPedidoInicial() == null
                    || (vendedorLogado.getNumPedidoInicial() == 0 &&
                    vendedorLogado.getNumPedidoFinal() == 0)) {

                throw new ETryedExceptionSemSentry(RString.obter(R.string.o_vendedor_nao_possui_faixa_numeracao));
            }

            // Only stored numbers inside the vendor's range count, so orders numbered outside it
            // do not push the sequence.
            String sql = "SELECT MAX(numPedido) FROM " + Tabela() +
                    " WHERE codVendedorEmissor = " + vendedorLogado.getCodigo() + " AND numPedido >= " + vendedorLogado.getNumPedidoInicial() + " AND numPedido <= " + vendedorLogado.getNumPedidoFinal();

            c = db.rawQuery(sql, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                controle = c.getInt(0);
                c.close();
            } else {
                controle = 0;
            }

            // Continues from the higher of the stored maximum and numPedidoAtual. With range 1000
            // to 1999 and numPedidoAtual 1050, a stored maximum of 1040 yields 1051 and one of
            // 1060 yields 1061. An empty range gives controle 0 and therefore numPedidoAtual + 1.
            if (controle < vendedorLogado.getNumPedidoAtual()) {
                nextNumPedido = vendedorLogado.getNumPedidoAtual() + 1;
            } else {
                nextNumPedido = controle + 1;
            }

            sql = "SELECT numPedido FROM " + Tabela() +
                    " WHERE codVendedorEmissor = " + vendedorLogado.getCodigo() + " AND numPedido = " + nextNumPedido;

            c = db.rawQuery(sql, null);

            // The candidate is rejected if this vendor already has an order with that exact
            // number.
            if (c.moveToFirst()) {
                throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.numero_pedido_invalido_este_pedido_ja_existe));
            }

            // The range end is checked after the duplicate test: with a final value of 1999, a
            // candidate of 2000 raises the message built from both numbers.
            if (nextNumPedido > vendedorLogado.getNumPedidoFinal()) {
                String mensagem = RString.obter(R.string.o_n_pedido_x_nao_pode_ser_maior_que_faixa_final_vendedor_x, nextNumPedido, vendedorLogado.getNumPedidoFinal());
                throw new ETryedExceptionSemSentry(mensagem);
            }

            if (nextNumPedido < 0) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.problema_com_a_faixa_numeracao));
            }

        } finally {
            if (c != null) c.close();
        }

        return nextNumPedido;
    }

    /**
     * Dado um Cliente e uma Data recupera o Pedido de maior valor em reais feito por ele.
     *
     * @param cliente o cliente a ser pesquisado
     * @param dataPedido Data em que o cliente deve ter feito o pedido
     * @return Um Objeto Pedido. Ou null se nao encontrado
     */
    public Pedido ultimoPedidoDoClienteNaData(Cliente cliente, Date dataPedido) {
        // Both sides go through SQLite date(), so the stored date-time is compared by day only.
        // LIMIT 1 is passed inside the orderBy argument because this query overload has no limit
        // parameter; the order with the highest valorTotalPedido that day is returned.
        if (cliente == null || dataPedido == null) return null;
        String dataSql = "date(?)";
        Cursor cursorPedidos = db.query(
                Tabela(),
                null,
                "codCliente = ?"
                        + " AND date(dataEmissao) = " + dataSql,
                new String[]{String.valueOf(cliente.getCodigo()), Data.DateToSqlLite(dataPedido)},
                null,
                null,
                "valorTotalPedido DESC LIMIT 1"
        );
        return cursorToObject(cursorPedidos);
    }

    /**
     * The where text from GetStringWhereListagemPedidos starts with FROM, so it can be prefixed
     * with different SELECT lists. The page holds at most 100 orders, sorted by dataEmissao
     * descending and then numPedido descending. Totals are filled only when calcularSomas is set;
     * otherwise the result carries only the list, the SQL and the applied filters.
     */
    public RetornoListagemPedidos<Pedido> listarPedidos(
            Vendedor vendedor,
            String busca,
            Date de,
            Date ate,
            Status codigoStatus,
            ConfigTipoPedido tipoPedido,
            boolean somenteProntoExportar,
            String codFilial,
            boolean calcularSomas
    ) {

        String where = GetStringWhereListagemPedidos(vendedor, busca, de, ate, codigoStatus, tipoPedido, somenteProntoExportar, codFilial);

        String sql = " SELECT p.* " + where;

        sql += String.format(" ORDER BY p.%s DESC, %s DESC LIMIT 100 ", "dataEmissao", "numPedido");

        Cursor c = db.rawQuery(sql, null);
        List<Pedido> lista = cursorToList(c);

        if (!calcularSomas) {
            return new RetornoListagemPedidos<>(lista, sql, obterFiltrosAplicado());
        }

        int qtdeRegistros;
        double totalPedidos = 0d;
        double totalProdutos = 0d;
        double totalFrete = 0d;
        double totalComissao = 0d;

        // Fewer than 100 rows means the page already contains every match, so totals are summed in
        // memory. For example, 37 matches are summed from the list, while exactly 100 goes to the
        // aggregate queries because the page may be truncated. In both branches cancelled orders
        // count towards totalPedidos but not towards products, freight or commission.
        if (lista.size() < 100) {
            qtdeRegistros = lista.size();

            for (Pedido p : lista) {
                totalPedidos += p.getValorTotalPedido();
                if (!p.isCancelado()) {
                    totalProdutos += p.getValorProdutosComDescAcres();
                    totalFrete += p.getValorFrete();
                    totalComissao += p.getValorTotalComissao();
                }
            }
        } else {
            // Each aggregate reuses the same where text, so the count and sums cover every match,
            // not just the 100 loaded; cursorToCount and cursorToSumColumn read the single result.
            StringBuilder builder = new StringBuilder();
            String sqlFormat;
            builder.append("SELECT COUNT(1) ");
            builder.append(where);

            qtdeRegistros = cursorToCount(db.rawQuery(builder.toString(), null));

            builder = new StringBuilder();
            sqlFormat = String.format("SELECT SUM(p.%s) ", "valorTotalPedido");
            builder.append(sqlFormat);
            builder.append(where);

            totalPedidos = cursorToSumColumn(db.rawQuery(builder.toString(), null));

            String clausulaNaoCancelado = String.format(" AND %s = 0 ", "cancelado");

            builder = new StringBuilder();

            sqlFormat = String.format("SELECT SUM(p.%s) ", "valorProdutosComDescAcres");
            builder.append(sqlFormat);
            builder.append(where);
            builder.append(clausulaNaoCancelado);

            totalProdutos = cursorToSumColumn(db.rawQuery(builder.toString(), null));

            // In this branch, freight is summed only when the ClienteFennofen controls freight.
            // Commission is summed only when the ExibirValorComissaoPedido preference is on, and
            // only for order types listed by ConfigTipoPedidoDAO.getCodigosPedidos. Otherwise
            // those totals stay 0.
            if (Util.getClienteFennofen().isControlaFretePedido()) {

                builder = new StringBuilder();

                sqlFormat = String.format("SELECT SUM(p.%s) ", "valorFrete");
                builder.append(sqlFormat);
                builder.append(where);
                builder.append(clausulaNaoCancelado);

                totalFrete = cursorToSumColumn(db.rawQuery(builder.toString(), null));
            }

            if (Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirValorComissaoPedido, false)) {

                builder = new StringBuilder();
                sqlFormat = String.format("SELECT SUM(p.%s) ", "valorTotalComissao");
                builder.append(sqlFormat);
                builder.append(where);
                builder.append(clausulaNaoCancelado);
                sqlFormat = String.format(" AND %s IN (%s) ",
                    "codTipoPedido",
                    ConfigTipoPedidoDAO.getInstance().getCodigosPedidos()
                );
                builder.append(sqlFormat);

                totalComissao = cursorToSumColumn(db.rawQuery(builder.toString(), null));

            }
        }

        return new RetornoListagemPedidos<>(
                lista,
                sql,
                obterFiltrosAplicado(),
                qtdeRegistros,
                totalPedidos,
                totalProdutos,
                totalFrete,
                totalComissao
        );
    }

    /**
     * Overload with no search, dates, status, type or branch, leaving only the vendor filters and
     * the sales-team branch filter; obterQtdeDeDiasDaUltimaCompra appends its own client clause to
     * the result.
     */
    private String GetStringWhereListagemPedidos(Vendedor vendedor) {
        return GetStringWhereListagemPedidos(
                vendedor,
                "",
                null,
                null,
                null,
                null,
                false,
                null
        );
    }

    /**
     * Returns text that begins with FROM Pedido p and a WHERE clause, so callers can prepend
     * SELECT p.*, COUNT or SUM and append more AND conditions. A search matches numPedido and
     * codCliente directly. When executarSqlLento holds for the text, it instead asks ClienteDAO
     * for matching client codes and filters with IN. With no search, WHERE 1=1 lets every later
     * fragment start with AND. Values are concatenated into the SQL rather than bound.
     */
    private String GetStringWhereListagemPedidos(
            Vendedor vendedor,
            String CodOrNomeCliente,
            Date de,
            Date ate,
            Status codigoStatus,
            ConfigTipoPedido tipoPedido,
            boolean somenteProntoExportar,
            String codFilial
    ) {
        StringBuilder where = new StringBuilder();
        where.append(" FROM Pedido p ");

        if (Util.isNotEmpty(CodOrNomeCliente)) {
            if (executarSqlLento(CodOrNomeCliente)) {

                String listaCodigos = Util.obterListaValoresParaSqlInteger(
                        ClienteDAO.
                                getInstance().
                                ListarCodigos(vendedor, CodOrNomeCliente, "", "", true, true, false, "", 1, "")
                );

                where.append(" WHERE ( p.numPedido");
                where.append(Util.ajustarFiltroBuscaInicioDesc(CodOrNomeCliente));
                where.append(" OR p.codCliente IN ( ");
                where.append(listaCodigos);
                where.append(") ) ");

            } else {

                where.append(" WHERE ( p.numPedido");
                where.append(Util.ajustarFiltroBuscaInicioDesc(CodOrNomeCliente));
                where.append(" OR p.codCliente");
                where.append(Util.ajustarFiltroBuscaInicioDesc(CodOrNomeCliente));
                where.append(" ) ");
            }
        } else {
            where.append(" WHERE 1=1 ");
        }

        where.append(adicionaFiltroVendedoresGerenciados(vendedor));

        addWherePorEquipeDeVendaFilial(where);

        if (codigoStatus != null) {
            where.append(" AND codStatus = '");
            where.append(codigoStatus.getCodigo());
            where.append("' ");
        }

        // Asking for orders ready to export replaces the type filter: when somenteProntoExportar
        // is true, tipoPedido is ignored.
        if (somenteProntoExportar) {
            where.append(" AND precisaExportar= 1 ");
        } else if (tipoPedido != null) {
            where.append(" AND codTipoPedido = ");
            where.append(tipoPedido.getCodTipoPedido());
        }

        if (Util.isNotEmpty(codFilial)) {
            where.append(" AND codFilial = '");
            where.append(codFilial);
            where.append("'");
        }

        // The period applies only when both ends are given. BETWEEN compares the stored text, so
        // both bounds use the same DateTimeToSqlLite format as dataEmissao.
        if (de != null && ate != null) {
            where.append(" AND p.dataEmissao BETWEEN '");
            where.append(Data.DateTimeToSqlLite(de));
            where.append("' AND '");
            where.append(Data.DateTimeToSqlLite(ate));
            where.append("' ");
        }

        return where.toString();
    }

    /**
     * Adds a branch restriction only when ConfiguracoesAdicionais enables sales-team branches and
     * the logged vendor is a manager. With all vendors selected, each order's codFilial and
     * codVendedor are joined as branch-hyphen-vendor text, for example 3-15, and the pair must
     * appear among those from EquipeDeVendaDAO. Otherwise the selected vendor's code is parsed as
     * an integer, which throws NumberFormatException for non-numeric text. Orders must then belong
     * to the branches of the teams through which the manager manages that vendor.
     */
    private void addWherePorEquipeDeVendaFilial(StringBuilder where) {
        if (!ConfiguracoesAdicionais.getInstance().isConsiderarEquipeDeVendaFilial() || !Util.getVendedorLogado().isGerente()) {
            return;
        }

        List<Integer> listaDeVendedoresSelecionados = new ArrayList<>();

        if (Util.getVendedorSelecionado().isVendedorTodosSelecionados()) {
            List<String> listaDeFiliaisXVendedores = EquipeDeVendaDAO
                .getInstance()
                .obterRelacaoEquipeCodFilialXVendedor();

            where.append(" AND (p.codFilial || '-' || p.codVendedor) IN ( ");
            where.append(ListUtils.converterListStringParaStringSql(listaDeFiliaisXVendedores));
            where.append(" ) ");

            return;
        }


        listaDeVendedoresSelecionados.add(Integer.parseInt(Util.getVendedorSelecionado().getCodigo()));
        List<String> filiaisDasEquipes = Util.getVendedorLogado().obterCodFiliaisDasEquipesQueGerenteGerenciaVendedorSelecionado(listaDeVendedoresSelecionados);

        where.append(" AND codFilial IN ( ");
        where.append(ListUtils.converterListStringParaStringSql(filiaisDasEquipes));
        where.append(" ) ");
    }

    /**
     * A HashSet drops duplicate codes. It starts with the given vendor and adds every managed
     * vendor when the all-vendors choice is active. The parent vendor is added when the preposto
     * option is on, the selected vendor is the logged one and a parent code exists. An order
     * matches if either codVendedor or codVendedorEmissor is in the set.
     */
    private String adicionaFiltroVendedoresGerenciados(Vendedor vendedor) {
        Set<String> listaDeCodigos = new HashSet<>();
        listaDeCodigos.add(vendedor.getCodigo());
        if (vendedor.isVendedorTodosSelecionados()) {
            listaDeCodigos.addAll(VendedorDAO.getInstance().obterListaCodVendedoresGerenciados());
        }

        if (ConfiguracoesAdicionais.getInstance().prepostoPodeVisualizaePedidosDoVendedorPai() &&
                !Util.vendedorSelecionadoDiferenteDeLogado() &&
                Util.isNotEmpty(vendedor.getCodVendedorPai())) {

            listaDeCodigos.add(vendedor.getCodVendedorPai());
        }

        String codigosEmSql = ListUtils.listaStringEmStringSql(new ArrayList<>(listaDeCodigos));

        return String.format(" AND (  p.%s IN ( %s )  OR  p.%s IN ( %s )  ) ",
                "codVendedor", codigosEmSql, "codVendedorEmissor", codigosEmSql);
    }

    /**
     * A null client raises ETryedExceptionSemSentry, while a client with an empty code yields an
     * empty list. The CASE picks the match per row. Rows with a blank uniqueIdCliente are matched
     * by cpfCNPJCliente for new clients or by codCliente otherwise, and rows that have a
     * uniqueIdCliente must equal the client's uniqueId. For example, an order with empty
     * uniqueIdCliente and codCliente 120 matches existing client 120. Arguments are bound in the
     * order they are appended, and results come newest first.
     */
    public List<Pedido> ListarPedidosCliente(Cliente cliente, Status status) throws Exception {
        if (cliente == null) {
            throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.cliente_nao_informado));
        }

        if (Util.isEmpty(cliente.getCodigo())) {
            return new ArrayList<>();
        }

        StringBuilder builder = new StringBuilder();
        List<String> argumentos = new ArrayList<>();

        builder.append(String.format("CASE WHEN %1$s IS NULL OR %1$s = '' ", "uniqueIdCliente"));
        if (cliente.isClienteNovo()) {
            builder.append(String.format("THEN %1$s = ? ", "cpfCNPJCliente"));
            argumentos.add(String.valueOf(cliente.getCpfCnpj()));
        } else {
            builder.append(String.format("THEN %1$s = ? ", "codCliente"));
            argumentos.add(String.valueOf(cliente.getCodigo()));
        }
        builder.append(String.format(" ELSE %1$s = ? ", "uniqueIdCliente"));
        argumentos.add(String.valueOf(cliente.getUniqueId()));
        builder.append(" END ");

        if (status != null) {
            builder.append(String.format(" AND %1$s = ? ", "codStatus"));
            argumentos.add(String.valueOf(status.getCodigo()));
        }

        Cursor c = db.query(Tabela(), null, builder.toString(), argumentos.toArray(new String[0]), null, null, "dataEmissao DESC");

        return cursorToList(c);
    }

    /**
     * Selects candidate main orders: orders of the same client, matched by CPF/CNPJ for new
     * clients and by code otherwise. Their type must be among
     * ConfigTipoPedidoDAO.getCodigosPedidos, and their dataEmissao text must not be earlier than
     * two days before today. An empty CPF/CNPJ returns an empty list even for a client that has a
     * code. The excluded order is compared with NOT LIKE, which acts as not-equal only while the
     * id contains no % or _.
     */
    public List<Pedido> ListarPedidosParaPedidoPrincipal(Cliente cliente, String uniqueIdPedidoIgnorado) throws Exception {
        if (cliente == null) {
            throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.cliente_nao_informado));
        }

        if (Util.isEmpty(cliente.getCpfCnpj())) {
            return new ArrayList<>();
        }

        StringBuilder builder = new StringBuilder();
        List<String> argumentos = new ArrayList<>();

        if (cliente.isClienteNovo()) {
            builder.append("cpfCNPJCliente = ?");
            argumentos.add(String.valueOf(cliente.getCpfCnpj()));
        } else {
            builder.append("codCliente=?");
            argumentos.add(String.valueOf(cliente.getCodigo()));
        }

        builder.append(" AND codTipoPedido IN (" + ConfigTipoPedidoDAO.getInstance().getCodigosPedidos() + ") ");

        builder.append(" AND dataEmissao >= '" + Data.DateToSqlLite(Data.somarDias(Data.Hoje(), -2)) + "' ");

        if (Util.isNotEmpty(uniqueIdPedidoIgnorado)) {
            builder.append(" AND uniqueID NOT LIKE ? ");
            argumentos.add(uniqueIdPedidoIgnorado);
        }

        Cursor c = db.query(Tabela(), null, builder.toString(), argumentos.toArray(new String[0]), null, null, "dataEmissao DESC");

        return cursorToList(c);
    }

    /**
     * Joins the codigo of each linked order with a comma and a space, then cuts the last two
     * characters: codes 10 and 12 give "10, 12", and no linked orders give an empty string.
     */
    public String getCodigosPedidosVinculados(Pedido pedidoPrincipal) {

        List<Pedido> pedidos = ListarTodosByUniqueIdPedidoPrincipal(pedidoPrincipal.getUniqueID());
        String codigos = "";

        for (Pedido pedido : pedidos) {
            codigos += pedido.getCodigo() + ", ";
        }

        if (pedidos.size() > 0) {
            codigos = codigos.substring(0, codigos.length() - 2);
        }

        return codigos;
    }

    /**
     * Same rows as listarPeloPedidoPrincipal, but ordered by dataEmissao, newest first.
     */
    public List<Pedido> ListarTodosByUniqueIdPedidoPrincipal(String uniqueIdPedidoPrincipal) {
        String clausula = "uniqueIDPedidoPrincipal = ?";

        Cursor c = db.query(
                Tabela(),
                null,
                clausula,
                new String[]{String.valueOf(uniqueIdPedidoPrincipal)},
                null,
                null,
                "dataEmissao DESC"
        );

        return cursorToList(c);
    }

    /**
     * True when the client has at least one non-cancelled order whose dataEmissao text is on or
     * after the receipt date. The date is formatted into the SQL while the client id is bound, and
     * the query stops at one row.
     */
    public boolean temPedidosEmitidosAposDataDoRecebimentoFinanceiro(Date dataRecebimento, String uniqueIdCliente) {
        String builder = String.format(" %1$s >= '%2$s' AND %3$s = 0 AND %4$s = ?",
                "dataEmissao", Data.DateToSqlLite(dataRecebimento),
                "cancelado",
                "uniqueIdCliente"
        );
        Cursor c = db.query(
                Tabela(),
                null,
                builder,
                new String[]{String.valueOf(uniqueIdCliente)},
                null,
                null,
                "dataEmissao DESC",
                "1");

        return cursorToObject(c) != null;
    }

    /**
     * Looks the order up by integer id first, because its items and grade rows are linked by
     * uniqueID. Deleting the order, its items and its grade rows (by codPedido), and releasing a
     * blocked main order, all happen in one transaction. If no order has that id, the transaction
     * ends without setTransactionSuccessful, nothing is written and false is returned. An
     * exception also rolls back and propagates.
     */
    @Override
    public boolean excluir(int codigo) {

        Boolean resultado = null;

        db.beginTransaction();

        try {
            Pedido pedido = PedidoDAO.getInstance().ListarById(codigo);

            if (pedido != null) {
                String uniqueIDPedido = pedido.getUniqueID();
                db.delete(Tabela(), "id=?", new String[]{String.valueOf(codigo)});
                db.delete("ItemPedido", "uniqueIDPedido = ?", new String[]{String.valueOf(uniqueIDPedido)});
                db.delete("ItemPedidoGrade", "codPedido = ?", new String[]{String.valueOf(uniqueIDPedido)});

                liberarPedidoPrincipalAposExcluirRelacionado(pedido);

                db.setTransactionSuccessful();

                resultado = true;
            }

        } finally {
            db.endTransaction();
        }

        return resultado == null ? false : resultado;
    }

    /**
     * Delegates to excluir, so the linked main order may be released here as well.
     */
    public boolean excluirSomentePedidoEItens(int codigo){
        return excluir(codigo);
    }

    /**
     * Applies the same release conditions as on save, without the check that the link moved: the
     * use case must allow releasing and no other linked order may be blocked or pending. Only a
     * main order still in PENDENCIA_PEDIDO_RELACIONADO becomes LIBERADO. Its reasons are cleared
     * and precisaExportar is set so the change is sent.
     */
    private void liberarPedidoPrincipalAposExcluirRelacionado(Pedido pedido) {
        String uniqueIdPedidoPrincipal = pedido.getUniqueIDPedidoPrincipal();

        if (new UcValidarBloqueioPedidoPrincipalRelacionado().deveLiberarPedidoPrincipal(uniqueIdPedidoPrincipal)
                && !existeOutroPedidoRelacionadoBloqueado(uniqueIdPedidoPrincipal, pedido.getUniqueID())) {

            ContentValues val = new ContentValues();
            val.put(
                    "codStatusLiberacao",
                    StatusLiberacaoPedido.LIBERADO.toInt()
            );
            val.putNull("motivoBloqueio");
            val.putNull("observacaoIntegracao");
            val.put("precisaExportar", 1);
            db.update(
                    Tabela(),
                    val,
                    "uniqueID = ? AND codStatusLiberacao = ?",
                    new String[]{uniqueIdPedidoPrincipal, String.valueOf(StatusLiberacaoPedido.PENDENCIA_PEDIDO_RELACIONADO.toInt())}
            );
        }
    }

    /**
     * String.valueOf turns a null id into the text "null", so a null argument searches for that
     * literal rather than for NULL; the query stops at the first row.
     */
    public Pedido FindOneByUniqueID(String uniqueId) {
        return cursorToObject(
                db.query(
                        Tabela(),
                        null,
                        "uniqueID = ?",
                        new String[]{String.valueOf(uniqueId)},
                        null,
                        null,
                        null,
                        "1"
                )
        );
    }

    /**
     * Matches on the client's uniqueId; a null client throws NullPointerException before the query
     * runs.
     */
    public Pedido FindOneByUniqueIDCliente(Cliente cliente) {
        return cursorToObject(
                db.query(
                        Tabela(),
                        null,
                        "uniqueIdCliente = ?",
                        new String[]{String.valueOf(cliente.getUniqueId())},
                        null,
                        null,
                        null,
                        "1"
                )
        );
    }

    /**
     * True when some order names the given id as its main order, that is, when the order with that
     * id has linked children.
     */
    public boolean isPedidoPrincipal(String uniqueIDPedidoPrincipal) {
        return cursorToObject(
                        db.query(
                                Tabela(),
                                null,
                                "uniqueIDPedidoPrincipal = ?",
                                new String[]{String.valueOf(uniqueIDPedidoPrincipal)},
                                null,
                                null,
                                null,
                                "1"
                        )
        ) != null;
    }

    /**
     * Finds the first order that uses the given delivery address; only uniqueIdEnderecoEntrega is
     * searched, not the billing or collection address.
     */
    public Pedido FindOneByUniqueIDEndereco(String uniqueId) {
        return cursorToObject(
                db.query(
                        Tabela(),
                        null,
                        "uniqueIdEnderecoEntrega = ?",
                        new String[]{String.valueOf(uniqueId)},
                        null,
                        null,
                        null,
                        "1"
                )
        );
    }

    /**
     * Gives the client's code to orders saved for it by CPF/CNPJ with codCliente 0. A null client
     * and new clients are skipped.
     */
    public void AtualizaCodigoClienteDosPedidos(@NonNull Cliente cliente) {
        if (cliente == null || cliente.isClienteNovo()) return;

        String sql =
                "UPDATE " + "Pedido SET " + "codCliente=? "
                        + " WHERE cpfCNPJCliente=?  AND codCliente=0";
        db.execSQL(sql, new Object[]{String.valueOf(cliente.getCodigo()), String.valueOf(cliente.getCpfCnpj())});
    }

    /**
     * A null qtdeDias means any past order counts. Otherwise the last order must fall within the
     * limit: a last order 3 days ago gives true for qtdeDias 5 and false for qtdeDias 2, and 0
     * accepts only an order dated today. A client without visible orders gives false.
     */
    public boolean clienteFezPedidoNosUltimosDias(Cliente cliente, Integer qtdeDias) {
        if (cliente == null) return false;
        Integer diasDaUltimaCompra = obterQtdeDeDiasDaUltimaCompra(cliente);

        if (diasDaUltimaCompra == null) return false;

        // sem limite de dias, basta existir algum pedido
        return qtdeDias == null || qtdeDias >= diasDaUltimaCompra;
    }

    /**
     * Counts whole days between today and the client's latest dataEmissao. strftime('%s') converts
     * both dates, truncated to the day, into epoch seconds, and /60/60/24 turns the difference
     * into days, so an order late yesterday gives 1. The base is the listing filter for the
     * selected vendor, so only orders that vendor may see count. Returns null when no order
     * matches, because MAX then yields NULL and the first column is checked before the second is
     * read.
     */
    public Integer obterQtdeDeDiasDaUltimaCompra(Cliente cliente) {
        Cursor c = null;
        Integer qtdeDiasDaUltimaCompra = null;

        try {
            String sqlBase = " SELECT MAX(dataEmissao) as maiorData " +
                    ",  ((strftime('%s', (strftime('%Y-%m-%d', 'now'))) - strftime('%s', (strftime('%Y-%m-%d', MAX(dataEmissao)))))/60/60/24) as data" +
                    GetStringWhereListagemPedidos(Util.getVendedorSelecionado());

            String whereCliente = cliente.isClienteNovo() ?
                    " AND cpfCNPJCliente = ?" :
                    " AND codCliente = ?";
            String valorCliente = cliente.isClienteNovo() ?
                    String.valueOf(cliente.getCpfCnpj()) :
                    String.valueOf(cliente.getCodigo());

            // LIMIT 1 goes after the client condition; the aggregate already returns a single row.
            whereCliente += " LIMIT 1";

            sqlBase += whereCliente;

            c = db.rawQuery(sqlBase, new String[]{valorCliente});

            if (c.moveToFirst()) {
                if (c.getString(0) != null) {
                    qtdeDiasDaUltimaCompra = c.getInt(1);
                }
            }

            c.close();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return qtdeDiasDaUltimaCompra;
    }

    /**
     * Faz uma listagem de Clientes/PessoaFisica unicos que compraram a quantidade de dias indicada no parametro.
     * Dias contam a partir da dataEmissao do Pedido.
     *
     * @param dias    Quantidade de dias passadas.
     * @param coluna  A coluna que vai ser retornada por esse select
     * @return Lista dos codigos ou CPF dos Clientes encontrados
     */
    public List<String> ClientesComPedidoNosUltimosDiasByColuna(Integer dias, String coluna) {
        StringBuilder where = new StringBuilder();
        where.append("SELECT DISTINCT " + coluna + " FROM " + Tabela());
        where.append(" WHERE 1=1 ");

        // Null days applies no date filter, and 0 restricts dataEmissao to today's date. Any other
        // value uses a window back from now, so 7 becomes BETWEEN DATETIME('NOW', '-7 DAYS') AND
        // DATETIME('NOW'). The column name and day count are concatenated into the SQL.
        if (dias != null) {
            if (dias != 0) {
                where.append(" AND dataEmissao BETWEEN DATETIME('NOW', '-" + dias + " DAYS') AND DATETIME('NOW')");
            } else if (dias == 0) {
                where.append(" AND DATE(dataEmissao) = DATE('NOW')");
            }

        }

        Cursor c = db.rawQuery(where.toString(), null);
        return cursorToColumnStringList(c, coluna);
    }

    /**
     * Procura na base de dados por pedidos que o cliente possa ter feito.<br/>
     * Se ele tiver feito algum, retorna true.
     *
     * @param cliente cliente a ser procurado
     * @return true se o cliente ja fez algum pedido
     */
    public boolean ClienteJaFezPedido(Cliente cliente) {
        // Runs the days check with no limit, so the answer depends on the same vendor filtering as
        // obterQtdeDeDiasDaUltimaCompra.
        return clienteFezPedidoNosUltimosDias(cliente, null);
    }

    /**
     * Dado um CNPJ Novo, atualiza todos os pedidos neste
     * aparelho com o CPF informado para o novo CPF informado
     *
     * @param CpfCnpjAntigo o CNPJ que sera substituido
     * @param CpfCnpjNovo   o CNPJ substituto
     */
    public void AtualizaCpfCNPJDosPedidos(String CpfCnpjAntigo, String CpfCnpjNovo) {
        // Only orders still without a client code (codCliente = 0) are rewritten; orders already
        // tied to a code keep the old CPF/CNPJ.
        String sql =
                "UPDATE Pedido " +
                        "set cpfCnpjCliente=? " +
                        "WHERE cpfCnpjCliente=? " +
                        "and codCliente=0";
        db.execSQL(sql, new Object[]{String.valueOf(CpfCnpjNovo), String.valueOf(CpfCnpjAntigo)});
    }

    /**
     * Retorna uma lista com os pedidos que possuem o Saldo Flex Pendente
     *
     * @param vendedor vendedor para procurar
     * @return Lista de Pedido com o Saldo flex pendente
     */
    public List<Pedido> ListarPedidosComFlexPendente(Vendedor vendedor, String sentido) {
        // Returns null, not an empty list, for a null vendor.
        if (vendedor == null) return null;

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT P.*, ");
        // Each order gets two computed columns that sum, over its items, the flex value scaled by
        // the share of quantity still open. For example, valorFlexMovimentado 10 with qtde 4,
        // qtdeCancelado 1 and qtdeFaturado 1 gives 10 × 2 / 4 = 5. Positive amounts go to
        // creditoPendente and negative ones to debitoPendente, the aliases fillObject reads when
        // present.
        sql.append(
                String.format(
                        " ( SELECT " +
                                "SUM(IP.%s * ( (IP.%s - IP.%s - IP.%s) / IP.%s ) ) " +
                                "FROM %s IP " +
                                "WHERE IP.%s = P.%s " +
                                "AND IP.%s %s 0 " +
                                ") AS %s , "
                        ,
                        "valorFlexMovimentado",
                        "qtde",
                        "qtdeCancelado",
                        "qtdeFaturado",
                        "qtde",
                        "ItemPedido",
                        "uniqueIDPedido",
                        "uniqueID",
                        "valorFlexMovimentado",
                        ">",
                        "creditoPendente"
                )
        );

        sql.append(
                String.format(
                        " ( SELECT " +
                                "SUM(IP.%s * ( (IP.%s - IP.%s - IP.%s) / IP.%s ) ) " +
                                "FROM %s IP " +
                                "WHERE IP.%s = P.%s " +
                                "AND IP.%s %s 0 " +
                                ") AS %s "
                        ,
                        "valorFlexMovimentado",
                        "qtde",
                        "qtdeCancelado",
                        "qtdeFaturado",
                        "qtde",
                        "ItemPedido",
                        "uniqueIDPedido",
                        "uniqueID",
                        "valorFlexMovimentado",
                        "<",
                        "debitoPendente"
                )
        );
        sql.append(String.format(" FROM %s P ", "Pedido"));
        // Keeps the vendor's orders that have at least one item with open quantity and non-zero
        // flex; the next lines also require that the order is not cancelled and that its type
        // counts for flex.
        sql.append(String.format(" WHERE P.%s = ? "
                        + "AND P.%s IN ( SELECT IP.%s FROM %s IP WHERE ( IP.%s - IP.%s - IP.%s ) <> 0 "
                        + "AND %s <> 0 ) "
                , "codVendedor",
                "uniqueID",
                "uniqueIDPedido",
                "ItemPedido",
                "qtde",
                "qtdeCancelado",
                "qtdeFaturado",
                "valorFlexMovimentado"));
        sql.append(" AND P.cancelado = 0 ");
        sql.append(addAndTiposPedidoConsederaFlex());

        // With the monthly flex module on, only orders from the first day of the current month at
        // 00:00:00 up to now are listed, with no row limit. Otherwise the first 250 in the
        // requested dataEmissao order are taken. sentido is inserted as the sort direction, so it
        // has to be ASC or DESC.
        if (ConfiguracoesAdicionais.getInstance().isAtivadoModuloSaldoFlexMensal()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Data.Agora());
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            sql.append(" AND P.dataEmissao BETWEEN  '");
            sql.append(Data.DateTimeToSqlLite(calendar.getTime()));
            sql.append("'  AND  '");
            sql.append(Data.DateTimeToSqlLite(Data.Agora()));
            sql.append("' ");
            sql.append(String.format(" ORDER BY P.%s %s", "dataEmissao", sentido));
        } else {
            sql.append(String.format(" ORDER BY P.%s %s LIMIT 250", "dataEmissao", sentido));
        }

        Cursor c = db.rawQuery(sql.toString(), new String[]{String.valueOf(vendedor.getCodigo())});

        return cursorToList(c);
    }

    @VisibleForTesting
    public String addAndTiposPedidoConsederaFlex() {
        // Order types qualify when their operacaoFlex is set and differs from naoApurarFlex; the
        // fragment assumes the outer query aliases Pedido as P.
        String sql = String.format(" AND P.%s IN ( SELECT TP.%s "
                +
                "FROM %s TP WHERE TP." +
                "%s IS NOT NULL AND TP." +
                "%s <> 'naoApurarFlex' " +
                ") ", "codTipoPedido", "codTipoPedido", "ConfigTipoPedido", "operacaoFlex", "operacaoFlex");
        return sql;
    }

    /**
     * Calcula valor dos pedidos filho somados
     *
     * @param pedidoPrincipal pedido pai
     * @return Soma dos pedidos filho
     */
    public double CalcularValorPedidosRelacionados(Pedido pedidoPrincipal) {
        return CalcularValorPedidosRelacionados(pedidoPrincipal, null);
    }

    /**
     * Calcula o valor dos pedidos relacionados a um pedido pai
     *
     * @param pedidoPrincipal pedido pai
     * @param pedidoIgnorado  pedido que nao vai entrar no calculo, mas deve constar como filho
     * @return Soma dos pedidos filho
     */
    public double CalcularValorPedidosRelacionados(Pedido pedidoPrincipal, Pedido pedidoIgnorado) {
        // Sums valorProdutosComDescAcres over all orders that point to the main order, leaving out
        // the ignored order by uniqueID when one is passed; the one-argument overload passes null,
        // so nothing is excluded.
        StringBuilder sbWhere = new StringBuilder();
        List<String> argumentos = new ArrayList<>();
        sbWhere.append("uniqueIDPedidoPrincipal=?");
        argumentos.add(String.valueOf(pedidoPrincipal.getUniqueID()));
        if (pedidoIgnorado != null) {
            sbWhere.append(" AND uniqueID != ?");
            argumentos.add(String.valueOf(pedidoIgnorado.getUniqueID()));
        }

        return cursorToSumColumn(db.rawQuery(
                "SELECT SUM(valorProdutosComDescAcres) FROM " + Tabela() + " WHERE " + sbWhere.toString(),
                argumentos.toArray(new String[0])
        ));
    }

    public void excluirPedidoEItensSemUniqueId(){
        // Orders with a NULL or empty uniqueID are deleted first, and the second statement then
        // removes items whose uniqueIDPedido matches no remaining order.
        db.execSQL(" DELETE FROM Pedido WHERE uniqueID IS NULL OR uniqueID = '' ");
        db.execSQL(" DELETE FROM ItemPedido WHERE uniqueIDPedido NOT IN ( SELECT uniqueID FROM Pedido )");
    }

    /**
     * Returns the open cursor, which the caller must close. The five clients with the largest
     * summed valorProdutosComDescAcres are listed with their nomeFantasia; the join drops orders
     * whose codCliente has no Cliente row.
     */
    public Cursor listarTopCincoMaiorCliente() {

        String Sql = "SELECT " +
                "Pedido.codCliente, " +
                "SUM(Pedido.valorProdutosComDescAcres) as valorTotal, " +
                "Cliente.nomeFantasia " +
                "FROM " +
                "Pedido, " +
                "Cliente " +
                "WHERE " +
                "Cliente.codigo = Pedido.codCliente " +
                "GROUP BY codCliente order by SUM(valorProdutosComDescAcres) desc LIMIT 5";
        return db.rawQuery(Sql, null);

    }

    /**
     * Groups by the day-of-month text from strftime('%d'), so the same day number in different
     * months falls into one group. The seven highest day numbers are returned in an open cursor
     * that the caller must close.
     */
    public Cursor listarQtdePedidosSeteDias() {

        String Sql = "SELECT " +
                "COUNT(Pedido.codigo) as quantidade, " +
                "strftime('%d', Pedido.dataEmissao) as data " +
                "FROM Pedido " +
                "GROUP BY data " +
                "ORDER BY data DESC LIMIT 7";
        return db.rawQuery(Sql, null);

    }

    /**
     * Sums valorTotalPedido of the client's other non-cancelled orders. For payment condition,
     * payment form, status and order type alike, a blank code passes and a filled one passes only
     * when its table sets consideraLimiteCredito = 1. The LEFT JOINs keep orders whose code has no
     * matching row, but those then fail the flag test. Both codCliente and cpfCNPJCliente must
     * match, and the order itself is excluded by uniqueID.
     */
    public double obterValorDosPedidosEmAbertoNoLimiteDeCredito(Pedido pedido) {

        String   ui_codCliente = pedido.getCliente().getCodigo(),
                 ui_cpfCnpj = pedido.getCliente().getCpfCnpj(),
                 ui_uniqueID = pedido.getUniqueID();

        return  cursorToSumColumn(db.rawQuery( "" +
                        " SELECT SUM(Pedido.valorTotalPedido) " +
                        " FROM Pedido " +
                        "LEFT JOIN CondicaoPagamento ON CondicaoPagamento.codigo = Pedido.codCondicaoPagamento " +
                        "LEFT JOIN FormaPagamento ON FormaPagamento.codigo = Pedido.codFormaPagamento " +
                        "LEFT JOIN Status ON Status.codigo = Pedido.codStatus " +
                        "LEFT JOIN ConfigTipoPedido ON ConfigTipoPedido.codTipoPedido = Pedido.codTipoPedido " +
                        "WHERE " +
                        " ( Pedido.codCondicaoPagamento IS NULL " +
                        " OR Pedido.codCondicaoPagamento = '' " +
                        " OR CondicaoPagamento.consideraLimiteCredito =  1 ) " +
                        " AND " +
                        " ( Pedido.codFormaPagamento IS NULL " +
                        " OR Pedido.codFormaPagamento = '' " +
                        " OR FormaPagamento.consideraLimiteCredito =  1 ) " +
                        " AND " +
                        " ( Pedido.codStatus IS NULL " +
                        " OR Pedido.codStatus = '' " +
                        " OR Status.consideraLimiteCredito =  1 ) " +
                        " AND " +
                        " ( Pedido.codTipoPedido IS NULL " +
                        " OR Pedido.codTipoPedido = '' " +
                        " OR ConfigTipoPedido.consideraLimiteCredito =  1 ) " +
                        " AND " +
                        "Pedido.codCliente = ? AND Pedido.cpfCNPJCliente = ? " +
                        " AND Pedido.cancelado =  0 " +
                        " AND Pedido.uniqueID <> ? ",
                new String[]{String.valueOf(ui_codCliente), String.valueOf(ui_cpfCnpj), String.valueOf(ui_uniqueID)}));
    }

    /**
     * Same filter as obterValorDosPedidosEmAbertoNoLimiteDeCredito, returning the orders instead
     * of their total; SELECT * also brings the joined tables' columns into the cursor passed to
     * fillObject.
     */
    public List<Pedido> obterPedidosEmAbertoNoLimiteDeCredito(Pedido pedido) {

        String   ui_codCliente = pedido.getCliente().getCodigo(),
                ui_cpfCnpj = pedido.getCliente().getCpfCnpj(),
                ui_uniqueID = pedido.getUniqueID();

        return  cursorToList(db.rawQuery( "" +
                " SELECT * " +
                " FROM Pedido " +
                "LEFT JOIN CondicaoPagamento ON CondicaoPagamento.codigo = Pedido.codCondicaoPagamento " +
                "LEFT JOIN FormaPagamento ON FormaPagamento.codigo = Pedido.codFormaPagamento " +
                "LEFT JOIN Status ON Status.codigo = Pedido.codStatus " +
                "LEFT JOIN ConfigTipoPedido ON ConfigTipoPedido.codTipoPedido = Pedido.codTipoPedido " +
                "WHERE " +
                " ( Pedido.codCondicaoPagamento IS NULL " +
                " OR Pedido.codCondicaoPagamento = '' " +
                " OR CondicaoPagamento.consideraLimiteCredito =  1 ) " +
                " AND " +
                " ( Pedido.codFormaPagamento IS NULL " +
                " OR Pedido.codFormaPagamento = '' " +
                " OR FormaPagamento.consideraLimiteCredito =  1 ) " +
                " AND " +
                " ( Pedido.codStatus IS NULL " +
                " OR Pedido.codStatus = '' " +
                " OR Status.consideraLimiteCredito =  1 ) " +
                " AND " +
                " ( Pedido.codTipoPedido IS NULL " +
                " OR Pedido.codTipoPedido = '' " +
                " OR ConfigTipoPedido.consideraLimiteCredito =  1 ) " +
                " AND " +
                "Pedido.codCliente = ? AND Pedido.cpfCNPJCliente = ? " +
                " AND Pedido.cancelado =  0 " +
                " AND Pedido.uniqueID <> ? ",
                new String[]{String.valueOf(ui_codCliente), String.valueOf(ui_cpfCnpj), String.valueOf(ui_uniqueID)}));
    }

    /**
     * Stores the grade log under the item's product tag, replacing any earlier itemPedidoGrade
     * entry for that product.
     */
    private void salvarLogItemPedidoGrade(ItemPedido itemPedido, List<ItemPedidoGrade> gradesDeTodosOsProdutos) {
        LogFuncionalidadePedidoController.adicionarOuSubstituirTag(
        LogFuncionalidadePedidoController.montarTagItemPedido(
            itemPedido.getCodProduto()
        ),
            "itemPedidoGrade",
            logarItemPedidoGradeSavo(itemPedido, gradesDeTodosOsProdutos)
        );
    }

    /**
     * Builds one entry per grade row of the item's product, keyed by codProdutoGrade, for example
     * {G1: {quantidade: 2, dataInsercao: ...}}; a repeated grade code overwrites the earlier
     * entry. infoGrade is stored before dataInsercao is put, and the date still appears because
     * the same object is referenced. Any exception yields an empty object, so an error here does
     * not abort the save.
     */
    private JSONObject logarItemPedidoGradeSavo(ItemPedido itemPedido, List<ItemPedidoGrade> gradesDeTodosOsProdutos) {
        try {
            JSONObject json = new JSONObject();

            for (ItemPedidoGrade grade : gradesDeTodosOsProdutos) {
                if (grade.getCodProduto().equals(itemPedido.getCodProduto())) {
                    JSONObject infoGrade = new JSONObject();
                    json.put(grade.getCodProdutoGrade(), infoGrade.put(
                        "quantidade",
                        grade.getQuantidade() // TODO no caso do item pedido nao vamos gravar o preco da grade
                    ));

                    infoGrade.put("dataInsercao", Data.DateTimeToStr(Data.Agora()));
                }
            }

            return json;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public double obterCotaDosPedidoDoDia(String uniqueIdAtual,
                                          Integer codVendedor,
                                          List<String> idsSegmento,
                                          String codFilial,
                                          Date dataPrevisaoEntrega
    ) {
        // Sums pesoLiquido of the other non-cancelled, released orders of the same branch and
        // vendor whose segment is in idsSegmento. They must also be emitted on or after the given
        // date, and their previsaoEntrega, or dataEmissao when that is NULL, must fall on that
        // day. The three ? placeholders are bound in order to uniqueID, codFilial and codVendedor;
        // the segment list and the dates are formatted into the text.
        String querySql = String.format(
                "SELECT SUM(%s) FROM %s " +
                        " WHERE %s = 0 " +
                        "   AND %s IN ( %s ) " +
                        "   AND %s <> ? " +
                        "   AND %s = " + StatusLiberacaoPedido.LIBERADO.toInt() +
                        "   AND %s = ? " +
                        "   AND %s = ? " +
                        "   AND %s >= '%s' " +
                        "   AND date(COALESCE(%s, %s)) = '%s' ;"
                , "pesoLiquido", Tabela()
                , "cancelado"
                , "idSegmento", ListUtils.converterListStringParaStringSql(idsSegmento)
                , "uniqueID"
                , "codStatusLiberacao"
                , "codFilial"
                , "codVendedor"
                , "dataEmissao", Data.DateToSqlLite(dataPrevisaoEntrega)
                , "previsaoEntrega", "dataEmissao", Data.DateToSqlLite(dataPrevisaoEntrega)

        );

        Cursor c = db.rawQuery(querySql, new String[]{
                String.valueOf(uniqueIdAtual),
                String.valueOf(codFilial),
                String.valueOf(codVendedor)
        });
        return cursorToSumColumn(c);
    }

    /**
     * Deletes every order with precisaExportar = 0 inside a transaction. An exception is printed
     * and swallowed; since setTransactionSuccessful was not reached, endTransaction rolls the
     * delete back and the caller is not told. Items of the removed orders are not touched here.
     */
    public void excluirTodosSincronizados() {
        try {
            db().beginTransaction();
            db().execSQL("DELETE FROM " + Tabela() + " WHERE precisaExportar = 0");
            db().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db() != null) {
                db().endTransaction();
            }
        }
    }
}
