/*
 * Looks up one financial title by code and instalment number in a short-lived Realm and returns a
 * detached copy, or null when there is no match.
 */
package br.com.fennofen.demander.negocio.titulos;

import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;

import io.realm.Realm;
import io.realm.RealmObject;

public class TituloFinanceiroRegistroCobranca {

    public static TituloFinanceiro obterByCodigoAndParcela(String codigo, String numParcela) {
        try (Realm realm = RealmUtils.getRealm()) {

            RealmObject realmObject = realm.where(TituloFinanceiro.class)
                    .equalTo("codigo", codigo)
                    .equalTo("numParcela", numParcela)
                    .findFirst();

            if (realmObject == null) return null;

            // The copy is needed because the managed object becomes unusable once the
            // try-with-resources block closes the Realm.
            return (TituloFinanceiro) realm.copyFromRealm(realmObject);
        }
    }
}
