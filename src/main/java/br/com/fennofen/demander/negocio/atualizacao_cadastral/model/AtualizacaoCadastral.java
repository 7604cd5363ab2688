/*
 * Realm model of one client's registration update under a campaign.
 * UcPrecisaExibirMsgPreAtualizacaoCadastral looks a row up by client unique id and campaign id to
 * decide whether the notice is still needed, and UcExportaAtualizacaoCadastral selects the rows
 * whose precisaExportar is true, sends them and writes them back with the flag false.
 */
package br.com.fennofen.demander.negocio.atualizacao_cadastral.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A client's registration update done during a campaign (ConfigAtualizacaoCadastral). It stays
 * flagged precisaExportar until the sync sends it (UcExportaAtualizacaoCadastral), with the JSON of
 * the client's fields it changed (UcObtemJsonSoComAlteracoes).
 */
public class AtualizacaoCadastral extends RealmObject {

    /**
     * Primary key; the exporter writes detached copies back by it, so the stored row is replaced
     * rather than duplicated.
     */
    @PrimaryKey
    private String uid;
    /**
     * Holds the id of the ConfigAtualizacaoCadastral campaign the update was done under.
     */
    private Integer idConfigAtualizacaoCadastral;
    /**
     * Matched against Cliente.getUniqueId() when checking whether the client was already updated
     * in a campaign.
     */
    private String uniqueIdCliente;
    private String codCliente;
    private Date dataAtualizacao;
    /**
     * Read as true by the export query; a null value is not selected by it.
     */
    private Boolean precisaExportar;
    /**
     * Sent as it is in the export request's jsonAlteracoes parameter.
     */
    private String jsonAlteracoes;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getIdConfigAtualizacaoCadastral() {
        return idConfigAtualizacaoCadastral;
    }

    public void setIdConfigAtualizacaoCadastral(Integer idConfigAtualizacaoCadastral) {
        this.idConfigAtualizacaoCadastral = idConfigAtualizacaoCadastral;
    }

    public String getUniqueIdCliente() {
        return uniqueIdCliente;
    }

    public void setUniqueIdCliente(String uniqueIdCliente) {
        this.uniqueIdCliente = uniqueIdCliente;
    }

    public String getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(String codCliente) {
        this.codCliente = codCliente;
    }

    public Date getDataAtualizacao() {
        return dataAtualizacao;
    }

    public void setDataAtualizacao(Date dataAtualizacao) {
        this.dataAtualizacao = dataAtualizacao;
    }

    public Boolean getPrecisaExportar() {
        return precisaExportar;
    }

    public void setPrecisaExportar(Boolean precisaExportar) {
        this.precisaExportar = precisaExportar;
    }

    public String getJsonAlteracoes() {
        return jsonAlteracoes;
    }

    public void setJsonAlteracoes(String jsonAlteracoes) {
        this.jsonAlteracoes = jsonAlteracoes;
    }
}
