package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * A freight type of an order, identified by its numeric codigo. sugerirFrete says whether the
 * items get a suggested freight; percCustoVariavel enters the contribution margin.
 */
@Getter
@Setter
public class TipoFrete extends RealmObject implements iImportacaoRealm<TipoFrete> {

    @PrimaryKey
    private String uid;
    private int idTipoFrete;
    private int codigo;
    private String descricao;
    private boolean sugerirFrete;
    private Double percCustoVariavel;
    private boolean ativo;

    public boolean getSugerirFrete() {
        return sugerirFrete;
    }

    /**
     * Active types whose description contains filtro (any case) or whose code is filtro, sorted
     * by description. codTiposLiberados, when not empty, lists the codes the order's branch
     * allows (separated by commas or semicolons); only those are listed. The results load
     * asynchronously, so callers read them in a change listener.
     */
    public static RealmResults<TipoFrete> listarPorDescricao(Realm realm, String filtro, String codTiposLiberados) {
        RealmQuery<TipoFrete> query = realm.where(TipoFrete.class).equalTo("ativo", true);
        if (Util.isNotEmpty(filtro)) {
            query.beginGroup().contains("descricao", filtro, Case.INSENSITIVE);
            Integer codigo = null;
            try {
                codigo = Integer.parseInt(filtro.trim());
            } catch (NumberFormatException e) {
                // Not a number: only the description is searched.
            }
            if (codigo != null) {
                query.or().equalTo("codigo", codigo);
            }
            query.endGroup();
        }
        if (Util.isNotEmpty(codTiposLiberados)) {
            query.in("codigo", ListUtils.converterEmIntArray(codTiposLiberados));
        }
        return query.sort("descricao").findAllAsync();
    }

    @Override
    public TipoFrete criarByTokenizer(StringTokenizer st) {
        // Token order: id, codigo, descricao, sugerirFrete, percCustoVariavel, ativo.
        TipoFrete tipoFrete = new TipoFrete();
        tipoFrete.setUid(Util.gerarUId());
        tipoFrete.setIdTipoFrete(MStringTokenizer.converterParaInt(st));
        tipoFrete.setCodigo(MStringTokenizer.converterParaInt(st));
        tipoFrete.setDescricao(MStringTokenizer.converterParaString(st));
        tipoFrete.setSugerirFrete(MStringTokenizer.converterParaBoolean(st));
        tipoFrete.setPercCustoVariavel(MStringTokenizer.converterParaDouble(st));
        tipoFrete.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return tipoFrete;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idTipoFrete";
    }

    @Override
    public String valorDeleteUpdate(TipoFrete tipoFrete) {
        return String.valueOf(tipoFrete.getIdTipoFrete());
    }
}
