/*
 * Defines the Realm record of tax rates keyed by up to three criteria and picks the one that fits
 * a sale. obter adds one filtrarOuVazio group per criterion, so a row matches when each of its
 * criteria is blank or equals the client's or product's value. It then keeps the matching row with
 * the most criteria filled, as counted by qtdeCriteriosPreenchidos. Rows come from tokenized
 * import lines and are matched for delete and update by idTributacaoConfig.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * The tax rates that apply to a sale, by the client's state (uf), the client's tax type
 * (codTipoClienteTributario) and the product's NCM. An empty criterion matches any value.
 */
@Getter
@Setter
public class TributacaoConfig extends RealmObject implements iImportacaoRealm<TributacaoConfig> {

    @PrimaryKey
    private String uid;
    private int idTributacaoConfig;
    private String uf;
    private String codTipoClienteTributario;
    private String codNCM;
    private double aliquotaIPI;
    private double aliquotaICMSProprio;
    private double aliquotaICMSDestino;
    private double percMVA;
    private double percTaxaAdicional;

    /**
     * Adds the group (campo null OR campo empty, OR campo equal to valor). With a null or empty
     * valor, only rows that leave this criterion blank pass. With uf "SP", rows with no uf or with
     * "SP" pass, and "RJ" rows do not.
     */
    private static void filtrarOuVazio(RealmQuery<TributacaoConfig> query, String campo, String valor) {
        query.beginGroup().isNull(campo).or().isEmpty(campo);
        if (Util.isNotEmpty(valor)) {
            query.or().equalTo(campo, valor);
        }
        query.endGroup();
    }

    /**
     * Counts filled criteria, from 0 to 3. Example: uf "SP", an empty codTipoClienteTributario and
     * a null codNCM give 1.
     */
    private int qtdeCriteriosPreenchidos() {
        return (Util.isNotEmpty(uf) ? 1 : 0)
                + (Util.isNotEmpty(codTipoClienteTributario) ? 1 : 0)
                + (Util.isNotEmpty(codNCM) ? 1 : 0);
    }

    /**
     * Detached copy of the configuration for the order's client and the product; when several
     * match, the one naming the most criteria. Null when none matches.
     */
    public static TributacaoConfig obter(Realm realm, Pedido pedido, Produto produto) {
        // A null order, or an order without a client, leaves uf and tax type unset. Then only rows
        // with those criteria blank can match.
        Cliente cliente = pedido == null ? null : pedido.getCliente();
        RealmQuery<TributacaoConfig> query = realm.where(TributacaoConfig.class);
        filtrarOuVazio(query, "uf", cliente == null ? null : cliente.getUf());
        filtrarOuVazio(query, "codTipoClienteTributario", cliente == null ? null : cliente.getCodTipoClienteTributario());
        filtrarOuVazio(query, "codNCM", produto == null ? null : produto.getCodNCM());

        TributacaoConfig maisEspecifica = null;
        // The three groups must all hold. Example: row A (uf "SP") and row B (uf "SP", codNCM "X")
        // both match an SP client buying an "X" product; B wins with 2 criteria against 1. On a
        // tie, the row met first is kept, because the strict greater-than never replaces it.
        for (TributacaoConfig config : query.findAll()) {
            if (maisEspecifica == null || config.qtdeCriteriosPreenchidos() > maisEspecifica.qtdeCriteriosPreenchidos()) {
                maisEspecifica = config;
            }
        }
        // The copy is detached, so it can be read after the caller closes the Realm.
        return maisEspecifica == null ? null : realm.copyFromRealm(maisEspecifica);
    }

    @Override
    public TributacaoConfig criarByTokenizer(StringTokenizer st) {
        // Token order: id, uf, codTipoClienteTributario, codNCM, aliquotaIPI, aliquotaICMSProprio,
        // aliquotaICMSDestino, percMVA, percTaxaAdicional.
        TributacaoConfig config = new TributacaoConfig();
        config.setUid(Util.gerarUId());
        config.setIdTributacaoConfig(MStringTokenizer.converterParaInt(st));
        config.setUf(MStringTokenizer.converterParaString(st));
        config.setCodTipoClienteTributario(MStringTokenizer.converterParaString(st));
        config.setCodNCM(MStringTokenizer.converterParaString(st));
        config.setAliquotaIPI(MStringTokenizer.converterParaDouble(st));
        config.setAliquotaICMSProprio(MStringTokenizer.converterParaDouble(st));
        config.setAliquotaICMSDestino(MStringTokenizer.converterParaDouble(st));
        config.setPercMVA(MStringTokenizer.converterParaDouble(st));
        config.setPercTaxaAdicional(MStringTokenizer.converterParaDouble(st));
        return config;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idTributacaoConfig";
    }

    @Override
    public String valorDeleteUpdate(TributacaoConfig config) {
        return String.valueOf(config.getIdTributacaoConfig());
    }
}
