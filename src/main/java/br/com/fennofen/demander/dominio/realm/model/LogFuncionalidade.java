package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A value logged by a functionality for one of its records, e.g. the "Log" of order idRegistro
 * kept by the "Pedido" functionality. Saving again under the same functionality, record and key
 * replaces the value.
 */
@Getter
@Setter
public class LogFuncionalidade extends RealmObject {

    @PrimaryKey
    private String uid;
    private String funcionalidade;
    @Index
    private String idRegistro;
    private String chave;
    private String valor;
    private Date dataHora;

    public static void salvar(String funcionalidade, String idRegistro, String chave, String valor) {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao -> {
                LogFuncionalidade log = transacao.where(LogFuncionalidade.class)
                        .equalTo("funcionalidade", funcionalidade)
                        .equalTo("idRegistro", idRegistro)
                        .equalTo("chave", chave)
                        .findFirst();
                if (log == null) {
                    log = transacao.createObject(LogFuncionalidade.class, Util.gerarUId());
                    log.setFuncionalidade(funcionalidade);
                    log.setIdRegistro(idRegistro);
                    log.setChave(chave);
                }
                log.setValor(valor);
                log.setDataHora(Data.Agora());
            });
        }
    }

    /** Detached copy of the record's value under chave, or null. */
    public static LogFuncionalidade obter(String chave, String idRegistro) {
        try (Realm realm = RealmUtils.getRealm()) {
            LogFuncionalidade log = realm.where(LogFuncionalidade.class)
                    .equalTo("chave", chave)
                    .equalTo("idRegistro", idRegistro)
                    .findFirst();
            return log == null ? null : realm.copyFromRealm(log);
        }
    }

    /** Deletes the values saved before data. */
    public static void removerAtigos(Date data) {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao -> transacao.where(LogFuncionalidade.class)
                    .lessThan("dataHora", data)
                    .findAll()
                    .deleteAllFromRealm());
        }
    }
}
