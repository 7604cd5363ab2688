/*
 * Checks that the chosen seller may place orders for the client through the chosen branch, by
 * looking for a client-branch-seller record. It runs only when the additional setting for it is
 * on. When any of the three is missing it passes without checking, and otherwise it throws
 * ETryedExceptionSemSentry naming the client and branch.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.realm.model.ClienteFilialVendedor;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ValidacaoClienteFilialVendedor {

    private Cliente cliente;
    private FilialUnidade filialUnidade;
    private Vendedor vendedor;

    public ValidacaoClienteFilialVendedor() {
    }

    public ValidacaoClienteFilialVendedor setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public ValidacaoClienteFilialVendedor setFilialUnidade(FilialUnidade filialUnidade) {
        this.filialUnidade = filialUnidade;
        return this;
    }

    public ValidacaoClienteFilialVendedor setVendedor(Vendedor vendedor) {
        this.vendedor = vendedor;
        return this;
    }

    public void executar() throws Exception {

        // With the setting off, every combination is accepted.
        if (!ConfiguracoesAdicionais.getInstance().isConsiderarClienteFilialVendedor()) {
            return;
        }

        if(cliente == null || filialUnidade == null || vendedor == null){
            return;
        }

        // The client and seller codes are strings and are parsed here; a code that is not an
        // integer makes parseInt throw NumberFormatException out of executar.
        int codCliente = Integer.parseInt(cliente.getCodigo());
        int codVendedor = Integer.parseInt(vendedor.getCodigo());

        // The branch code is passed as it comes from FilialUnidade, with no parsing; the lookup is
        // done by ClienteFilialVendedor.
        if (!ClienteFilialVendedor.existeRegistro(codCliente, filialUnidade.getCodigo(), codVendedor)) {
            // The message is a fixed text, not a string resource, and uses the client's button
            // description with its code and the branch code with its description.
            throw new ETryedExceptionSemSentry(
                    String.format("Você não tem permissão para fazer pedidos para o cliente %s " +
                                    "utilizando a filial %s.",
                            cliente.getDescricaoComCodigoParaExibirNosBotoes(),
                            filialUnidade.getCodigoAndDescricao()
                        )
            );
        }
    }
}
