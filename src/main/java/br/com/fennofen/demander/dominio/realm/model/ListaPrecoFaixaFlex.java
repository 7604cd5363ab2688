/*
 * Stores the flex bands of price lists, each a value range with a percentual, loaded from
 * tokenized import lines. temValoresNaTabela tells whether any band exists at all. Within one
 * price list, obterPercentualEnquadrado finds a band whose range holds a given value and returns
 * its percentual. The import methods identify a row by its file id, not by the generated uid.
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
 * A flex band of a price list: orders whose product total falls between valorInicial and
 * valorFinal (both included) are in the band's percentual.
 */
@Getter
@Setter
public class ListaPrecoFaixaFlex extends RealmObject implements iImportacaoRealm<ListaPrecoFaixaFlex> {

    @PrimaryKey
    private String uid;
    private int idListaPrecoFaixaFlex;
    @Index
    private String codListaPreco;
    private double valorInicial;
    private double valorFinal;
    private double percentual;

    /**
     * True when any band of any price list is stored; it does not look at a particular list.
     */
    public static boolean temValoresNaTabela() {
        try (Realm realm = RealmUtils.getRealm()) {
            return realm.where(ListaPrecoFaixaFlex.class).count() > 0;
        }
    }

    /** The percentual of the price list's band holding valor; 0 when no band does. */
    public static double obterPercentualEnquadrado(double valor, String codListaPreco) {
        try (Realm realm = RealmUtils.getRealm()) {
            // With bands 0 to 1000 at 2 and 1000.01 to 5000 at 3, a total of 1000 gives 2, a total
            // of 1500 gives 3, and 6000 matches neither.
            ListaPrecoFaixaFlex faixa = realm.where(ListaPrecoFaixaFlex.class)
                    .equalTo("codListaPreco", codListaPreco)
                    .lessThanOrEqualTo("valorInicial", valor)
                    .greaterThanOrEqualTo("valorFinal", valor)
                    .findFirst();
            // Reads the percentual while the Realm is still open, so nothing needs copying out,
            // unlike the lookups that return whole objects.
            return faixa == null ? 0 : faixa.getPercentual();
        }
    }

    @Override
    public ListaPrecoFaixaFlex criarByTokenizer(StringTokenizer st) {
        // Token order: id, codListaPreco, valorInicial, valorFinal, percentual.
        ListaPrecoFaixaFlex faixa = new ListaPrecoFaixaFlex();
        faixa.setUid(Util.gerarUId());
        faixa.setIdListaPrecoFaixaFlex(MStringTokenizer.converterParaInt(st));
        faixa.setCodListaPreco(MStringTokenizer.converterParaString(st));
        faixa.setValorInicial(MStringTokenizer.converterParaDouble(st));
        faixa.setValorFinal(MStringTokenizer.converterParaDouble(st));
        faixa.setPercentual(MStringTokenizer.converterParaDouble(st));
        return faixa;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idListaPrecoFaixaFlex";
    }

    @Override
    public String valorDeleteUpdate(ListaPrecoFaixaFlex faixa) {
        return String.valueOf(faixa.getIdListaPrecoFaixaFlex());
    }
}
