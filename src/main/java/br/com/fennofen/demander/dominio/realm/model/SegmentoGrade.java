/*
 * Defines the Realm record for a grade segment, built from one tokenized import line and checked
 * by code. criarByTokenizer fills a new unmanaged object. colunaDeleteUpdate and valorDeleteUpdate
 * name the imported id as the field and value that identify a row, while uid is only the local
 * primary key.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * A grade segment (Produto.codSegmentoGrade): the set of grade types, in SegmentoGradeTipoGrade,
 * that its products vary by.
 */
@Getter
@Setter
public class SegmentoGrade extends RealmObject implements iImportacaoRealm<SegmentoGrade> {

    @PrimaryKey
    private String uid;
    private int idSegmentoGrade;
    @Index
    private String codSegmentoGrade;
    private String descSegmentoGrade;

    /**
     * Opens its own Realm and closes it on return, so callers need no open instance. Returns true
     * when at least one row has exactly this code.
     */
    public static boolean existeCodSegmentoGrade(String codSegmentoGrade) {
        try (Realm realm = RealmUtils.getRealm()) {
            return realm.where(SegmentoGrade.class).equalTo("codSegmentoGrade", codSegmentoGrade).count() > 0;
        }
    }

    @Override
    public SegmentoGrade criarByTokenizer(StringTokenizer st) {
        // Token order: id, codSegmentoGrade, descSegmentoGrade.
        SegmentoGrade segmentoGrade = new SegmentoGrade();
        // uid is made locally, not read from the line, so importing the same id again gives a new
        // uid.
        segmentoGrade.setUid(Util.gerarUId());
        // Each converter reads the next token from the same tokenizer, so these calls must stay in
        // token order.
        segmentoGrade.setIdSegmentoGrade(MStringTokenizer.converterParaInt(st));
        segmentoGrade.setCodSegmentoGrade(MStringTokenizer.converterParaString(st));
        segmentoGrade.setDescSegmentoGrade(MStringTokenizer.converterParaString(st));
        return segmentoGrade;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idSegmentoGrade";
    }

    @Override
    public String valorDeleteUpdate(SegmentoGrade segmentoGrade) {
        return String.valueOf(segmentoGrade.getIdSegmentoGrade());
    }
}
