/*
 * Defines the Realm record that links a grade segment to one grade type at a position, imported
 * from tokenized lines. listarPorCodSegmentoGrade gives a segment's types in position order. On
 * import, rows are matched on the id from colunaDeleteUpdate and valorDeleteUpdate, and uid is
 * only the local primary key.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * A grade type of a grade segment at its position (ordenacaoSegmentoGradeTipoGrade 1 to 4), which
 * pairs it with the product's codTipoGrade1 to codTipoGrade4.
 */
@Getter
@Setter
public class SegmentoGradeTipoGrade extends RealmObject implements iImportacaoRealm<SegmentoGradeTipoGrade> {

    @PrimaryKey
    private String uid;
    private int idSegmentoGradeTipoGrade;
    @Index
    private String codSegmentoGrade;
    private String codTipoGrade;
    private int ordenacaoSegmentoGradeTipoGrade;

    /**
     * Runs at once on the caller's Realm and returns live results, which stay valid only while
     * that Realm is open. The sort is ascending: rows stored with positions 3, 1, 2 come back as
     * 1, 2, 3, so the first result pairs with codTipoGrade1. A code with no rows gives empty
     * results.
     */
    public static RealmResults<SegmentoGradeTipoGrade> listarPorCodSegmentoGrade(Realm realm, String codSegmentoGrade) {
        return realm.where(SegmentoGradeTipoGrade.class)
                .equalTo("codSegmentoGrade", codSegmentoGrade)
                .sort("ordenacaoSegmentoGradeTipoGrade")
                .findAll();
    }

    @Override
    public SegmentoGradeTipoGrade criarByTokenizer(StringTokenizer st) {
        // Token order: id, codSegmentoGrade, codTipoGrade, ordenacaoSegmentoGradeTipoGrade.
        SegmentoGradeTipoGrade registro = new SegmentoGradeTipoGrade();
        // uid is made here, not imported. The reads below take tokens in turn and must keep their
        // order.
        registro.setUid(Util.gerarUId());
        registro.setIdSegmentoGradeTipoGrade(MStringTokenizer.converterParaInt(st));
        registro.setCodSegmentoGrade(MStringTokenizer.converterParaString(st));
        registro.setCodTipoGrade(MStringTokenizer.converterParaString(st));
        registro.setOrdenacaoSegmentoGradeTipoGrade(MStringTokenizer.converterParaInt(st));
        return registro;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idSegmentoGradeTipoGrade";
    }

    @Override
    public String valorDeleteUpdate(SegmentoGradeTipoGrade registro) {
        return String.valueOf(registro.getIdSegmentoGradeTipoGrade());
    }
}
