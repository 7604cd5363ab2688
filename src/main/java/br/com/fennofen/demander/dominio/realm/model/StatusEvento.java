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
 * Status of an event (Evento.codStatusEvento holds its codigo), imported line by line.
 * idStatusEvento is the key for delete and update; uid is generated locally. An event saved with
 * a status that consideraFechado is closed.
 */
@Getter
@Setter
public class StatusEvento extends RealmObject implements iImportacaoRealm<StatusEvento> {

    @PrimaryKey
    private String uid;
    private int idStatusEvento;
    private String codigo;
    private String descricao;
    private boolean consideraFechado;
    private boolean ativo;

    public boolean getConsideraFechado() {
        return consideraFechado;
    }

    public String getCodigoAndDescricao() {
        return String.format("%1$s - %2$s", codigo, descricao);
    }

    /**
     * Active rows whose code or description contains filtro (any case), sorted by description, as
     * detached copies. An empty filtro lists them all.
     */
    public static List<StatusEvento> listarAtivos(String filtro) {
        try (Realm realm = RealmUtils.getRealm()) {
            RealmQuery<StatusEvento> query = realm.where(StatusEvento.class).equalTo("ativo", true);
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
    public StatusEvento criarByTokenizer(StringTokenizer st) {
        // Token order: idStatusEvento, codigo, descricao, consideraFechado, ativo.
        StatusEvento registro = new StatusEvento();
        registro.setUid(Util.gerarUId());
        registro.setIdStatusEvento(MStringTokenizer.converterParaInt(st));
        registro.setCodigo(MStringTokenizer.converterParaString(st));
        registro.setDescricao(MStringTokenizer.converterParaString(st));
        registro.setConsideraFechado(MStringTokenizer.converterParaBoolean(st));
        registro.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return registro;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idStatusEvento";
    }

    @Override
    public String valorDeleteUpdate(StatusEvento registro) {
        return String.valueOf(registro.getIdStatusEvento());
    }
}
