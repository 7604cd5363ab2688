/*
 * Defines the Realm record for a grade type, imported from tokenized lines and looked up by its
 * code. obterPorCodTipoGrade reads from the caller's Realm. On import, rows are matched on
 * idTipoGrade through colunaDeleteUpdate and valorDeleteUpdate, and uid is kept as the local
 * primary key.
 */
package br.com.fennofen.demander.dominio.realm.model;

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
 * A grade type (e.g. colour or size) whose values are its TipoGradeVariacao rows.
 */
@Getter
@Setter
public class TipoGrade extends RealmObject implements iImportacaoRealm<TipoGrade> {

    @PrimaryKey
    private String uid;
    private int idTipoGrade;
    @Index
    private String codTipoGrade;
    private String descTipoGrade;

    /**
     * Returns the first managed match, or null when no row has the code. The object is live and
     * can be used only while the caller's Realm stays open.
     */
    public static TipoGrade obterPorCodTipoGrade(Realm realm, String codTipoGrade) {
        return realm.where(TipoGrade.class).equalTo("codTipoGrade", codTipoGrade).findFirst();
    }

    @Override
    public TipoGrade criarByTokenizer(StringTokenizer st) {
        // Token order: id, codTipoGrade, descTipoGrade.
        TipoGrade tipoGrade = new TipoGrade();
        // uid is made locally; the reads that follow take tokens in turn.
        tipoGrade.setUid(Util.gerarUId());
        tipoGrade.setIdTipoGrade(MStringTokenizer.converterParaInt(st));
        tipoGrade.setCodTipoGrade(MStringTokenizer.converterParaString(st));
        tipoGrade.setDescTipoGrade(MStringTokenizer.converterParaString(st));
        return tipoGrade;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idTipoGrade";
    }

    @Override
    public String valorDeleteUpdate(TipoGrade tipoGrade) {
        return String.valueOf(tipoGrade.getIdTipoGrade());
    }
}
