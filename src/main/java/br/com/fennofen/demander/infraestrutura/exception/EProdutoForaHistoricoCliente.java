/*
 * Reports a product that is not in the client's recent purchase history, building the message from
 * the product's code and description on each getMessage call rather than at construction.
 */
package br.com.fennofen.demander.infraestrutura.exception;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class EProdutoForaHistoricoCliente extends ETryedExceptionSemSentry {
    private Produto produto;

    public EProdutoForaHistoricoCliente(Produto produto) {
        super("");
        this.produto = produto;
    }

    @Override
    public String getMessage() {
        // produto is read here on every call, so it must not be null by the time the message is
        // requested.
        return String.format(
                RString.obter(R.string.o_produto_s_n_o_consta_no_hist_rico_de_compras_recente_do_cliente),
                produto.getCodigoEDescricao()
        );
    }
}
