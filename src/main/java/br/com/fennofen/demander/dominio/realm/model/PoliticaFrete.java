/*
 * Represents a freight policy stored in Realm, built from an import token stream and matched on
 * updates by idPoliticaFrete. obterPoliticaFrete picks the policy that applies to a freight type,
 * branch and region. It returns a detached copy so callers can use the result after the lookup
 * closes its realm.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PoliticaFrete extends RealmObject implements iImportacaoRealm<PoliticaFrete> {
    @PrimaryKey
    private String uid;
    private int idPoliticaFrete;
    private String codigo;
    private String codTransportadora;
    private String codTipoFrete;
    private String codFilial;
    private String codRegiao;
    private Double valorMinimoPedido;
    private Boolean bloqueiaTransportadora;
    private Boolean exigeTransportadoraRedespacho;
    private Boolean ativo;
    private Double valorMinimoFrete;

    public boolean temValorMinimoFrete() {
        // Null and zero both mean no minimum: for example, 0.0 returns false and 15.5 returns
        // true.
        return this.getValorMinimoFrete() != null && this.getValorMinimoFrete() > 0;
    }

    @Override
    public PoliticaFrete criarByTokenizer(StringTokenizer st){
        PoliticaFrete politicaFrete = new PoliticaFrete();
        politicaFrete.setUid(Util.gerarUId());
        // Values are read from the tokenizer in this order, which must match the column order of
        // the import line.
        politicaFrete.setIdPoliticaFrete(MStringTokenizer.converterParaInt(st));
        politicaFrete.setCodigo(MStringTokenizer.converterParaString(st));
        politicaFrete.setCodTransportadora(MStringTokenizer.converterParaString(st));
        politicaFrete.setCodTipoFrete(MStringTokenizer.converterParaString(st));
        politicaFrete.setCodFilial(MStringTokenizer.converterParaString(st));
        politicaFrete.setCodRegiao(MStringTokenizer.converterParaString(st));
        politicaFrete.setValorMinimoPedido(MStringTokenizer.converterParaDouble(st));
        politicaFrete.setBloqueiaTransportadora(MStringTokenizer.converterParaBoolean(st));
        politicaFrete.setExigeTransportadoraRedespacho(MStringTokenizer.converterParaBoolean(st));
        politicaFrete.setAtivo(MStringTokenizer.converterParaBoolean(st));
        politicaFrete.setValorMinimoFrete(MStringTokenizer.converterParaDouble(st));
        return politicaFrete;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idPoliticaFrete";
    }

    @Override
    public String valorDeleteUpdate(PoliticaFrete model) {
        return String.valueOf(model.getIdPoliticaFrete());
    }

    public static PoliticaFrete obterPoliticaFrete(String codFilial, String codRegiao, String codTipoFrete){
       try {
           // Without a freight type there is nothing to match, so the lookup stops before opening
           // a realm.
           if (codTipoFrete == null) return null;
           try(Realm realm = RealmUtils.getRealm()){

               RealmQuery<PoliticaFrete> realmQuery = realm.where(PoliticaFrete.class)
                       .equalTo("codTipoFrete", codTipoFrete);

               // A policy whose ativo is null is treated as active, so only rows explicitly set to
               // false are excluded.
               realmQuery.beginGroup().equalTo("ativo",true)
                       .or().isNull("ativo")
                       .endGroup();

               // A null or blank branch applies no branch filter at all; otherwise a policy
               // matches if its codFilial equals the branch or is empty, which makes the empty
               // value act as a general policy.
               if (codFilial != null && !codFilial.trim().isEmpty()) {
                   realmQuery.beginGroup().equalTo("codFilial", codFilial).or().isEmpty("codFilial").endGroup();
               }
               // Unlike the branch check, only null skips this filter: an empty codRegiao still
               // adds the group, and both conditions then select only policies with an empty
               // region.
               if (codRegiao != null) {
                   realmQuery.beginGroup().equalTo("codRegiao", codRegiao).or().isEmpty("codRegiao").endGroup();
               }

               // Most specific policy (filled branch/region) first
               PoliticaFrete politicaFrete = realmQuery.
                       sort("codFilial", Sort.DESCENDING)
                       .sort("codRegiao", Sort.DESCENDING)
                       .findFirst();
               if (politicaFrete == null)
                   return null;

               return realm.copyFromRealm(politicaFrete);
           }
       }catch (Exception e){
           return null;
       }
    }
}
