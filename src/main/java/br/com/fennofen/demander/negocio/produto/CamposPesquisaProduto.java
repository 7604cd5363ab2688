/*
 * Serializable holder of the criteria for a product search: text, ordering, group, price list,
 * order, client, stock flags, paging skip, grid filter mode and product-code lists. A factory
 * copies most of an existing instance into a new one set up to list grid variations of given main
 * products.
 */
package br.com.fennofen.demander.negocio.produto;

import br.com.fennofen.demander.dominio.realm.model.ConfiguracaoTela;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.negocio.grade.TipoGradeVariacoesListas;

import java.io.Serializable;
import java.util.List;

public class CamposPesquisaProduto implements Serializable {

    /**
     * Fixed serial version. Changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The four text criteria start as empty strings rather than null. segmento and
     * codProdutoPrincipal start as null.
     */
    private String descricao = "";
    private String campoOrdenacao = "";
    private String codGrupoProduto = "";
    private String codListaPreco = "";
    private Pedido pedido;
    private Cliente cliente;
    private boolean isEstoqueCliente;
    /**
     * modoEdicaoPedido, fromEstoqueCliente and isEstoqueCliente are separate flags, each copied by
     * the factory.
     */
    private boolean modoEdicaoPedido;
    private boolean fromEstoqueCliente;
    private String segmento;
    private Integer configuracaoDeFiltro;
    /**
     * Starts at 0 and is not copied by criarNovoParaGradeVariacoes, so derived instances always
     * start with qtdeSkip 0.
     */
    private int qtdeSkip;
    private String codProdutoPrincipal;
    /**
     * Defaults to SEM_GRADE. The factory switches it to PRODUTOS_VARIACOES.
     */
    private TipoFiltroGradeMatriz tipoFiltroGradeMatriz = TipoFiltroGradeMatriz.SEM_GRADE;
    private TipoGradeVariacoesListas tipoGradeVariacoesListas;
    /**
     * Left null in instances built by the factory, since it is not copied.
     */
    private List<String> codProdutosParaFiltrar;
    private List<ConfiguracaoTela> configuracoesTelas; 
    /**
     * Nullable wrapper; null is read as false by isRemoverLimit.
     */
    private Boolean removerLimit;
    private List<String> listaCodProdutosPrincipais;

    public String getCodListaPreco() {
        return codListaPreco;
    }

