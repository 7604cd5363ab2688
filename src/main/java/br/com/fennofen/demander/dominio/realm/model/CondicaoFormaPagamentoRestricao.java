/*
 * A Realm table of allowed pairings between payment conditions and payment forms, imported from
 * the server. Each query opens its own Realm and closes it, and copies the codes into a plain list
 * first so the result outlives the Realm. The two lookups read the same pairings from opposite
 * sides: the forms allowed for a condition, or the conditions allowed for a form.
 * existeRegistroNaTabela tells an empty table apart from a restricted one.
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

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * One allowed pairing of a payment condition with a payment form. While the table is empty no
 * pairing is restricted.
 */
@Getter
@Setter
public class CondicaoFormaPagamentoRestricao extends RealmObject implements iImportacaoRealm<CondicaoFormaPagamentoRestricao> {

    @PrimaryKey
    private String uid;
    private int idCondicaoFormaPagamentoRestricao;
    @Index
    private String codCondicaoPagamento;
    @Index
    private String codFormaPagamento;

    /**
     * Callers need this check, because both lookups also return an empty list when the table is
     * empty.
     */
    public static boolean existeRegistroNaTabela() {
        try (Realm realm = RealmUtils.getRealm()) {
            return realm.where(CondicaoFormaPagamentoRestricao.class).count() > 0;
        }
    }

    /**
     * Returns the form codes paired with the condition, with one entry per row, so a pairing
     * imported twice appears twice. An empty list means either that no form is paired or that the
     * table is empty.
     */
    public static List<String> obterCodFormasLiberadasByCondicaoPagamento(String codCondicaoPagamento) {
        List<String> codigos = new ArrayList<>();
        try (Realm realm = RealmUtils.getRealm()) {
            for (CondicaoFormaPagamentoRestricao restricao : realm.where(CondicaoFormaPagamentoRestricao.class)
                    .equalTo("codCondicaoPagamento", codCondicaoPagamento).findAll()) {
                // Only the String is kept, because managed objects become unusable once the Realm
                // closes at the end of the try.
                codigos.add(restricao.getCodFormaPagamento());
            }
        }
        return codigos;
    }

    /**
     * The mirror of the method above. For example, rows (C1,F1) and (C2,F1) give ["C1","C2"] for
     * form F1.
     */
    public static List<String> obterCodCondPagLiberadasByFormaPagamento(String codFormaPagamento) {
        List<String> codigos = new ArrayList<>();
        try (Realm realm = RealmUtils.getRealm()) {
            for (CondicaoFormaPagamentoRestricao restricao : realm.where(CondicaoFormaPagamentoRestricao.class)
                    .equalTo("codFormaPagamento", codFormaPagamento).findAll()) {
                codigos.add(restricao.getCodCondicaoPagamento());
            }
        }
        return codigos;
    }

    @Override
    public CondicaoFormaPagamentoRestricao criarByTokenizer(StringTokenizer st) {
        // Token order: id, codCondicaoPagamento, codFormaPagamento.
        CondicaoFormaPagamentoRestricao restricao = new CondicaoFormaPagamentoRestricao();
        restricao.setUid(Util.gerarUId());
        restricao.setIdCondicaoFormaPagamentoRestricao(MStringTokenizer.converterParaInt(st));
        restricao.setCodCondicaoPagamento(MStringTokenizer.converterParaString(st));
        restricao.setCodFormaPagamento(MStringTokenizer.converterParaString(st));
        return restricao;
    }

    @Override
    public String colunaDeleteUpdate() {
        // The import matches rows on this server id, since uid is generated anew on each import.
        return "idCondicaoFormaPagamentoRestricao";
    }

    @Override
    public String valorDeleteUpdate(CondicaoFormaPagamentoRestricao restricao) {
        return String.valueOf(restricao.getIdCondicaoFormaPagamentoRestricao());
    }
}
