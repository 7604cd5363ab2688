/*
 * Decides when a main order must be blocked because of the order linked to it, and builds the text
 * that explains the block. Everything is gated by one additional-settings flag.
 */
package br.com.fennofen.demander.negocio.pedido.use_case;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.StatusLiberacaoPedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

public class UcValidarBloqueioPedidoPrincipalRelacionado {

    /**
     * Each guard returns false: the flag is off, either order is null, the main order's type does
     * not require a link, the logged-in seller has no hierarchy, or the type's hierarchy is
     * THL_NENHUMA.
     */
    public boolean deveBloquearPedidoPrincipal(Pedido pedidoPrincipal, Pedido pedidoRelacionado) {
        if (!ConfiguracoesAdicionais.habilitarBloqueioHierarquiaPedidoPrincipalERelacionado()) {
            return false;
        }

        if (pedidoPrincipal == null || pedidoRelacionado == null) {
            return false;
        }

        ConfigTipoPedido config = pedidoPrincipal.getConfigTipoPedido();
        if (config == null || !config.isExigeVinculoComPedido()) {
            return false;
        }

        if (Util.getVendedorLogado() == null || !Util.getVendedorLogado().temHierarquiaDeLiberacaoConfigurada()) {
            return false;
        }

        if (config.getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_NENHUMA) {
            return false;
        }

        // Blocks only when the main order is already BLOQUEADO and the linked order still needs
        // export and is flagged for sync.
        return StatusLiberacaoPedido.converter(pedidoPrincipal.getCodStatusLiberacao()) == StatusLiberacaoPedido.BLOQUEADO
            && pedidoRelacionado.getPrecisaExportar()
            && pedidoRelacionado.isSincronizar();
    }

    /**
     * Checks only the settings flag and that the linked order has an id; neither order's state is
     * looked at.
     */
    public boolean deveLiberarPedidoPrincipal(String uniqueIdPedidoRelacionado) {
        return ConfiguracoesAdicionais.habilitarBloqueioHierarquiaPedidoPrincipalERelacionado()
            && Util.isNotEmpty(uniqueIdPedidoRelacionado);
    }

    /**
     * The type description is passed twice, so the resource string can place it in two spots,
     * followed by the order number.
     */
    public String obterMotivoBloqueio(Pedido pedidoPrincipal) {
        return RString.obter(
            R.string.motivo_bloqueio_pedido_principal_por_relacionado,
            pedidoPrincipal.getDescricaoTipoPedido(),
            pedidoPrincipal.getDescricaoTipoPedido(),
            pedidoPrincipal.getNumPedido()
        );
    }
}
