/*
 * Holds one second-level price policy row as a Realm object and builds it from a tokenized import
 * line. A row carries a validity period, an initial/final value pair, quantity and weight pairs,
 * and a set of indexed codes such as branch, seller, customer, state, segment, product, payment,
 * freight and order type. criarByTokenizer reads every field strictly in input order into a new
 * instance. colunaDeleteUpdate and valorDeleteUpdate report idPoliticaPrecoNivel2 as the column,
 * and an instance's value as text, for the iImportacaoRealm update and delete contract. The stored
 * primary key is a generated uid, not the imported id.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.StringTokenizer;

import static br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer.converterParaData;
import static br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer.converterParaDouble;
import static br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer.converterParaInt;
import static br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer.converterParaString;
import static br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer.pular;

/**
 * Implements iImportacaoRealm for its own type, so any instance, even an empty one, can act as a
 * factory through criarByTokenizer; that method returns a new object and leaves the receiver
 * unchanged.
 */
public class PoliticaPrecoNivel2 extends RealmObject implements iImportacaoRealm<PoliticaPrecoNivel2> {

    @Index
    private String codTipoPedido;
    /**
     * The quantity bounds come from positions 22 and 23 and the weight bounds from 27 and 28;
     * being Double, each may hold null.
     */
    private Double qtdeInicial;
    private Double qtdeFinal;
    private Double pesoInicial;
    private Double pesoFinal;

    /**
     * Primary key, set from Util.gerarUId in criarByTokenizer rather than from input, so it must
     * be unique among stored rows of this class and is separate from idPoliticaPrecoNivel2, which
     * keeps the imported id.
     */
    @PrimaryKey
    private String  uid;
    /**
     * Imported id read from position 0; it is the field named by colunaDeleteUpdate.
     */
    private Integer idPoliticaPrecoNivel2;
    private String  codigo;
    @Index
    private String  codNivel1;
    @Index
    private Integer linha;
    /**
     * Start and end of validity are read from positions 5 and 6 through converterParaData.
     */
    @Index
    private Date    dataInicioVigencia;
    @Index
    private Date    dataFimVigencia;
    /**
     * Read from positions 7 and 8, directly after the validity dates.
     */
    private Double  valorInicial;
    private Double  valorFinal;

    /**
     * Fields from codFilial to codSegmentoProduto are declared in the same order they are read,
     * positions 9 through 21; codTipoFrete follows at 24, after the quantity pair.
     */
    @Index
    private String codFilial;
    @Index
    private String codVendedor;
    @Index
    private String codCliente;
    @Index
    private String uf;
    @Index
    private String codSegmento;
    @Index
    private String codGrupoProduto;
    @Index
    private String codProduto;
    @Index
    private String codTipoCliente;
    @Index
    private String codDivisaoVendas;
    @Index
    private String codListaPreco;
    @Index
    private String codCondicaoPagamento;
    @Index
    private String codFormaPagamento;
    @Index
    private String codSegmentoProduto;
    @Index
    private String codTipoFrete;

    //region Property(codTipoPedido)
    public String getCodTipoPedido() {
        return codTipoPedido;
    }

    public void setCodTipoPedido(String codTipoPedido) {
        this.codTipoPedido = codTipoPedido;
    }
    //endregion

    //region Property(QtdeInicial)
    public Double getQtdeInicial() {
        return qtdeInicial;
    }

    public void setQtdeInicial(Double qtdeInicial) {
        this.qtdeInicial = qtdeInicial;
    }
    //endregion

    //region Property(QtdeFinal)
    public Double getQtdeFinal() {
        return qtdeFinal;
    }

    public void setQtdeFinal(Double qtdeFinal) {
        this.qtdeFinal = qtdeFinal;
    }
    //endregion

    //region Property(PesoInicial)
    public Double getPesoInicial() {
        return pesoInicial;
    }

    public void setPesoInicial(Double pesoInicial) {
        this.pesoInicial = pesoInicial;
    }
    //endregion

    //region Property(PesoFinal)
    public Double getPesoFinal() {
        return pesoFinal;
    }

    public void setPesoFinal(Double pesoFinal) {
        this.pesoFinal = pesoFinal;
    }
    //endregion

    //region Property(uid)
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    //endregion

    //region Property(idPoliticaPrecoNivel2)
    public Integer getIdPoliticaPrecoNivel2() {
        return idPoliticaPrecoNivel2;
    }

