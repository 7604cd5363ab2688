/*
 * Recalculates every item of the order held by PedidoEmEdicao, then applies the table-price update
 * behavior to the whole list and stores the list back in PedidoEmEdicao. The order is always read
 * from PedidoEmEdicao, while the item list can be supplied or defaults to the one held there. By
 * default the recalculation always runs. somenteRecalcularSeNecessario makes it depend on the flag
 * in PedidoEmEdicao, and a locked edit skips it in every case.
 */
package br.com.fennofen.demander.negocio.pedido.recalculo;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.negocio.itempedido.RecalculoItemPedido;
import br.com.fennofen.demander.negocio.itempedido.UcAplicarComportamentoAtualizacaoPrecoTabelaEdicaoPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.util.List;

public class RecalculoItensDoPedido {

    private List<ItemPedido> itensDoPedido;

    private Pedido pedido;

    private boolean recarregarLPP = false;

    /**
     * True forces recalculation; false recalculates only when PedidoEmEdicao reports that it is
     * needed.
     */
    private boolean precisaRecalcular = true;

    public RecalculoItensDoPedido somenteRecalcularSeNecessario() {
        this.precisaRecalcular = false;
        return this;
    }

    public RecalculoItensDoPedido setItensDoPedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    public RecalculoItensDoPedido recarregarLPP(boolean recarregarLPP) {
        this.recarregarLPP = recarregarLPP;
        return this;
    }

    private void validarParametros() throws Exception {
        if (pedido == null) {
            throw new ETryedException(MyApplication.getContext().getString(R.string.pedido_nao_pode_ser_nulo));
        }
    }

    public void executar() throws Exception {
        if (precisaRecalcular() == false) {
            return;
        }

        pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();

        if (itensDoPedido == null) {
            itensDoPedido = PedidoEmEdicao.getInstance().getItensDoPedido();
        }

        // Validation runs before any item is touched, so a missing original order throws without
        // changing any items.
        validarParametros();

        // It receives the same list the loop changes, and it runs only after every item has been
        // recalculated.
        UcAplicarComportamentoAtualizacaoPrecoTabelaEdicaoPedido ucAplicarComportamentoAtualizacaoPrecoTabelaEdicaoPedido = new UcAplicarComportamentoAtualizacaoPrecoTabelaEdicaoPedido(itensDoPedido);

        for (ItemPedido itemPedido : itensDoPedido) {
            recalcularItem(itemPedido);
        }

        ucAplicarComportamentoAtualizacaoPrecoTabelaEdicaoPedido.executar();

        PedidoEmEdicao.getInstance().setItensDoPedido(itensDoPedido);
    }

    private boolean precisaRecalcular() {
        // A locked edit takes precedence even over forced recalculation.
        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada()) {
            return false;
        }

        if (precisaRecalcular) {
            return true;
        }

        return PedidoEmEdicao.getInstance().precisaRecalcularItensDoPedido();
    }

    /**
     * An exception from one item stops the loop, so later items are not recalculated and the list
     * is not stored.
     */
    private void recalcularItem(ItemPedido itemPedido) throws Exception {
        new RecalculoItemPedido()
                .setItemPedido(itemPedido)
                .setPedido(pedido)
                .recarregarLPP(recarregarLPP)
                .executar();
    }
}
