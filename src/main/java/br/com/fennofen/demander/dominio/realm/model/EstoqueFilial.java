/*
 * Stores the stock balance of one product at one branch unit as a Realm record, built from an
 * import token stream and looked up by branch and product code. Import code creates records
 * through criarByTokenizer and uses colunaDeleteUpdate with valorDeleteUpdate to match existing
 * rows by idEstoqueFilial. The two obterEstoqueFilial overloads differ in who owns the Realm
 * instance and whether the result is detached.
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

import java.util.Date;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

public class EstoqueFilial extends RealmObject implements iImportacaoRealm<EstoqueFilial> {
    @PrimaryKey
    @Getter @Setter private String uid;
    @Getter @Setter protected Integer idEstoqueFilial;
    @Getter @Setter @Index protected String codProduto;
    @Getter @Setter @Index protected String codFilialUnidade;
    @Getter @Setter protected Double saldoEstoque;
    @Getter @Setter protected Date dataEstoque;

    @Override
    public EstoqueFilial criarByTokenizer(StringTokenizer tokenizer) {
        EstoqueFilial estoqueFilial = new EstoqueFilial();
        estoqueFilial.setUid(Util.gerarUId());
        // Fields are read from the tokenizer in exactly this order, so the import line's column
        // order must match; swapping two setters would put values into the wrong fields.
        estoqueFilial.setIdEstoqueFilial(MStringTokenizer.converterParaInt(tokenizer));
        estoqueFilial.setCodProduto(MStringTokenizer.converterParaString(tokenizer));
        estoqueFilial.setCodFilialUnidade(MStringTokenizer.converterParaString(tokenizer));
        estoqueFilial.setSaldoEstoque(MStringTokenizer.converterParaDouble(tokenizer));
        estoqueFilial.setDataEstoque(MStringTokenizer.converterParaData(tokenizer));
        return estoqueFilial;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idEstoqueFilial";
    }

    @Override
    public String valorDeleteUpdate(EstoqueFilial model) {
        return String.valueOf(model.getIdEstoqueFilial());
    }

    public static EstoqueFilial obterEstoqueFilial(String codFilial, String codProduto) {
        // The Realm is closed when this block exits, so a found result is detached with
        // copyFromRealm to stay readable by the caller.
        try (Realm realm = RealmUtils.getRealm()) {
            EstoqueFilial estoqueFilial = realm.where(EstoqueFilial.class)
                    .equalTo("codProduto", codProduto)
                    .equalTo("codFilialUnidade", codFilial)
                    .findFirst();
            if (estoqueFilial == null) {
                return null;
            }
            return realm.copyFromRealm(estoqueFilial);
        }
    }

    /**
     * Returns a managed object tied to the caller's realm, usable only while that realm stays open
     * and on its thread, or null when no row matches.
     */
    public static EstoqueFilial obterEstoqueFilial(Realm realm, String codFilial, String codProduto) {

        return realm.where(EstoqueFilial.class)
                .equalTo("codProduto", codProduto)
                .equalTo("codFilialUnidade", codFilial)
                .findFirst();
    }
}
