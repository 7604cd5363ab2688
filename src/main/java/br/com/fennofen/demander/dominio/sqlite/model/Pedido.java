/*
 * The header of a sales order, with what it derives from its own fields and its link to related
 * rows and to the server export. The client, payment condition, payment form and order type are
 * looked up through their DAOs on first use and kept in transient fields guarded by "loaded"
 * flags. The price list, branch, carriers and sellers are queried again on every call. Totals,
 * discount percent and the release status come from the stored fields. obterParametrosExportacao
 * walks the items, either saved ones or those held in itensEmEdicao, and their grade rows, and
 * nests them under the header into one JSON post parameter.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.realm.model.Segmento;
import br.com.fennofen.demander.dominio.realm.model.TipoFrete;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.CondicaoPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoGradeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.TransportadoraDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.util.Data;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The header of an order (table Pedido, sync key 16). The related rows it points to by code
 * (client, payment condition and form, order type, price list, branch, carriers, sellers) are
 * looked up on first use and kept; they are not saved with the order.
 */
@Getter
@Setter
public class Pedido extends IdObject {

    private static final long serialVersionUID = 1L;

    private int codigo;
    private String uniqueID;
    private int origemPedido;
    private String codCliente;
    private String uniqueIdCliente;
    private String cpfCNPJCliente;
    private String codCondicaoPagamento;
    private String codFormaPagamento;
    private String codStatus;
    private String codFilialUnidade;
    private String codTransportadora;
    private String codRedespacho;
    private String codPortador;
    private String codVendedor;
    private String codVendedorEmissor;
    private String codListaPreco;
    private String numOrdemCompra;
    private Date dataEmissao;
    private Date previsaoEntrega;
    private double valorProdutosComDescAcres;
    /**
     * The boxed money fields start at 0 so that obterValorTotalPedido and the export can unbox
     * them on a new order. They must not be set to null, or those sums throw NullPointerException.
     */
    private Double valorTotalPedido = 0d;
    private double valorProdutosSemDescAcres;
    private int qtdeItens;
    private int codTipoPedido;
    private String sequencialVendedor;
    private int numPedido;
    private String IMEI;
    private String operacaoFiscal;
    private String observacao;
    private String observacaoCliente;
    private String campoLivre1;
    private String campoLivre2;
    private String campoLivre3;
    private boolean precisaExportar;
    private boolean precisaReenviar;
    private String latitude;
    private String longitude;
    private String provider;
    private Double valorFrete = 0d;
    private Integer tipoFrete;
    private boolean sincronizar = true;
    private Double valorIPI = 0d;
    private Double valorICMS_ST = 0d;
    private boolean cancelado;
    private String tipoDesconto = "%";
    private double percentualDescontoANivelDePedido;
    private double valorDescontoDoPedido;
    private double percJurosCondPag;
    private String numPedidoOrigem;
    private double valorTotalComissao;
    private String uniqueIDPedidoPrincipal;
    private String jsonCamposAuxiliares;
    private String idSegmento;
    private boolean usouTabelaDesconto;
    private String codTipoDesconto;
    private double totalTaxaAdicional;
    private double valorAbaterBCComissao;
    private double creditoFlexPendente;
    private double debitoFlexPendente;
    private double pesoBruto;
    private double pesoLiquido;
    private double cubagem;
    private String uniqueIdEnderecoEntrega;
    private String uniqueIdEnderecoFaturamento;
    private String uniqueIdEnderecoCobranca;
    private String observacaoIntegracao;
    private Double percMargemContribuicao = 0d;
    private double custoReposicaoNaVenda;
    /**
     * A new order starts released. Only bloquearPedido, or setCodStatusLiberacao given null, turns
     * it to BLOQUEADO.
     */
    private int codStatusLiberacao = StatusLiberacaoPedido.LIBERADO.toInt();
    private String motivoBloqueio;
    private int idUserLiberacao;
    private String motivoLiberacao;
    private boolean pedidoImpresso;
    private double descontoDestacado;
    private double percDescontoSobreDesconto;
    private String jsonDescontosAcrescimos;
    private double valorDespesasAcessorias;
    private String numPedidoERP;
    private double valorTotalRedespacho;
    private Integer codRota;
    private String codDivisaoVenda;

