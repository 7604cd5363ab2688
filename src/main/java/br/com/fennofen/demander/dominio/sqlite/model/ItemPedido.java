/*
 * Models one line of a sales order: quantity, table and sale unit prices, discount or surcharge,
 * taxes, freight, commission and weights, plus the totals derived from them. The product and the
 * order are loaded lazily through their DAOs, and the price-list entry is cached and fetched again
 * whenever the resolved list code changes; that code comes from the attached order, else from the
 * PedidoEmEdicao singleton, else from the database. The calcular* methods derive discount,
 * surcharge and totals from the stored unit prices, and many read the discount-over-discount
 * percentage and the edit lock from PedidoEmEdicao, so their results depend on which order is in
 * edit. Price policies are chained from the table price and kept as JSON, and the item is exported
 * to a JSONObject or copied into a Realm model. Sorting follows a globally configured mode.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.models_utilitarios.PrecoPorQuantidade;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.sqlite.DAO.ComissaoConfigDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.NumberUtil;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.comissao.CenarioComissao;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.itempedido.ConfigArredondamento;
import br.com.fennofen.demander.negocio.itempedido.calculo.CalculoPercentualDescontoSemDSD;
import br.com.fennofen.demander.negocio.itempedido.calculo.CalculoValorDescontoNoItem;
import br.com.fennofen.demander.negocio.itempedido.calculo.CalculoValorTotalDoDSD;
import br.com.fennofen.demander.negocio.itempedido.calculo.CalculoValorTotalSemDSD;
import br.com.fennofen.demander.negocio.itempedido.ultimosprecos.CenarioHistoricoCompra;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.PrecoPorQuantidadeController;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.UcAplicarPoliticasMenorLinha;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.UcComparaPoliticaNivel3;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.BigDecimalUtils;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Ordering through Comparable is not fixed: compareTo reads the configured sort mode on every
 * call, so the same two items can compare differently after that setting changes.
 */
public class ItemPedido extends IdObject implements Comparable<ItemPedido> {
    private static final long serialVersionUID = 1L;

    /**
     * Only these two kinds exist; when the field holding this kind is null, getAcrescimoDesconto
     * reports Desconto, but getPercentualDescontoOuAcrescimo and getDesconto read the raw field
     * and treat null as not Desconto.
     */
    public enum TipoDescontoAcrescimo {
        Desconto, Acrescimo
    }

    private String codigo;
    private Pedido pedido;
    private Produto produto;
    private String uniqueId;
    private String chaveComposta;
    private String uniqueIDPedido;
    private String codProduto;
    /**
     * Many calculations divide by this value; calcularESetarDescontos returns early when it is
     * zero and leaves the previous discount values untouched.
     */
    private double quantidade;
    private double percentualDesconto;
    /**
     * The table unit price; it is read and written through getValorUnitarioDeTabela and
     * setValorUnitarioDeTabela, not through accessors named after the field.
     */
    private double valorUnitarioSemDesconto;
    private double percentualAcrescimo;
    /**
     * The sale unit price, exposed through getValorUnitarioDeVenda, which passes it through
     * ConfigArredondamento; CalculaValorUnidadeEmbalagem and
     * obterValorUnitarioDeVendaSubtraidoPeloDescontoBCComissao read this raw value instead.
     */
    private double valorUnitarioComDesconto;
    private double valorFrete;
    private double valorTotalProdutosComDesconto;
    private double valorTotalIPI;
    private double valorTotalICMSProprio;
    private double valorTotalICMSST;
    private double valorTotalComImpostos;
    private double valorUnitarioComImpostos;
    private double valorProdutosSemRateioDesconto;
    private double valorUnitarioSemRateioDesconto;
    private double valorUnitarioSemDescontoSobreDesconto;
    private double valorTotalDescontoRateado;
    private double qtdeCancelado;
    private double qtdeFaturado;
    private double percMargemContribuicao;
    private double custoReposicaoNaVenda;
    private double valorFlexMovimentado;
    private double valorTotalProdutosSemPercCondPag;
    private int descontoManual;
    private String observacao;
    private boolean precisaExportar;
    private int numOpcaoPrecoPreFixado;
    private Date dataHoraCadastro;
    private int tipoTelaEmissao;
    private double percComissao = 0;
    private double valorTotalComissao = 0;
    private double qtdeEmbalagem;
    private boolean usouTabelaDesconto = false;
    private double valorUnitarioListaPreco;
    private double valorTaxaAdicional = 0;

    /**
     * Amount removed from the commission base: calcularValorComissao subtracts it from the base
     * total, and the commission lookup receives the sale unit price reduced by its per-unit share.
     */
    private double valorAbaterBCComissao = 0;
    /**
     * Set directly by setAcrescimoDesconto, and also switched by setPercentualDesconto or
     * setPercentualAcrescimo when they receive a positive value; zero or negative percentages
     * leave it as it was.
     */
    private TipoDescontoAcrescimo acrescimoDesconto;
    private double valorDescontoUnitario;
    private double valorAcrescimoUnitario;

    private boolean temDescontoMix = false;
    private double pesoBruto = 0;
    private double pesoLiquido = 0;
    private double cubagem = 0;
    /**
     * Despite its name this holds a unit value: calcularESetarDescontos multiplies it by the
     * quantity, and aplicarPoliticasDescontoAcrescimo stores a unit price in it.
     */
    private double valorProdutosCompleto;
    private double valorFreteSugerido;
    /**
     * Only carried along by its accessors and copied into the Realm model; nothing in this class
     * reads it for calculations.
     */
    private double quantidadeAnterior;

    public String getJsonCamposAuxiliares() {
        return jsonCamposAuxiliares;
    }

    public void setJsonCamposAuxiliares(String jsonCamposAuxiliares) {
        this.jsonCamposAuxiliares = jsonCamposAuxiliares;
    }

    //Dados fiscais do item do pedido
    private double aliquotaIPI;
    private double aliquotaICMS;
    private double aliquotaICMSST;

    public double getAliquotaIPI() {
        return aliquotaIPI;
    }

    public void setAliquotaIPI(double aliquotaIPI) {
        this.aliquotaIPI = aliquotaIPI;
    }

    public double getAliquotaICMS() {
        return aliquotaICMS;
    }

    public void setAliquotaICMS(double aliquotaICMS) {
        this.aliquotaICMS = aliquotaICMS;
    }

    public double getAliquotaICMSST() {
        return aliquotaICMSST;
    }

    public void setAliquotaICMSST(double aliquotaICMSST) {
        this.aliquotaICMSST = aliquotaICMSST;
    }

    private double valorUnitarioRedespacho;

    public double getValorUnitarioRedespacho() {
        return valorUnitarioRedespacho;
    }

    /**
     * Multiplies the stored unit value, already passed through Calculo.arredondar with 2 places in
     * the setter, by the quantity; the product itself is not rounded again.
     */
    public double obterValorTotalRedespacho() {
        return getValorUnitarioRedespacho() * getQuantidade();
    }

    public void setValorUnitarioRedespacho(double valorUnitarioRedespacho) {
        // The unit value is stored after Calculo.arredondar with 2 places, so later totals start
        // from the rounded figure.
        this.valorUnitarioRedespacho = Calculo.arredondar(valorUnitarioRedespacho, 2);
    }

    public String getChaveComposta() {
        return chaveComposta;
    }

    public void setChaveComposta(String chaveComposta) {
        this.chaveComposta = chaveComposta;
    }

    //indica qual foi a lista utilizada no item pedido
    private String codListaPreco;

    public String getCodListaPreco() {
        return codListaPreco;
    }

    public void setCodListaPreco(String codListaPreco) {
        this.codListaPreco = codListaPreco;
    }

    private String motivoBloqueio;

    public String getMotivoBloqueio() {
        return motivoBloqueio;
    }

    public void setMotivoBloqueio(String motivoBloqueio) {
        this.motivoBloqueio = motivoBloqueio;
    }

    /**
     * Blocking only records the reason; an item counts as blocked while motivoBloqueio is not
     * empty, which is what obterMensagemDeBloqueioCompleta checks.
     */
    public void bloquearItem(String motivoBloqueio) {
        setMotivoBloqueio(motivoBloqueio);
    }

    /**
     * Clearing the reason to null makes obterMensagemDeBloqueioCompleta return an empty string.
     */
    public void liberarItem() {
        setMotivoBloqueio(null);
    }

