/*
 * Decides whether an order is released or blocked under its type's release hierarchy and records
 * the result on the order through liberarPedido, or through bloquearPedido with a reason. Every
 * path makes exactly one of these calls. The order is released at once when the logged-in seller
 * has no hierarchy, when the order has no type configuration or when the type has no hierarchy.
 * Margin types compare the computed margin with the minimum, and discount types combine item
 * reasons with any reason already on the order. Each block reason can receive a note that the
 * principal order will also be blocked.
 */
package br.com.fennofen.demander.negocio.pedido.use_case;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.calculo.MargemContribuicaoController;
import br.com.fennofen.framework.util.Formatacao;

import java.util.List;

public class UcBloqueiaPedido {

    private Pedido pedido;

    /**
     * Only the margin and discount branches read the items, so the list must be set for those
     * types.
     */
    private List<ItemPedido> itensDoPedido;

    public UcBloqueiaPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public UcBloqueiaPedido setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    public void executar() {
        if (Util.getVendedorLogado().temHierarquiaDeLiberacaoConfigurada() == false) {
            pedido.liberarPedido();
            return;
        }

        ConfigTipoPedido configTipoPedido = pedido.getConfigTipoPedido();

        if (configTipoPedido == null) {
            pedido.liberarPedido();
            return;
        }

        // tipos de hierarquia: 0 nenhum, 1 valor do pedido, 2 por item, 3 margem, 4 margem e item
        if (configTipoPedido.getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_NENHUMA) {
            pedido.liberarPedido();
            return;
        }

        if (configTipoPedido.getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_SEMPRE) {
            // The total must reach the minimum to block: with a minimum of 500, a total of 300 is
            // released and a total of 500 is blocked.
            if (configTipoPedido.getValorMinimoHierarquia() > pedido.getValorProdutosComDescAcres()) {
                pedido.liberarPedido();
            } else {
                String motivo = "Todos os pedidos do tipo "
                        + configTipoPedido.getCodigoAndDescricao()
                        + " precisam de liberação.";
                pedido.bloquearPedido(adicionarAvisoBloqueioPedidoPrincipal(motivo));
            }
            return;
        }

        // A margin-only type within the minimum falls through to the final release, while the
        // combined type continues to the discount check.
        if (configTipoPedido.getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_MARGIM_CONTRIBUICAO ||
                configTipoPedido.getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_DESCONTO_MAX_E_MARGIM) {

            MargemContribuicaoController savedMargemContribuicaoController = new MargemContribuicaoController()
                    .calcularESetarPercMargemDoPedido(itensDoPedido);

            if (savedMargemContribuicaoController.estaDentroDaMargemMinima() == false) {
                String motivo = String.format(
                        "A margem de contribuição (%1$s) está abaixo do limite permitido (%2$s).",
                        Formatacao.FormatarPercentual(pedido.getPercMargemContribuicao().doubleValue()),
                        Formatacao.FormatarPercentual(savedMargemContribuicaoController.getPercMargemContribuicaoMinima()));

                pedido.bloquearPedido(adicionarAvisoBloqueioPedidoPrincipal(motivo));

                return;
            }
        }

        if (configTipoPedido.getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_DESCONTO_MAXIMO ||
                configTipoPedido.getTipoHierarquiaLiberacao() == ConfigTipoPedido.THL_DESCONTO_MAX_E_MARGIM) {

            String motivoBloqueio = montarMensagemBloqueioNosItens();

            // An order stays blocked when it has its own reason, even if no item has one; for
            // example, with no item reasons and an order reason X, the order is blocked with X.
            if (Util.isEmpty(motivoBloqueio) && Util.isEmpty(pedido.getMotivoBloqueio())) {
                pedido.liberarPedido();
                return;
            }

            if (Util.isEmpty(motivoBloqueio)) {
                motivoBloqueio = pedido.getMotivoBloqueio();
            } else if (!Util.isEmpty(pedido.getMotivoBloqueio())) {
                // The order's reason comes first, then the item reasons, separated by a blank
                // line.
                motivoBloqueio = pedido.getMotivoBloqueio() + "\n\n" + motivoBloqueio;
            }

            pedido.bloquearPedido(adicionarAvisoBloqueioPedidoPrincipal(motivoBloqueio));

            return;
        }

        // Reached by hierarchy types not handled above and by margin-only orders within the
        // minimum.
        pedido.liberarPedido();
    }

    private String adicionarAvisoBloqueioPedidoPrincipal(String motivoBloqueio) {
        if (ConfiguracoesAdicionais.habilitarBloqueioHierarquiaPedidoPrincipalERelacionado() == false) {
            return motivoBloqueio;
        }

        // The note is added only when the lock setting is on and a principal order exists, and it
        // names that order's code.
        if (pedido.getPedidoPrincipal() == null) {
            return motivoBloqueio;
        }

        motivoBloqueio += "\n\n";
        motivoBloqueio += RString.obter(R.string.pedido_principal_tambem_sera_bloqueado, pedido.getPedidoPrincipal().getCodigo());

        return motivoBloqueio;
    }

    private String montarMensagemBloqueioNosItens() {
        String motivoBloqueio = "";

        for (ItemPedido itemPedido : itensDoPedido) {
            if (Util.isNotEmpty(itemPedido.getMotivoBloqueio())) {
                // Each non-empty reason is followed by a blank line, so the result ends with one;
                // with no reasons the result stays empty.
                motivoBloqueio += itemPedido.getMotivoBloqueio();
                motivoBloqueio += "\n\n";
            }
        }

        return motivoBloqueio;
    }
}
