/*
 * Holds order-value discount tiers imported into Realm: each active row allows up to
 * percDescontoPermitito percent for subtotals strictly above valorInicialPedido.
 * obterPercentualDeDescontoMaximo picks the tier for a subtotal, and
 * getPercentualMaximoComToleranciaEAcordoComercial adds the current order's client agreement and a
 * configured tolerance on top of it. excluirRegistrosSemId is a cleanup gated by a saved
 * preference, and the tokenizer and key methods serve the import.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.StringTokenizer;

public class DescontoValorPedido extends RealmObject implements iImportacaoRealm<DescontoValorPedido> {

    @PrimaryKey
    private String uid;
    protected Double percDescontoPermitito;
    protected Double valorInicialPedido;
    protected Integer ativo;
    protected Integer codigo;
    protected Integer idDescontoValorPedido;

    public Integer getIdDescontoValorPedido() {
        return idDescontoValorPedido;
    }

    public void setIdDescontoValorPedido(Integer idDescontoValorPedido) {
        this.idDescontoValorPedido = idDescontoValorPedido;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public Double getValorInicialPedido() {
        return this.valorInicialPedido;
    }

    public void setValorInicialPedido(Double valorInicialPedido) {
        this.valorInicialPedido = valorInicialPedido;
    }

    public Double getPercDescontoPermitito() {
        return this.percDescontoPermitito;
    }

    public void setPercDescontoPermitito(Double percDescontoPermitito) {
        this.percDescontoPermitito = percDescontoPermitito;
    }

    public Integer getAtivo() {
        return ativo;
    }

    public void setAtivo(Integer ativo) {
        this.ativo = ativo;
    }

    /**
     * Checks column ativo against 1 through CustomRealmQuerys, the same active flag the tier
     * lookup filters on.
     */
    public static Boolean existeRegistroNaTabela() {
        return CustomRealmQuerys.temRegistroByColunaValor(DescontoValorPedido.class, "ativo", 1);
    }

    public static double obterPercentualDeDescontoMaximo(Double valorSubtotal) {
        try (Realm realm = RealmUtils.getRealm()) {
            // The threshold comparison is strict and the sort is descending, so the first row is
            // the highest active threshold below the subtotal. With tiers 100→2 and 500→5, a
            // subtotal of 600 gives 5, exactly 500 gives 2 and 50 gives 0.
            RealmResults<DescontoValorPedido> descontos = realm.where(DescontoValorPedido.class)
                    .equalTo("ativo", 1)
                    .lessThan("valorInicialPedido", valorSubtotal)
                    .sort("valorInicialPedido", Sort.DESCENDING)
                    .findAll();
            if (descontos.isEmpty()) {
                return 0.0d;
            }
            return descontos.first().getPercDescontoPermitito();
        }
    }

    public static double getPercentualMaximoComToleranciaEAcordoComercial(Double valorSubtotal) {
        // The client comes from the order currently being edited; without one only the tier and
        // tolerance are summed. Example: tier 5, agreement 3, tolerance 1 gives 9 with a client
        // and 6 without.
        Cliente cliente = PedidoEmEdicao.getInstance().getCliente();
        if (cliente != null) {
            return DescontoValorPedido.obterPercentualDeDescontoMaximo(valorSubtotal) +
                    cliente.getPercAcordoComercial() +
                    ConfiguracoesAdicionais.getInstance().obterPercToleranciaMaximoDeDescontoDoCliente();
        }
        return DescontoValorPedido.obterPercentualDeDescontoMaximo(valorSubtotal) + ConfiguracoesAdicionais.getInstance().obterPercToleranciaMaximoDeDescontoDoCliente();
    }

    // Executada uma única vez, controlada pela preferência
    public static void excluirRegistrosSemId(){
        if(Preferences.getPreferenceAsBoolean(Preferences.Config.jaExcluiuDescontoValorPedidoSemId, false)){
            return;
        }
        // All deletions run in one transaction; rows whose id is null or at most 1 (so 0 and
        // negatives too) are removed.
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacaoRealm -> {
                RealmResults<DescontoValorPedido>descontosValorPedido = transacaoRealm.where(DescontoValorPedido.class).findAll();
                if (!descontosValorPedido.isEmpty()){
                    for(DescontoValorPedido descontoValorPedido :descontosValorPedido){
                        if(descontoValorPedido.getIdDescontoValorPedido() == null || descontoValorPedido.getIdDescontoValorPedido().intValue() <= 1){
                            descontoValorPedido.deleteFromRealm();
                        }
                    }
                }
            });
        }
        // The flag is saved only after the transaction returns, so if the transaction throws, the
        // cleanup is attempted again on the next call.
        Preferences.SavePreference(Preferences.Config.jaExcluiuDescontoValorPedidoSemId,true);
    }

    @Override
    public DescontoValorPedido criarByTokenizer(StringTokenizer st) {
        // Token order is id, codigo, valorInicialPedido, percDescontoPermitito, ativo; the uid is
        // generated per import rather than read from the line.
        Integer idReferenciaImportacao = MStringTokenizer.converterParaInt(st);

        DescontoValorPedido descontoValorPedido = new DescontoValorPedido();
        descontoValorPedido.setUid(Util.gerarUId());
        descontoValorPedido.setIdDescontoValorPedido(idReferenciaImportacao);
        descontoValorPedido.setCodigo(MStringTokenizer.converterParaInt(st));
        descontoValorPedido.setValorInicialPedido(MStringTokenizer.converterParaDouble(st));
        descontoValorPedido.setPercDescontoPermitito(MStringTokenizer.converterParaDouble(st));
        descontoValorPedido.setAtivo(MStringTokenizer.converterParaInt(st));
        return descontoValorPedido;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idDescontoValorPedido";
    }

    @Override
    public String valorDeleteUpdate(DescontoValorPedido item) {
        // The imported id, not uid, is the matching value; a null id becomes "null".
        return String.valueOf(item.getIdDescontoValorPedido());
    }
}
