/*
 * Fluent filter for listing products: each setter stores its value and returns the same instance,
 * so criteria can be chained.
 */
package br.com.fennofen.demander.negocio.produto;

import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.ProdutoNaoEsquecer;

import java.util.List;

public class FiltroProdutoListagem {

    /**
     * Every field starts as null, unlike CamposPesquisaProduto's empty-string defaults, so readers
     * must handle unset criteria.
     */
    private String descricao;
    private String codListaPreco;
    private String codGrupoProduto;
    private String campoOrdenacao;
    /**
     * Stored by reference; later changes to the passed list show through the getter.
     */
    private List<ProdutoNaoEsquecer> listaProdutosNaoEsquecer;
    /**
     * Nullable Integer, so "no configuration" is distinct from 0.
     */
    private Integer configuracaoDefiltro;
    private String segmento;
    private FilialUnidade filialUnidade;

    public String getDescricao() {
        return descricao;
    }

    /**
     * Returns this to allow chaining, for example new
     * FiltroProdutoListagem().setDescricao(d).setSegmento(s).
     */
    public FiltroProdutoListagem setDescricao(String descricao) {
        this.descricao = descricao;
        return this;
    }

    public String getCodListaPreco() {
        return codListaPreco;
    }

    public FiltroProdutoListagem setCodListaPreco(String codListaPreco) {
        this.codListaPreco = codListaPreco;
        return this;
    }

    public String getCodGrupoProduto() {
        return codGrupoProduto;
    }

    public FiltroProdutoListagem setCodGrupoProduto(String codGrupoProduto) {
        this.codGrupoProduto = codGrupoProduto;
        return this;
    }

    public String getCampoOrdenacao() {
        return campoOrdenacao;
    }

    public FiltroProdutoListagem setCampoOrdenacao(String campoOrdenacao) {
        this.campoOrdenacao = campoOrdenacao;
        return this;
    }

    public List<ProdutoNaoEsquecer> getListaProdutosNaoEsquecer() {
        return listaProdutosNaoEsquecer;
    }

    public FiltroProdutoListagem setListaProdutosNaoEsquecer(List<ProdutoNaoEsquecer> listaProdutosNaoEsquecer) {
        this.listaProdutosNaoEsquecer = listaProdutosNaoEsquecer;
        return this;
    }

    public Integer getConfiguracaoDefiltro() {
        return configuracaoDefiltro;
    }

    public FiltroProdutoListagem setConfiguracaoDefiltro(Integer configuracaoDefiltro) {
        this.configuracaoDefiltro = configuracaoDefiltro;
        return this;
    }

    public String getSegmento() {
        return segmento;
    }

    public FiltroProdutoListagem setSegmento(String segmento) {
        this.segmento = segmento;
        return this;
    }

    public FilialUnidade getFilialUnidade() {
        return filialUnidade;
    }

    public FiltroProdutoListagem setFilialUnidade(FilialUnidade filialUnidade) {
        this.filialUnidade = filialUnidade;
        return this;
    }
}
