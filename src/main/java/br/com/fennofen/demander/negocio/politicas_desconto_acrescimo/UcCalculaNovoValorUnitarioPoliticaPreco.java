package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.CenarioPoliticaDePreco;

import java.util.List;

/*
 * Aplica somente as políticas permitidas de acordo com a ordem de execução e recalcula o valor unitário de acordo com as
 * políticas e operações envolvidas
 */
public class UcCalculaNovoValorUnitarioPoliticaPreco {
    private ItemPedido _itemPedido;
    private List<CenarioPoliticaDePreco> lista;

    /**
     * Uses the given list as is, so its policies are recalculated in place and written back to the
     * item.
     */
    public UcCalculaNovoValorUnitarioPoliticaPreco(ItemPedido itemPedido, List<CenarioPoliticaDePreco> lista) {
        _itemPedido = itemPedido;
        this.lista = lista;
    }

    /**
     * Reads the policies stored in the item.
     */
    public UcCalculaNovoValorUnitarioPoliticaPreco(ItemPedido itemPedido) throws Exception {
        _itemPedido = itemPedido;
        this.lista = _itemPedido.obterPoliticasPreco();
    }

    /**
     * Order matters here. The calculation starts from the table unit value. Order-level rateio
     * policies are applied first, then item-only policies. Each policy uses the running value as
     * its base. Order policies are recalculated in place.
     */
    void executar() throws Exception {
        double valorCalculo = _itemPedido.getValorUnitarioDeTabela();
        //pega políticas de rateio do pedido, que já estão aplicadas
        List<CenarioPoliticaDePreco> listaDoPedido = PedidoEmEdicao.getInstance().obterPoliticasPrecoDoPedido();
        //recalcula as políticas de rateio do pedido
        for (CenarioPoliticaDePreco politica : listaDoPedido) {
            if (politica.getPoliticaAplicacao().isAplicaPedidoRateioNoItem()) {
                new UcRecalculaPoliticaPreco(politica, valorCalculo, politica.valorAplicado).executar();
                valorCalculo = politica.valorCalculado;
            }
        }

        //agora recalcula as políticas permitidas pro item
        for (CenarioPoliticaDePreco politica : this.lista) {
            if (politica.politicaAplicacao.isAplicaSomenteItem()) {
                new UcRecalculaPoliticaPreco(politica, valorCalculo, politica.valorAplicado).executar();
                valorCalculo = politica.valorCalculado;
            }
        }
        //coloca todas as políticas recalculadas de volta na string json do item
        _itemPedido.setValorUnitarioDeVenda(
                Calculo.arredondar(valorCalculo, Util.getClienteFennofen().getQtdeCasasDecimaisProduto())
        );
        // Every policy in the list is written back, including ones that fit neither rule and did
        // not change the value.
        _itemPedido.setJsonDescontosAcrescimos(CenarioPoliticaDePreco.toStringJSONArray(this.lista));
    }
}
