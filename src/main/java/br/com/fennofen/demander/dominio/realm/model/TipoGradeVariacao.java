/*
 * Defines the Realm record for one value of a grade type, imported from tokenized lines.
 * listarPorTipoGrade returns the values of one grade type, in their ordering, from the caller's
 * Realm. On import, rows are identified by idTipoGradeVariacao through colunaDeleteUpdate and
 * valorDeleteUpdate, and uid is only the local primary key.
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
 * One value of a grade type (e.g. "Azul" of colour); products name it in codTipoGrade1 to 4.
 */
@Getter
@Setter
public class TipoGradeVariacao extends RealmObject implements iImportacaoRealm<TipoGradeVariacao> {

    @PrimaryKey
    private String uid;
    private int idTipoGradeVariacao;
    @Index
    private String codTipoGrade;
    private String codTipoGradeVariacao;
    private String descTipoGradeVariacao;
    private int ordenacaoTipoGradeVariacao;

    /**
     * Runs at once and returns live results tied to the caller's Realm, sorted ascending: values
     * stored with orderings 2 and 1 come back as 1, 2. A code with no values gives empty results,
     * not null.
     */
    public static RealmResults<TipoGradeVariacao> listarPorTipoGrade(Realm realm, String codTipoGrade) {
        return realm.where(TipoGradeVariacao.class)
                .equalTo("codTipoGrade", codTipoGrade)
                .sort("ordenacaoTipoGradeVariacao")
                .findAll();
    }

    @Override
    public TipoGradeVariacao criarByTokenizer(StringTokenizer st) {
        // Token order: id, codTipoGrade, codTipoGradeVariacao, descTipoGradeVariacao,
        // ordenacaoTipoGradeVariacao.
        TipoGradeVariacao variacao = new TipoGradeVariacao();
        // uid is made here. Each of the five converter calls takes the next token, so their order
        // must match the line.
        variacao.setUid(Util.gerarUId());
        variacao.setIdTipoGradeVariacao(MStringTokenizer.converterParaInt(st));
        variacao.setCodTipoGrade(MStringTokenizer.converterParaString(st));
        variacao.setCodTipoGradeVariacao(MStringTokenizer.converterParaString(st));
        variacao.setDescTipoGradeVariacao(MStringTokenizer.converterParaString(st));
        variacao.setOrdenacaoTipoGradeVariacao(MStringTokenizer.converterParaInt(st));
        return variacao;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idTipoGradeVariacao";
    }

    @Override
    public String valorDeleteUpdate(TipoGradeVariacao variacao) {
        return String.valueOf(variacao.getIdTipoGradeVariacao());
    }
}
