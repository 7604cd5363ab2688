/*
 * Decides whether the edit flow must show the registration-update notice for a client. executar
 * first obtains today's valid campaign through UcObterConfigAtualizacaoCadastralValida, then looks
 * for an AtualizacaoCadastral of that client under that campaign, and answers true only when there
 * is a campaign and no such update.
 */
package br.com.fennofen.demander.negocio.atualizacao_cadastral.uc;

import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.AtualizacaoCadastral;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.ConfigAtualizacaoCadastral;

import io.realm.Realm;

/**
 * The notice is shown while a campaign is running and the client has not been updated in it yet.
 */
public class UcPrecisaExibirMsgPreAtualizacaoCadastral {

    /**
     * Must be set before executar; when it is null, executar returns false.
     */
    private Cliente cliente;

    public UcPrecisaExibirMsgPreAtualizacaoCadastral setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public boolean executar() {
        ConfigAtualizacaoCadastral config = new UcObterConfigAtualizacaoCadastralValida().executar();
        if (config == null || cliente == null) {
            return false;
        }

        try (Realm realm = RealmUtils.getRealm()) {
            // Filters on the campaign id too: a client updated under campaign 4 still gets the
            // notice while campaign 5 runs.
            AtualizacaoCadastral atualizacao = realm.where(AtualizacaoCadastral.class)
                    .equalTo("uniqueIdCliente", cliente.getUniqueId())
                    .equalTo("idConfigAtualizacaoCadastral", config.getId())
                    .findFirst();
            return atualizacao == null;
        }
    }
}
