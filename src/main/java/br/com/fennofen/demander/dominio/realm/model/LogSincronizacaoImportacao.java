package br.com.fennofen.demander.dominio.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * One synchronization run: created when its file starts to be imported, marked sucesso at the
 * end, or given the error message when it fails.
 */
@Getter
@Setter
public class LogSincronizacaoImportacao extends RealmObject {

    @PrimaryKey
    private String uid;
    private String idLogSincronizacao;
    private Date dataInicialSincronizacao;
    private Date dataFinalSincronizacao;
    private Date dataInicialWS;
    private Date dataFinalWS;
    private boolean sucesso;
    private String mensagemErro;
}
