/*
 * Holds a payment condition record and builds its display texts. Most numeric and flag fields are
 * boxed and may be null, while a few accessors unbox them. percJurosDesconto carries interest when
 * positive and discount when negative, and temJuros and montarDescricaoJuros both rely on that
 * sign.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.framework.util.Formatacao;

public class CondicaoPagamento extends IdObject {

    private static final long serialVersionUID = 1L;
    private Double percentualDesconto;
    private Double percentualAcrescimo;
    private Double valorMinimoPedido;
    private String descricao;
    private Boolean ativo;
    private Double percJurosDesconto;
    private String codigo;
    private boolean consideraLimiteCredito;
    private Double prazoMedioPagamento;
    private Boolean bloqueiaUsoDemander;

    public Double getPrazoMedioPagamento() {
        return prazoMedioPagamento;
    }

    public void setPrazoMedioPagamento(Double prazoMedioPagamento) {
        this.prazoMedioPagamento = prazoMedioPagamento;
    }

    public boolean isConsideraLimiteCredito() {
        return consideraLimiteCredito;
    }

    public void setConsideraLimiteCredito(boolean consideraLimiteCredito) {
        this.consideraLimiteCredito = consideraLimiteCredito;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Yields codigo and descricao joined by " - ", e.g. "7 - Trinta dias"; a null field prints as
     * the text null.
     */
    public String getCodigoAndDescricao() {
        return String.format("%1$s - %2$s", codigo, descricao);
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Double getPercentualDesconto() {
        return percentualDesconto;
    }

    public void setPercentualDesconto(Double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
    }

    public Double getPercentualAcrescimo() {
        return percentualAcrescimo;
    }

    public void setPercentualAcrescimo(Double percentualAcrescimo) {
        this.percentualAcrescimo = percentualAcrescimo;
    }

    /**
     * Unboxes the field, so it must have been set before this call.
     */
    public double getPercJurosDesconto() {
        return percJurosDesconto;
    }

    public void setPercJurosDesconto(Double percJurosDesconto) {
        this.percJurosDesconto = percJurosDesconto;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    /**
     * Unboxes ativo, so ativo must be set; the result is the negation of getAtivo.
     */
    public Boolean isInativo() {
        return !ativo;
    }

    public Double getValorMinimoPedido() {
        return valorMinimoPedido;
    }

    public void setValorMinimoPedido(Double valorMinimoPedido) {
        this.valorMinimoPedido = valorMinimoPedido;
    }

    /**
     * Prefixes the real symbol to the two-decimal formatting of valorMinimoPedido.
     */
    public String getValorMinimoPedidoEmFormatoMoeda() {
        return "R$ " + Formatacao.FormatDouble2Casas(valorMinimoPedido);
    }

    /**
     * True for any nonzero value, negative discounts included; like getPercJurosDesconto, it needs
     * the field set.
     */
    public boolean temJuros() {
        return percJurosDesconto != 0;
    }

    /**
     * Zero yields an empty text. A negative value loses its first minus sign and is labelled as a
     * discount, so -3 reads as the formatted 3 followed by " % de Desconto"; a positive value is
     * labelled as interest.
     */
    public static String montarDescricaoJuros(double percJuros) {
        if (percJuros == 0) {
            return "";
        }
        String percJurosFormatado = Formatacao.AjustarCasaDecimal(percJuros);

        if (percJuros < 0) {
            return percJurosFormatado.replaceFirst("-", "") + " % de Desconto";
        }
        return percJurosFormatado + " % de Juros";
    }

    public Boolean getBloqueiaUsoDemander() {
        return bloqueiaUsoDemander;
    }

    public void setBloqueiaUsoDemander(Boolean bloqueiaUsoDemander) {
        this.bloqueiaUsoDemander = bloqueiaUsoDemander;
    }
}
