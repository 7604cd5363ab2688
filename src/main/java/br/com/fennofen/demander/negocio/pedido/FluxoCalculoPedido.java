/*
 * Recalculates an order and its items in a fixed sequence of calculation steps. setPedido and
 * setItensDoPedido must be called before executar, which rejects either one being null. Freight
 * apportionment, redispatch totals, item recalculation, weights and cubage, and header totals run
 * in that order, so each later step sees the values written by the earlier ones. The last step
 * recalculates order-level discount and surcharge policies. It reads from and writes to the
 * PedidoEmEdicao singleton, not to the order given here.
 */
package br.com.fennofen.demander.negocio.pedido;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.itempedido.calculo.UcRecalculaReteioDoFreteNosItensPedido;
import br.com.fennofen.demander.negocio.pedido.calculo.AtualizacaoTotaisCabecalhoPedido;
import br.com.fennofen.demander.negocio.pedido.calculo.CalculoPesosECubagem;
import br.com.fennofen.demander.negocio.pedido.calculo.UcCalcularValorTotalRedespacho;
import br.com.fennofen.demander.negocio.pedido.recalculo.RecalculoItensDoPedido;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.util.List;

public class FluxoCalculoPedido {
    private Pedido pedido;
    private List<ItemPedido> itensPedido;

    public FluxoCalculoPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public FluxoCalculoPedido setItensDoPedido(List<ItemPedido> itensPedido) {
        this.itensPedido = itensPedido;
        return this;
    }

    public void executar() throws Exception {
        // Both checks run before any step, so a missing input fails without partially
        // recalculating anything.
        if (pedido == null) {
            throw new ETryedException("Pedido nÃ£o pode ser nulo.");
        }

        if (itensPedido == null) {
            throw new ETryedException("Itens do Pedido nÃ£o pode ser nulo.");
        }

        // Spreads the order's freight value across the items first, so the later item and total
        // steps include each item's share.
        new UcRecalculaReteioDoFreteNosItensPedido().setValorFrete(pedido.getValorFrete()).setItensDoPedido(itensPedido).executar();

        new UcCalcularValorTotalRedespacho().setPedido(pedido).setItensPedido(itensPedido).executar();

        // Receives neither the order nor the items from this class.
        new RecalculoItensDoPedido().executar();

        //Setou os itens do pedido imediatamente antes dele atualizar os parâmetros do Pedido
        new CalculoPesosECubagem().setPedido(pedido).setItensDoPedido(itensPedido).executar();

        //Atualiza o valor do pedido
        new AtualizacaoTotaisCabecalhoPedido().setPedido(pedido).setItensDoPedido(itensPedido).executar();

        recalcularPoliticasDescontoAcrescimoNivelDePedido();
    }

    private void recalcularPoliticasDescontoAcrescimoNivelDePedido() throws Exception {
        // When the price-policy module is disabled, the order keeps its current discount and
        // surcharge JSON untouched.
        boolean politicaPrecoDesabilitada = ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaDesabilitado();
        if (politicaPrecoDesabilitada) {
            return;
        }

        // Scenarios are parsed from the order being edited, recalculated against its product value
        // before discounts, and serialized back onto the original order.
        List<CenarioPoliticaDePreco> cenarios = CenarioPoliticaDePreco.fromStringJSONArray(PedidoEmEdicao.getInstance().getJsonDescontosAcrescimos());

        CenarioPoliticaDePreco.recalcularValorBaseEValorCalculado(cenarios, PedidoEmEdicao.getInstance().getValorProdutosSemDesconto());

        String jsonCenarios = CenarioPoliticaDePreco.toStringJSONArray(cenarios);

        PedidoEmEdicao.getInstance().getPedidoOriginal().setJsonDescontosAcrescimos(jsonCenarios);
    }
}