    /**
     * Each cache has its own loaded flag beside the object. A lookup that found nothing stays null
     * without being repeated on every call. Being transient, these are left out of Java
     * serialization of the order.
     */
    private transient Cliente cliente;
    private transient boolean clienteLoaded;
    private transient CondicaoPagamento condicaoPagamento;
    private transient boolean condicaoPagamentoLoaded;
    private transient FormaPagamento formaPagamento;
    private transient boolean formaPagamentoLoaded;
    private transient ConfigTipoPedido configTipoPedido;
    private transient boolean configTipoPedidoLoaded;
    /** The form's items of the order in edit, not yet saved, while its PDF is made. */
    private transient List<ItemPedido> itensEmEdicao;

    /**
     * Lombok names boolean getters isX. This adds the get-prefixed form as well, and so do the two
     * methods below.
     */
    public boolean getPrecisaExportar() {
        return precisaExportar;
    }

    public boolean getPrecisaReenviar() {
        return precisaReenviar;
    }

    public boolean getUsouTabelaDesconto() {
        return usouTabelaDesconto;
    }

    /** The export leaves the status empty (0) for a blocked order; it reads as BLOQUEADO. */
    public void setCodStatusLiberacao(Integer codStatusLiberacao) {
        // Taking an Integer lets null arrive here, where it maps to BLOQUEADO. Because a method
        // with this name exists, Lombok generates no int setter of its own.
        this.codStatusLiberacao = codStatusLiberacao == null ? StatusLiberacaoPedido.BLOQUEADO.toInt() : codStatusLiberacao;
    }

    /**
     * Fluent setters that return this, so weight and volume can be chained onto the order in one
     * expression.
     */
    public Pedido comPesoBruto(double pesoBruto) {
        this.pesoBruto = pesoBruto;
        return this;
    }

    public Pedido comPesoLiquido(double pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
        return this;
    }

    public Pedido comCubagem(double cubagem) {
        this.cubagem = cubagem;
        return this;
    }

    /** By uniqueIdCliente; a client not yet sent to the server may have no code. */
    public Cliente getCliente() {
        if (!clienteLoaded) {
            // The client is looked up by uniqueIdCliente first, when one is set. If that finds
            // nothing, the lookup falls back to the code or the CPF/CNPJ, with a null code sent as
            // "0". For example, uniqueId empty, code null and CPF "123" searches code "0" or CPF
            // "123".
            cliente = Util.isNotEmpty(uniqueIdCliente) ? ClienteDAO.getInstance().FindOneByUniqueId(uniqueIdCliente) : null;
            if (cliente == null)
                cliente = ClienteDAO.getInstance().FindOneByCodigoOrCpfCnpj(codCliente == null ? "0" : codCliente, cpfCNPJCliente);
            // The flag is set even when both lookups return null, so later calls return null
            // without querying again.
            clienteLoaded = true;
        }
        return cliente;
    }

    public CondicaoPagamento getCondicaoPagamento() {
        if (!condicaoPagamentoLoaded) {
            // The value stays cached after codCondicaoPagamento changes until
            // limparCondicaoPagamentoLoaded is called.
            condicaoPagamento = CondicaoPagamentoDAO.getInstance().FindOneByCodigo(codCondicaoPagamento);
            condicaoPagamentoLoaded = true;
        }
        return condicaoPagamento;
    }

    /** The payment condition is looked up again on next use, after its code changed. */
    public void limparCondicaoPagamentoLoaded() {
        condicaoPagamentoLoaded = false;
    }

    public FormaPagamento getFormaPagamento() {
        if (!formaPagamentoLoaded) {
            formaPagamento = FormaPagamentoDAO.getInstance().FindOneByCodigo(codFormaPagamento);
            formaPagamentoLoaded = true;
        }
        return formaPagamento;
    }

    /**
     * Clears the cached payment form, so it is looked up again after codFormaPagamento changes.
     */
    public void limparFormaPagamentoLoaded() {
        formaPagamentoLoaded = false;
    }

    public ConfigTipoPedido getConfigTipoPedido() {
        // Unlike the other caches, this one also reloads when the cached type is null or has a
        // different code. So changing codTipoPedido needs no clearing call: a cached type 2 is
        // replaced on the next call after codTipoPedido becomes 5. A type that is not found is
        // queried again on every call.
        if (!configTipoPedidoLoaded || configTipoPedido == null || configTipoPedido.getCodTipoPedido() != codTipoPedido) {
            configTipoPedido = ConfigTipoPedidoDAO.getInstance().FindOneByCodigo(codTipoPedido);
            configTipoPedidoLoaded = true;
        }
        return configTipoPedido;
    }

