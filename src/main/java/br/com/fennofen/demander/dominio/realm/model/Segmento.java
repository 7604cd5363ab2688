package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * A sales segment of an order (Pedido.idSegmento holds its codSegmento). Segments may hang under a
 * parent segment, whose loading quota they then share.
 */
@Getter
@Setter
public class Segmento extends RealmObject implements iImportacaoRealm<Segmento> {

    @PrimaryKey
    private String uid;
    private int idSegmento;
    @Index
    private String codSegmento;
    private String descricao;
    private String codSegmentoPai;
    private boolean calcularDescarga;
    private boolean ativo;

    /** Detached copy, or null when the code is empty or unknown. */
    public static Segmento obterPeloCodigo(String codSegmento) {
        if (Util.isEmpty(codSegmento)) {
            return null;
        }
        try (Realm realm = RealmUtils.getRealm()) {
            Segmento segmento = realm.where(Segmento.class).equalTo("codSegmento", codSegmento).findFirst();
            return segmento == null ? null : realm.copyFromRealm(segmento);
        }
    }

    /**
     * Codes of the other segments under the same parent; empty when the segment has no parent.
     */
    public static List<String> obterSegmentosIrmaos(String codSegmento) {
        List<String> irmaos = new ArrayList<>();
        Segmento segmento = obterPeloCodigo(codSegmento);
        if (segmento == null || Util.isEmpty(segmento.getCodSegmentoPai())) {
            return irmaos;
        }
        try (Realm realm = RealmUtils.getRealm()) {
            for (Segmento irmao : realm.where(Segmento.class)
                    .equalTo("codSegmentoPai", segmento.getCodSegmentoPai())
                    .notEqualTo("codSegmento", codSegmento)
                    .findAll()) {
                irmaos.add(irmao.getCodSegmento());
            }
        }
        return irmaos;
    }

    /** An empty, unknown or inactive segment cannot go on an order. */
    public static boolean naoPodeUtilizarNoPedido(String codSegmento) {
        Segmento segmento = obterPeloCodigo(codSegmento);
        return segmento == null || !segmento.isAtivo();
    }

    @Override
    public Segmento criarByTokenizer(StringTokenizer st) {
        // Token order: id, codSegmento, descricao, codSegmentoPai, calcularDescarga, ativo.
        Segmento segmento = new Segmento();
        segmento.setUid(Util.gerarUId());
        segmento.setIdSegmento(MStringTokenizer.converterParaInt(st));
        segmento.setCodSegmento(MStringTokenizer.converterParaString(st));
        segmento.setDescricao(MStringTokenizer.converterParaString(st));
        segmento.setCodSegmentoPai(MStringTokenizer.converterParaString(st));
        segmento.setCalcularDescarga(MStringTokenizer.converterParaBoolean(st));
        segmento.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return segmento;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idSegmento";
    }

    @Override
    public String valorDeleteUpdate(Segmento segmento) {
        return String.valueOf(segmento.getIdSegmento());
    }
}
