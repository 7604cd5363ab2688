package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONObject;

/**
 * The loading quota (net weight) a seller may sell in a segment on one day, cached from the
 * server so the quota can be checked offline.
 */
@Getter
@Setter
public class CotaCarregamentoVendedor extends RealmObject implements iImportacaoRealm<CotaCarregamentoVendedor> {

    @PrimaryKey
    private String uid;
    private int idCotaCarregamentoVendedor;
    @Index
    private int codVendedor;
    private String codSegmento;
    private Date data;
    private double cota;

    public static boolean temCotaCadastradaParaVendedor(int codVendedor) {
        try (Realm realm = RealmUtils.getRealm()) {
            return realm.where(CotaCarregamentoVendedor.class).equalTo("codVendedor", codVendedor).count() > 0;
        }
    }

    /**
     * The seller's quota for the segment on the day of data, or null.
     */
    public static CotaCarregamentoVendedor buscarCotaDeCarregamento(Realm realm, int codVendedor, String codSegmento, Date data) {
        Calendar inicio = Calendar.getInstance();
        inicio.setTime(data);
        inicio.set(Calendar.HOUR_OF_DAY, 0);
        inicio.set(Calendar.MINUTE, 0);
        inicio.set(Calendar.SECOND, 0);
        inicio.set(Calendar.MILLISECOND, 0);
        Calendar fim = (Calendar) inicio.clone();
        fim.add(Calendar.DAY_OF_MONTH, 1);
        fim.add(Calendar.MILLISECOND, -1);
        return realm.where(CotaCarregamentoVendedor.class)
                .equalTo("codVendedor", codVendedor)
                .equalTo("codSegmento", codSegmento)
                .greaterThanOrEqualTo("data", inicio.getTime())
                .lessThanOrEqualTo("data", fim.getTime())
                .findFirst();
    }

    /**
     * The cached quota in the shape of the quota API's reply: the seller's quota is to be
     * validated with the whole cached amount available, and there is no company quota offline.
     */
    public static JSONObject montarJsonRetornoCota(CotaCarregamentoVendedor cota) throws Exception {
        JSONObject cotaDoVendedor = new JSONObject();
        cotaDoVendedor.put("precisaValidar", true);
        cotaDoVendedor.put("cotaDisponivel", cota.getCota());

        JSONObject cotaDaEmpresa = new JSONObject();
        cotaDaEmpresa.put("precisaValidar", false);
        cotaDaEmpresa.put("cotaDisponivel", 0);

        JSONObject json = new JSONObject();
        json.put("cotaDoVendedor", cotaDoVendedor);
        json.put("cotaDaEmpresa", cotaDaEmpresa);
        return json;
    }

    @Override
    public CotaCarregamentoVendedor criarByTokenizer(StringTokenizer st) {
        // Token order: id, codVendedor, codSegmento, data, cota.
        CotaCarregamentoVendedor cota = new CotaCarregamentoVendedor();
        cota.setUid(Util.gerarUId());
        cota.setIdCotaCarregamentoVendedor(MStringTokenizer.converterParaInt(st));
        cota.setCodVendedor(MStringTokenizer.converterParaInt(st));
        cota.setCodSegmento(MStringTokenizer.converterParaString(st));
        cota.setData(MStringTokenizer.converterParaData(st));
        cota.setCota(MStringTokenizer.converterParaDouble(st));
        return cota;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idCotaCarregamentoVendedor";
    }

    @Override
    public String valorDeleteUpdate(CotaCarregamentoVendedor cota) {
        return String.valueOf(cota.getIdCotaCarregamentoVendedor());
    }
}