    public ListaPreco getListaPreco() {
        // These lookups are not cached. Each call queries the DAO again, so callers that use the
        // result repeatedly should keep it.
        return ListaPrecoDAO.getInstance().FindOneByCodigo(codListaPreco);
    }

    public FilialUnidade getFilialUnidade() {
        return FilialUnidadeDAO.getInstance().FindOneByCodigo(codFilialUnidade);
    }

    public Transportadora getTransportadora() {
        return TransportadoraDAO.getInstance().FindOneByCodigo(codTransportadora);
    }

    public Transportadora getRedespacho() {
        return TransportadoraDAO.getInstance().FindOneByCodigo(codRedespacho);
    }

    public Vendedor getVendedor() {
        return VendedorDAO.getInstance().FindOneByCodigo(codVendedor);
    }

    /** True when the order was issued by a seller other than the one logged in. */
    public boolean isPedidoEmitidoPorOutroVendedor() {
        // An empty emitter code means the order counts as the logged-in seller's own.
        return !Util.isEmpty(codVendedorEmissor) && !codVendedorEmissor.equals(Util.getVendedorLogado().getCodigo());
    }

    public Vendedor getVendedorEmissor() {
        return VendedorDAO.getInstance().FindOneByCodigo(codVendedorEmissor);
    }

    /** The main order this one is linked to, null when it has none. */
    public Pedido getPedidoPrincipal() {
        // With no principal uniqueID, this returns null without touching the database.
        if (Util.isEmpty(uniqueIDPedidoPrincipal))
            return null;
        return PedidoDAO.getInstance().FindOneByUniqueID(uniqueIDPedidoPrincipal);
    }

    public Segmento getSegmento() {
        return Segmento.obterPeloCodigo(idSegmento);
    }

    public TipoFrete getObjTipoFrete() {
        // Without a freight type this returns null. Otherwise it returns a copy of the first Realm
        // TipoFrete whose codigo matches.
        if (tipoFrete == null)
            return null;
        return (TipoFrete) CustomRealmQuerys.copiarPrimeiroByColunaValor(TipoFrete.class, "codigo", tipoFrete.intValue());
    }

    public EnderecoEntrega getEnderecoEntrega() {
        return EnderecoEntrega.copiarByUniqueId(uniqueIdEnderecoEntrega);
    }

    public EnderecoEntrega getEnderecoFaturamento() {
        return EnderecoEntrega.copiarByUniqueId(uniqueIdEnderecoFaturamento);
    }

    public EnderecoEntrega getEnderecoCobranca() {
        return EnderecoEntrega.copiarByUniqueId(uniqueIdEnderecoCobranca);
    }

    public String getDescCondPagamento() {
        // Each description getter gives an empty string when the related row is missing. The
        // repeated getter call costs nothing here, because the payment condition is cached after
        // the first call.
        return getCondicaoPagamento() == null ? "" : getCondicaoPagamento().getDescricao();
    }

    public String getDescFormaPagamento() {
        return getFormaPagamento() == null ? "" : getFormaPagamento().getDescricao();
    }

    public String getDescTransportadora() {
        Transportadora transportadora = getTransportadora();
        return transportadora == null ? "" : transportadora.getDescricao();
    }

    public String getDescricaoTipoPedido() {
        return getConfigTipoPedido() == null ? "" : getConfigTipoPedido().getDescTipoPedido();
    }

    /** A sale: its order type counts as an order (not a bonus, exchange...). */
    public boolean isTipoPedido() {
        // A missing order type counts as not a sale.
        return getConfigTipoPedido() != null && getConfigTipoPedido().isConsideraPedido();
    }

    public boolean tipoPedidoConsideraLimiteDeCredito() {
        // This expects the order type to be found; it has no null check, unlike isTipoPedido.
        return getConfigTipoPedido().isConsideraLimiteCredito();
    }

    public boolean condicaoConsideraLimiteDeCredito() {
        // This expects the payment condition to exist, as no null check is made.
        return getCondicaoPagamento().isConsideraLimiteCredito();
    }

    public boolean formaConsideraLimiteDeCredito() {
        // This expects the payment form to exist, as no null check is made.
        return getFormaPagamento().isConsideraLimiteCredito();
    }