    public void setIdPoliticaPrecoNivel2(Integer idPoliticaPrecoNivel2) {
        this.idPoliticaPrecoNivel2 = idPoliticaPrecoNivel2;
    }
    //endregion

    //region Property(Codigo)
    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    //endregion

    //region Property(CodNivel1)
    public String getCodNivel1() {
        return codNivel1;
    }

    public void setCodNivel1(String codNivel1) {
        this.codNivel1 = codNivel1;
    }
    //endregion

    //region Property(Linha)
    public Integer getLinha() {
        return linha;
    }

    public void setLinha(Integer linha) {
        this.linha = linha;
    }
    //endregion

    //region Property(DataInicioVigencia)
    public Date getDataInicioVigencia() {
        return dataInicioVigencia;
    }

    public void setDataInicioVigencia(Date dataInicioVigencia) {
        this.dataInicioVigencia = dataInicioVigencia;
    }
    //endregion

    //region Property(DataFimVigencia)
    public Date getDataFimVigencia() {
        return dataFimVigencia;
    }

    public void setDataFimVigencia(Date dataFimVigencia) {
        this.dataFimVigencia = dataFimVigencia;
    }
    //endregion

    //region Property(ValorInicial)
    public Double getValorInicial() {
        return valorInicial;
    }

    public void setValorInicial(Double valorInicial) {
        this.valorInicial = valorInicial;
    }
    //endregion

    //region Property(ValorFinal)
    public Double getValorFinal() {
        return valorFinal;
    }

    public void setValorFinal(Double valorFinal) {
        this.valorFinal = valorFinal;
    }
    //endregion

    //region Property(codFilial)
    public String getCodFilial() {
        return codFilial;
    }

    public void setCodFilial(String codFilial) {
        this.codFilial = codFilial;
    }
    //endregion

    //region Property(codCliente)
    public String getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(String codCliente) {
        this.codCliente = codCliente;
    }
    //endregion

