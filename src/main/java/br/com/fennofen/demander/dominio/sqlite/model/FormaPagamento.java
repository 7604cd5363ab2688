/*
 * Holds one payment method's settings as a serializable IdObject and turns them into display text.
 * The credit-limit, collection-registration and card-operator fields are stored and returned
 * unchanged. getPercJurosDesconto and temJuros read one signed percentage, positive meaning
 * interest and negative meaning discount, which montarDescricaoJuros renders as text.
 * getPercJurosDesconto and temJuros both unbox the Double, so a value must be set before either is
 * called.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.util.Formatacao;

public class FormaPagamento extends IdObject {

	private static final long serialVersionUID = 1L;
	
	private boolean consideraLimiteCredito;
	private String codigo;
	private String descricao;
	private Boolean ativo;
	private int idOperadoraCartao;
	/**
	 * Signed rate. Its sign picks the interest or the discount wording in montarDescricaoJuros.
	 */
	private Double percJurosDesconto;
	private Double valorMinimoPedido;
	private boolean permiteRegistroCobranca;
	
	public boolean isConsideraLimiteCredito() {
		return this.consideraLimiteCredito;
	}

	public void setConsideraLimiteCredito(boolean consideraLimiteCredito) {
		this.consideraLimiteCredito = consideraLimiteCredito;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return this.codigo;
	}

	/**
	 * Joins code and description with " - ", for example "01 - Boleto".
	 */
	public String getCodigoAndDescricao() {
		return String.format("%s - %s", getCodigo(), getDescricao());
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return this.descricao;
	}

	public Boolean getAtivo() {
		return this.ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public int getIdOperadoraCartao() {
		return this.idOperadoraCartao;
	}

	public void setIdOperadoraCartao(int idOperadoraCartao) {
		this.idOperadoraCartao = idOperadoraCartao;
	}

	/**
	 * Returns a primitive double by unboxing the Double field.
	 */
	public double getPercJurosDesconto() {
		return this.percJurosDesconto;
	}
	
	public void setPercJurosDesconto(Double percJurosDesconto) {
		this.percJurosDesconto = percJurosDesconto;
	}

	public Double getValorMinimoPedido() {
		return valorMinimoPedido;
	}

	public void setValorMinimoPedido(Double valorMinimoPedido) {
		this.valorMinimoPedido = valorMinimoPedido;
	}

	public boolean isPermiteRegistroCobranca() {
		return permiteRegistroCobranca;
	}

	public void setPermiteRegistroCobranca(boolean permiteRegistroCobranca) {
		this.permiteRegistroCobranca = permiteRegistroCobranca;
	}

	/**
	 * Any nonzero rate counts, so a discount of -3 also returns true.
	 */
	public boolean temJuros() {
		return percJurosDesconto != 0;
	}

	/**
	 * Static, so callers pass the rate instead of this instance's field. Zero gives "". For -3.5
	 * the formatted number loses its first "-" and gets the discount label; for 2 it keeps its
	 * form and gets the interest label.
	 */
	public static String montarDescricaoJuros(double percJurosDesconto) {
		if(percJurosDesconto == 0)
			return "";
		String perc = Formatacao.AjustarCasaDecimal(percJurosDesconto);
		if(percJurosDesconto < 0)
			return perc.replaceFirst("-", "") + String.format(" %s", RString.obter(R.string.porcentagem_de_desconto));
		return perc + String.format(" %s", RString.obter(R.string.porcentagem_de_juros));
	}

	/**
	 * Puts "R$ " in front of the two-decimal text from the framework Formatacao.
	 */
	public String getValorMinimoPedidoEmFormatoMoeda() {
		return "R$ " + br.com.fennofen.framework.util.Formatacao.FormatDouble2Casas(valorMinimoPedido);
	}

}
