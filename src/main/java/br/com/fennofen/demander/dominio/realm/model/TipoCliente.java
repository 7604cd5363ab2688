/*
 * Defines the Realm record for a client type, imported from tokenized lines and searched for
 * selection lists. listarPorDescricao builds its query on the caller's Realm. On import, rows are
 * found by idTipoCliente through colunaDeleteUpdate and valorDeleteUpdate, and uid is only the
 * local primary key.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * A client type (Cliente.codTipoCliente holds its codigo).
 */
@Getter
@Setter
public class TipoCliente extends RealmObject implements iImportacaoRealm<TipoCliente> {

    @PrimaryKey
    private String uid;
    private int idTipoCliente;
    private String codigo;
    private String descricao;
    private boolean ativo;

    /**
     * Active types whose description or code contains filtro (any case), sorted by description.
     * The results load asynchronously, so callers read them in a change listener.
     */
    public static RealmResults<TipoCliente> listarPorDescricao(Realm realm, String filtro) {
        // Only active types are listed. The text filter below sits in its own group so that its OR
        // cannot get round the ativo condition.
        RealmQuery<TipoCliente> query = realm.where(TipoCliente.class).equalTo("ativo", true);
        // A null or empty filtro adds no condition, so every active type is listed. Example:
        // filtro "ata" matches descricao "Atacado", and any codigo containing "ata", in any case.
        if (Util.isNotEmpty(filtro)) {
            query.beginGroup()
                    .contains("descricao", filtro, Case.INSENSITIVE)
                    .or()
                    .contains("codigo", filtro, Case.INSENSITIVE)
                    .endGroup();
        }
        // Returns at once; the results stay empty until the background query finishes.
        return query.sort("descricao").findAllAsync();
    }

    @Override
    public TipoCliente criarByTokenizer(StringTokenizer st) {
        // Token order: id, codigo, descricao, ativo.
        TipoCliente tipoCliente = new TipoCliente();
        // uid is made locally. The converters take tokens in turn, so these calls must stay in
        // sequence.
        tipoCliente.setUid(Util.gerarUId());
        tipoCliente.setIdTipoCliente(MStringTokenizer.converterParaInt(st));
        tipoCliente.setCodigo(MStringTokenizer.converterParaString(st));
        tipoCliente.setDescricao(MStringTokenizer.converterParaString(st));
        tipoCliente.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return tipoCliente;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idTipoCliente";
    }

    @Override
    public String valorDeleteUpdate(TipoCliente tipoCliente) {
        return String.valueOf(tipoCliente.getIdTipoCliente());
    }
}
