/*
 * Computes and lists a client's open financial titles stored in Realm, where open means not
 * settled (quitado false) and active. Both public methods share one private query, so the filter
 * and the due-date order are defined in one place. The total method opens and closes its own
 * Realm, while the list method uses a Realm owned by the caller and returns detached copies.
 */
package br.com.fennofen.demander.negocio.titulos;

import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class TituloFinanceiroLimiteCredito {

    /**
     * The Realm closes when the try block exits, so only the plain double leaves it. The result is
     * the sum of the principal plus the sum of fines and interest, with a null sum counted as 0.
     * Example: titles with valor 100 and 50 and valorMultaJuros 5 and 0 give 150 + 5 = 155.
     */
    public static double obterValorTitulosEmAbertoDoCliente(Cliente cliente) {
        try (Realm realm = RealmUtils.getRealm()) {
            RealmResults<TituloFinanceiro> rr = realmResultsTitulosEmAbertoDoCliente(realm, cliente);

            Number numValor = rr.sum("valor");
            double valorTitulo = numValor != null ? numValor.doubleValue() : 0;

            Number numValorMulta = rr.sum("valorMultaJuros");
            double valorMulta = numValorMulta != null ? numValorMulta.doubleValue() : 0;

            return valorTitulo + valorMulta;
        }
    }

    /**
     * The caller opens and closes the Realm. Copies are returned so the titles stay readable after
     * that Realm closes.
     */
    public static List<TituloFinanceiro> obterTitulosEmAbertoDoCliente(Realm realm, Cliente cliente) {
        realm.executeTransaction(realm1 -> {

        });


        RealmResults<TituloFinanceiro> rr = realmResultsTitulosEmAbertoDoCliente(realm, cliente);

        // With no match this returns a new empty ArrayList instead of copying, so callers always
        // get a list they can change.
        if (rr.isEmpty()) return new ArrayList<>();

        return realm.copyFromRealm(rr);
    }

    /**
     * The client code must parse as an int, or Integer.parseInt throws NumberFormatException.
     * Results are sorted by dataVencimento ascending, so the earliest due title comes first.
     */
    private static RealmResults<TituloFinanceiro> realmResultsTitulosEmAbertoDoCliente(Realm realm, Cliente cliente) {
        return realm.where(TituloFinanceiro.class)
                .equalTo("quitado", false)
                .equalTo("ativo", true)
                .equalTo("codCliente", Integer.parseInt(cliente.getCodigo()))
                .sort("dataVencimento")
                .findAll();
    }
}
