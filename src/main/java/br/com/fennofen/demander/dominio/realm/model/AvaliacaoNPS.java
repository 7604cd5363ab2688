package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * An NPS survey the server asks the seller to answer. It is shown until a note is given; every
 * display and the answer itself set precisaExportar, and the export clears it.
 */
@Getter
@Setter
public class AvaliacaoNPS extends RealmObject implements iImportacaoRealm<AvaliacaoNPS> {

    @PrimaryKey
    private String uid;
    private int id;
    private Integer notaNPS;
    private String comentarioNPS;
    private Integer qtdeExibicoes;
    private Date dataUltimaExibicao;
    private boolean precisaExportar;

    /**
     * A detached copy of a survey not answered yet (no note), or null.
     */
    public static AvaliacaoNPS obterAvaliacao() {
        try (Realm realm = RealmUtils.getRealm()) {
            AvaliacaoNPS avaliacao = realm.where(AvaliacaoNPS.class)
                    .beginGroup().isNull("notaNPS").or().equalTo("notaNPS", 0).endGroup()
                    .findFirst();
            return avaliacao == null ? null : realm.copyFromRealm(avaliacao);
        }
    }

    public static AvaliacaoNPS obterAvaliacaoParaExportacao(Realm realm) {
        return realm.where(AvaliacaoNPS.class).equalTo("precisaExportar", true).findFirst();
    }

    @Override
    public AvaliacaoNPS criarByTokenizer(StringTokenizer st) {
        // Token order: id, notaNPS, comentarioNPS, qtdeExibicoes, dataUltimaExibicao.
        AvaliacaoNPS avaliacao = new AvaliacaoNPS();
        avaliacao.setUid(Util.gerarUId());
        avaliacao.setId(MStringTokenizer.converterParaInt(st));
        avaliacao.setNotaNPS(MStringTokenizer.converterParaInteger(st));
        avaliacao.setComentarioNPS(MStringTokenizer.converterParaString(st));
        avaliacao.setQtdeExibicoes(MStringTokenizer.converterParaInteger(st));
        avaliacao.setDataUltimaExibicao(MStringTokenizer.converterParaData(st));
        return avaliacao;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "id";
    }

    @Override
    public String valorDeleteUpdate(AvaliacaoNPS avaliacao) {
        return String.valueOf(avaliacao.getId());
    }
}
