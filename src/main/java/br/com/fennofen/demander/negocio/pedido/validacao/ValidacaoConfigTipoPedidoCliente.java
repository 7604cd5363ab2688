/*
 * Rejects an order whose order type setting the DAO reports as not permitted, throwing
 * ETryedExceptionSemSentry with the client and the order type in the message. The caller sets the
 * client and the type through the chained setters before calling executar.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class ValidacaoConfigTipoPedidoCliente {

    private Cliente cliente;
    private ConfigTipoPedido configTipoPedido;

    public ValidacaoConfigTipoPedidoCliente setCliente(Cliente cliente) {
        this.cliente = cliente;
        return this;
    }

    public ValidacaoConfigTipoPedidoCliente setConfigTipoPedido(ConfigTipoPedido configTipoPedido) {
        this.configTipoPedido = configTipoPedido;
        return this;
    }

    public void executar() throws Exception {
        // If the client or the type is missing, the check is skipped, so neither is dereferenced
        // below.
        if(cliente == null || configTipoPedido == null) {
            return;
        }

        // Permission is decided from configTipoPedido alone; the client is used only to build the
        // message.
        boolean temPermissaoConfiguracaoTipoPedido = ConfigTipoPedidoDAO.getInstance().isConfigTipoPedidoPermitido(configTipoPedido);
        if(!temPermissaoConfiguracaoTipoPedido) {
            String mensagem = String.format(
                    "Você não tem permissão para fazer pedidos para o cliente %s " +
                    "utilizando o tipo de pedido %s.",
                    cliente.getDescricaoComCodigoParaExibirNosBotoes(),
                    configTipoPedido.getCodigoAndDescricao()
            );
            throw new ETryedExceptionSemSentry(mensagem);
        }
    }
}
