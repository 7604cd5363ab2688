/*
 * Bundles the criteria for choosing payment forms into one object built with chained setters:
 * client, order type, payment condition, a description text and a flag for forms allowed in
 * billing registration.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

public class FiltroFormaPagamento
{
    private Cliente cliente;
    private ConfigTipoPedido tipoPedido;
    private CondicaoPagamento condicaoPagamento;
    private String descricao;

    public boolean somentePermitidosRegistroCobranca()
    {
        return somentePermitidosRegistroCobranca;
    }

    /**
     * Every setter returns this, e.g. new
     * FiltroFormaPagamento().setCliente(c).setTipoPedido(t).setSomentePermitidosRegistroCobranca(true).
     */
    public FiltroFormaPagamento setSomentePermitidosRegistroCobranca(boolean somentePermitidosRegistroCobranca)
    {
        this.somentePermitidosRegistroCobranca = somentePermitidosRegistroCobranca;
        return this;
    }

    /**
     * Package-private and false unless set, so the restriction is off by default; it is read
     * through somentePermitidosRegistroCobranca, not an is-prefixed getter.
     */
    boolean somentePermitidosRegistroCobranca;
    public String getDescricao()
    {
        return descricao;
    }

    public FiltroFormaPagamento setDescricao(String descricao)
    {
        this.descricao = descricao;
        return this;
    }

    public Cliente getCliente()
    {
        return cliente;
    }

    public FiltroFormaPagamento setCliente(Cliente cliente)
    {
        this.cliente = cliente;
        return this;
    }

    public ConfigTipoPedido getTipoPedido()
    {
        return tipoPedido;
    }

    public FiltroFormaPagamento setTipoPedido(ConfigTipoPedido tipoPedido)
    {
        this.tipoPedido = tipoPedido;
        return this;
    }

    public CondicaoPagamento getCondicaoPagamento()
    {
        return condicaoPagamento;
    }

    public FiltroFormaPagamento setCondicaoPagamento(CondicaoPagamento condicaoPagamento)
    {
        this.condicaoPagamento = condicaoPagamento;
        return this;
    }
}
