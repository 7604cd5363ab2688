/*
 * Describes a price list: order limits (minimum value, minimum and maximum units), extra
 * conditions kept as one comma-separated string, and a link to a branch unit by its code. The
 * branch unit is fetched lazily through FilialUnidadeDAO the first time getFilialUnidade runs and
 * is cached afterwards. The tem* predicates decide whether each limit exists, and
 * obterDescricaoQtdeMinimaMaxima builds the unit-range label from them. The imported Formatacao is
 * the app's own, while the currency formatter is the framework class, which is named in full.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ListaPreco  extends IdObject{	
	private static final long serialVersionUID = 1L;
	private String codigo;
	private String descricao;
	private Boolean ativo;
	private boolean temFreteEmbutidoNoValor;
	private String condicoesAdicionais;
	private double valorMinimoPedido;
	private boolean precoComImpostos;
	/**
	 * A value of zero or less means no minimum; the same applies to the maximum below.
	 */
	private int qtdeMinimaUnidadesPedido;
	private int qtdeMaximaUnidadesPedido;
	
	private String codFilialUnidade;	
	private FilialUnidade filialUnidade;	
	/**
	 * Marks that the lookup has run, so a null result is cached too and not fetched again.
	 * Changing codFilialUnidade after the first call does not reload the unit.
	 */
	private boolean filialUnidadeLoaded;
	private boolean utilizaRedespacho;

	public boolean isUtilizaRedespacho() {
		return utilizaRedespacho;
	}

	public void setUtilizaRedespacho(boolean usaRedespacho) {
		this.utilizaRedespacho = usaRedespacho;
	}

	public boolean isPrecoComImpostos() {
		return precoComImpostos;
	}

	public int getQtdeMinimaUnidadesPedido() {
		return qtdeMinimaUnidadesPedido;
	}

	public void setQtdeMinimaUnidadesPedido(int qtdeMinimaUnidadesPedido) {
		this.qtdeMinimaUnidadesPedido = qtdeMinimaUnidadesPedido;
	}

	public int getQtdeMaximaUnidadesPedido() {
		return qtdeMaximaUnidadesPedido;
	}

	public void setQtdeMaximaUnidadesPedido(int qtdeMaximaUnidadesPedido) {
		this.qtdeMaximaUnidadesPedido = qtdeMaximaUnidadesPedido;
	}

	public void setPrecoComImpostos(boolean precoComImpostos) {
		this.precoComImpostos = precoComImpostos;
	}

	public double getValorMinimoPedido() {
		return valorMinimoPedido;
	}

	public void setValorMinimoPedido(double valorMinimoPedido) {
		this.valorMinimoPedido = valorMinimoPedido;
	}

	public String getCondicoesAdicionais() {
		return condicoesAdicionais;
	}

	public void setCondicoesAdicionais(String condicoesAdicionais) {
		this.condicoesAdicionais = condicoesAdicionais;
	}

	public boolean isTemFreteEmbutidoNoValor() {
		return temFreteEmbutidoNoValor;
	}

	public void setTemFreteEmbutidoNoValor(boolean temFreteEmbutidoNoValor) {
		this.temFreteEmbutidoNoValor = temFreteEmbutidoNoValor;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return this.descricao;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return this.codigo;
	}

	public Boolean getAtivo() {
		return this.ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public String getCodFilialUnidade() {
		return codFilialUnidade;
	}

	public void setCodFilialUnidade(String codFilialUnidade) {
		this.codFilialUnidade = codFilialUnidade;
	}

	public boolean temCodFilialUnidade(){
		return Util.isNotEmpty(getCodFilialUnidade());
	}
	
	/**
	 * Makes one DAO call per instance at most and returns the cached unit, or null, after that.
	 */
	public FilialUnidade getFilialUnidade() {
		if(!filialUnidadeLoaded){
			filialUnidade = FilialUnidadeDAO.getInstance().FindOneByCodigo(getCodFilialUnidade());
			filialUnidadeLoaded =  true;
		}
		return filialUnidade;
	}

	public String getCodigoAndDescricao() {
		return codigo + " - " + descricao;
	}

	public boolean temCondicoesAdicionais() {
		return !Util.isEmpty(getCondicoesAdicionais());
	}

	/**
	 * Splits on commas and trims each part, so "a, b ,c" gives [a, b, c]. A null or empty string
	 * gives an empty list. Empty parts, as in "a,,b", stay as "" entries.
	 */
	public List<String> getListaCondicoesAdicionais() {
		List<String> lista = new ArrayList<String>();
		if(!Util.isEmpty(getCondicoesAdicionais())) {
			String[] units = getCondicoesAdicionais().split(",");
			for (String s : units) {
				lista.add(s.trim());
			}
		}
		return lista;
	}

	public boolean temLimiteQtdeConfigurado() {
		// When both limits are set and min is greater than max, the pair counts as not configured.
		// For example, min 10 and max 5 gives false, min 5 and max 0 gives true, and 0 and 0 gives
		// false.
		if(qtdeMinimaUnidadesPedido != 0 && qtdeMaximaUnidadesPedido != 0 && qtdeMinimaUnidadesPedido > qtdeMaximaUnidadesPedido)
			return false;
		else
			return temQtdeMinimaConfigurada() || temQtdeMaximaConfigurada();
	}

	public boolean temQtdeMinimaConfigurada() {
		return qtdeMinimaUnidadesPedido > 0;
	}

	public boolean temQtdeMaximaConfigurada() {
		return qtdeMaximaUnidadesPedido > 0;
	}
	
	/**
	 * Returns null when temLimiteQtdeConfigurado is false. With both limits set, for example 10
	 * and 500, it gives "Qtde min. 10 - max. 500 un". With only one limit set, it uses the long
	 * resource label minima or maxima instead of the abbreviation.
	 */
	public String obterDescricaoQtdeMinimaMaxima() {
		String descricao = null;
		
		if (this.temLimiteQtdeConfigurado()) {
			descricao = "Qtde ";
			
			if (this.temQtdeMinimaConfigurada()) {
				// The " - " separator is added only when a maximum follows.
				descricao += (this.temQtdeMaximaConfigurada() ? "min. " : RString.obter(R.string.minima)) + Formatacao.formatarMilhar(this.getQtdeMinimaUnidadesPedido()) + (this.temQtdeMaximaConfigurada() ? " - " : "");
			}
			if (this.temQtdeMaximaConfigurada()) {
				descricao += (this.temQtdeMinimaConfigurada() ? "max. " : RString.obter(R.string.maxima)) + Formatacao.formatarMilhar(this.getQtdeMaximaUnidadesPedido());
			}
			
			descricao += " un";
		}
		
		return descricao;
	}

	public String getValorMinimoPedidoEmFormatoMoeda() {
		// Uses the framework's FormatarMoeda rather than the "R$ "-prefix approach in
		// FormaPagamento.
		return br.com.fennofen.framework.util.Formatacao.FormatarMoeda(valorMinimoPedido);
	}

	public boolean temValorMinimoPedido() {
		return valorMinimoPedido > 0;
	}
}