    public void setCodListaPreco(String codListaPreco) {
        this.codListaPreco = codListaPreco;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public String getCampoOrdenacao() {
        return campoOrdenacao;
    }

    public void setCampoOrdenacao(String campoOrdenacao) {
        this.campoOrdenacao = campoOrdenacao;
    }

    public boolean isEstoqueCliente() {
        return isEstoqueCliente;
    }

    /**
     * Writes the isEstoqueCliente field, not fromEstoqueCliente.
     */
    public void setEstoqueCliente(boolean estoqueCliente) {
        isEstoqueCliente = estoqueCliente;
    }

    public String getCodGrupoProduto() {
        return codGrupoProduto;
    }

    public void setCodGrupoProduto(String codGrupoProduto) {
        this.codGrupoProduto = codGrupoProduto;
    }

    public boolean isModoEdicaoPedido() {
        return modoEdicaoPedido;
    }

    public void setModoEdicaoPedido(boolean modoEdicaoPedido) {
        this.modoEdicaoPedido = modoEdicaoPedido;
    }

    public boolean isFromEstoqueCliente() {
        return fromEstoqueCliente;
    }

    public void setFromEstoqueCliente(boolean fromEstoqueCliente) {
        this.fromEstoqueCliente = fromEstoqueCliente;
    }

    public int getQtdeSkip() {
        return qtdeSkip;
    }

    public void setQtdeSkip(int qtdeSkip) {
        this.qtdeSkip = qtdeSkip;
    }

    public Integer getConfiguracaoDeFiltro() {
        return configuracaoDeFiltro;
    }

    public void setConfiguracaoDeFiltro(Integer configuracaoDeFiltro) {
        this.configuracaoDeFiltro = configuracaoDeFiltro;
    }

    public String getSegmento() {
        return segmento;
    }

    public void setSegmento(String segmento) {
        this.segmento = segmento;
    }

    public String getCodProdutoPrincipal() {
        return codProdutoPrincipal;
    }

    public void setCodProdutoPrincipal(String codProdutoPrincipal) {
        this.codProdutoPrincipal = codProdutoPrincipal;
    }

    public TipoGradeVariacoesListas getTipoGradeVariacoesListas() {
        return tipoGradeVariacoesListas;
    }

    public void setTipoGradeVariacoesListas(TipoGradeVariacoesListas tipoGradeVariacoesListas) {
        this.tipoGradeVariacoesListas = tipoGradeVariacoesListas;
    }

    public TipoFiltroGradeMatriz getTipoFiltroGradeMatriz() {
        return tipoFiltroGradeMatriz;
    }

    public void setTipoFiltroGradeMatriz(TipoFiltroGradeMatriz tipoFiltroGradeMatriz) {
        this.tipoFiltroGradeMatriz = tipoFiltroGradeMatriz;
    }

    public List<String> getListaCodProdutosPrincipais() {
        return listaCodProdutosPrincipais;
    }

    public void setListaCodProdutosPrincipais(List<String> listaCodProdutosPrincipais) {
        this.listaCodProdutosPrincipais = listaCodProdutosPrincipais;
    }

    public List<String> getCodProdutosParaFiltrar() {
        return codProdutosParaFiltrar;
    }

    public void setCodProdutosParaFiltrar(List<String> codProdutosParaFiltrar) {
        this.codProdutosParaFiltrar = codProdutosParaFiltrar;
    }

    public List<ConfiguracaoTela> getConfiguracoesTelas() {
            return configuracoesTelas;
        }

    public void setConfiguracoesTelas(List<ConfiguracaoTela> configuracoesTelas) {
            this.configuracoesTelas = configuracoesTelas;
        }

    /**
     * The ternary unboxes, so the result is never null: unset gives false, otherwise the stored
     * value.
     */
    public Boolean isRemoverLimit() { return removerLimit == null ? false : removerLimit; }

    public void setRemoverLimit(Boolean removerLimit) { this.removerLimit = removerLimit; }


    /**
     * Shallow copy: pedido, cliente and configuracoesTelas are the same objects as in campos, so
     * changes to them show in both. The source's descricao is replaced by the argument, and the
     * main-code list comes from the argument. The grid filter is forced to PRODUTOS_VARIACOES and
     * removerLimit to true, whatever campos holds. codProdutosParaFiltrar and qtdeSkip keep their
     * defaults.
     */
    public static CamposPesquisaProduto criarNovoParaGradeVariacoes(CamposPesquisaProduto campos, String descricao, List<String> listaCodProdutosPrincipais) {
        CamposPesquisaProduto novaInstancia = new CamposPesquisaProduto();
        novaInstancia.setCliente(campos.getCliente());
        novaInstancia.setCampoOrdenacao(campos.getCampoOrdenacao());
        novaInstancia.setConfiguracoesTelas(campos.getConfiguracoesTelas());
        novaInstancia.setCodGrupoProduto(campos.getCodGrupoProduto());
        novaInstancia.setCodListaPreco(campos.getCodListaPreco());
        novaInstancia.setCodProdutoPrincipal(campos.getCodProdutoPrincipal());
        novaInstancia.setConfiguracaoDeFiltro(campos.getConfiguracaoDeFiltro());
        novaInstancia.setEstoqueCliente(campos.isEstoqueCliente());
        novaInstancia.setFromEstoqueCliente(campos.isFromEstoqueCliente());
        novaInstancia.setModoEdicaoPedido(campos.isModoEdicaoPedido());
        novaInstancia.setPedido(campos.getPedido());
        novaInstancia.setSegmento(campos.getSegmento());
        novaInstancia.setTipoGradeVariacoesListas(campos.getTipoGradeVariacoesListas());
        novaInstancia.setDescricao(descricao);
        novaInstancia.setListaCodProdutosPrincipais(listaCodProdutosPrincipais);
        novaInstancia.setTipoFiltroGradeMatriz(TipoFiltroGradeMatriz.PRODUTOS_VARIACOES);
        novaInstancia.setRemoverLimit(true);

        return novaInstancia;
    }

    /**
     * Grid filter mode of the search. Enums are already serializable, so the interface adds no
     * behaviour.
     */
    public enum TipoFiltroGradeMatriz implements Serializable{
        SEM_GRADE, PRODUTOS_PRINICPAIS, PRODUTOS_VARIACOES
    }

}
