/*
 * Realm model of a registration-update campaign, filled from the sync import. criarByTokenizer
 * reads one pipe-separated record into a new instance, and valorDeleteUpdate with
 * colunaDeleteUpdate give the column and value that identify that record for delete or update.
 * UcObterConfigAtualizacaoCadastralValida selects a campaign whose ativo is true and whose
 * dataInicio to dataFim range includes today, and the edit flow shows obterMensagemPreCompleta to
 * the seller.
 */
package br.com.fennofen.demander.negocio.atualizacao_cadastral.model;

import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.framework.util.Data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * A registration-update campaign set up by the company: between dataInicio and dataFim the seller is
 * told, before editing a client, that the client's registration must be updated. Imported from the
 * sync file (fields in criarByTokenizer order).
 */
public class ConfigAtualizacaoCadastral extends RealmObject implements iImportacaoRealm<ConfigAtualizacaoCadastral> {

    /**
     * Primary key; AtualizacaoCadastral rows refer to a campaign by this value.
     */
    @PrimaryKey
    private Integer id;
    private String descricao;
    private String mensagemPre;
    /**
     * Both ends of the period are inclusive: the campaign is valid when dataInicio is on or before
     * today and dataFim is on or after today.
     */
    private Date dataInicio;
    private Date dataFim;
    /**
     * Only campaigns with ativo true are considered valid, whatever their dates.
     */
    private Boolean ativo;

    /** The campaign's message followed by its period, e.g. "...\n\nPeríodo: 01/03/2024 a 31/03/2024". */
    public String obterMensagemPreCompleta() {
        // Both dates go through Data.DateToStr, so the period is printed in that helper's format.
        return String.format("%s\n\nPeríodo: %s a %s", mensagemPre, Data.DateToStr(dataInicio), Data.DateToStr(dataFim));
    }

    /** id|descricao|mensagemPre|dataInicio|dataFim|ativo */
    @Override
    public ConfigAtualizacaoCadastral criarByTokenizer(StringTokenizer tokenizer) {
        // Builds a new object instead of filling this one, so any instance can act as the parser;
        // each converter consumes one token, so the reads must keep the record's field order or
        // every later field shifts.
        ConfigAtualizacaoCadastral config = new ConfigAtualizacaoCadastral();
        config.setId(MStringTokenizer.converterParaInt(tokenizer));
        config.setDescricao(MStringTokenizer.converterParaString(tokenizer));
        config.setMensagemPre(MStringTokenizer.converterParaString(tokenizer));
        config.setDataInicio(MStringTokenizer.converterParaData(tokenizer));
        config.setDataFim(MStringTokenizer.converterParaData(tokenizer));
        config.setAtivo(MStringTokenizer.converterParaBoolean(tokenizer));
        return config;
    }

    @Override
    public String valorDeleteUpdate(ConfigAtualizacaoCadastral config) {
        // For example, a campaign with id 7 gives "7", paired with the column name "id" below.
        return String.valueOf(config.getId());
    }

    @Override
    public String colunaDeleteUpdate() {
        // Must name the same field valorDeleteUpdate returns the value of.
        return "id";
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getMensagemPre() {
        return mensagemPre;
    }

    public void setMensagemPre(String mensagemPre) {
        this.mensagemPre = mensagemPre;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
