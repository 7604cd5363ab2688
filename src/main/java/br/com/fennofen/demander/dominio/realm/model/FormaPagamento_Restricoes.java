/*
 * Records which payment forms are blocked for each order type; rows are loaded from tokenized
 * import lines and queried by order type. obterTodosByTipoPedido returns detached copies of the
 * matching rows. listarCodigosFormaPagRestritos passes those copies to ListUtils and returns the
 * list of strings it builds from them.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.List;
import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * A payment form blocked for an order type.
 */
@Getter
@Setter
public class FormaPagamento_Restricoes extends RealmObject implements iImportacaoRealm<FormaPagamento_Restricoes> {

    @PrimaryKey
    private String uid;
    private int idFormaPagamentoRestricoes;
    /**
     * Indexed for the equality filter in obterTodosByTipoPedido.
     */
    @Index
    private int codTipoPedido;
    private String codFormaPagamento;

    /** Detached copies of the order type's restrictions. */
    public static List<FormaPagamento_Restricoes> obterTodosByTipoPedido(int codTipoPedido) {
        try (Realm realm = RealmUtils.getRealm()) {
            // copyFromRealm turns the results into a plain list that stays readable after the
            // Realm closes; with no match the list is empty.
            return realm.copyFromRealm(realm.where(FormaPagamento_Restricoes.class).equalTo("codTipoPedido", codTipoPedido).findAll());
        }
    }

    /**
     * Reads the restrictions through obterTodosByTipoPedido, so it opens and closes its own Realm
     * and needs none from the caller.
     */
    public static List<String> listarCodigosFormaPagRestritos(int codTipoPedido) {
        return ListUtils.obterListaCodigosFormaPagRestritas(obterTodosByTipoPedido(codTipoPedido));
    }

    @Override
    public FormaPagamento_Restricoes criarByTokenizer(StringTokenizer st) {
        // Token order: id, codTipoPedido, codFormaPagamento.
        FormaPagamento_Restricoes restricao = new FormaPagamento_Restricoes();
        // The uid is generated, not read, so the first token consumed is the file id.
        restricao.setUid(Util.gerarUId());
        restricao.setIdFormaPagamentoRestricoes(MStringTokenizer.converterParaInt(st));
        restricao.setCodTipoPedido(MStringTokenizer.converterParaInt(st));
        restricao.setCodFormaPagamento(MStringTokenizer.converterParaString(st));
        return restricao;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "idFormaPagamentoRestricoes";
    }

    @Override
    public String valorDeleteUpdate(FormaPagamento_Restricoes restricao) {
        return String.valueOf(restricao.getIdFormaPagamentoRestricoes());
    }
}
