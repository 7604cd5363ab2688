/*
 * Holds first-level price policies in Realm. Each policy has a validity window, a ranking, a
 * sequence, six type codes, an application code and a kind code. criarByTokenizer builds one from
 * a tokenized import line, giving it a fresh uid as primary key. It keeps the imported numeric id
 * as the delete and update key. obterListaComDataVigenteEnquadrada selects the policies whose
 * window contains the Data.Hoje() value, optionally for one application, ordered by ranking and
 * then sequence. It returns live results tied to the caller's Realm.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.PoliticaAplicacao;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.Sort;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class PoliticaPrecoNivel1 extends RealmObject implements iImportacaoRealm<PoliticaPrecoNivel1> {

    @PrimaryKey
    private String uid;
    /**
     * Imported numeric id, read first from the line and reported as text by valorDeleteUpdate.
     */
    private Integer idPoliticaPrecoNivel1;
    @Index
    private String codigo;
    @Index
    private Integer ranking;
    @Index
    private Integer sequencia;
    private String descricao;
    @Index
    private Date dataInicioVigencia;
    @Index
    private Date dataFimVigencia;
    private String tipo1;
    private String tipo2;
    private String tipo3;
    private String tipo4;
    private String tipo5;
    private String tipo6;

    /**
     * Compared with politicaAplicacao.toInt() in the query, so it holds that int form of an
     * application.
     */
    @Index
    private Integer aplicacao;

    /**
     * Kind code tested by isPoliticaTipoDesconto and isPoliticaTipoAcrescimo; it is the last field
     * read from the import line.
     */
    private String tipoPolitica;

    public PoliticaPrecoNivel1() {
    }

    /**
     * True only when the kind code is exactly "D"; the comparison is case-sensitive.
     */
    public boolean isPoliticaTipoDesconto(){
        return getTipoPolitica().equals("D");
    }

    public boolean isPoliticaTipoAcrescimo(){
        return getTipoPolitica().equals("A");
    }

    public String getTipoPolitica() {
        return tipoPolitica;
    }

    public void setTipoPolitica(String tipoPolitica) {
        this.tipoPolitica = tipoPolitica;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getIdPoliticaPrecoNivel1() {
        return idPoliticaPrecoNivel1;
    }

    public void setIdPoliticaPrecoNivel1(Integer idPoliticaPrecoNivel1) {
        this.idPoliticaPrecoNivel1 = idPoliticaPrecoNivel1;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public Integer getRanking() {
        return ranking;
    }

    public void setRanking(Integer ranking) {
        this.ranking = ranking;
    }

    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer sequencia) {
        this.sequencia = sequencia;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTipo1() {
        return tipo1;
    }

    public void setTipo1(String tipo1) {
        this.tipo1 = tipo1;
    }

    public String getTipo2() {
        return tipo2;
    }

    public void setTipo2(String tipo2) {
        this.tipo2 = tipo2;
    }

    public String getTipo3() {
        return tipo3;
    }

    public void setTipo3(String tipo3) {
        this.tipo3 = tipo3;
    }

    public String getTipo4() {
        return tipo4;
    }

    public void setTipo4(String tipo4) {
        this.tipo4 = tipo4;
    }

    public String getTipo5() {
        return tipo5;
    }

    public void setTipo5(String tipo5) {
        this.tipo5 = tipo5;
    }

    public String getTipo6() {
        return tipo6;
    }

    public void setTipo6(String tipo6) {
        this.tipo6 = tipo6;
    }

    public Date getDataInicioVigencia() {
        return dataInicioVigencia;
    }

    public void setDataInicioVigencia(Date dataInicioVigencia) {
        this.dataInicioVigencia = dataInicioVigencia;
    }

    public Date getDataFimVigencia() {
        return dataFimVigencia;
    }

    public void setDataFimVigencia(Date dataFimVigencia) {
        this.dataFimVigencia = dataFimVigencia;
    }

    public Integer getAplicacao() {
        return aplicacao;
    }

    public void setAplicacao(Integer aplicacao) {
        this.aplicacao = aplicacao;
    }

    /**
     * Runs on the Realm passed in and does not close it, so the returned results stay usable only
     * while the caller keeps that Realm open.
     */
    public static List<PoliticaPrecoNivel1> obterListaComDataVigenteEnquadrada(Realm r, PoliticaAplicacao politicaAplicacao) {
        // Both bounds are inclusive: a policy running from day 1 to day 10 matches when
        // Data.Hoje() falls on day 1, on day 10 or on any day between.
        RealmQuery<PoliticaPrecoNivel1> politicasNivel1 = r.where(PoliticaPrecoNivel1.class)
                .beginGroup()
                .lessThanOrEqualTo("dataInicioVigencia", Data.Hoje()).and()
                .greaterThanOrEqualTo("dataFimVigencia", Data.Hoje())
                .endGroup();

        // Lower ranking comes first and sequencia breaks ties, e.g. ranking 1 with sequence 2
        // comes before ranking 1 with sequence 5, which comes before ranking 2 with sequence 1.
        politicasNivel1.sort("ranking", Sort.ASCENDING, "sequencia", Sort.ASCENDING);

        // A null politicaAplicacao leaves out the application filter, so policies of every
        // application are returned.
        if (politicaAplicacao != null)
            politicasNivel1.equalTo("aplicacao", politicaAplicacao.toInt());

        return politicasNivel1.findAll();
    }

    @Override
    public PoliticaPrecoNivel1 criarByTokenizer(StringTokenizer st) {
        // The id is the first value on the line, so it is read before the object is built.
        int codigo = MStringTokenizer.converterParaInt(st);

        PoliticaPrecoNivel1 politicaPrecoNivel1 = new PoliticaPrecoNivel1();
        politicaPrecoNivel1.setUid(Util.gerarUId());
        politicaPrecoNivel1.setIdPoliticaPrecoNivel1(codigo);

        // skip a field that is not stored
        MStringTokenizer.pular(st);

        // From here each call reads the next value in order: codigo, ranking, sequencia,
        // descricao, both dates, tipo1 to tipo6, aplicacao and tipoPolitica. This sequence must
        // match the import layout exactly.
        politicaPrecoNivel1.setCodigo(MStringTokenizer.converterParaString(st));
        politicaPrecoNivel1.setRanking(MStringTokenizer.converterParaInt(st));
        politicaPrecoNivel1.setSequencia(MStringTokenizer.converterParaInt(st));
        politicaPrecoNivel1.setDescricao(MStringTokenizer.converterParaString(st));
        politicaPrecoNivel1.setDataInicioVigencia(MStringTokenizer.converterParaData(st));
        politicaPrecoNivel1.setDataFimVigencia(MStringTokenizer.converterParaData(st));
        politicaPrecoNivel1.setTipo1(MStringTokenizer.converterParaString(st));
        politicaPrecoNivel1.setTipo2(MStringTokenizer.converterParaString(st));
        politicaPrecoNivel1.setTipo3(MStringTokenizer.converterParaString(st));
        politicaPrecoNivel1.setTipo4(MStringTokenizer.converterParaString(st));
        politicaPrecoNivel1.setTipo5(MStringTokenizer.converterParaString(st));
        politicaPrecoNivel1.setTipo6(MStringTokenizer.converterParaString(st));
        politicaPrecoNivel1.setAplicacao(MStringTokenizer.converterParaInt(st));
        politicaPrecoNivel1.setTipoPolitica(MStringTokenizer.converterParaString(st));
        return politicaPrecoNivel1;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idPoliticaPrecoNivel1";
    }

    @Override
    public String valorDeleteUpdate(PoliticaPrecoNivel1 politicaPrecoNivel1) {
        return String.valueOf(politicaPrecoNivel1.getIdPoliticaPrecoNivel1());
    }

}
