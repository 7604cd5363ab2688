/*
 * Decides whether an order may be edited by running checks in a fixed order, any of which can
 * refuse: a null order, a type with no configuration, the linked-order principal check and the
 * printed-order lock. An order that still needs export is then accepted without the later rules.
 * Any other order of ERP origin also needs the ERP edit setting. Every remaining order needs the
 * global after-sync setting, the type's after-sync flag and a status the type permits.
 */
package br.com.fennofen.demander.negocio.pedido.edicao;

import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

public class UcVerificaSePodeEditarPedido {

    private Pedido pedido;

    public UcVerificaSePodeEditarPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public boolean executar() {
        if (pedido == null) {
            return false;
        }
        //------------------------------------------- Verifica se o tipo do pedido está mesmo configurado

        ConfigTipoPedido configTipoPedido = ConfigTipoPedidoDAO
                .getInstance()
                .FindOneByColunaValor("codTipoPedido", pedido.getCodTipoPedido());

        if (configTipoPedido == null) {
            return false;
        }

        //------------------------------------------- Verifica se o pedido não é principal de pedidos vinculados

        UcVerificarPodeEditarPedidoPrincipalVinculado ucVerificarPodeEditarPedidoPrincipalVinculado = new UcVerificarPodeEditarPedidoPrincipalVinculado();

        boolean podeEditarPedidoPrincipal = ucVerificarPodeEditarPedidoPrincipalVinculado
                .setPedido(pedido)
                .executar();

        if (podeEditarPedidoPrincipal == false) {
            return false;
        }

        if (pedido.isPedidoImpresso() && ConfiguracoesAdicionais.isBloquearPedidosImpressos()) {
            return false;
        }

        // This check comes after the refusals above, so an unconfigured, principal or locked
        // printed order stays refused even when it has not been exported.
        if (pedido.getPrecisaExportar()) {
            return true;
        }

        // origem 2: pedido vindo do ERP
        if (pedido.getOrigemPedido() == 2) {
            if (ConfiguracoesAdicionais.getInstance().isPermitidoEditarPedidosDoERP() == false) {
                return false;
            }
        }

        // All three must hold, so with both flags on but a status the type rejects, the result is
        // false.
        return ConfiguracoesAdicionais.isPossibilitarEdicaoPedidosAposSincronizacao() &&
                configTipoPedido.isPermiteEdicaoAposSincronizado() &&
                configTipoPedido.permiteEdicaoByStatus(pedido.getCodStatus());
    }
}