    /** The interest (positive) or discount (negative) percentage of the payment condition. */
    public double calcularPercentualJuros() {
        // A missing payment condition counts as 0%, with neither interest nor discount.
        return getCondicaoPagamento() == null ? 0 : getCondicaoPagamento().getPercJurosDesconto();
    }

    /**
     * The discount of the whole order in percent: what the products lost against their table
     * value. A surcharge gives 0.
     */
    public double calcularDescontoMaximoDoPedido() {
        // The guard avoids dividing by zero on an order with no product value.
        if (valorProdutosSemDescAcres <= 0)
            return 0;
        // For example, table value 200 sold for 170 gives (200 - 170) * 100 / 200 = 15. Sold for
        // 220 instead, it gives -10, which max turns into 0.
        double desconto = (valorProdutosSemDescAcres - valorProdutosComDescAcres) * 100 / valorProdutosSemDescAcres;
        return Math.max(desconto, 0);
    }

    /** Products, freight, taxes, extra fees and accessory expenses, less the highlighted discount. */
    public double obterValorTotalPedido() {
        // For example: freight 10, IPI 5, ICMS ST 2, extra fees 3, products 100, accessory
        // expenses 4, highlighted discount 6 gives 10 + 5 + 2 + 3 + 100 + 4 - 6 = 118. The boxed
        // fields are read through getters and must be non-null.
        return getValorFrete() + getValorIPI() + getValorICMS_ST() + totalTaxaAdicional
                + valorProdutosComDescAcres + valorDespesasAcessorias - descontoDestacado;
    }

    public void bloquearPedido(String motivo) {
        codStatusLiberacao = StatusLiberacaoPedido.BLOQUEADO.toInt();
        motivoBloqueio = motivo;
    }

    public void liberarPedido() {
        codStatusLiberacao = StatusLiberacaoPedido.LIBERADO.toInt();
        // Releasing clears the block reason, so an old reason is not exported with a released
        // order.
        motivoBloqueio = null;
    }

    /** Whether the order goes to the server in the next synchronization. */
    public void liberarPedidoParaExportacao(boolean liberar) {
        // Only the sincronizar flag changes here; precisaExportar is left as it is.
        sincronizar = liberar;
    }

    /**
     * An order typed by a preposto is recorded for his parent seller, unless the company keeps
     * the preposto as the order's seller. The emitter stays the preposto.
     */
    public void substituirPreposto() {
        // Nothing changes when the seller is not found or has no parent code. getVendedor queries
        // the database on each call.
        Vendedor vendedor = getVendedor();
        if (vendedor == null || Util.isEmpty(vendedor.getCodVendedorPai()))
            return;
        // Only codVendedor is replaced; codVendedorEmissor keeps the preposto's code.
        if (ConfiguracoesAdicionais.getInstance().comportamentoPrepostoNoPedido().isDefinirPai())
            codVendedor = vendedor.getCodVendedorPai();
    }

    /** The items saved for this order, or the form's while itensEmEdicao holds them. */
    public List<ItemPedido> getItensPedido() {
        // A new list is returned, so sorting or editing it does not reorder or alter the form's
        // own itensEmEdicao.
        if (itensEmEdicao != null)
            return new ArrayList<>(itensEmEdicao);
        return ItemPedidoDAO.getInstance().ListarByUniqueIDPedido(uniqueID);
    }

    /** The items in the order chosen for listing items (ConfiguracoesAdicionais). */
    public List<ItemPedido> getItensPedidoOrdemGrade() {
        List<ItemPedido> itens = getItensPedido();
        // This sorts in place by ItemPedido's natural order. That is safe here because
        // getItensPedido hands out a separate list.
        Collections.sort(itens);
        return itens;
    }

    /**
     * This sums the quantities of the current items as doubles. It is not the stored qtdeItens
     * field and does not update it.
     */
    public double SomarQtdeItensDosItens() {
        double total = 0;
        for (ItemPedido item : getItensPedido()) {
            total += item.getQuantidade();
        }
        return total;
    }

    public String getNomeArquivoPdfPedido() {
        // For example, numPedido 42 gives "Pedido 42.pdf".
        return "Pedido " + numPedido + ".pdf";
    }

