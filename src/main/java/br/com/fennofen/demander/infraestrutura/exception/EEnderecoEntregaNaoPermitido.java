/*
 * Builds its message once, at construction, from a localized format filled with an address type
 * and the display description of a delivery address that the seller is not allowed to use.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class EEnderecoEntregaNaoPermitido extends ETryedExceptionSemSentry {
    public EEnderecoEntregaNaoPermitido(String tipoEndereco, EnderecoEntrega enderecoEntrega) {
        // The two %s slots take tipoEndereco and then the address description, so enderecoEntrega
        // must not be null here.
        super(String.format(RString.obter(R.string.o_endere_o_de_s_s_n_o_est_permitido_para_este_vendedor), tipoEndereco, enderecoEntrega.obterDescricaoExibicao()));
    }
}
