/*
 * Stores the levels of order-release hierarchies with their maximum discount, loaded from
 * tokenized import lines. Within one hierarchy, obterObjComPercMaximoConfigurado picks the level
 * allowed the largest discount and detaches it. criarByTokenizer, colunaDeleteUpdate and
 * valorDeleteUpdate serve the import, the last two identifying a row by its file id.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.Sort;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * One level of an order-release hierarchy (Vendedor.codHierarquiaLiberacaoPedido) with the
 * highest discount it may release.
 */
@Getter
@Setter
public class HierarquiaLiberacaoDetalhe extends RealmObject implements iImportacaoRealm<HierarquiaLiberacaoDetalhe> {

    @PrimaryKey
    private String uid;
    private int idHierarquiaLiberacaoDetalhe;
    @Index
    private String codHierarquiaLiberacao;
    /**
     * Boxed Double, so a level may carry no maximum at all; the lookup below leaves such levels
     * out.
     */
    private Double percentualDescontoMaximo;

    /**
     * Detached copy of the hierarchy's level with the highest maximum discount configured, or
     * null when no level of it has one.
     */
    public static HierarquiaLiberacaoDetalhe obterObjComPercMaximoConfigurado(String codHierarquiaLiberacao) {
        try (Realm realm = RealmUtils.getRealm()) {
            // Keeps only levels with a maximum, sorts them highest first and takes the top one.
            // For example, with levels at 5.0, none and 12.5 it returns the 12.5 level.
            HierarquiaLiberacaoDetalhe detalhe = realm.where(HierarquiaLiberacaoDetalhe.class)
                    .equalTo("codHierarquiaLiberacao", codHierarquiaLiberacao)
                    .isNotNull("percentualDescontoMaximo")
                    .sort("percentualDescontoMaximo", Sort.DESCENDING)
                    .findFirst();
            // Copied out because the Realm closes with the try block, and a managed object could
            // not be read after that.
            return detalhe == null ? null : realm.copyFromRealm(detalhe);
        }
    }

    @Override
    public HierarquiaLiberacaoDetalhe criarByTokenizer(StringTokenizer st) {
        // Token order: id, codHierarquiaLiberacao, percentualDescontoMaximo.
        HierarquiaLiberacaoDetalhe detalhe = new HierarquiaLiberacaoDetalhe();
        detalhe.setUid(Util.gerarUId());
        detalhe.setIdHierarquiaLiberacaoDetalhe(MStringTokenizer.converterParaInt(st));
        detalhe.setCodHierarquiaLiberacao(MStringTokenizer.converterParaString(st));
        detalhe.setPercentualDescontoMaximo(MStringTokenizer.converterParaDouble(st));
        return detalhe;
    }

    /**
     * Field name paired with valorDeleteUpdate; both identify the row by its file id, since uid is
     * generated at import.
     */
    @Override
    public String colunaDeleteUpdate() {
        return "idHierarquiaLiberacaoDetalhe";
    }

    @Override
    public String valorDeleteUpdate(HierarquiaLiberacaoDetalhe detalhe) {
        return String.valueOf(detalhe.getIdHierarquiaLiberacaoDetalhe());
    }
}