    /**
     * Builds the user message as the localized prefix, then the stored reason, then the localized
     * suffix; a null or empty reason yields an empty string instead.
     */
    public String obterMensagemDeBloqueioCompleta() {
        if (Util.isEmpty(getMotivoBloqueio()))
            return "";

        String mensagem = RString.obter(R.string.o_item_de_pedido_foi_bloqueado_pela_seguinte_situacao) + getMotivoBloqueio();

        return mensagem + RString.obter(R.string.este_item_de_pedido_ser_salvo_com_pendencia_de_liberacao);
    }

    /**
     * Serialized list of the price policies that apply only to this item; written by
     * aplicarPoliticasDescontoAcrescimo and parsed back by obterPoliticasPreco and
     * obterPoliticasDescontoAcrescimo.
     */
    private String jsonDescontosAcrescimos;
    private String jsonCamposAuxiliares;

    public String getJsonDescontosAcrescimos() {
        return jsonDescontosAcrescimos;
    }

    public void setJsonDescontosAcrescimos(String jsonDescontosAcrescimos) {
        this.jsonDescontosAcrescimos = jsonDescontosAcrescimos;
    }

    //Percentual de desconto digitado manualmente
    private double percDescontoDigitado;

    public double getPercDescontoDigitado() {
        return percDescontoDigitado;
    }

    public void setPercDescontoDigitado(double percDescontoDigitado) {
        this.percDescontoDigitado = percDescontoDigitado;
    }

    public double getValorUnitarioSemDescontoSobreDesconto() {
        return valorUnitarioSemDescontoSobreDesconto;
    }

    public void setValorUnitarioSemDescontoSobreDesconto(double valorUnitarioSemDescontoSobreDesconto) {
        this.valorUnitarioSemDescontoSobreDesconto = valorUnitarioSemDescontoSobreDesconto;
    }

    /**
     * Returns the primitive field boxed, so the result is never null.
     */
    public Double getPercMargemContribuicao() {
        return percMargemContribuicao;
    }

    /**
     * The boxed overload maps null to zero; the primitive overload below stores the value as
     * given.
     */
    public void setPercMargemContribuicao(Double percMargemContribuicao) {
        this.percMargemContribuicao = percMargemContribuicao == null ? 0 : percMargemContribuicao;
    }

    public void setPercMargemContribuicao(double percMargemContribuicao) {
        this.percMargemContribuicao = percMargemContribuicao;
    }

    public Double getCustoReposicaoNaVenda() {
        return custoReposicaoNaVenda;
    }

    /**
     * A null input is stored as zero; CalcularESetarCustoReposicao also writes this field
     * directly.
     */
    public void setCustoReposicaoNaVenda(Double custoReposicaoNaVenda) {
        this.custoReposicaoNaVenda = custoReposicaoNaVenda == null ? 0 : custoReposicaoNaVenda;
    }

    public double getValorFrete() {
        return valorFrete;
    }

    public void setValorFrete(double valorFrete) {
        this.valorFrete = valorFrete;
    }

    /**
     * Difference between the total without the payment-condition percentage and the discounted
     * total; with 100 and 90 stored it returns 10, and it turns negative when the discounted total
     * is the larger one.
     */
    public double getValorDescontoAplicadoAnterior() {
        return getValorTotalProdutosSemPercCondPag() - getValorTotalProdutosComDesconto();
    }

    public double getValorUnitarioListaPreco() {
        return this.valorUnitarioListaPreco;
    }

    public void setValorUnitarioListaPreco(double valorUnitarioListaPreco) {
        this.valorUnitarioListaPreco = valorUnitarioListaPreco;
    }

    //Indica se o item utilizou Tabela de desconto.
    public boolean getUsouTabelaDesconto() {
        return this.usouTabelaDesconto;
    }

    /**
     * Returns this so the call can be chained.
     */
    public ItemPedido setUsouTabelaDesconto(boolean usouTabelaDesconto) {
        this.usouTabelaDesconto = usouTabelaDesconto;
        return this;
    }

    public int getDescontoManual() {
        return this.descontoManual;
    }

    public void setDescontoManual(int descontoManual) {
        this.descontoManual = descontoManual;
    }

    //Informação da comissão configurada
    public double getPercComissao() {
        return this.percComissao;
    }

    public void setPercComissao(double percComissao) {
        this.percComissao = percComissao;
    }

    //Valor da comissão do item
    public double getValorTotalComissao() {
        return this.valorTotalComissao;
    }

    public void setValorTotalComissao(double valorTotalComissao) {
        this.valorTotalComissao = valorTotalComissao;
    }

    //Identifica o tipo de emissão utilizado no pedido
    public int getTipoTelaEmissao() {
        return this.tipoTelaEmissao;
    }

    public void setTipoTelaEmissao(int tipoTelaEmissao) {
        this.tipoTelaEmissao = tipoTelaEmissao;
    }

    //valor total se não levasse o desconto da condição de pagamento
    public double getValorTotalProdutosSemPercCondPag() {
        return valorTotalProdutosSemPercCondPag;
    }

    public void setValorTotalProdutosSemPercCondPag(double valorTotalProdutosSemPercCondPag) {
        this.valorTotalProdutosSemPercCondPag = valorTotalProdutosSemPercCondPag;
    }

    public double getValorFlexMovimentado() {
        return valorFlexMovimentado;
    }

    public void setValorFlexMovimentado(double valorFlexMovimentado) {
        this.valorFlexMovimentado = valorFlexMovimentado;
    }

    //Dados de faturamento. Quantidade de produtos cancelados.
    public double getQtdeCancelado() {
        return this.qtdeCancelado;
    }

    public void setQtdeCancelado(double qtdeCancelado) {
        this.qtdeCancelado = qtdeCancelado;
    }

    //Dados de faturamento. Quantidade de produtos faturados.
    public double getQtdeFaturado() {
        return this.qtdeFaturado;
    }

    public void setQtdeFaturado(double qtdeFaturado) {
        this.qtdeFaturado = qtdeFaturado;
    }

    public double getValorTotalIPI() {
        return valorTotalIPI;
    }

    public void setValorTotalIPI(double valorTotalIPI) {
        this.valorTotalIPI = Calculo.arredondar(valorTotalIPI, 2);
    }

    public double getValorTotalICMSProprio() {
        return valorTotalICMSProprio;
    }

    public void setValorTotalICMSProprio(double valorTotalICMSProprio) {
        this.valorTotalICMSProprio = Calculo.arredondar(valorTotalICMSProprio, 2);
    }

    public double getValorTotalICMSST() {
        return valorTotalICMSST;
    }

    public void setValorTotalICMSST(double valorTotalICMSST) {
        this.valorTotalICMSST = Calculo.arredondar(valorTotalICMSST, 2);
    }

    public double getValorTotalComImpostos() {
        return valorTotalComImpostos;
    }

    public void setValorTotalComImpostos(double valorTotalComImpostos) {
        this.valorTotalComImpostos = Calculo.arredondar(valorTotalComImpostos, 2);
    }

    public double getValorUnitarioComImpostos() {
        return valorUnitarioComImpostos;
    }

    public void setValorUnitarioComImpostos(double valorUnitarioComImpostos) {
        this.valorUnitarioComImpostos = valorUnitarioComImpostos;
    }

    public double getValorAbaterBCComissao() {
        return valorAbaterBCComissao;
    }

    /**
     * Returns this so the call can be chained.
     */
    public ItemPedido setValorAbaterBCComissao(double valorAbaterBCComissao) {
        this.valorAbaterBCComissao = valorAbaterBCComissao;
        return this;
    }

    public double getQtdeEmbalagem() {
        return this.qtdeEmbalagem;
    }

    public void setQtdeEmbalagem(double qtdeEmbalagem) {
        this.qtdeEmbalagem = qtdeEmbalagem;
    }

    /**
     * Cache of the price-list entry for this product; getListaPrecoProduto(String) replaces it
     * whenever the requested list code differs from the cached entry's code.
     */
    private ListaPrecoProduto listaPrecoProduto;

    /**
     * These flags make getProduto and getPedido query the DAO at most once, even when the query
     * returns null; changing codProduto or uniqueIDPedido afterwards does not reload.
     */
    private boolean produtoLoaded = false;
    private boolean pedidoLoaded = false;

    public ItemPedido() {
        super();
    }

    /**
     * Seeds the price-list cache so the first lookup for the same list code skips the DAO.
     */
    public ItemPedido(ListaPrecoProduto listaPrecoProduto) {
        this.listaPrecoProduto = listaPrecoProduto;
    }

