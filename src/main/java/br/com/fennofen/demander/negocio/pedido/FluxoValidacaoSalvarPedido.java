/*
 * Checks an order and its item list for consistency before saving. Callers supply both through the
 * chained setters and then call executar. executar rejects a missing order or list, then runs the
 * seller checks, the weight totals, the item rules for the order type, the sales-division policy
 * and a per-item redespacho value check, in that order. The first failure throws an exception and
 * stops the remaining checks.
 */
package br.com.fennofen.demander.negocio.pedido;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoValorRedespacho;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoItemPedidoPorConfigTipoPedido;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoPoliticaCampoDivisaoVendas;
import br.com.fennofen.demander.negocio.vendedor.validacao.ValidacaoVendedorTodos;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.util.List;

public class FluxoValidacaoSalvarPedido {

    private Pedido pedido;
    private List<ItemPedido> itensPedido;

    public FluxoValidacaoSalvarPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public FluxoValidacaoSalvarPedido setItensDoPedido(List<ItemPedido> itensPedido) {
        this.itensPedido = itensPedido;
        return this;
    }

    public void executar() throws Exception {
        // Both setters must have been called with non-null values, because each null is rejected
        // here with its own message.
        if (pedido == null) {
            throw new ETryedException(RString.obter(R.string.pedido_nao_pode_ser_nulo));
        }

        if (itensPedido == null) {
            throw new ETryedException(RString.obter(R.string.itens_pedido_nao_podem_ser_nulos));
        }

        new ValidacaoVendedorTodos().executar();
        validarPesos();
        new ValidacaoItemPedidoPorConfigTipoPedido().setConfigTipoPedido(pedido.getConfigTipoPedido()).executar();
        new ValidacaoPoliticaCampoDivisaoVendas().executar();
        validarValorRedespachoDosItens();
    }

    private void validarValorRedespachoDosItens() throws Exception {
        // Each item is checked on its own; an empty list passes without any check.
        for (ItemPedido itemPedido : itensPedido) {
            new ValidacaoValorRedespacho()
                .setItemPedido(itemPedido)
                .executar();
        }
    }

    private void validarPesos() throws Exception {
        // Sums the net weight, gross weight and cubage of the items and compares each total with
        // the order's stored value. Both sides are rounded through arredondar first, so the
        // doubles are not compared exactly. With an empty list all three sums are 0, so the
        // order's values must also round to 0.
        double pesoLiquidoItens = 0.0;
        double pesoBrutoItens = 0.0;
        double cubagemItens = 0.0;

        for (ItemPedido itemPedido : itensPedido) {
            pesoLiquidoItens += itemPedido.getPesoLiquido();
            pesoBrutoItens += itemPedido.getPesoBruto();
            cubagemItens += itemPedido.getCubagem();
        }

        if (arredondar(pesoLiquidoItens) != arredondar(pedido.getPesoLiquido())) {
            throw new ETryedException(RString.obter(R.string.peso_liquido_pedido_incorreto));
        }

        if (arredondar(pesoBrutoItens) != arredondar(pedido.getPesoBruto())) {
            throw new ETryedException(RString.obter(R.string.peso_bruto_pedido_incorreto));
        }

        if (arredondar(cubagemItens) != arredondar(pedido.getCubagem())) {
            throw new ETryedException(RString.obter(R.string.cubagem_pedido_incorreta));
        }
    }

    /**
     * Rounds with Calculo.arredondar at precision 1; each of the three weight comparisons goes
     * through here.
     */
    private double arredondar(double valor) {
        return Calculo.arredondar(valor, 1);
    }
}
