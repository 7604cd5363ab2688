package br.com.fennofen.demander.negocio.atualizacao_cadastral.uc;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.ConfigAtualizacaoCadastral;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

/**
 * The active registration-update campaign whose period includes today, as a detached copy, or null
 * when there is none.
 */
public class UcObterConfigAtualizacaoCadastralValida {

    public ConfigAtualizacaoCadastral executar() {
        try (Realm realm = RealmUtils.getRealm()) {
            ConfigAtualizacaoCadastral config = realm.where(ConfigAtualizacaoCadastral.class)
                    .equalTo("ativo", true)
                    .lessThanOrEqualTo("dataInicio", Data.Hoje())
                    .greaterThanOrEqualTo("dataFim", Data.Hoje())
                    .findFirst();
            return config == null ? null : realm.copyFromRealm(config);
        }
    }
}
