package br.com.fennofen.demander.negocio.atualizacao_cadastral.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A client's registration update done during a campaign (ConfigAtualizacaoCadastral). It stays
 * flagged precisaExportar until the sync sends it (UcExportaAtualizacaoCadastral).
 */
@Getter
@Setter
public class AtualizacaoCadastral extends RealmObject {

    @PrimaryKey
    private String uid;
    private Integer idConfigAtualizacaoCadastral;
    private String uniqueIdCliente;
    private String codCliente;
    private Date dataAtualizacao;
    private Boolean precisaExportar;
}