    //region Property(uf)
    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }
    //endregion

    //region Property(codSegmento)
    public String getCodSegmento() {
        return codSegmento;
    }

    public void setCodSegmento(String codSegmento) {
        this.codSegmento = codSegmento;
    }
    //endregion

    //region Property(codProduto)
    public String getCodProduto() {
        return codProduto;
    }

    public void setCodProduto(String codProduto) {
        this.codProduto = codProduto;
    }
    //endregion

    //region Property(codTipoCliente)
    public String getCodTipoCliente() {
        return codTipoCliente;
    }

    public void setCodTipoCliente(String codTipoCliente) {
        this.codTipoCliente = codTipoCliente;
    }
    //endregion

    //region Property(codGrupoProduto)
    public String getCodGrupoProduto() {
        return codGrupoProduto;
    }

    public void setCodGrupoProduto(String codGrupoProduto) {
        this.codGrupoProduto = codGrupoProduto;
    }
    //endregion

    //region Property(codDivisaoVendas)
    public String getCodDivisaoVendas() {
        return codDivisaoVendas;
    }

    public void setCodDivisaoVendas(String codDivisaoVendas) {
        this.codDivisaoVendas = codDivisaoVendas;
    }
    //endregion

    //region Property(codCondicaoPagamento)
    public String getCodCondicaoPagamento() {
        return codCondicaoPagamento;
    }

    public void setCodCondicaoPagamento(String codCondicaoPagamento) {
        this.codCondicaoPagamento = codCondicaoPagamento;
    }
    //endregion

    //region Property(codFormaPagamento)
    public String getCodFormaPagamento() {
        return codFormaPagamento;
    }

    public void setCodFormaPagamento(String codFormaPagamento) {
        this.codFormaPagamento = codFormaPagamento;
    }
    //endregion

    //region Property(codVendedor)
    public String getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }
    //endregion

    //region Property(codListaPreco)
    public String getCodListaPreco() {
        return codListaPreco;
    }

    public void setCodListaPreco(String codListaPreco) {
        this.codListaPreco = codListaPreco;
    }
    //endregion

    //region Property(codSegmentoProduto)
    public String getCodSegmentoProduto() {
        return codSegmentoProduto;
    }

    public void setCodSegmentoProduto(String codSegmentoProduto) {
        this.codSegmentoProduto = codSegmentoProduto;
    }
    //endregion

    //region Property(codTipoFrete)
    public String getCodTipoFrete() {
        return codTipoFrete;
    }

    public void setCodTipoFrete(String codTipoFrete) {
        this.codTipoFrete = codTipoFrete;
    }
    //endregion

    //region :: Importação
    @Override
    public PoliticaPrecoNivel2 criarByTokenizer(StringTokenizer tokenizer) {
        // Builds a fresh instance rather than filling this one; it stays unmanaged until the
        // caller copies it into a Realm.
        PoliticaPrecoNivel2 politicaPrecoNivel2 = new PoliticaPrecoNivel2();

        // Each imported row gets a newly generated uid, so importing the same line twice yields
        // two distinct primary keys with the same idPoliticaPrecoNivel2.
        politicaPrecoNivel2.setUid(Util.gerarUId());
        // Every converter call consumes from the same tokenizer, so the call sequence defines the
        // column layout: dropping, adding or swapping a call shifts each later field by one
        // position.
        politicaPrecoNivel2.setIdPoliticaPrecoNivel2(converterParaInt(tokenizer));//0

        // The result of pular is not stored, so position 1 is read past and its value is
        // discarded.
        pular(tokenizer); //1
        politicaPrecoNivel2.setCodigo(converterParaString(tokenizer));//2
        politicaPrecoNivel2.setCodNivel1(converterParaString(tokenizer));//3
        politicaPrecoNivel2.setLinha(converterParaInt(tokenizer));//4
        politicaPrecoNivel2.setDataInicioVigencia(converterParaData(tokenizer)); //5
        politicaPrecoNivel2.setDataFimVigencia(converterParaData(tokenizer));//6
        politicaPrecoNivel2.setValorInicial(converterParaDouble(tokenizer));//7
        politicaPrecoNivel2.setValorFinal(converterParaDouble(tokenizer));//8
        politicaPrecoNivel2.setCodFilial(converterParaString(tokenizer));//9
        politicaPrecoNivel2.setCodVendedor(converterParaString(tokenizer));//10
        politicaPrecoNivel2.setCodCliente(converterParaString(tokenizer));//11
        politicaPrecoNivel2.setUf(converterParaString(tokenizer));//12
        politicaPrecoNivel2.setCodSegmento(converterParaString(tokenizer));//13
        politicaPrecoNivel2.setCodGrupoProduto(converterParaString(tokenizer));//14
        politicaPrecoNivel2.setCodProduto(converterParaString(tokenizer));//15
        politicaPrecoNivel2.setCodTipoCliente(converterParaString(tokenizer));//16
        politicaPrecoNivel2.setCodDivisaoVendas(converterParaString(tokenizer));//17
        politicaPrecoNivel2.setCodListaPreco(converterParaString(tokenizer));//18
        politicaPrecoNivel2.setCodCondicaoPagamento(converterParaString(tokenizer));//19
        politicaPrecoNivel2.setCodFormaPagamento(converterParaString(tokenizer));//20
        politicaPrecoNivel2.setCodSegmentoProduto(converterParaString(tokenizer));//21
        // The quantity pair is read here, between codSegmentoProduto and codTipoFrete, not beside
        // the value pair at 7 and 8.
        politicaPrecoNivel2.setQtdeInicial(converterParaDouble(tokenizer));//22
        politicaPrecoNivel2.setQtdeFinal(converterParaDouble(tokenizer));//23
        politicaPrecoNivel2.setCodTipoFrete(converterParaString(tokenizer));//24

        // Position 25 is passed over as well; without this call codTipoPedido would take its value
        // and both weight fields would shift by one.
        pular(tokenizer);//25
        politicaPrecoNivel2.setCodTipoPedido(converterParaString(tokenizer));//26
        politicaPrecoNivel2.setPesoInicial(converterParaDouble(tokenizer));//27
        // Reading stops at position 28, so any later tokens stay unread in the tokenizer.
        politicaPrecoNivel2.setPesoFinal(converterParaDouble(tokenizer));//28

        return politicaPrecoNivel2;
    }
    //endregion

    //region inicio :: Update/Delete
    @Override
    public String colunaDeleteUpdate() {
        // The field name is returned as plain text, so it must stay equal to the
        // idPoliticaPrecoNivel2 field declared above; renaming either one breaks the match.
        return "idPoliticaPrecoNivel2";
    }

    @Override
    public String valorDeleteUpdate(PoliticaPrecoNivel2 objetoImportacaoRealm) {
        // Reads the id from the argument, not from this; String.valueOf on a null Integer gives
        // the text "null" instead of throwing.
        return String.valueOf(objetoImportacaoRealm.getIdPoliticaPrecoNivel2());
    }
    //endregion
}
