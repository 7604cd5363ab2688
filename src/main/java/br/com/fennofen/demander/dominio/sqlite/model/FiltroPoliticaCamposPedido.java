/*
 * Holds thirteen order-header codes as one filter value: salesperson, client, price list, order
 * type, payment form and condition, freight type, discount type, segment, branch, carrier,
 * redispatch and sales division. Every code is a String, and every setter returns this so a filter
 * can be built in one expression.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

public class FiltroPoliticaCamposPedido
{
    /**
     * Each field stays null until its setter is called; no getter here replaces null with an empty
     * string, unlike ConfigTipoPedido.getOperacaoFlex.
     */
    private String codVendedor;
    private String codCliente;
    private String codListaPreco;
    private String codTipoPedido;
    private String codFormaPagamento;
    private String codCondicaoPagamento;
    private String codTipoFrete;
    private String codTipoDesconto;
    private String codSegmento;
    private String codFilial;
    private String codTransportadora;
    private String codRedespacho;
    private String codDivisaoVendas;

    public String getCodVendedor()
    {
        return codVendedor;
    }

    /**
     * Example: new FiltroPoliticaCamposPedido().setCodVendedor("10").setCodCliente("200") fills
     * two codes and leaves the other eleven null.
     */
    public FiltroPoliticaCamposPedido setCodVendedor(String codVendedor)
    {
        this.codVendedor = codVendedor;
        return this;
    }

    public String getCodCliente()
    {
        return codCliente;
    }

    public FiltroPoliticaCamposPedido setCodCliente(String codCliente)
    {
        this.codCliente = codCliente;
        return this;
    }

    public String getCodListaPreco()
    {
        return codListaPreco;
    }

    public FiltroPoliticaCamposPedido setCodListaPreco(String codListaPreco)
    {
        this.codListaPreco = codListaPreco;
        return this;
    }

    public String getCodTipoPedido()
    {
        return codTipoPedido;
    }

    /**
     * Takes the order type as text, so an int code such as 5 from
     * ConfigTipoPedido.getCodTipoPedido has to be passed as "5".
     */
    public FiltroPoliticaCamposPedido setCodTipoPedido(String codTipoPedido)
    {
        this.codTipoPedido = codTipoPedido;
        return this;
    }

    public String getCodFormaPagamento()
    {
        return codFormaPagamento;
    }

    public FiltroPoliticaCamposPedido setCodFormaPagamento(String codFormaPagamento)
    {
        this.codFormaPagamento = codFormaPagamento;
        return this;
    }

    public String getCodCondicaoPagamento()
    {
        return codCondicaoPagamento;
    }

    public FiltroPoliticaCamposPedido setCodCondicaoPagamento(String codCondicaoPagamento)
    {
        this.codCondicaoPagamento = codCondicaoPagamento;
        return this;
    }

    public String getCodTipoFrete()
    {
        return codTipoFrete;
    }

    public FiltroPoliticaCamposPedido setCodTipoFrete(String codTipoFrete)
    {
        this.codTipoFrete = codTipoFrete;
        return this;
    }

    public String getCodTipoDesconto()
    {
        return codTipoDesconto;
    }

    public FiltroPoliticaCamposPedido setCodTipoDesconto(String codTipoDesconto)
    {
        this.codTipoDesconto = codTipoDesconto;
        return this;
    }

    public String getCodSegmento()
    {
        return codSegmento;
    }

    public FiltroPoliticaCamposPedido setCodSegmento(String codSegmento)
    {
        this.codSegmento = codSegmento;
        return this;
    }

    public String getCodFilial()
    {
        return codFilial;
    }

    public FiltroPoliticaCamposPedido setCodFilial(String codFilial)
    {
        this.codFilial = codFilial;
        return this;
    }

    public String getCodTransportadora()
    {
        return codTransportadora;
    }

    public FiltroPoliticaCamposPedido setCodTransportadora(String codTransportadora)
    {
        this.codTransportadora = codTransportadora;
        return this;
    }

    public String getCodRedespacho()
    {
        return codRedespacho;
    }

    public FiltroPoliticaCamposPedido setCodRedespacho(String codRedespacho)
    {
        this.codRedespacho = codRedespacho;
        return this;
    }

    public String getCodDivisaoVendas()
    {
        return codDivisaoVendas;
    }

    /**
     * The same instance is returned, so a reused filter keeps codes set earlier unless they are
     * overwritten, and a code can be cleared only by passing null.
     */
    public FiltroPoliticaCamposPedido setCodDivisaoVendas(String codDivisaoVendas)
    {
        this.codDivisaoVendas = codDivisaoVendas;
        return this;
    }
}