    /**
     * The order for pedido_novo.php: parameter "Pedido" holds {"Pedido":{...},"Itens":[{"ItemPedido":
     * {..., "ItensPedidoGrade":[{"ItemPedidoGrade":{...}}]}}]}. idPedido and idItemPedidoGrade are
     * the local ids, which the answer returns with the server ids.
     */
    public List<BasicNameValuePair> obterParametrosExportacao() throws Exception {
        JSONObject jsonPedido = new JSONObject();
        // The local SQLite id goes as idPedido and the server id as idRetaguarda, so the answer
        // can be matched back to this row.
        jsonPedido.put("idPedido", getSQLLiteId());
        jsonPedido.put("idRetaguarda", getIdRetaguarda());
        jsonPedido.put("codigo", codigo);
        jsonPedido.put("uniqueID", uniqueID);
        jsonPedido.put("origemPedido", origemPedido);
        // With org.json, putting a null value removes the key. Null codes, texts and the Integer
        // fields are therefore left out of the payload rather than sent as null.
        jsonPedido.put("codCliente", codCliente);
        jsonPedido.put("uniqueIdCliente", uniqueIdCliente);
        jsonPedido.put("cpfCNPJCliente", cpfCNPJCliente);
        jsonPedido.put("codCondicaoPagamento", codCondicaoPagamento);
        jsonPedido.put("codFormaPagamento", codFormaPagamento);
        jsonPedido.put("codStatus", codStatus);
        // The JSON keys do not all match the field names: codFilial, TipoFrete,
        // percentualDescontoDoPedido and codDivisaoVendas. Renaming a field must keep the key as
        // it is.
        jsonPedido.put("codFilial", codFilialUnidade);
        jsonPedido.put("codTransportadora", codTransportadora);
        jsonPedido.put("codRedespacho", codRedespacho);
        jsonPedido.put("codPortador", codPortador);
        jsonPedido.put("codVendedor", codVendedor);
        jsonPedido.put("codVendedorEmissor", codVendedorEmissor);
        jsonPedido.put("codListaPreco", codListaPreco);
        jsonPedido.put("numPedido", numPedido);
        jsonPedido.put("sequencialVendedor", sequencialVendedor);
        jsonPedido.put("numOrdemCompra", numOrdemCompra);
        // Dates go in the SQLite text formats: the issue date with its time, the delivery forecast
        // as a date only.
        jsonPedido.put("dataEmissao", Data.DateTimeToSqlLite(dataEmissao));
        jsonPedido.put("previsaoEntrega", Data.DateToSqlLite(previsaoEntrega));
        jsonPedido.put("qtdeItens", qtdeItens);
        jsonPedido.put("valorProdutosComDescAcres", valorProdutosComDescAcres);
        jsonPedido.put("valorProdutosSemDescAcres", valorProdutosSemDescAcres);
        // This sends the stored total, not the sum obterValorTotalPedido computes.
        jsonPedido.put("valorTotalPedido", getValorTotalPedido());
        jsonPedido.put("codTipoPedido", codTipoPedido);
        jsonPedido.put("IMEI", IMEI);
        jsonPedido.put("operacaoFiscal", operacaoFiscal);
        jsonPedido.put("observacao", observacao);
        jsonPedido.put("observacaoCliente", observacaoCliente);
        jsonPedido.put("campoLivre1", campoLivre1);
        jsonPedido.put("campoLivre2", campoLivre2);
        jsonPedido.put("campoLivre3", campoLivre3);
        jsonPedido.put("latitude", latitude);
        jsonPedido.put("longitude", longitude);
        jsonPedido.put("provider", provider);
        jsonPedido.put("TipoFrete", tipoFrete);
        jsonPedido.put("valorFrete", getValorFrete());
        jsonPedido.put("valorIPI", getValorIPI());
        jsonPedido.put("valorICMS_ST", getValorICMS_ST());
        // Booleans go as 1 or 0, both here and for usouTabelaDesconto.
        jsonPedido.put("cancelado", cancelado ? 1 : 0);
        jsonPedido.put("tipoDesconto", tipoDesconto);
        jsonPedido.put("percentualDescontoDoPedido", percentualDescontoANivelDePedido);
        jsonPedido.put("valorDescontoDoPedido", valorDescontoDoPedido);
        jsonPedido.put("percJurosCondPag", percJurosCondPag);
        jsonPedido.put("numPedidoOrigem", numPedidoOrigem);
        jsonPedido.put("valorTotalComissao", valorTotalComissao);
        jsonPedido.put("uniqueIDPedidoPrincipal", uniqueIDPedidoPrincipal);
        jsonPedido.put("jsonCamposAuxiliares", jsonCamposAuxiliares);
        jsonPedido.put("idSegmento", idSegmento);
        jsonPedido.put("usouTabelaDesconto", usouTabelaDesconto ? 1 : 0);
        jsonPedido.put("codTipoDesconto", codTipoDesconto);
        jsonPedido.put("totalTaxaAdicional", totalTaxaAdicional);
        jsonPedido.put("valorAbaterBCComissao", valorAbaterBCComissao);
        jsonPedido.put("pesoBruto", pesoBruto);
        jsonPedido.put("pesoLiquido", pesoLiquido);
        jsonPedido.put("cubagem", cubagem);
        jsonPedido.put("uniqueIdEnderecoEntrega", uniqueIdEnderecoEntrega);
        jsonPedido.put("uniqueIdEnderecoFaturamento", uniqueIdEnderecoFaturamento);
        jsonPedido.put("uniqueIdEnderecoCobranca", uniqueIdEnderecoCobranca);
        jsonPedido.put("observacaoIntegracao", observacaoIntegracao);
        jsonPedido.put("percMargemContribuicao", getPercMargemContribuicao());
        jsonPedido.put("custoReposicaoNaVenda", custoReposicaoNaVenda);
        jsonPedido.put("codStatusLiberacao", codStatusLiberacao);
        jsonPedido.put("motivoBloqueio", motivoBloqueio);
        jsonPedido.put("idUserLiberacao", idUserLiberacao);
        jsonPedido.put("motivoLiberacao", motivoLiberacao);
        jsonPedido.put("descontoDestacado", descontoDestacado);
        jsonPedido.put("percDescontoSobreDesconto", percDescontoSobreDesconto);
        jsonPedido.put("jsonDescontosAcrescimos", jsonDescontosAcrescimos);
        jsonPedido.put("valorDespesasAcessorias", valorDespesasAcessorias);
        jsonPedido.put("numPedidoERP", numPedidoERP);
        jsonPedido.put("valorTotalRedespacho", valorTotalRedespacho);
        jsonPedido.put("codRota", codRota);
        jsonPedido.put("codDivisaoVendas", codDivisaoVenda);

        JSONArray itens = new JSONArray();
        // The items are either the in-edit copies or the saved ones. Their grade rows are always
        // read from ItemPedidoGradeDAO for each item.
        for (ItemPedido item : getItensPedido()) {
            JSONObject jsonItem = item.getJson();
            JSONArray grades = new JSONArray();
            for (ItemPedidoGrade grade : ItemPedidoGradeDAO.getInstance().listarByItemPedido(item)) {
                // Each grade row is wrapped as {"ItemPedidoGrade": {...}}, the same way each item
                // is wrapped as {"ItemPedido": {...}} below.
                grades.put(new JSONObject().put("ItemPedidoGrade", obterJsonGrade(grade)));
            }
            // The grade array is added to the object item.getJson returned, so that object must be
            // a fresh one for each call.
            jsonItem.put("ItensPedidoGrade", grades);
            itens.put(new JSONObject().put("ItemPedido", jsonItem));
        }

        JSONObject json = new JSONObject();
        json.put("Pedido", jsonPedido);
        json.put("Itens", itens);

        // The whole order travels as one JSON string in the "Pedido" parameter, next to the
        // default post parameters.
        List<BasicNameValuePair> parametros = Util.getDefaultPostParameters();
        parametros.add(new BasicNameValuePair("Pedido", json.toString()));
        return parametros;
    }

    private static JSONObject obterJsonGrade(ItemPedidoGrade grade) throws JSONException {
        JSONObject json = new JSONObject();
        // The local grade id and the server's idItemPedidoGrade are both sent, under separate
        // keys.
        json.put("idItemPedidoGrade", grade.getSQLLiteId());
        json.put("idItemPedidoGradeRetaguarda", grade.getIdItemPedidoGrade());
        json.put("codItemPedido", grade.getCodItemPedido());
        json.put("codProduto", grade.getCodProduto());
        json.put("codPedido", grade.getCodPedido());
        json.put("codProdutoGrade", grade.getCodProdutoGrade());
        // The grade quantity goes under the short key "qtde".
        json.put("qtde", grade.getQuantidade());
        return json;
    }
}
