/*
 * Checks the order's delivery, billing and invoicing addresses against the seller's permission for
 * the order's client. The first address that is not allowed raises EEnderecoEntregaNaoPermitido
 * with its address type.
 */
package br.com.fennofen.demander.negocio.pedido.validacao;

import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.exception.EEnderecoEntregaNaoPermitido;

public class ValidacaoEnderecoEntrega {
    private Pedido pedido;

    public ValidacaoEnderecoEntrega setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public void executar() throws Exception {
        // The checks run in this order, so when several addresses fail, only the delivery address
        // is reported. Null addresses are skipped.
        validarEnderecoEntrega("entrega", pedido.getEnderecoEntrega());
        validarEnderecoEntrega("cobrança", pedido.getEnderecoCobranca());
        validarEnderecoEntrega("faturamento", pedido.getEnderecoFaturamento());
    }

    private void validarEnderecoEntrega(String tipoEndereco, EnderecoEntrega enderecoEntrega) throws Exception {
        if (enderecoEntrega != null
                && !EnderecoEntrega.isEnderecoPermitidoParaVendedor(pedido.getUniqueIdCliente(), enderecoEntrega)) {
            throw new EEnderecoEntregaNaoPermitido(tipoEndereco, enderecoEntrega);
        }
    }
}
