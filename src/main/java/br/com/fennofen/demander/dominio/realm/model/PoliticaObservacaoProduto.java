/*
 * Stores per-client, per-product observation records in Realm and answers lookups over them.
 * criarByTokenizer builds a record from a tokenized import line. It gives the record a fresh uid
 * as its primary key. The imported idPoliticaObservacaoProduto is what colunaDeleteUpdate and
 * valorDeleteUpdate report as the key for the import's delete and update hooks. Each static query
 * opens its own Realm from RealmUtils and closes it before returning. Only
 * obterPoliticasPorCliente hands records out, and it does so as unmanaged copies.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PoliticaObservacaoProduto extends RealmObject implements iImportacaoRealm<PoliticaObservacaoProduto>, Serializable {

    /**
     * Primary key filled by criarByTokenizer with Util.gerarUId() rather than read from the import
     * line, so it is separate from the imported id below.
     */
    @PrimaryKey
    private String uid;
    /**
     * Imported identifier, kept as text; it is the column and value this type reports for import
     * deletes and updates.
     */
    private String idPoliticaObservacaoProduto;
    public String codigo;
    public String codProduto;
    public String codCliente;
    public String observacao;

    public PoliticaObservacaoProduto() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIdPoliticaObservacaoProduto() {
        return idPoliticaObservacaoProduto;
    }

    public void setIdPoliticaObservacaoProduto(String idPoliticaObservacaoProduto) {
        this.idPoliticaObservacaoProduto = idPoliticaObservacaoProduto;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodProduto() {
        return codProduto;
    }

    public void setCodProduto(String codProduto) {
        this.codProduto = codProduto;
    }

    public String getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(String codCliente) {
        this.codCliente = codCliente;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idPoliticaObservacaoProduto";
    }

    @Override
    public String valorDeleteUpdate(PoliticaObservacaoProduto politicaObservacaoProduto) {
        return String.valueOf(politicaObservacaoProduto.getIdPoliticaObservacaoProduto());
    }

    @Override
    public PoliticaObservacaoProduto criarByTokenizer(StringTokenizer st) {
        PoliticaObservacaoProduto politicaObservacaoProduto = new PoliticaObservacaoProduto();

        politicaObservacaoProduto.setUid(Util.gerarUId());

        politicaObservacaoProduto.setIdPoliticaObservacaoProduto(MStringTokenizer.converterParaString(st));
        politicaObservacaoProduto.setCodigo(MStringTokenizer.converterParaString(st));
        politicaObservacaoProduto.setCodProduto(MStringTokenizer.converterParaString(st));
        politicaObservacaoProduto.setCodCliente(MStringTokenizer.converterParaString(st));
        politicaObservacaoProduto.setObservacao(MStringTokenizer.converterParaString(st));

        return politicaObservacaoProduto;
    }

    /**
     * Reports whether the table holds any record at all; findFirst gives null on an empty table,
     * and try-with-resources closes the Realm on every path.
     */
    public static boolean existePoliticaDeObservacaoNaTabela() {
        try (Realm realm = RealmUtils.getRealm()) {
            PoliticaObservacaoProduto politicaObservacaoProduto = realm.where(PoliticaObservacaoProduto.class).findFirst();
            return politicaObservacaoProduto != null;
        }
    }

    public static boolean temPoliticaObservacaoParaOCliente(String codCliente) {
        // A null client answers false without opening a Realm.
        if (codCliente == null)
            return false;

        Realm realm = RealmUtils.getRealm();
        // The result is held in a local so the finally block can close the Realm before returning,
        // even if the query throws.
        boolean existe;
        try {
            PoliticaObservacaoProduto politicaObservacaoProduto = realm.where(PoliticaObservacaoProduto.class)
                    .equalTo("codCliente", codCliente)
                    .findFirst();

            existe = politicaObservacaoProduto != null;
        } finally {
            if (realm != null)
                realm.close();
        }

        return existe;
    }

    /**
     * Returns the records for one client whose product is any of the given codes; a null client or
     * an empty product list gives a new empty list without touching Realm.
     */
    public static List<PoliticaObservacaoProduto> obterPoliticasPorCliente(String codigoCliente, List<String> codigosProdutos) {
        if (codigoCliente == null)
            return new ArrayList<>();

        if (Util.isEmpty(codigosProdutos))
            return new ArrayList<>();

        Realm realm = null;
        try {
            realm = RealmUtils.getRealm();

            // in() matches codProduto against each code in the array, e.g. codes A and B select
            // this client's rows for either product.
            RealmResults<PoliticaObservacaoProduto> politicaObservacaoProdutos = realm.where(PoliticaObservacaoProduto.class)
                    .equalTo("codCliente", codigoCliente)
                    .in("codProduto", codigosProdutos.toArray(new String[]{}))
                    .findAll();

            if (politicaObservacaoProdutos.isEmpty())
                return new ArrayList<>();

            // copyFromRealm detaches the results before the finally block closes the Realm,
            // because managed results cannot be read once it is closed.
            return realm.copyFromRealm(politicaObservacaoProdutos);
        } finally {
            if (realm != null)
                realm.close();
        }
    }

}
