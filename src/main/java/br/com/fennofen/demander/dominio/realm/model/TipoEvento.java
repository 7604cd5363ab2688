package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import java.util.List;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * Type of an event (Evento.codTipoEvento holds its codigo), imported line by line. idTipoEvento
 * is the key for delete and update; uid is generated locally.
 */
@Getter
@Setter
public class TipoEvento extends RealmObject implements iImportacaoRealm<TipoEvento> {

    @PrimaryKey
    private String uid;
    private int idTipoEvento;
    private String codigo;
    private String descricao;
    private boolean ativo;

    public String getCodigoAndDescricao() {
        return String.format("%1$s - %2$s", codigo, descricao);
    }

    /**
     * Active rows whose code or description contains filtro (any case), sorted by description, as
     * detached copies. An empty filtro lists them all.
     */
    public static List<TipoEvento> listarAtivos(String filtro) {
        try (Realm realm = RealmUtils.getRealm()) {
            RealmQuery<TipoEvento> query = realm.where(TipoEvento.class).equalTo("ativo", true);
            if (Util.isNotEmpty(filtro)) {
                query.beginGroup()
                        .contains("descricao", filtro, Case.INSENSITIVE)
                        .or()
                        .contains("codigo", filtro, Case.INSENSITIVE)
                        .endGroup();
            }
            return realm.copyFromRealm(query.sort("descricao").findAll());
        }
    }

    @Override
    public TipoEvento criarByTokenizer(StringTokenizer st) {
        // Token order: idTipoEvento, codigo, descricao, ativo.
        TipoEvento registro = new TipoEvento();
        registro.setUid(Util.gerarUId());
        registro.setIdTipoEvento(MStringTokenizer.converterParaInt(st));
        registro.setCodigo(MStringTokenizer.converterParaString(st));
        registro.setDescricao(MStringTokenizer.converterParaString(st));
        registro.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return registro;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idTipoEvento";
    }

    @Override
    public String valorDeleteUpdate(TipoEvento registro) {
        return String.valueOf(registro.getIdTipoEvento());
    }
}
