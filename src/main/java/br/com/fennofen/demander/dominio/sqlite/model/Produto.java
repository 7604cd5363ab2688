/*
 * Holds one product as loaded from the SQLite store and derives from it the prices, packaging
 * values, text and grade data the app shows. Most pricing goes through a ListaPrecoProduto that is
 * looked up lazily by codigo and codListaPreco and cached behind the listaPrecoLoaded flag. That
 * price is then adjusted by the fatoresDeJuros list and, for sale prices, by the
 * discount-over-discount percentage of the order held in the PedidoEmEdicao singleton. Grade
 * (variant) types and variations are read from a Realm passed in by the caller, while brand, group
 * and main product are fetched on first use through their DAOs and kept. Set codigo and
 * codListaPreco, or call setListaPrecoProduto, before any price method, and call recarregarLPP
 * after changing them.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.PoliticaObservacaoProduto;
import br.com.fennofen.demander.dominio.realm.model.PoliticaRestricaoProduto;
import br.com.fennofen.demander.dominio.realm.model.SegmentoGrade;
import br.com.fennofen.demander.dominio.realm.model.SegmentoGradeTipoGrade;
import br.com.fennofen.demander.dominio.realm.model.TipoGrade;
import br.com.fennofen.demander.dominio.realm.model.TipoGradeVariacao;
import br.com.fennofen.demander.dominio.sqlite.DAO.GradeProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.GrupoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MarcaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.HtmlHelper;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.itempedido.ConfigArredondamento;
import br.com.fennofen.demander.negocio.itempedido.RetornoValorUnitarioDeVendaInicial;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.util.BigDecimalUtils;
import br.com.fennofen.framework.util.Formatacao;

import io.realm.Realm;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Produto extends IdObject {
	private static final long serialVersionUID = 1L;

	private String codigo;
	private String codGrupoProduto;
	private String codMarca;
	private String descricao;
	private double saldoEstoque;
	private String unidadeVenda;
	private Double aliquotaIPI;
	private Double bcIPI;
	private Double aliquotaICMSST;
	private Double bcICMSST;
	private Double MVA;
	private String campoLivre1;
	private String campoLivre2;
	private String campoLivre3;
	private String codListaPreco;
	private Boolean ativo;
	private Double precoVenda;
	private String observacao;
	private Double qtdeMinima;	
	private String referencia;
	private Double percentualComissao;
	private Integer permiteDesconto;
	private Date dataAlteracao;
	private String descMarca;
	private String descGrupoProduto;
	private Boolean controlePorLote;
	private ListaPrecoProduto listaPrecoProduto;
	private String codTamanho;
	private Double valorUnidadeEmbalagem;
	private Double precoPauta;
	/**
	 * Starts as an empty list so the price methods always have a list to pass to Calculo, even if
	 * no factors were ever set.
	 */
	private List<Double> fatoresDeJuros = new ArrayList<>();
	private String imgPath;
	private String codigoBarras;
	private String codNCM;
	private int qtdeAnexos;
	private boolean grade;
	private ItemPedido itemPedido;
	private String descricaoPesquisa;
	private boolean temFotoParaEnviar;
	private boolean temFoto;
	private String codProdutoPrincipal;
	private String descProdutoPrincipal;
	/**
	 * Created on first use by the add and read methods below, so callers never receive null from
	 * obterListaProdutosGradeVariacoes.
	 */
	private List<Produto> listaProdutosGradeVariacoes;
	private Date validade;
	/**
	 * True once listaPrecoProduto has been looked up or assigned, even when the result was null.
	 * This lets a product with no list-price entry skip repeated queries. itemPedidoLoaded and
	 * valorUnidadeEmbalagemLoaded play the same role for their own fields.
	 */
	private boolean listaPrecoLoaded = false;
	private boolean itemPedidoLoaded = false;
	private boolean valorUnidadeEmbalagemLoaded = false;
	private String codSegmentoGrade;
	private String codTipoGrade1;
	private String codTipoGrade2;
	private String codTipoGrade3;
	private String codTipoGrade4;
	private Produto produtoPrincipal;

	private Date dataAlteracaoSincronizacao;
	private PoliticaObservacaoProduto politicaObservacaoProduto;
	private PoliticaRestricaoProduto politicaRestricaoBloqueio;
	private int tipoDeProduto;
	/**
	 * Null means the initial sale value has not been computed yet. Once it is set, nothing in this
	 * class clears it.
	 */
	private Double valorVendaInicialLoaded;
	private String segmentosRelacionados;
	private Marca marca;
	private GrupoProduto grupoProduto;

	public PoliticaObservacaoProduto getPoliticaObservacaoProduto() {
		return politicaObservacaoProduto;
	}

	public void setPoliticaObservacaoProduto(PoliticaObservacaoProduto politicaObservacaoProduto) {
		this.politicaObservacaoProduto = politicaObservacaoProduto;
	}

	public PoliticaRestricaoProduto getPoliticaRestricaoBloqueio() {
		return politicaRestricaoBloqueio;
	}

	/**
	 * A product counts as blocked only when a restriction policy is attached and its comportamento
	 * equals 2. Any other value, or no policy at all, leaves it unblocked.
	 */
	public boolean isProdutoBloqueado() {
		return this.politicaRestricaoBloqueio != null
				&& this.politicaRestricaoBloqueio.getComportamento().intValue() == 2;
	}

	public int getTipoDeProduto() {
		return tipoDeProduto;
	}

	public void setTipoDeProduto(int tipoDeProduto) {
		this.tipoDeProduto = tipoDeProduto;
	}

	public void setPoliticaRestricaoBloqueio(PoliticaRestricaoProduto politicaRestricaoBloqueio) {
		this.politicaRestricaoBloqueio = politicaRestricaoBloqueio;
	}

	public void adicionarProdutoGradeVariacao(Produto produto) {
		if (listaProdutosGradeVariacoes == null)
			listaProdutosGradeVariacoes = new ArrayList<Produto>();
		listaProdutosGradeVariacoes.add(produto);
	}

	/**
	 * Assigns a fresh list instead of clearing the old one, so a list returned earlier by
	 * obterListaProdutosGradeVariacoes keeps its entries.
	 */
	public void limparProdutosGradeVariacao() {
		this.listaProdutosGradeVariacoes = new ArrayList<Produto>();
	}

	public List<Produto> obterListaProdutosGradeVariacoes() {
		if (listaProdutosGradeVariacoes == null)
			listaProdutosGradeVariacoes = new ArrayList<Produto>();

		return listaProdutosGradeVariacoes;
	}

	/**
	 * Builds a price range over the variations. Zero prices are skipped when searching for the
	 * minimum, but the maximum starts at 0 and takes any larger price. Example: prices 10, 0 and
	 * 15 give menor 10 and maior 15, so the result is the two formatted values joined by " - ". A
	 * single variation priced 10, or an empty list (both 0), yields just one formatted value.
	 */
	public String obterDescMenorEMaiorPrecoGradeVariacoes(Realm realm) {
		double menorPreco = 0;
		double maiorPreco = 0;

		for (Produto produtoGradeVariacao : obterListaProdutosGradeVariacoes()) {
			double precoUnitario = produtoGradeVariacao.getPrecoListagemEmDouble(realm);

			if (precoUnitario != 0 && (menorPreco == 0 || precoUnitario < menorPreco))
				menorPreco = precoUnitario;

			if (precoUnitario > maiorPreco)
				maiorPreco = precoUnitario;
		}

		// Both ends are formatted with the product decimal places configured for the current
		// client.
		int qtdeCasasDecimaisProduto = Util.getClienteFennofen().getQtdeCasasDecimaisProduto();
		String precMenorMoeda = Formatacao.FormatarMoedaPorCasasDecimais(menorPreco, qtdeCasasDecimaisProduto);
		String precMaiorMoeda = Formatacao.FormatarMoedaPorCasasDecimais(maiorPreco, qtdeCasasDecimaisProduto);

		return menorPreco == maiorPreco ? precMenorMoeda : precMenorMoeda + " - " + precMaiorMoeda;
	}

	/**
	 * Finds the SegmentoGradeTipoGrade of this product's segment at the given ordering position (1
	 * for the first grade axis, 2 for the second) and returns its codTipoGrade. Returns null when
	 * the segment has no entry at that position.
	 */
	public String obterSegmentoGradeCodTipoGrade(Realm realm, int ordenacao) {
		SegmentoGradeTipoGrade objSegmentoGradeTipeoGrade = realm.where(SegmentoGradeTipoGrade.class)
				.equalTo("codSegmentoGrade", getCodSegmentoGrade())
				.equalTo("ordenacaoSegmentoGradeTipoGrade", ordenacao).findFirst();

		String codTipoGrade = null;
		if (objSegmentoGradeTipeoGrade != null)
			codTipoGrade = objSegmentoGradeTipeoGrade.getCodTipoGrade();

		return codTipoGrade;
	}

	/**
	 * Resolves the first grade axis in two steps: the grade type code comes from the segment at
	 * position 1, and the variation is then matched by that type plus codTipoGrade1. Returns null
	 * if either step finds nothing.
	 */
	public TipoGradeVariacao obterTipoGradeVariacao1(Realm realm) {
		String codTipoGrade = obterSegmentoGradeCodTipoGrade(realm, 1);

		if (codTipoGrade == null)
			return null;

		TipoGradeVariacao objTipoGradeVariacao = realm.where(TipoGradeVariacao.class)
				.equalTo("codTipoGrade", codTipoGrade).equalTo("codTipoGradeVariacao", getCodTipoGrade1()).findFirst();

		// copyFromRealm returns an unmanaged copy, so the object can still be used after the
		// caller's Realm is closed.
		if (objTipoGradeVariacao != null)
			return realm.copyFromRealm(objTipoGradeVariacao);
		else
			return null;
	}

	/**
	 * Same as the first-axis lookup, but uses segment position 2 and codTipoGrade2.
	 */
	public TipoGradeVariacao obterTipoGradeVariacao2(Realm realm) {
		String codTipoGrade = obterSegmentoGradeCodTipoGrade(realm, 2);

		if (codTipoGrade == null)
			return null;

		TipoGradeVariacao objTipoGradeVariacao = realm.where(TipoGradeVariacao.class)
				.equalTo("codTipoGrade", codTipoGrade).equalTo("codTipoGradeVariacao", getCodTipoGrade2()).findFirst();

		if (objTipoGradeVariacao != null)
			return realm.copyFromRealm(objTipoGradeVariacao);
		else
			return null;
	}

	/**
	 * Only finds a TipoGrade when the first-axis variation exists. The type is then looked up by
	 * that variation's codTipoGrade and returned as an unmanaged copy.
	 */
	public TipoGrade obterTipoGrade1(Realm realm) {
		TipoGradeVariacao objTipoGradeVariacao1 = obterTipoGradeVariacao1(realm);

		if (objTipoGradeVariacao1 == null)
			return null;

		TipoGrade objTipoGrade = realm.where(TipoGrade.class)
				.equalTo("codTipoGrade", objTipoGradeVariacao1.getCodTipoGrade()).findFirst();

		if (objTipoGrade != null)
			return realm.copyFromRealm(objTipoGrade);
		else
			return null;
	}

	/**
	 * Second-axis counterpart of obterTipoGrade1; it depends on obterTipoGradeVariacao2 finding a
	 * match.
	 */
	public TipoGrade obterTipoGrade2(Realm realm) {
		TipoGradeVariacao objTipoGradeVariacao2 = obterTipoGradeVariacao2(realm);

		if (objTipoGradeVariacao2 == null)
			return null;

		TipoGrade objTipoGrade = realm.where(TipoGrade.class)
				.equalTo("codTipoGrade", objTipoGradeVariacao2.getCodTipoGrade()).findFirst();

		if (objTipoGrade != null)
			return realm.copyFromRealm(objTipoGrade);
		else
			return null;
	}

	public Date getDataAlteracaoSincronizacao() {
		return dataAlteracaoSincronizacao;
	}

	public void setDataAlteracaoSincronizacao(Date dataAlteracaoSincronizacao) {
		this.dataAlteracaoSincronizacao = dataAlteracaoSincronizacao;
	}

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}

	public String getDescricaoPesquisa() {
		return descricaoPesquisa;
	}

	public void setDescricaoPesquisa(String descricaoPesquisa) {
		this.descricaoPesquisa = descricaoPesquisa;
	}

	public boolean getTemFotoParaEnviar() {
		return temFotoParaEnviar;
	}

	public void setTemFotoParaEnviar(boolean temFotoParaEnviar) {
		this.temFotoParaEnviar = temFotoParaEnviar;
	}

	public String getObservacao() {
		return observacao;
	}

	/**
	 * Looks for an image file in the product image folder whose name is obterCodProdutoParaUrl
	 * plus .png, .jpg or .bmp, checked in that order. Returns the path of the first file that
	 * exists, or null if none does.
	 */
	public String getImgPath() {
		File pasta = new File(DirectoryUtils.getCaminhoPastaImagensProduto());
		List<String> arrExtensoesImagem = new ArrayList<String>();

		arrExtensoesImagem.add(".png");
		arrExtensoesImagem.add(".jpg");
		arrExtensoesImagem.add(".bmp");

		for (String extensaoArquivo : arrExtensoesImagem) {

			File arquivo = new File(pasta + "/" + obterCodProdutoParaUrl() + extensaoArquivo);

			if (arquivo.exists())
				return arquivo.getPath();
		}

		return null;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	/**
	 * Returns HTML observations unchanged so they can be rendered as HTML. Plain text has each
	 * "<br>" turned into a newline, so "a<br>b" becomes "a\nb". Null yields "".
	 */
	public String getObservacaoParaExibicao() {
		if (this.observacao != null) {
			if (HtmlHelper.isHtml(observacao)) {
				return observacao;
			} else {
				return observacao.replaceAll("<br>", "\n");
			}
		}
		return "";
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getCodNCM() {
		return codNCM;
	}

	public void setCodNCM(String codNCM) {
		this.codNCM = codNCM;
	}

	public Double getPrecoPauta() {
		return this.precoPauta;
	}

	public void setPrecoPauta(Double precoPauta) {
		this.precoPauta = precoPauta;
	}

	public int getQtdeAnexos() {
		return qtdeAnexos;
	}

	public void setQtdeAnexos(int qtdeAnexos) {
		this.qtdeAnexos = qtdeAnexos;
	}

	/**
	 * Returns null without querying when codMarca is empty. Otherwise the DAO result is kept, but
	 * a null result is not remembered, so the lookup runs again on the next call.
	 */
	public Marca getMarca() {
		if (Util.isEmpty(this.codMarca))
			return null;

		if (marca == null) {
			this.marca = MarcaDAO.getInstance().FindOneByCodigo(this.codMarca);
		}
		return marca;
	}

	/**
	 * Same lazy rule as getMarca: no query for an empty code, and a not-found group is queried
	 * again on each call.
	 */
	public GrupoProduto getGrupoProduto() {
		if (Util.isEmpty(this.codGrupoProduto))
			return null;

		if (grupoProduto == null) {
			this.grupoProduto = GrupoProdutoDAO.getInstance().FindOneByCodigo(this.codGrupoProduto);
		}
		return grupoProduto;
	}

	public String getSegmentosRelacionados() {
		return this.segmentosRelacionados;
	}

	public void setSegmentosRelacionados(String segmentosRelacionados) {
		this.segmentosRelacionados = segmentosRelacionados;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getCodigoEDescricao() {
		return codigo + " - " + descricao;
	}

	public String getReferenciaEDescricao() {
		return referencia + " - " + descricao;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getCodGrupoProduto() {
		return codGrupoProduto;
	}

	public void setCodGrupoProduto(String codGrupoProduto) {
		this.codGrupoProduto = codGrupoProduto;
	}

	public String getCodMarca() {
		return codMarca;
	}

	public void setCodMarca(String codMarca) {
		this.codMarca = codMarca;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public double getSaldoEstoque() {
		return saldoEstoque;
	}

	public void setSaldoEstoque(Double saldoEstoque) {
		this.saldoEstoque = saldoEstoque;
	}

	public String getUnidadeVenda() {
		return unidadeVenda;
	}

	public void setUnidadeVenda(String unidadeVenda) {
		this.unidadeVenda = unidadeVenda;
	}

	public Double getAliquotaIPI() {
		return aliquotaIPI;
	}

	public void setAliquotaIPI(Double aliquotaIPI) {
		this.aliquotaIPI = aliquotaIPI;
	}

	public Double getBcIPI() {
		return bcIPI;
	}

	public void setBcIPI(Double bcIPI) {
		this.bcIPI = bcIPI;
	}

	public Double getAliquotaICMSST() {
		return aliquotaICMSST;
	}

	public void setAliquotaICMSST(Double aliquotaICMSST) {
		this.aliquotaICMSST = aliquotaICMSST;
	}

	public Double getBcICMSST() {
		return bcICMSST;
	}

	public void setBcICMSST(Double bcICMSST) {
		this.bcICMSST = bcICMSST;
	}

	public Double getMVA() {
		return MVA;
	}

	public void setMVA(Double mVA) {
		MVA = mVA;
	}

	public String getCampoLivre1() {
		return campoLivre1;
	}

	public void setCampoLivre1(String campoLivre1) {
		this.campoLivre1 = campoLivre1;
	}

	public String getCampoLivre2() {
		return campoLivre2;
	}

	public void setCampoLivre2(String campoLivre2) {
		this.campoLivre2 = campoLivre2;
	}

	public String getCampoLivre3() {
		return campoLivre3;
	}

	public void setCampoLivre3(String campoLivre3) {
		this.campoLivre3 = campoLivre3;
	}

	public void setCodListaPreco(String codListaPreco) {
		this.codListaPreco = codListaPreco;
	}

	public String getCodListaPreco() {
		return codListaPreco;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public Double getPrecoVenda() {
		return precoVenda;
	}

	public void setPrecoVenda(Double precoVenda) {
		this.precoVenda = precoVenda;
	}

	/**
	 * Both display getters pass their raw double through ConfigArredondamento before returning it.
	 */
	public Double getPrecoVendaExibicao() {
		return ConfigArredondamento.getDoubleValue(getPrecoVendaDouble());
	}

	public Double getPrecoTabelaExibicao() {
		return ConfigArredondamento.getDoubleValue(getPrecoTabelaDouble());
	}

	/**
	 * Table price: the list-price entry's valor when one is found for this product and
	 * codListaPreco, otherwise precoVenda, passed through Calculo.aplicarFatoresDeJurosDesc with
	 * this product's factors. Unlike getPrecoVendaDouble, the order's discount-over-discount is
	 * not applied here.
	 */
	public Double getPrecoTabelaDouble() {
		if (!UsaListaPreco()) {
			return Calculo.aplicarFatoresDeJurosDesc(precoVenda, fatoresDeJuros);
		} else {
			return Calculo.aplicarFatoresDeJurosDesc(getListaPrecoProduto().getValor(), fatoresDeJuros);
		}
	}

	/**
	 * Starts from the same base as the table price and multiplies it by a factor built from the
	 * order's discount-over-discount percentage. The percentage is negated before being passed to
	 * Calculo.obterFatorMultiplicador. When the percentage is 0 or less, the factor stays 1.
	 */
	public Double getPrecoVendaDouble() {
		double fatorDescontoSobreDesconto = 1;
		if (PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto() > 0) {
			fatorDescontoSobreDesconto = Calculo
					.obterFatorMultiplicador(-PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto());
		}

		if (!UsaListaPreco()) {
			return Calculo.aplicarFatoresDeJurosDesc(precoVenda, fatoresDeJuros) * fatorDescontoSobreDesconto;
		} else {
			return Calculo.aplicarFatoresDeJurosDesc(getListaPrecoProduto().getValor(), fatoresDeJuros) * fatorDescontoSobreDesconto;
		}
	}

	/**
	 * Only clears the list-price flag, so the next getListaPrecoProduto call queries again. The
	 * cached per-package value and initial sale value are not reset.
	 */
	public void recarregarLPP() {
		listaPrecoLoaded = false;
	}

	private boolean UsaListaPreco() {
		return getListaPrecoProduto() != null;
	}

	/**
	 * All three getListaPrecoProduto overloads share the same cache flag. The first one called
	 * decides the cached entry, and later calls with another database or codCliente return that
	 * same entry until recarregarLPP is called.
	 */
	public ListaPrecoProduto getListaPrecoProduto() {
		if (!listaPrecoLoaded) {
			listaPrecoProduto = ListaPrecoProdutoDAO.getInstance().FindOneByCodigoProdutoAndListaPreco(codigo,
					codListaPreco);
			listaPrecoLoaded = true;
		}

		return listaPrecoProduto;
	}

	public ListaPrecoProduto getListaPrecoProduto(SQLiteDatabase db) {
		if (!listaPrecoLoaded) {
			listaPrecoProduto = ListaPrecoProdutoDAO.usandoDatabase(db)
					.FindOneByCodigoProdutoAndListaPreco(codigo, codListaPreco);
			listaPrecoLoaded = true;
		}

		return listaPrecoProduto;
	}

	/**
	 * The two paths differ. With a cached entry, the list is fetched through
	 * getListaPrecoAtivaByCodigo. Otherwise the entry is queried again without setting the flag,
	 * and the list is fetched through FindOneByCodigo.
	 */
	public ListaPreco getListaPreco() {
		if (listaPrecoLoaded) {
			return ListaPrecoDAO.getInstance().getListaPrecoAtivaByCodigo(listaPrecoProduto.getCodListaPreco());
		}

		listaPrecoProduto = ListaPrecoProdutoDAO.getInstance().FindOneByCodigoProdutoAndListaPreco(codigo, codListaPreco);
		return ListaPrecoDAO.getInstance().FindOneByCodigo(listaPrecoProduto.getCodListaPreco());
	}

	public ListaPrecoProduto getListaPrecoProduto(SQLiteDatabase db, int codCliente) {
		if (!listaPrecoLoaded) {
			listaPrecoProduto = ListaPrecoProdutoDAO.usandoDatabase(db)
					.FindOneByCodigoProdutoAndListaPrecoAndCodCliente(codigo, codListaPreco, codCliente);
			listaPrecoLoaded = true;
		}

		return listaPrecoProduto;
	}

	/**
	 * Marks the cache as loaded even when null is passed, which makes UsaListaPreco false and the
	 * price fall back to precoVenda without any query.
	 */
	public void setListaPrecoProduto(ListaPrecoProduto listaPrecoProduto) {
		this.listaPrecoProduto = listaPrecoProduto;
		this.listaPrecoLoaded = true;
	}

	/**
	 * A product with no stored minimum quantity is treated as having a minimum of 1.
	 */
	public Double getQtdeMinima() {
		if (qtdeMinima == null)
			return 1D;

		return qtdeMinima;
	}

	public void setQtdeMinima(Double qtdeMinima) {
		this.qtdeMinima = qtdeMinima;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public Double getPercentualComissao() {
		return percentualComissao;
	}

	public void setPercentualComissao(Double percentualComissao) {
		this.percentualComissao = percentualComissao;
	}

	public Integer getPermiteDesconto() {
		return 1;
	}

	public void setPermiteDesconto(Integer permiteDesconto) {
		this.permiteDesconto = permiteDesconto;
	}

	public Date getDataAlteracao() {
		return dataAlteracao;
	}

	public void setDataAlteracao(Date dataAlteracao) {
		this.dataAlteracao = dataAlteracao;
	}

	public String getDescMarca() {
		return descMarca;
	}

	public void setDescMarca(String descMarca) {
		this.descMarca = descMarca;
	}

	public String getDescGrupoProduto() {
		return descGrupoProduto;
	}

	public void setDescGrupoProduto(String descGrupoProduto) {
		this.descGrupoProduto = descGrupoProduto;
	}

	public Boolean getControlePorLote() {
		return controlePorLote;
	}

	public void setControlePorLote(Boolean controlePorLote) {
		this.controlePorLote = controlePorLote;
	}

	public List<Double> getFatoresDeJurosDesc() {
		return fatoresDeJuros;
	}

	public void setFatoresDeJurosDesc(List<Double> fatoresDeJuros) {
		this.fatoresDeJuros = fatoresDeJuros;
	}

	/**
	 * Replaces the whole factor list rather than appending to it. Each percentage is converted by
	 * Calculo.calcularFatorJuros, and list order is kept.
	 */
	public void setPercentuaisDeJurosDesc(List<Double> percentuaisDeJurosDesc) {
		List<Double> fatores = new ArrayList<Double>();
		for (Double percentual : percentuaisDeJurosDesc) {
			percentual.doubleValue();
			Double fator = Calculo.calcularFatorJuros(percentual);
			fatores.add(fator);
		}
		fatoresDeJuros = fatores;
	}

	public String getCodTamanho() {
		return codTamanho;
	}

	public void setCodTamanho(String codTamanho) {
		this.codTamanho = codTamanho;
	}

	/**
	 * Marks the item as loaded even for null. permiteVendaFracionada then falls back to the
	 * list-price rule.
	 */
	public void setItemPedido(ItemPedido itemPedido) {
		itemPedidoLoaded = true;
		this.itemPedido = itemPedido;
	}

	/**
	 * Computed once, on first call. With the client setting on and a package quantity above 0, the
	 * sale price is divided by that quantity: a sale price of 12.00 with 6 per package gives 2.00.
	 * Otherwise the value equals the sale price. This needs a list-price entry, because its
	 * package quantity is read without a null check.
	 */
	private Double getValorUnidadeEmbalagem() {
		if (!valorUnidadeEmbalagemLoaded) {
			// The flag is set before the computation, so the value is never recomputed even if the
			// order's discount later changes.
			valorUnidadeEmbalagemLoaded = true;

			double qtdeEmbalagem = getListaPrecoProduto().getQtdeEmbalagem();

			if (Util.getClienteFennofen().isCalcularValorUnidadeEmbalagem() && qtdeEmbalagem > 0) {
				valorUnidadeEmbalagem = getPrecoVendaDouble() / qtdeEmbalagem;
			} else {
				valorUnidadeEmbalagem = getPrecoVendaDouble();
			}
		}

		return valorUnidadeEmbalagem;
	}

	/**
	 * Asks GradeProdutoDAO on every call and does not use the grade field set through setGrade.
	 */
	public boolean temGrade() {
		return GradeProdutoDAO.getInstance().ProdutoTemGrade(this.codigo);
	}

	public void setValidade(Date validade) {
		this.validade = validade;
	}

	public boolean isGrade() {
		return grade;
	}

	public void setGrade(boolean grade) {
		this.grade = grade;
	}

	/**
	 * Builds the listing text from the initial unit sale value with discount-over-discount
	 * applied. The checks run in priority order: locked price (value plus the "travado" text),
	 * then valid pre-fixed values, then a promotion message, then the plain formatted price. A
	 * list-price entry must exist, because it is used without a null check.
	 */
	public String getPrecoListagem() {
		double precoProdutoBruto = new RetornoValorUnitarioDeVendaInicial().setProduto(this).aplicarDSD().executar();
		ListaPrecoProduto listaPrecoProduto = getListaPrecoProduto();
		// Copies this product's factors onto the entry before any of its checks or formatting run.
		listaPrecoProduto.setFatoresDeJurosDesc(getFatoresDeJurosDesc());

		if (listaPrecoProduto.temPrecoTravado()) {
			return Formatacao.FormatarMoedaPorCasasDecimais(precoProdutoBruto,
					Util.getClienteFennofen().getQtdeCasasDecimaisProduto()) + " "
					+ RString.obter(R.string.travado);
		} else if (listaPrecoProduto.temValoresPreFixadosValidos()) {
			return listaPrecoProduto.getTodosValoresPreFixadosFormatados();
		} else if (listaPrecoProduto.temPromocao()) {
			// fromHtml(...).toString() drops the markup and returns plain text. formatarPreco
			// keeps the styled Spanned instead.
			return Html.fromHtml(listaPrecoProduto.getMensagemValorPromocional(precoProdutoBruto)).toString();
		} else {
			return Formatacao.FormatarMoedaPorCasasDecimais(precoProdutoBruto,
					Util.getClienteFennofen().getQtdeCasasDecimaisProduto());
		}
	}

	/**
	 * Computes the initial value once using the given Realm and reuses it afterwards. A later call
	 * with a different Realm still returns the first result.
	 */
	public double getPrecoListagemEmDouble(Realm realm) {
		if (valorVendaInicialLoaded == null)
			valorVendaInicialLoaded = new RetornoValorUnitarioDeVendaInicial().setProduto(this).aplicarDSD()
					.setRealm(realm).executar();

		return valorVendaInicialLoaded.doubleValue();
	}

	/**
	 * Same priority order as getPrecoListagem, but it formats a price supplied by the caller and
	 * returns a Spanned. That way the promotion message keeps its HTML styling.
	 */
	public Spanned formatarPreco(double precoUnitario) {
		ListaPrecoProduto listaPrecoProduto = getListaPrecoProduto();
		listaPrecoProduto.setFatoresDeJurosDesc(getFatoresDeJurosDesc());

		if (listaPrecoProduto.temPrecoTravado()) {
			return new SpannedString(Formatacao.FormatarMoedaPorCasasDecimais(precoUnitario,
					Util.getClienteFennofen().getQtdeCasasDecimaisProduto()) + " "
					+ RString.obter(R.string.travado));
		} else if (listaPrecoProduto.temValoresPreFixadosValidos()) {
			return new SpannedString(listaPrecoProduto.getTodosValoresPreFixadosFormatados());
		} else if (listaPrecoProduto.temPromocao()) {
			return Html.fromHtml(listaPrecoProduto.getMensagemValorPromocional(precoUnitario));
		} else {
			return new SpannedString(Formatacao.FormatarMoedaPorCasasDecimais(precoUnitario,
					Util.getClienteFennofen().getQtdeCasasDecimaisProduto()));
		}
	}

	/**
	 * Rounds both values to two decimals before comparing, so tiny floating-point differences do
	 * not count. Example: 12.00 against a per-unit 2.00 returns true. When no division happened,
	 * both are equal and it returns false.
	 */
	public boolean hasValorPorEmbalagemDiferente() {
		BigDecimal valorVenda = BigDecimalUtils.CriarBigDecimalComDuasCasas(getPrecoVendaDouble());
		BigDecimal valorUnidadeEmbalagem = BigDecimalUtils.CriarBigDecimalComDuasCasas(getValorUnidadeEmbalagem());
		return valorVenda.compareTo(valorUnidadeEmbalagem) != 0;
	}

	/**
	 * A null per-package value is shown as 0. This is also the path the overload below takes for a
	 * null argument, so that call does not loop.
	 */
	public String getValorPorEmbalagemFormatado() {
		Double valorUnidadeEmbalagem = getValorUnidadeEmbalagem();
		valorUnidadeEmbalagem = valorUnidadeEmbalagem == null ? 0D : valorUnidadeEmbalagem;
		return getValorPorEmbalagemFormatado(valorUnidadeEmbalagem);
	}

	public String getValorPorEmbalagemFormatado(Double valor) {
		if (valor == null) {
			return getValorPorEmbalagemFormatado();
		}

		String valorFormatado = br.com.fennofen.demander.infraestrutura.util.Formatacao
				.formatarMoedaByCasasDecimaisDaEmpresa(valor);
		// Without a list-price entry, or with an empty unit, only the value is shown, as
		// "(value)". Otherwise it becomes "(value unit)".
		String unidadeEmbalagem = getListaPrecoProduto() != null ? getListaPrecoProduto().getUnidadeEmbalagem() : "";

		if (Util.isEmpty(unidadeEmbalagem)) {
			return String.format("(%s)", valorFormatado);
		}
		return String.format("(%s %s)", valorFormatado, unidadeEmbalagem);
	}

	/**
	 * Picks the first non-empty unit in this order: the entry's package unit, the entry's unit,
	 * the product's sale unit, and finally "UN".
	 */
	public String obterDescricaoUnidadeEmbalagem() {
		if (getListaPrecoProduto() != null) {
			if (Util.isNotEmpty(getListaPrecoProduto().getUnidadeEmbalagem()))
				return getListaPrecoProduto().getUnidadeEmbalagem();

			if (Util.isNotEmpty(getListaPrecoProduto().getUnidade()))
				return getListaPrecoProduto().getUnidade();
		}

		if (Util.isNotEmpty(getUnidadeVenda()))
			return getUnidadeVenda();

		return "UN";
	}

	/**
	 * The per-unit value is only shown when the client setting is on and that value differs from
	 * the sale price.
	 */
	public boolean precisaExibirValorPorUnidadeDaEmbalagem() {
		if (!Util.getClienteFennofen().isCalcularValorUnidadeEmbalagem())
			return false;

		return hasValorPorEmbalagemDiferente();
	}

	public boolean isTemFoto() {
		return temFoto;
	}

	public void setTemFoto(boolean temFoto) {
		this.temFoto = temFoto;
	}

	public String getCodProdutoPrincipal() {
		return codProdutoPrincipal;
	}

	public void setCodProdutoPrincipal(String codProdutoPrincipal) {
		this.codProdutoPrincipal = codProdutoPrincipal;
	}

	public String getDescProdutoPrincipal() {
		return descProdutoPrincipal;
	}

	public void setDescProdutoPrincipal(String descProdutoPrincipal) {
		this.descProdutoPrincipal = descProdutoPrincipal;
	}

	public String getCodSegmentoGrade() {
		return codSegmentoGrade;
	}

	public void setCodSegmentoGrade(String codSegmentoGrade) {
		this.codSegmentoGrade = codSegmentoGrade;
	}

	public String getCodTipoGrade1() {
		return codTipoGrade1;
	}

	public void setCodTipoGrade1(String codTipoGrade1) {
		this.codTipoGrade1 = codTipoGrade1;
	}

	public String getCodTipoGrade2() {
		return codTipoGrade2;
	}

	public void setCodTipoGrade2(String codTipoGrade2) {
		this.codTipoGrade2 = codTipoGrade2;
	}

	public String getCodTipoGrade3() {
		return codTipoGrade3;
	}

	public void setCodTipoGrade3(String codTipoGrade3) {
		this.codTipoGrade3 = codTipoGrade3;
	}

	public String getCodTipoGrade4() {
		return codTipoGrade4;
	}

	public void setCodTipoGrade4(String codTipoGrade4) {
		this.codTipoGrade4 = codTipoGrade4;
	}

	/**
	 * Requires the matrix grade setting, at least one of codTipoGrade1 or codTipoGrade2 non-empty,
	 * and a segment code that exists. Both type codes must be non-null here, since isEmpty is
	 * called on them directly.
	 */
	public boolean temGradePorMatriz() {
		if (!ConfiguracoesAdicionais.getInstance().isHabilitadoGradePorMatriz())
			return false;

		if (codTipoGrade1.isEmpty() && codTipoGrade2.isEmpty())
			return false;

		if (br.com.fennofen.framework.util.Util.isEmpty(codSegmentoGrade))
			return false;

		return SegmentoGrade.existeCodSegmentoGrade(codSegmentoGrade);
	}

	/**
	 * Same as temGradePorMatriz without the type-code check, so only the setting and the segment
	 * code decide.
	 */
	public boolean temGradePorMatrizValida() {
		if (!ConfiguracoesAdicionais.getInstance().isHabilitadoGradePorMatriz()) {
			return false;
		}

		if (Util.isEmpty(this.getCodSegmentoGrade())) {
			return false;
		}

		return SegmentoGrade.existeCodSegmentoGrade(this.getCodSegmentoGrade());
	}

	/**
	 * Reads the configuration from the order currently being edited, not from the product.
	 */
	public ConfigTipoPedido getConfigTipoPedido() {
		return PedidoEmEdicao.getInstance().getConfigTipoPedido();
	}

	/**
	 * Checks run in order. No list-price entry or no order configuration allows fractions. With no
	 * item loaded, the entry's own flag decides. Otherwise the order type must not block breaking
	 * packages and the item must allow fractions.
	 */
	public boolean permiteVendaFracionada() {
		if (getListaPrecoProduto() == null)
			return true;

		if (getConfigTipoPedido() == null)
			return true;

		if (!itemPedidoLoaded || itemPedido == null)
			return getListaPrecoProduto().getPermiteVendaFracionaria();

		return !getConfigTipoPedido().impedirVendaComQuebraEmbalagem() && itemPedido.permiteVendaFracionada();
	}

	/**
	 * Looked up by codProdutoPrincipal on first call and kept. A not-found result is queried again
	 * on the next call.
	 */
	public Produto obterProdutoPrincipal() {
		if (produtoPrincipal == null) {
			produtoPrincipal = ProdutoDAO.getInstance().FindOneByCodigo(this.getCodProdutoPrincipal());
		}
		return produtoPrincipal;
	}

	/**
	 * Turns each "<br>" into a newline. campoLivre1 must be non-null, and the same holds for the
	 * two methods below.
	 */
	public String obterCampoLivre1() {
		return campoLivre1.replaceAll("<br>", "\n");
	}

	public String obterCampoLivre2() {
		return campoLivre2.replaceAll("<br>", "\n");
	}

	public String obterCampoLivre3() {
		return campoLivre3.replaceAll("<br>", "\n");
	}

	// troca caracteres inválidos em nomes de arquivo por "_"
	public String obterCodProdutoParaUrl(){
		// Each of \ / : * ? " < > | becomes "_", so "A/B:1" becomes "A_B_1". A null or empty code
		// is returned as it is.
		if (this.codigo != null && !this.codigo.isEmpty()) {
			return this.codigo.replaceAll("[\\\\/:*?\"<>|]", "_");
		}else{
			return  this.codigo;
		}
	}

}
