package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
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
 * A discount type of an order (Pedido.codTipoDesconto holds its codTipoDesconto). Its
 * percCustoVariavel enters the order's contribution margin.
 */
@Getter
@Setter
public class TipoDesconto extends RealmObject implements iImportacaoRealm<TipoDesconto> {

    @PrimaryKey
    private String uid;
    private int idTipoDesconto;
    private String codTipoDesconto;
    private String descTipoDesconto;
    private Double percCustoVariavel;
    private boolean ativo;

    /**
     * Active types whose description or code contains filtro (any case), sorted by description.
     * The results load asynchronously, so callers read them in a change listener.
     */
    public static RealmResults<TipoDesconto> listarPorDescricao(Realm realm, String filtro) {
        RealmQuery<TipoDesconto> query = realm.where(TipoDesconto.class).equalTo("ativo", true);
        if (Util.isNotEmpty(filtro)) {
            query.beginGroup()
                    .contains("descTipoDesconto", filtro, Case.INSENSITIVE)
                    .or()
                    .contains("codTipoDesconto", filtro, Case.INSENSITIVE)
                    .endGroup();
        }
        return query.sort("descTipoDesconto").findAllAsync();
    }

    /** An empty, unknown or inactive type cannot go on an order. */
    public static boolean naoPodeUtilizarNoPedido(String codTipoDesconto) {
        if (Util.isEmpty(codTipoDesconto)) {
            return true;
        }
        try (Realm realm = RealmUtils.getRealm()) {
            TipoDesconto tipoDesconto = realm.where(TipoDesconto.class).equalTo("codTipoDesconto", codTipoDesconto).findFirst();
            return tipoDesconto == null || !tipoDesconto.isAtivo();
        }
    }

    @Override
    public TipoDesconto criarByTokenizer(StringTokenizer st) {
        // Token order: id, codTipoDesconto, descTipoDesconto, percCustoVariavel, ativo.
        TipoDesconto tipoDesconto = new TipoDesconto();
        tipoDesconto.setUid(Util.gerarUId());
        tipoDesconto.setIdTipoDesconto(MStringTokenizer.converterParaInt(st));
        tipoDesconto.setCodTipoDesconto(MStringTokenizer.converterParaString(st));
        tipoDesconto.setDescTipoDesconto(MStringTokenizer.converterParaString(st));
        tipoDesconto.setPercCustoVariavel(MStringTokenizer.converterParaDouble(st));
        tipoDesconto.setAtivo(MStringTokenizer.converterParaBoolean(st));
        return tipoDesconto;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idTipoDesconto";
    }

    @Override
    public String valorDeleteUpdate(TipoDesconto tipoDesconto) {
        return String.valueOf(tipoDesconto.getIdTipoDesconto());
    }
}