    /**
     * Any failure while reading the entry, including a null entry from the lookup, is turned into
     * an ETryedExceptionSemSentry with the localized price-list-not-found message.
     */
    public void preencherQtdeEmbalagemItemPedido() throws ETryedExceptionSemSentry {

        try {
            this.qtdeEmbalagem = getListaPrecoProduto().getQtdeEmbalagem();
        } catch (Exception e) {
            throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.lista_de_preco_do_produto_nao_encontrada));
        }

    }

    /**
     * Loads the product by codProduto on the first call only; a null result is kept and is not
     * retried.
     */
    public Produto getProduto() {

        if (!produtoLoaded) {
            produto = ProdutoDAO.getInstance().FindOneByCodigo(getCodProduto());
            produtoLoaded = true;
        }

        return produto;
    }

    /**
     * Loads the order by uniqueIDPedido on the first call only; a null result stays cached because
     * the flag is set anyway.
     */
    public Pedido getPedido() {

        if (!pedidoLoaded) {
            pedido =  PedidoDAO.getInstance().FindOneByUniqueID(getUniqueIDPedido());
            pedidoLoaded = true;
        }

        return pedido;
    }

    /**
     * Marks the order as loaded so getPedido never queries the DAO afterwards, even when null is
     * passed.
     */
    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
        pedidoLoaded = true;
    }

    /**
     * Clears any spread discount from the unit price by resetting the sale price to the table
     * price and then recomputing the discount or surcharge fields from that price.
     */
    public void removerEventuaisRateios() {

        //restaura o preço unitário de venda para o preço de tabela
        this.setValorUnitarioDeVenda(this.getValorUnitarioDeTabela());

        //esta chamada irá recalcular os descontos e acréscimos
        calcularESetarDescontos();

    }

    /**
     * Returns quietly without a product; otherwise resolves the price list, which can throw, tags
     * the product with its list code and links the product back to this item.
     */
    public void carregarDadosProduto() throws Exception {
        if (getProduto() == null)
            return;
        getProduto().setCodListaPreco(getListaPrecoProduto().getCodListaPreco());
        getProduto().setItemPedido(this);
    }

    /**
     * Calcula o Desconto ou Acréscimo ao nível de Item
     */
    public void calcularESetarDescontos() {

        // Zero quantity returns before any division by the quantity and leaves all previous
        // discount fields in place.
        if (getQuantidade() == 0)
            return;

        BigDecimal difTotal;
        double descUnit = 0, acrescUnit=0;
        BigDecimal percDesc;
        BigDecimal percAcresc;
        TipoDescontoAcrescimo tipoDescontoAcrescimo;

        BigDecimal precoTabelaTotal = new BigDecimal(calcularPrecoDeTabelaTotal());
        difTotal = BigDecimalUtils.subtrair(new BigDecimal(calcularValorTotalSemDescontoSobreDesconto()), precoTabelaTotal);

        if (!ConfiguracoesAdicionais.isComportamentoPadraoValorUnitarioFinal()){
            BigDecimal precoTabelaTotalComp = new BigDecimal(calcularPrecoDeTabelaTotal());
            // A zero or negative complete value is replaced by the current sale unit price and
            // stored, so later calls reuse it.
            if (valorProdutosCompleto <= 0 ){ //caso não seja informado o valor dos produtos
                this.valorProdutosCompleto = getValorUnitarioDeVenda();
            }
            difTotal = BigDecimalUtils.subtrair(new BigDecimal(valorProdutosCompleto*getQuantidade()), precoTabelaTotalComp);
        }

        BigDecimal valorUnitDesc = new BigDecimal(0);

        // The unit difference keeps 5 decimal places; a zero difference skips the division and
        // stays zero.
        if (difTotal.doubleValue() != 0)
            valorUnitDesc = BigDecimalUtils.dividir(difTotal, getQuantidade(),5);
        /*deixado zerado para setar o percentual
        * de desconto corretamente quando o item estiver acima do preço de tabela*/
        percDesc = BigDecimalUtils.CriarBigDecimalComDuasCasas(0);
        percAcresc = BigDecimalUtils.CriarBigDecimalComDuasCasas(0);
        tipoDescontoAcrescimo = TipoDescontoAcrescimo.Desconto;

        // A positive difference is a surcharge; zero or negative goes to the discount branch, so
        // an item at exactly the table price is recorded as a discount of zero.
        if (difTotal.doubleValue() > 0) {
            tipoDescontoAcrescimo = TipoDescontoAcrescimo.Acrescimo;
            acrescUnit = valorUnitDesc.doubleValue();
            percAcresc = BigDecimalUtils.calculaPercentualSobreValor(precoTabelaTotal, difTotal, 100);
        } else {
            // The unit difference is negative here, so it is negated to store a positive unit
            // discount.
            descUnit = (valorUnitDesc.doubleValue() * (-1));
            // como estamos calculando aqui o percentual invertido o resultado é negativo, portanto, o .abs() converte este numero para positivo
            percDesc = BigDecimalUtils.calculaPercentualSobreValor(precoTabelaTotal, difTotal, 100).abs();
        }

        // The kind is set first; the percentage setters below can switch it again, but only the
        // percentage that applies is nonzero here, so the final kind matches this branch.
        setAcrescimoDesconto(tipoDescontoAcrescimo);
        setValorDescontoUnitario(descUnit);
        setValorAcrescimoUnitario(acrescUnit);
        setPercentualDesconto(percDesc.doubleValue());
        setPercentualAcrescimo(percAcresc.doubleValue());

    }

    //seta o valor unitário de venda a partir do total com rateio
    private void calcularESetar_ValorUnitarioComDesconto() {

        double valorComDesconto = calcularValorVendaDosProdutos_ComRateio();

        //seta o valor do unitário
        setValorUnitarioDeVenda(getQuantidade() > 0 ? valorComDesconto / getQuantidade() : valorComDesconto);
    }

    /**
     * Quantity times the unit price before any spread discount, with the number of decimal places
     * taken from the client's product setting.
     */
    public double calcularValorVendaDosProdutos_SemRateio() {
        return BigDecimalUtils.multiplicar(getQuantidade(), getValorUnitarioSemRateioDesconto(), Util.getClienteFennofen().getQtdeCasasDecimaisProduto()).doubleValue();
    }

    /**
     * The total before spreading minus the discount spread onto this item; with 30 and 3 it
     * returns 27.
     */
    public double calcularValorVendaDosProdutos_ComRateio() {
        return calcularValorVendaDosProdutos_SemRateio() - getValorTotalDescontoRateado();
    }

    /**
     * Uses the product passed in, not this item's cached product; a null product gives zero. When
     * the product's list has valid pre-fixed prices, the option numbered numOpcaoPrecoPreFixado is
     * used, otherwise the value without payment-condition interest, in both cases times the
     * quantity.
     */
    public double calcularValorSemPerDescontoDaCondicao(Produto produto) {
        if (produto == null)
            return 0;

        return (produto.getListaPrecoProduto().temValoresPreFixadosValidos() ?
                produto.getListaPrecoProduto().getValorPreFixadoSemJurosDaCondicaoByPosicao(getNumOpcaoPrecoPreFixado()) :
                produto.getListaPrecoProduto().getValorSemJurosCondPag().doubleValue())
                * getQuantidade();
    }

    /**
     * Resolves the list code (which can throw when no order is found) and then goes through the
     * cached lookup.
     */
    public ListaPrecoProduto getListaPrecoProduto() throws ETryedException {

        String codListaPreco = obterCodListaPreco();

        return getListaPrecoProduto(codListaPreco);
    }

    /**
     * True when the lookup for the resolved list code returns an entry; the code resolution can
     * still throw.
     */
    public boolean temListaPrecoProdutoValida() throws ETryedException {

        String codListaPreco = obterCodListaPreco();
        return getListaPrecoProduto(codListaPreco)!=null;

    }

    /**
     * Priority for the list code: the order already attached to this item (the field, so no lazy
     * load), then the order in edit when its code is not empty, then the order loaded by
     * uniqueIDPedido. That last order is not cached, and when it is missing a localized exception
     * is thrown.
     */
    private String obterCodListaPreco() throws ETryedException {
        String codListaPreco = null;

        if(this.pedido != null) {
            codListaPreco = this.pedido.getCodListaPreco();
        }else if(!Util.isEmpty(PedidoEmEdicao.getInstance().getCodListaPreco())){
            codListaPreco = PedidoEmEdicao.getInstance().getCodListaPreco();
        }else{
            Pedido pedido = PedidoDAO.getInstance().FindOneByUniqueID(this.uniqueIDPedido);

            if(pedido==null)
                throw new ETryedExceptionSemSentry(MyApplication.getContext().getString(R.string.nao_foi_possivel_identificar_a_lista_de_preco));

            codListaPreco = pedido.getCodListaPreco();
        }
        return codListaPreco;

    }

    /**
     * Queries the DAO when nothing is cached or the cached entry belongs to another list code; a
     * null result leaves the cache empty, so the next call queries again.
     */
    public ListaPrecoProduto getListaPrecoProduto(String codListaPreco)  {

        if( listaPrecoProduto == null ||
            ( listaPrecoProduto!=null && !listaPrecoProduto.getCodListaPreco().equals(codListaPreco))
        ) {
            listaPrecoProduto = ListaPrecoProdutoDAO.getInstance().FindOneByCodigoProdutoAndListaPreco(this.codProduto, codListaPreco);
        }
        return listaPrecoProduto;
    }

    /**
     * Refreshes the sale unit price, the total after the spread discount and the total before it,
     * all from the quantity, the unit price before spreading and the spread discount.
     */
    public void calcularESetar_ValorUnitarioETotaisDosProdutos() {
        calcularESetar_ValorUnitarioComDesconto();
        setValorTotalProdutosComDesconto(calcularValorVendaDosProdutos_ComRateio());
        setValorProdutosSemRateioDesconto(calcularValorVendaDosProdutos_SemRateio());
    }

    /**
     * When the price-by-quantity module applies, its table price is also written into this item as
     * a side effect before the total is computed; otherwise the stored table price times the
     * quantity is returned.
     */
    public double calcularValorProdutosSemDesconto(){
        double valorProdutosSemDesconto = 0.0;
        if(usarPrecoPorQuantidade()){
            PrecoPorQuantidade precoPorQuantidade = obterPrecoPorQuantidade();
            setValorUnitarioDeTabela(precoPorQuantidade.getValorUnitarioDeTabela());
            valorProdutosSemDesconto = precoPorQuantidade.getValorUnitarioDeTabela()*this.quantidade;
        }else {
            valorProdutosSemDesconto = this.valorUnitarioSemDesconto * this.quantidade;
        }
        return valorProdutosSemDesconto;
    }

    public double getQuantidadeAnterior() {
        return this.quantidadeAnterior;
    }

    public void setQuantidadeAnterior(double quantidadeAnterior) {
        this.quantidadeAnterior = quantidadeAnterior;
    }

    /**
     * Reads the unit replacement cost from the resolved price list and multiplies it by the
     * quantity; a missing list or any exception gives zero. The total is stored in
     * custoReposicaoNaVenda and also returned.
     */
    public double CalcularESetarCustoReposicao() {

        double custoReposicaoTotal = 0;

        try {
            ListaPrecoProduto listaPrecoProduto = getListaPrecoProduto();

            double custoReposicaoUnitario = listaPrecoProduto != null ?listaPrecoProduto.getCustoReposicao() : 0;

            custoReposicaoTotal = getQuantidade() * custoReposicaoUnitario;

        } catch (Exception e) {
        }

        this.custoReposicaoNaVenda = custoReposicaoTotal;
        return custoReposicaoTotal;
    }

    /**
     * A null kind is reported as Desconto, so hasDesconto is true and hasAcrescimo is false for an
     * item whose kind was never set.
     */
    public TipoDescontoAcrescimo getAcrescimoDesconto() {
        return acrescimoDesconto != null ? acrescimoDesconto : TipoDescontoAcrescimo.Desconto;
    }

    public boolean hasAcrescimo() {
        return getAcrescimoDesconto() == TipoDescontoAcrescimo.Acrescimo;
    }

    public boolean hasDesconto() {
        return getAcrescimoDesconto() == TipoDescontoAcrescimo.Desconto;
    }

    /**
     * Sums ICMS-ST, IPI and the additional fee only; ICMS próprio is not part of this check.
     */
    public boolean temValorDeImposto() {
        double totalImposto = getValorTotalICMSST() + getValorTotalIPI() + getValorTaxaAdicional();

        return totalImposto != 0;
    }

    private double calcularPrecoDeTabelaTotal() {
        return getValorUnitarioDeTabela() * getQuantidade();
    }

    public double calcularPrecoDeVendaTotal() {
        return getValorUnitarioDeVenda() * getQuantidade();
    }

    /**
     * Splits the discounted unit price over the package quantity: unit 12 with 6 per package gives
     * 2. The price list's package quantity is used unless editing is locked and the item stores a
     * positive one. The list lookup runs first, so its failures propagate either way. A zero or
     * negative package quantity returns the unit price unchanged.
     */
    public Double CalculaValorUnidadeEmbalagem() throws Exception {
        double qtdeEmbalagem = getListaPrecoProduto().getQtdeEmbalagem();

        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada() && getQtdeEmbalagem() > 0)
            qtdeEmbalagem = getQtdeEmbalagem();

        if (qtdeEmbalagem > 0)
            return valorUnitarioComDesconto / qtdeEmbalagem;
        else
            return valorUnitarioComDesconto;
    }

    /**
     * Same split as CalculaValorUnidadeEmbalagem, applied to the unit price with taxes.
     */
    public Double CalculaValorUnidadeEmbalagemComImposto() throws Exception {
        double qtdeEmbalagem = getListaPrecoProduto().getQtdeEmbalagem();

        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada() && getQtdeEmbalagem() > 0)
            qtdeEmbalagem = getQtdeEmbalagem();

        if (qtdeEmbalagem > 0)
            return valorUnitarioComImpostos / qtdeEmbalagem;
        else
            return valorUnitarioComImpostos;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }


    /**
     * The field is primitive, so the getter never returns null, and passing null to the setter
     * throws a NullPointerException on unboxing.
     */
    public Boolean getPrecisaExportar() {
        return precisaExportar;
    }

    public void setPrecisaExportar(Boolean precisaExportar) {
        this.precisaExportar = precisaExportar;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getUniqueIDPedido() {
        return uniqueIDPedido;
    }

    public void setUniqueIDPedido(String uniqueIDPedido) {
        this.uniqueIDPedido = uniqueIDPedido;
    }

    public String getCodProduto() {
        return codProduto;
    }

    public void setCodProduto(String codProduto) {
        this.codProduto = codProduto;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public double getPercentualDesconto() {
        return percentualDesconto;
    }

    /**
     * Positive values mark the item as a discount; zero or negative values leave the current kind
     * unchanged.
     */
    public void setPercentualDesconto(double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;

        if (percentualDesconto > 0)
            this.acrescimoDesconto = TipoDescontoAcrescimo.Desconto;
    }

    public double getValorUnitarioDeTabela() {
        return valorUnitarioSemDesconto;
    }

    public void setValorUnitarioDeTabela(double valorUnitarioSemDesconto) {
        this.valorUnitarioSemDesconto = valorUnitarioSemDesconto;
    }

    /**
     * Spreads the commission-base deduction over the quantity: 20 over 4 units is 5, so a raw sale
     * unit price of 50 becomes 45. With no deduction the raw sale unit price is returned
     * unchanged.
     */
    public double obterValorUnitarioDeVendaSubtraidoPeloDescontoBCComissao(){
        double descontoBCComissaoUnitario = 0;
        if (getValorAbaterBCComissao() > 0) {
            descontoBCComissaoUnitario = getValorAbaterBCComissao() / getQuantidade();
        }
        return valorUnitarioComDesconto - descontoBCComissaoUnitario;
    }

    /**
     * Every read passes the stored value through ConfigArredondamento, so callers see the
     * configured rounding while the field keeps the exact value.
     */
    public double getValorUnitarioDeVenda() {
        return ConfigArredondamento.getDoubleValue(valorUnitarioComDesconto);
    }

    public void setValorUnitarioDeVenda(double valorUnitarioComDesconto) {
        this.valorUnitarioComDesconto = valorUnitarioComDesconto;
    }

    /**
     * Returns the same field as getValorTotalProdutosComDesconto.
     */
    public double getValorTotalProdutosComDescontoRateado() {
        return valorTotalProdutosComDesconto;
    }

    public double getValorTotalProdutosComDesconto() {
        return valorTotalProdutosComDesconto;
    }

    /**
     * The total is stored after Calculo.arredondar with the number of decimal places from the
     * client's product setting.
     */
    public void setValorTotalProdutosComDesconto(double valorTotalProdutosComDesconto) {
        this.valorTotalProdutosComDesconto = Calculo.arredondar(valorTotalProdutosComDesconto, Util.getClienteFennofen().getQtdeCasasDecimaisProduto());
    }

    public void setValorDescontoUnitario(double valorDescontoUnitario) {
        this.valorDescontoUnitario = valorDescontoUnitario;
    }

    public double getValorDescontoUnitario() {
        return valorDescontoUnitario;
    }

    /**
     * Gets the unit discount from CalculoValorDescontoNoItem using the table and sale unit prices,
     * then multiplies it by the quantity.
     */
    public double calcularValorTotaldeDesconto() {
        double valorUnitarioDesconto = new CalculoValorDescontoNoItem()
                .setValorUnitarioDeTabela(getValorUnitarioDeTabela())
                .setValorUnitarioDeVenda(getValorUnitarioDeVenda())
                .executar();

        return valorUnitarioDesconto * getQuantidade();
    }

    /**
     * Returns zero when the sale total before spreading exceeds the table total. Otherwise the
     * expression reduces to table total minus unit price without discount-over-discount times
     * quantity: table total 100 and 9 per unit for 10 units gives 10.
     */
    public double calcularValorDescontoANivelDeItem() {
        double totalSemDesconto = calcularValorTotalProdutosSemDesconto();
        double valorVendaProdutos = getValorProdutosSemRateioDesconto();

        if(valorVendaProdutos > totalSemDesconto)
            return 0;

        double totalRateado = getValorUnitarioSemDescontoSobreDesconto() * getQuantidade();

        double descontoItem = totalSemDesconto - ((valorVendaProdutos + (totalRateado - valorVendaProdutos)));

        return descontoItem;
    }

    public double calcularValorTotalProdutosSemDesconto(){
        double total = getQuantidade() * getValorUnitarioDeTabela();
        return total;
    }

    /**
     * Surcharge is the sale total before spreading minus the table total, never below zero: 110
     * against 100 gives 10, and 95 against 100 gives zero.
     */
    public double calcularValorAcrescimoANivelDeItem() {
        double totalSemDesconto = getQuantidade() * getValorUnitarioDeTabela();
        double valorVendaProdutos = getValorProdutosSemRateioDesconto();

        if(valorVendaProdutos < totalSemDesconto)
            return 0;

        double acrescimoItem = valorVendaProdutos - totalSemDesconto;

        if(acrescimoItem < 0)
            acrescimoItem = 0;

        return acrescimoItem;

    }

    /**
     * Reads the raw kind field, so a null kind returns the surcharge percentage even though
     * getAcrescimoDesconto would report a discount.
     */
    public double getPercentualDescontoOuAcrescimo() {
        if (acrescimoDesconto == TipoDescontoAcrescimo.Desconto)
            return percentualDesconto;
        else
            return percentualAcrescimo;
    }

    /**
     * Positive values mark the item as a surcharge; zero or negative values leave the kind
     * unchanged.
     */
    public void setPercentualAcrescimo(double percentualAcrescimo) {
        this.percentualAcrescimo = percentualAcrescimo;

        if (percentualAcrescimo > 0)
            this.acrescimoDesconto = TipoDescontoAcrescimo.Acrescimo;

    }

    public double getPercentualAcrescimo() {
        return percentualAcrescimo;
    }

    public void setValorAcrescimoUnitario(double valorAcrescimoUnitario) {
        this.valorAcrescimoUnitario = valorAcrescimoUnitario;
    }

    /**
     * Compares the total without discount-over-discount with the table total and returns the
     * excess, or zero when it is lower: 105 against 100 gives 5.
     */
    public double calcularValorTotalDeAcrescimo() {

        double totalSemAcrescimo = calcularValorTotalProdutosSemDesconto();
        double totalRateado = calcularValorTotalSemDescontoSobreDesconto();

        if (totalRateado < totalSemAcrescimo)
            return 0;

        double acrescimo = totalRateado - totalSemAcrescimo;

        return acrescimo;
    }

    public double getValorAcrescimoUnitario() {
        return this.valorAcrescimoUnitario;
    }

    public void setAcrescimoDesconto(TipoDescontoAcrescimo acrescimo) {
        this.acrescimoDesconto = acrescimo;
    }

    /**
     * Returns the formatted quantity followed by a space and the product's sale unit, or just the
     * formatted quantity when there is no product or the unit is empty.
     */
    public String getQuantidadeUnidade() {

        String quantidadeComMascara = Formatacao.AjustarCasaDecimal(getQuantidade());

        if (getProduto() == null || Util.isEmpty(getProduto().getUnidadeVenda()))
            return quantidadeComMascara;

        return String.format("%s %s", quantidadeComMascara, getProduto().getUnidadeVenda());
    }

    /**
     * Gives the unit discount only when the raw kind is Desconto; a surcharge or a null kind gives
     * zero.
     */
    public double getDesconto() {
        double desconto = 0;

        if (acrescimoDesconto == TipoDescontoAcrescimo.Desconto)
            desconto = this.valorDescontoUnitario;

        return desconto;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public double getValorTotalDescontoRateado() {
        return valorTotalDescontoRateado;
    }

    public void setValorTotalDescontoRateado(double valorTotalDescontoRateado) {
        this.valorTotalDescontoRateado = valorTotalDescontoRateado;
    }

    public double getValorProdutosSemRateioDesconto() {
        return valorProdutosSemRateioDesconto;
    }

    public void setValorProdutosSemRateioDesconto(double valorProdutosSemRateioDesconto) {
        this.valorProdutosSemRateioDesconto = valorProdutosSemRateioDesconto;
    }

    public double getValorUnitarioSemRateioDesconto() {
        return valorUnitarioSemRateioDesconto;
    }

    public void setValorUnitarioSemRateioDesconto(double valorUnitarioSemRateioDesconto) {
        this.valorUnitarioSemRateioDesconto = valorUnitarioSemRateioDesconto;
    }

    /**
     * Quantity not yet settled: 10 ordered with 2 cancelled and 3 invoiced leaves 5.
     */
    public double getFaturamentoPendente() {

        double faturamentoPendente = getQuantidade() - (getQtdeCancelado() + getQtdeFaturado());

        return faturamentoPendente;
    }

    /**
     * Keeps the share of the moved flex that matches the pending quantity: 5 pending out of 10 is
     * 50 percent, so a flex of 50 gives 25.
     */
    public double getValorFlexBloqueado() {

        double percentual = getFaturamentoPendente() * 100 / getQuantidade();

        return getValorFlexMovimentado() * percentual / 100;
    }

    public int getNumOpcaoPrecoPreFixado() {
        return this.numOpcaoPrecoPreFixado;
    }

    public void setNumOpcaoPrecoPreFixado(int numOpcaoPrecoPreFixado) {
        this.numOpcaoPrecoPreFixado = numOpcaoPrecoPreFixado;
    }

    public Date getDataHoraCadastro() {
        return dataHoraCadastro;
    }

    public void setDataHoraCadastro(Date dataHoraCadastro) {
        this.dataHoraCadastro = dataHoraCadastro;
    }

    public double getValorTaxaAdicional() {
        return valorTaxaAdicional;
    }

    public void setValorTaxaAdicional(double valorTaxaAdicional) {
        this.valorTaxaAdicional = Calculo.arredondar(valorTaxaAdicional, 2);
    }

    public boolean getTemDescontoMix(){
        return temDescontoMix;
    }

    public void setTemDescontoMix(boolean temDescontoMix) {
        this.temDescontoMix = temDescontoMix;
    }

    public double getValorProdutosCompleto() {
        return this.valorProdutosCompleto;
    }

    public void setValorProdutosCompleto(double valorProdutosCompleto) {
        this.valorProdutosCompleto = valorProdutosCompleto;
    }

    public double getValorFreteSugerido() {
        return this.valorFreteSugerido;
    }

    public void setValorFreteSugerido(double valorFreteSugerido) {
        this.valorFreteSugerido = valorFreteSugerido;
    }

    //calcula a comissão do item
    public double calcularValorComissao(ComissaoConfig comissaoConfig) {
        double valorUnitarioBase = 0.0;

        //se configurado base no total do produto seta no valor base
        if(ConfiguracoesAdicionais.getInstance().isBaseCalculoComissaoTotalProdutos()){
            valorUnitarioBase = getValorTotalProdutosComDesconto();
        }
        //se configurado base no total do pedido seta no valor base
        else if(ConfiguracoesAdicionais.getInstance().isBaseCalculoComissaoTotalPedido()){
            valorUnitarioBase = getValorTotalComImpostos();
        }

        return (valorUnitarioBase - this.getValorAbaterBCComissao())*(comissaoConfig.getPercentualComissao()/100);
    }



    //Altera a comissão do item. Incluindo o percentual e o total da comissão do item.
    public void recalcularValorDaComissaoDoItem(Pedido pedido) throws Exception{

        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada())
            return;

        CenarioComissao cenarioComissao = new CenarioComissao()
                .doPedido(pedido)
                .doProduto(getProduto())
                .comQtde(quantidade)
                .comValorUnitarioDeTabela(getValorUnitarioDeTabela())
                .comValorUnitarioDeVenda(obterValorUnitarioDeVendaSubtraidoPeloDescontoBCComissao());
        ComissaoConfig comissao = ComissaoConfigDAO.getInstance().ObterConfiguracaoDeComissao(cenarioComissao);

        if (comissao == null) {
            setPercComissao(0);
            setValorTotalComissao(0);
        } else {
            setPercComissao(comissao.getPercentualComissao());
            setValorTotalComissao(calcularValorComissao(comissao));
        }
    }

    public double getPesoBruto() {
        return this.pesoBruto;
    }

    public void setPesoBruto(double pesoBruto) {
        this.pesoBruto = pesoBruto;
    }

    public double getPesoLiquido() {
        return this.pesoLiquido;
    }

    public void setPesoLiquido(double pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
    }

    public double getCubagem() {
        return this.cubagem;
    }

    /**
     * Returns this so the call can be chained.
     */
    public ItemPedido setCubagem(double cubagem) {
        this.cubagem = cubagem;

        return this;
    }

    /**
     * getPedido must find an order, or the first pedido read throws. Most numeric values are
     * written as text through concatenation, so a null uniqueId becomes the text null; the later
     * fields go in as numbers. The codPedido key is put twice, and the second put replaces the
     * first, so the output carries the order's codigo.
     */
    public JSONObject getJson() throws Exception{
        JSONObject jsonObj = new JSONObject();

        jsonObj.put("codigo", getCodigo());
        jsonObj.put("codPedido", getPedido().getNumPedido() + "");
        jsonObj.put("id", getSQLLiteId() + "");
        jsonObj.put("uniqueID", getUniqueId() + "");
        jsonObj.put("uniqueIDPedido", getPedido().getUniqueID() + "");
        jsonObj.put("qtde", getQuantidade() + "");
        jsonObj.put("percentualDesconto", getPercentualDesconto()+"");
        jsonObj.put("valorUnitarioSemDesconto", getValorUnitarioDeTabela()+"");
        jsonObj.put("percentualAcrescimo", getPercentualAcrescimo()+"");
        jsonObj.put("valorUnitarioComDesconto", getValorUnitarioDeVenda() + "");
        jsonObj.put("valorTotalProdutosComDesconto", getValorTotalProdutosComDescontoRateado() + "");
        jsonObj.put("codPedido", getPedido().getCodigo()+"");
        jsonObj.put("codProduto",getCodProduto()+"");
        jsonObj.put("observacao",getObservacao()+"");
        jsonObj.put("valorTotalIPI",getValorTotalIPI()+"");
        jsonObj.put("valorTotalICMSProprio",getValorTotalICMSProprio()+"");
        jsonObj.put("valorTotalICMSST",getValorTotalICMSST()+"");
        jsonObj.put("valorTotalComImpostos",getValorTotalComImpostos()+"");
        jsonObj.put("valorUnitarioComImpostos",getValorUnitarioComImpostos()+"");
        jsonObj.put("valorTotalDescontoRateado",getValorTotalDescontoRateado()+"");
        jsonObj.put("valorProdutosSemRateioDesconto",getValorProdutosSemRateioDesconto()+"");
        jsonObj.put("valorUnitarioSemRateioDesconto",getValorUnitarioSemRateioDesconto()+"");
        jsonObj.put("qtdeCancelado",getQtdeCancelado()+"");
        jsonObj.put("qtdeFaturado",getQtdeFaturado()+"");
        jsonObj.put("valorFlexMovimentado",getValorFlexMovimentado()+"");
        jsonObj.put("valorTotalProdutosSemPercCondPag",getValorTotalProdutosSemPercCondPag()+"");
        jsonObj.put("numOpcaoPrecoPreFixado",getNumOpcaoPrecoPreFixado()+"");
        jsonObj.put("dataHoraCadastro",br.com.fennofen.framework.util.Data.DateTimeToSqlLite(getDataHoraCadastro()));
        jsonObj.put("tipoTelaEmissao",getTipoTelaEmissao());
        jsonObj.put("percComissao",getPercComissao());
        jsonObj.put("valorTotalComissao",getValorTotalComissao());
        jsonObj.put("qtdeEmbalagem",getQtdeEmbalagem());
        jsonObj.put("usouTabelaDesconto", getUsouTabelaDesconto() ? "1" : "0");
        jsonObj.put("valorUnitarioListaPreco",(getValorUnitarioListaPreco()));
        jsonObj.put("valorTaxaAdicional",(getValorTaxaAdicional()));
        jsonObj.put("valorAbaterBCComissao",(getValorAbaterBCComissao()));

        jsonObj.put("pesoBruto", getPesoBruto());
        jsonObj.put("pesoLiquido", getPesoLiquido());
        jsonObj.put("cubagem", getCubagem());
        jsonObj.put("valorFrete", getValorFrete());
        jsonObj.put("freteSugerido", getValorFreteSugerido());
        jsonObj.put("percMargemContribuicao", getPercMargemContribuicao());
        jsonObj.put("custoReposicaoNaVenda", getCustoReposicaoNaVenda());
        jsonObj.put("valorUnitarioSemDescontoSobreDesconto", getValorUnitarioSemDescontoSobreDesconto());

        jsonObj.put("percDescontoDigitado", getPercDescontoDigitado());
        jsonObj.put("jsonDescontosAcrescimos", getJsonDescontosAcrescimos());

        jsonObj.put("codListaPreco", getCodListaPreco());
        jsonObj.put("aliquotaIPI", getAliquotaIPI());
        jsonObj.put("aliquotaICMS", getAliquotaICMS());
        jsonObj.put("aliquotaIcmsSt", getAliquotaICMSST());
        jsonObj.put("valorUnitarioRedespacho", getValorUnitarioRedespacho());
        jsonObj.put("jsonCamposAuxiliares", getJsonCamposAuxiliares());

        return jsonObj;
    }

    /**
     * Same calculation as the total variant with quantity 1, so it gives the unit value without
     * discount-over-discount.
     */
    public double calcularValorUnitarioSemDescontoSobreDescconto() {
        CalculoValorTotalSemDSD calculo = new CalculoValorTotalSemDSD()
                .setValorUnitarioDeVenda(getValorUnitarioDeVenda())
                .setPercentualDescontoSobreDesconto(PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto())
                .setQuantidade(1);
        return calculo.executar();
    }

    /**
     * The discount-over-discount percentage comes from the order in edit, not from this item's own
     * order.
     */
    public double calcularValorTotalSemDescontoSobreDesconto() {
        CalculoValorTotalSemDSD calculo = new CalculoValorTotalSemDSD()
                .setValorUnitarioDeVenda(getValorUnitarioDeVenda())
                .setPercentualDescontoSobreDesconto(PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto())
                .setQuantidade(getQuantidade());
        return calculo.executar();
    }

    /**
     * Uses the sale unit price, the quantity and the discount-over-discount percentage of the
     * order in edit.
     */
    public double calcularValorTotalDoDSD(){
        CalculoValorTotalDoDSD calculo = new CalculoValorTotalDoDSD()
                .setValorUnitarioDeVenda(getValorUnitarioDeVenda())
                .setPercentualDescontoSobreDesconto(PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto())
                .setQuantidade(getQuantidade());
        return calculo.executar();
    }

    /**
     * Negative results, which occur when the sale price without discount-over-discount is above
     * the table price, are clamped to zero.
     */
    public double calcularPercentualDescontoSemDSD() {

        CalculoPercentualDescontoSemDSD calculo = new CalculoPercentualDescontoSemDSD()
                                                    .setValorUnitarioDeTabela(getValorUnitarioDeTabela())
                                                    .setValorUnitarioDeVenda(getValorUnitarioDeVenda())
                                                    .setPercentualDescontoSobreDesconto(PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto());

        double percentualDescontoTotalSemDSD = calculo.executar();

        if (percentualDescontoTotalSemDSD < 0){
            percentualDescontoTotalSemDSD = 0.0;
        }

        return percentualDescontoTotalSemDSD;
    }

    /**
     * Table unit price minus the unit price without discount-over-discount, times the quantity: 10
     * minus 9 for 5 units gives 5; a negative difference returns zero.
     */
    public double calcularValorTotalDescontoSemDSD() {
        double dif = (getValorUnitarioDeTabela() - calcularValorUnitarioSemDescontoSobreDescconto()) * getQuantidade();

        if (dif < 0)
            return 0;

        return dif;
    }

    /**
     * Each call builds a new controller bound to this item; nothing is cached between calls.
     */
    public PrecoPorQuantidadeController obterPrecoPorQuantidadeController(){
        return new PrecoPorQuantidadeController().setItemPedido(this).getInstance();
    }

    /**
     * Builds a fresh controller each time, so repeated calls recompute the price-by-quantity data.
     */
    public PrecoPorQuantidade obterPrecoPorQuantidade() {
        return new PrecoPorQuantidadeController().setItemPedido(this).getInstance().obterPrecoPorQuantidade();
    }

    /**
     * Both the module setting and a valid JSON in the controller are required.
     */
    public boolean usarPrecoPorQuantidade(){

        if(!ConfiguracoesAdicionais.getInstance().isHabilitadoModuloPrecoPorQtde())
            return false;

        if(!obterPrecoPorQuantidadeController().isJsonValido())
            return false;

        return true;
    }

    /**
     * Percentage of the table price given as discount: table 20 and sale 15 give 25. A sale above
     * the table price gives a negative value, and a zero table price gives zero instead of
     * dividing.
     */
    public double obterPercentualDesconto(){
        if (getValorUnitarioDeTabela() == 0) {
            return 0.0D;
        } else {
            return ((getValorUnitarioDeTabela() - getValorUnitarioDeVenda()) / getValorUnitarioDeTabela()) * 100;
        }
    }

    /**
     * Without price-by-quantity this reads the list of the order in edit rather than the code from
     * obterCodListaPreco, and replaces the cached entry with that list's entry.
     */
    public double obterPercDescontoMaximoPermitido(){
        if(usarPrecoPorQuantidade()){
            return obterPrecoPorQuantidade().getPercDescontoMaximo();
        }

        return getListaPrecoProduto(PedidoEmEdicao.getInstance().getCodListaPreco()).getPercentualDescontoMaximo();
    }

    /**
     * Same source choice as the maximum discount.
     */
    public double obterPercAcrescimoMaximoPermitido(){
        if(usarPrecoPorQuantidade()){
            return obterPrecoPorQuantidade().getPercAcrescimoMaximo();
        }

        return getListaPrecoProduto(PedidoEmEdicao.getInstance().getCodListaPreco()).getPercAcrescimoMaximo();
    }

    /**
     * Same source choice as the maximum discount, for the fractional-sale flag.
     */
    public boolean permiteVendaFracionada() {
        if(usarPrecoPorQuantidade()){
            return obterPrecoPorQuantidade().isPermiteVendaFracionaria();
        }

        return getListaPrecoProduto(PedidoEmEdicao.getInstance().getCodListaPreco()).getPermiteVendaFracionaria();
    }

    /**
     * The last policy in the list carries the final price: its calculated value becomes both the
     * sale unit price and valorProdutosCompleto. An empty list falls back to the given unit price
     * and clears the JSON; a null last entry only clears the JSON and leaves the prices as they
     * were.
     */
    public void aplicarPoliticasDescontoAcrescimo(List<CenarioPoliticaDePreco> politicasDescontoAcrscimo,
                                                  double valorUnitarioAtual) throws Exception {

        if(politicasDescontoAcrscimo.isEmpty()){
            this.setValorUnitarioDeVenda(valorUnitarioAtual);
            this.setValorProdutosCompleto(valorUnitarioAtual);
            this.setJsonDescontosAcrescimos(null);
            return;
        }

        CenarioPoliticaDePreco ultimaPoliticaDePreco = politicasDescontoAcrscimo.get(politicasDescontoAcrscimo.size()-1);

        if(ultimaPoliticaDePreco == null) {
            this.setJsonDescontosAcrescimos(null);
            return;
        }

        // Only policies that apply solely to the item are serialized; if none qualify, the stored
        // JSON is an empty array.
        List<CenarioPoliticaDePreco> politicaItem = new ArrayList<>();

        for(CenarioPoliticaDePreco politica : politicasDescontoAcrscimo){
            if(politica.getPoliticaAplicacao().isAplicaSomenteItem()) {
                politicaItem.add(politica);
            }
        }

        this.setValorUnitarioDeVenda(ultimaPoliticaDePreco.getValorCalculado());
        this.setValorProdutosCompleto(ultimaPoliticaDePreco.getValorCalculado());
        this.setJsonDescontosAcrescimos(CenarioPoliticaDePreco.toStringJSONArray(politicaItem));
    }

    /**
     * Parses the stored JSON back into policy objects without recalculating them.
     */
    public List<CenarioPoliticaDePreco> obterPoliticasPreco() throws Exception {
        return CenarioPoliticaDePreco.fromStringJSONArray(this.getJsonDescontosAcrescimos());
    }

    /**
     * With the policy module disabled, the stored policies are returned as they were saved.
     */
    public List<CenarioPoliticaDePreco> obterPoliticasDescontoAcrescimo(List<CenarioPoliticaDePreco> politicasCenario) throws Exception {
        List<CenarioPoliticaDePreco> politicasItemPedido = CenarioPoliticaDePreco.fromStringJSONArray(this.getJsonDescontosAcrescimos());

        if(ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaDesabilitado()){
            return politicasItemPedido;
        }

        List<CenarioPoliticaDePreco> isCombinacaoPossivelList =  new ArrayList<>();

        for (CenarioPoliticaDePreco cenario : politicasCenario) {

            // Policies spread from the order onto the item are left out of the item's combination.
            if (cenario.getPoliticaAplicacao().isAplicaPedidoRateioNoItem())
                continue;

            for (CenarioPoliticaDePreco politicaItemPedido : politicasItemPedido) {
                // A stored policy with the same level-3 code is merged through
                // UcComparaPoliticaNivel3; only the first match is used.
                if (cenario.getCodNivel3().equals(politicaItemPedido.getCodNivel3())) {

                    cenario = new UcComparaPoliticaNivel3(politicaItemPedido, cenario).executar();

                    break;
                }
            }

            isCombinacaoPossivelList.add(cenario);
        }

        // Stored policies with typed status are appended after the scenario policies.
        for (CenarioPoliticaDePreco cenario : politicasItemPedido) {

            if (cenario.getStatusPoliticaDePreco().isStatusDigitado())
                isCombinacaoPossivelList.add(cenario);
        }

        //Validando politica de menor linha.
        UcAplicarPoliticasMenorLinha ucAplicarPoliticasMenorLinha= new UcAplicarPoliticasMenorLinha();
        ucAplicarPoliticasMenorLinha.setListaPoliticas(isCombinacaoPossivelList);
        List<CenarioPoliticaDePreco> listaPoliticasPreco = ucAplicarPoliticasMenorLinha.executar();

        List<CenarioPoliticaDePreco> listaPoliticasPrecoCalculadas = new ArrayList<>();

        double valorUnitarioDeTabela = this.getValorUnitarioDeTabela();

        // Policies are chained: each starts from the previous result, beginning with the table
        // price, so if the first turns 100 into 90, the second receives 90 as its base.
        for(CenarioPoliticaDePreco politica : listaPoliticasPreco){
            politica.setValorBase(valorUnitarioDeTabela);

            valorUnitarioDeTabela = politica.getPoliticaDescAcresTipo().aplicarCalculoConfigurado(politica, valorUnitarioDeTabela, politica.getValorAplicado());

            politica.setValorCalculado(valorUnitarioDeTabela);

            listaPoliticasPrecoCalculadas.add(politica);
        }

        return listaPoliticasPrecoCalculadas;
    }

    /**
     * Copies the item into a Realm model with the caller's ordem. precisaExportar is always
     * written as false, the sale price is the rounded value from the getter, and codigo,
     * valorUnitarioListaPreco, usouTabelaDesconto and the discount kind are not copied.
     */
    public ItemPedidoRealmModel criarItemPedidoRealm(int ordem) {
        ItemPedidoRealmModel realm = new ItemPedidoRealmModel();

        realm.setCodListaPreco(this.getCodListaPreco());
        realm.setCodProduto(this.getCodProduto());
        realm.setCubagem(this.getCubagem());
        realm.setCustoReposicaoNaVenda(this.getCustoReposicaoNaVenda());
        realm.setDataHoraCadastro(this.getDataHoraCadastro());
        realm.setDescontoManual(this.getDescontoManual());
        realm.setJsonDescontosAcrescimos(this.getJsonDescontosAcrescimos());
        realm.setMotivoBloqueio(this.getMotivoBloqueio());
        realm.setNumOpcaoPrecoPreFixado(this.getNumOpcaoPrecoPreFixado());
        realm.setObservacao(this.getObservacao());
        realm.setOrdem(ordem);
        realm.setPercComissao(this.getPercComissao());
        realm.setPercDescontoDigitado(this.getPercDescontoDigitado());
        realm.setPercentualAcrescimo(this.getPercentualAcrescimo());
        realm.setPercentualDesconto(this.getPercentualDesconto());
        realm.setPercMargemContribuicao(this.getPercMargemContribuicao());
        realm.setPesoBruto(this.getPesoBruto());
        realm.setPesoLiquido(this.getPesoLiquido());
        realm.setPrecisaExportar(false);
        realm.setQtdeCancelado(this.getQtdeCancelado());
        realm.setQtdeFaturado(this.getQtdeFaturado());
        realm.setQtdeEmbalagem(this.getQtdeEmbalagem());
        realm.setQuantidade(this.getQuantidade());
        realm.setQuantidadeAnterior(this.getQuantidadeAnterior());
        realm.setTemDescontoMix(this.getTemDescontoMix());
        realm.setTipoTelaEmissao(this.getTipoTelaEmissao());
        realm.setUniqueId(this.getUniqueId());
        realm.setUniqueIDPedido(this.getUniqueIDPedido());
        realm.setValorAbaterBCComissao(this.getValorAbaterBCComissao());
        realm.setValorAcrescimoUnitario(this.getValorAcrescimoUnitario());
        realm.setValorDescontoUnitario(this.getValorDescontoUnitario());
        realm.setValorFlexMovimentado(this.getValorFlexMovimentado());
        realm.setValorFrete(this.getValorFrete());
        realm.setValorFreteSugerido(this.getValorFreteSugerido());
        realm.setValorProdutosCompleto(this.getValorProdutosCompleto());
        realm.setValorProdutosSemRateioDesconto(this.getValorProdutosSemRateioDesconto());
        realm.setValorTaxaAdicional(this.getValorTaxaAdicional());
        realm.setValorTotalComissao(this.getValorTotalComissao());
        realm.setValorTotalComImpostos(this.getValorTotalComImpostos());
        realm.setValorTotalDescontoRateado(this.getValorTotalDescontoRateado());
        realm.setValorTotalIPI(this.getValorTotalIPI());
        realm.setValorTotalICMSProprio(this.getValorTotalICMSProprio());
        realm.setValorTotalICMSST(this.getValorTotalICMSST());
        realm.setValorTotalProdutosSemPercCondPag(this.getValorTotalProdutosSemPercCondPag());
        realm.setValorTotalProdutosComDesconto(this.getValorTotalProdutosComDesconto());
        realm.setValorUnitarioComImpostos(this.getValorUnitarioComImpostos());
        realm.setValorUnitarioDeVenda(this.getValorUnitarioDeVenda());
        realm.setValorUnitarioDeTabela(this.getValorUnitarioDeTabela());
        realm.setValorUnitarioSemRateioDesconto(this.getValorUnitarioSemRateioDesconto());
        realm.setValorUnitarioSemDescontoSobreDesconto(this.getValorUnitarioSemDescontoSobreDesconto());
        realm.setAliquotaIPI(this.getAliquotaIPI());
        realm.setAliquotaICMS(this.getAliquotaICMS());
        realm.setAliquotaICMSST(this.getAliquotaICMSST());
        realm.setValorUnitarioRedespacho(this.getValorUnitarioRedespacho());
        realm.setJsonCamposAuxiliares(this.getJsonCamposAuxiliares());

        return realm;
    }

    /**
     * A null argument compares as equal. Code modes sort with compararCodigosComRegra, which puts
     * null codes first; description modes put null descriptions last. Any other mode treats all
     * items as equal.
     */
    @Override
    public int compareTo(ItemPedido o) {
        if (o == null)
            return 0;

        ConfiguracoesAdicionais.ModoOrdenacaoItemPedido modoOrdenacao = ConfiguracoesAdicionais.getInstance().obterModoOrdenacaoItensPedido();

        switch (modoOrdenacao){
            case codProdutoAsc:
                return compararCodigosComRegra(this.getCodProduto(), o.getCodProduto());

            case codGrupoProdutoAsc:
                return compararCodigosComRegra(this.getCodGrupoProduto(), o.getCodGrupoProduto());

            case descProdutoAsc:
                return Comparator.comparing(ItemPedido::getDescProduto, Comparator.nullsLast(String::compareTo)).compare(this, o);

            case descGrupoProdutoAsc:
                return Comparator.comparing(ItemPedido::getDescGrupoProduto, Comparator.nullsLast(String::compareTo)).compare(this, o);

            default:
                return 0;
        }
    }

    /**
     * Two integer codes compare by number, so 9 comes before 10. Otherwise a code starting with a
     * letter goes ahead of one that does not, so A1 precedes 10. Codes on the same side fall back
     * to plain text order, so 1A follows 10 because A sorts after 0.
     */
    private int compararCodigosComRegra(String codigo1, String codigo2) {
        if (codigo1 == null && codigo2 == null) return 0;
        if (codigo1 == null) return -1;
        if (codigo2 == null) return 1;

        boolean isNumeric1 = NumberUtil.isInteger(codigo1);
        boolean isNumeric2 = NumberUtil.isInteger(codigo2);

        // Ambos numéricos: ordena numericamente
        if (isNumeric1 && isNumeric2) {
            return Integer.compare(Integer.parseInt(codigo1), Integer.parseInt(codigo2));
        }

        // Um começa com letra e o outro com número: letras na frente
        boolean starts1WithLetter = codigo1.matches("^[a-zA-Z].*");
        boolean starts2WithLetter = codigo2.matches("^[a-zA-Z].*");

        if (starts1WithLetter && !starts2WithLetter) return -1;
        if (!starts1WithLetter && starts2WithLetter) return 1;

        // Lógica de alfabética: ordena como texto
        return codigo1.compareTo(codigo2);
    }

    /**
     * Any failure, including a missing order, yields null instead of an exception. The type label
     * falls back to Pedido when the order has no type configuration; the remaining fields are the
     * formatted and raw quantity and sale price, the order number and the short emission date.
     */
    public CenarioHistoricoCompra obterCenarioHistoricoCompras(){
        try {
            Pedido pedido = getPedido();

            if (pedido == null) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.pedido_nao_encontrado));
            }

            ConfigTipoPedido configTipoPedido = pedido.getConfigTipoPedido();
            CenarioHistoricoCompra cenario = null;

            String qtdeFormatada = Formatacao.AjustarCasaDecimal(getQuantidade());
            String valorFormatado = Formatacao.FormatarMoeda(getValorUnitarioDeVenda());
            String numPedido = String.valueOf(pedido.getNumPedido());
            String tipoPedidoDesc = configTipoPedido != null ? configTipoPedido.getDescTipoPedido() : "Pedido";

            cenario = new CenarioHistoricoCompra(tipoPedidoDesc, Data.DateToStrCurto(pedido.getDataEmissao()), qtdeFormatada, valorFormatado, numPedido, getQuantidade(), getValorUnitarioDeVenda());

            return cenario;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empty string when the product cannot be loaded.
     */
    public String getCodigoAndDescricao(){
        if(getProduto() == null)
            return "";

        Produto produto = getProduto();

        return produto.getCodigoEDescricao();
    }

    /**
     * Null without a product; compareTo then sorts such items first in the group-code mode.
     */
    public String getCodGrupoProduto() {
        if(getProduto()==null)
            return null;

        return getProduto().getCodGrupoProduto();
    }

    /**
     * Null without a product; compareTo then sorts such items last in the description mode.
     */
    public String getDescProduto() {
        if(getProduto()==null)
            return null;

        return getProduto().getDescricao();
    }

    /**
     * Null when the product or its group is missing.
     */
    public String getDescGrupoProduto(){
        if(getProduto()==null)
            return null;

        if(getProduto().getGrupoProduto()==null){
            return null;
        }

        return getProduto().getGrupoProduto().getDescricao();
    }
}
