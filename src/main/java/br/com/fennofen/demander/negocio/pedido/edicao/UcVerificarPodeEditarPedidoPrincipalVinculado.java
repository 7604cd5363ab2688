/*
 * Applies the lock on principal orders of linked orders. With the lock setting off, editing is
 * allowed and no message code is returned. With it on, an order the DAO reports as principal is
 * refused and yields its string resource id. Each method queries the DAO separately.
 */
package br.com.fennofen.demander.negocio.pedido.edicao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

public class UcVerificarPodeEditarPedidoPrincipalVinculado {

    private Pedido pedido;

    public UcVerificarPodeEditarPedidoPrincipalVinculado setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public boolean executar() {
        if (ConfiguracoesAdicionais.habilitarBloqueioHierarquiaPedidoPrincipalERelacionado() == false) {
            return true;
        }

        if (pedido == null || pedido.getUniqueID() == null) {
            return false;
        }

        return PedidoDAO
                .getInstance()
                .isPedidoPrincipal(pedido.getUniqueID()) == false;
    }

    public int obterCodigoMensagemErro() {
        if (ConfiguracoesAdicionais.habilitarBloqueioHierarquiaPedidoPrincipalERelacionado() == false) {
            return 0;
        }

        // For this same input executar returns false, but no message code is returned here.
        if (pedido == null || pedido.getUniqueID() == null) {
            return 0;
        }

        return PedidoDAO
                .getInstance()
                .isPedidoPrincipal(pedido.getUniqueID()) ? R.string.configuracao_nao_permite_editar_pedidos_principais_vinculados : 0;
    }
}
