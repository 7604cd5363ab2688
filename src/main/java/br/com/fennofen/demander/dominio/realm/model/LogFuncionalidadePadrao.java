package br.com.fennofen.demander.dominio.realm.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import lombok.Getter;
import lombok.Setter;

/**
 * A log of a device functionality (e.g. a portable print) waiting to be sent to the server;
 * LogFuncionalidadePadraoExportacao sends and deletes it.
 */
@Getter
@Setter
public class LogFuncionalidadePadrao extends RealmObject {

    @PrimaryKey
    private String uid;
    private int idTipoLogFuncionalidade;
    private Boolean sucesso;
    private String descricao1;
    private String descricao2;
    private String descricao3;
    private String erro;

    /** The logs of the given types. */
    public static RealmResults<LogFuncionalidadePadrao> listarParaExportacao(Realm realm, Integer[] tiposLog) {
        return realm.where(LogFuncionalidadePadrao.class).in("idTipoLogFuncionalidade", tiposLog).findAll();
    }
}
