/*
 * Runs a fixed sequence of steps that recalculates an order item's values; subclasses supply the
 * new unit price, the discount-rateio step, the products-without-rateio step and the tax
 * calculator. recalcularValoresDoItem is the entry point, and setProduto must be called first
 * because most steps read the product. Every step writes into the same ItemPedido, so later steps
 * read what earlier ones stored: weights, then unit price, policies, discounts, totals, cubage,
 * freight, taxes and flex balance. Nothing runs while the order in edit is locked.
 */
package br.com.fennofen.demander.negocio.itempedido;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostos;
import br.com.fennofen.demander.negocio.itempedido.calculo.CalculoCubagemItemPedido;
import br.com.fennofen.demander.negocio.itempedido.calculo.CalculoFreteSugeridoItemPedido;
import br.com.fennofen.demander.negocio.itempedido.calculo.CalculoPesosItemPedido;
import br.com.fennofen.demander.negocio.itempedido.calculo.RecalculoImpostoItemPedido;
import br.com.fennofen.demander.negocio.itempedido.calculo.RecalculoNovoValorUnitarioVendaItemPedido;
import br.com.fennofen.demander.negocio.itempedido.calculo.RecalculoSaldoFlexItemPedido;
import br.com.fennofen.demander.negocio.itempedido.calculo.UcCalculaRateioDoFreteNoItemPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller.ConstrutorCenarioDescontosAcrescimos;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.math.BigDecimal;

/**
 * Esta classe representa o fluxo de recalcular os valores do {@link ItemPedido}.
 * Os cálculos estão em métodos separados e são executados na sequencia.
 * Alguns cálculos são abstratos ou protected para que as classes filhas implementem regras diferentes.
 */
public abstract class FluxoCalculoItemPedido {

    /**
     * Indica se o valor unitário de venda deve ser recalculado no fluxo
     */
    private boolean precisaRecalcularValorUnitario = true;
    /**
     * Set through setProduto before each run. validarParametros also assigns its price-list code
     * from the order in edit, and the item is attached to it at both the start and the end of the
     * flow.
     */
    protected Produto produto;
    /**
     * Taken from the application when the object is built; used for error message strings and
     * passed to the suggested-freight step.
     */
    protected Context context = MyApplication.getContext();

    /**
     * Package-private, so only classes in this package can extend the flow.
     */
    FluxoCalculoItemPedido() {
    }

    public FluxoCalculoItemPedido setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    /**
     * Turning this off skips only the computation of a new unit sale price; price policies and
     * every later step still run.
     */
    public void setPrecisaRecalcularValorUnitario(boolean precisaRecalcular) {
        this.precisaRecalcularValorUnitario = precisaRecalcular;
    }

    /**
     * Returns silently when the order in edit is locked, leaving the item unchanged. Otherwise
     * validation runs before anything is written, so a missing product, price-list entry or order
     * type throws with the item untouched.
     */
    public void recalcularValoresDoItem(ItemPedido itemPedido, ConfigTipoPedido configTipoPedido) throws Exception {
        if (PedidoEmEdicao.getInstance().isEdicaoBloqueada())
            return;
        validarParametros(configTipoPedido);
        setarItemPedidoNoProduto(itemPedido);
        calcularESetarPesos(itemPedido);
        if (precisaRecalcularValorUnitario)
            calcularESetar_ValorUnitarioDeVenda(itemPedido);
        // Policies run even when the unit price was not recalculated, always starting from the
        // item's table unit value.
        calcularValorUnitarioDeVandaDaPoloticaDePreco(itemPedido);
        aposCalcularValorUnitarioDeVenda(itemPedido);
        calcularESetar_valoresDescontoRateado(itemPedido);
        calcularESetar_ValorTotalProdutos(itemPedido);
        calcularESetarCubagem(itemPedido);
        calcularESetarFretes(itemPedido);
        calcularESetar_Impostos(itemPedido);
        calcularESetar_saldoFlex(itemPedido, configTipoPedido);
        calcularESetar_ValorTotalProdutosSemPercCondPag(itemPedido);
        setValorUnitarioDeTabela(itemPedido);
        setarItemPedidoNoProduto(itemPedido);
    }

    /**
     * Builds the discount/surcharge scenario from the product, the sold quantity and the table
     * unit value, then applies the matching policies to the item.
     */
    private void calcularValorUnitarioDeVandaDaPoloticaDePreco(ItemPedido itemPedido) throws Exception {
        ConstrutorCenarioDescontosAcrescimos controller = new ConstrutorCenarioDescontosAcrescimos();
        controller.setProduto(produto)
                .setQtdeDeVenda(itemPedido.getQuantidade())
                .setValorBaseInicial(itemPedido.getValorUnitarioDeTabela())
                .aplicarPoliticas(itemPedido);
    }

    private void setarItemPedidoNoProduto(ItemPedido itemPedido) {
        produto.setItemPedido(itemPedido);
    }

    /**
     * Throws in three cases: no product, no price-list entry for the product in the order's price
     * list, or no order type. Only the missing order type is also sent to
     * MyException.capturarException before it is thrown. The product's price-list code is
     * overwritten before the entry is looked up, so the check always uses the current order's
     * list.
     */
    private void validarParametros(ConfigTipoPedido configTipoPedido) throws Exception {
        if (produto == null)
            throw new ETryedExceptionSemSentry(context.getString(R.string.e_necessario_setar_o_produto_na_classe) + " " + this.getClass().getName());

        produto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
        if (produto.getListaPrecoProduto() == null)
            throw new ETryedExceptionSemSentry(
                    String.format(context.getString(R.string.lista_preco_produto_nao_encontrada_para_o_produto_x_remova_o_do_pedido_para_prosseguir), produto.getCodigoEDescricao())
            );

        if (configTipoPedido == null) {
            ETryedException exception =
                    new ETryedException(String.format(context.getString(R.string.tipo_pedido_necessario), PedidoEmEdicao.getInstance().getNumPedido() + "-" + PedidoEmEdicao.getInstance().getUniqueIdPedido()));

            MyException.capturarException(exception);
            throw exception;
        }
    }

    /**Calcula um novo valor unitário usando o método da classe filha e seta no item*/
    private void calcularESetar_ValorUnitarioDeVenda(ItemPedido item) throws ETryedException {
        new RecalculoNovoValorUnitarioVendaItemPedido()
                .setItemPedido(item)
                .setValorUnitarioDeVenda(
                        calcularNovoValorUnitario(item)
                ).executar();
    }

    protected abstract BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) throws ETryedException;

    protected abstract BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException;

    /**
     * Items priced by quantity go to the price-by-quantity hook; all other items go to the plain
     * hook.
     */
    private BigDecimal calcularNovoValorUnitario(ItemPedido itemPedido) throws ETryedException {
        if (itemPedido.usarPrecoPorQuantidade()) {
            return calcularNovoValorUnitarioPrecoPorQuantidade(itemPedido);
        }
        return calcularNovoValorUnitarioDeVenda(itemPedido);
    }

    protected void aposCalcularValorUnitarioDeVenda(ItemPedido itemPedido) {
    }

    public abstract void calcularESetar_valoresDescontoRateado(ItemPedido resultado);

    /**
     * Discounts are computed on the item first, because the totals set next read them.
     */
    private void calcularESetar_ValorTotalProdutos(ItemPedido resultado) {
        resultado.calcularESetarDescontos();
        resultado.setValorTotalProdutosComDesconto(resultado.calcularValorVendaDosProdutos_ComRateio());
        // calcularESetar_ValorTotalProdutosSemPercCondPag computes this same value again at the
        // end of the flow, after freight, taxes and flex have run.
        resultado.setValorTotalProdutosSemPercCondPag(resultado.calcularValorSemPerDescontoDaCondicao(produto));
        calcularESetarProdutosSemRateio(resultado);
    }

    protected abstract void calcularESetarProdutosSemRateio(ItemPedido resultado);

    /**
     * The suggested freight is computed first; then the order's freight value is apportioned to
     * this item.
     */
    private void calcularESetarFretes(ItemPedido resultado) throws Exception {
        new CalculoFreteSugeridoItemPedido()
                .setContext(context)
                .setItemPedido(resultado)
                .executar();
        new UcCalculaRateioDoFreteNoItemPedido()
                .setItemPedido(resultado)
                .setValorFrete(PedidoEmEdicao.getInstance().getValorFrete())
                .executar();
    }

    private void calcularESetarPesos(ItemPedido resultado) {
        new CalculoPesosItemPedido()
                .setItemPedido(resultado)
                .executar();
    }

    private void calcularESetarCubagem(ItemPedido resultado) {
        new CalculoCubagemItemPedido()
                .setItemPedido(resultado)
                .executar();
    }

    /**
     * When the client has tax calculation turned off, no calculator is built and null is passed to
     * RecalculoImpostoItemPedido.
     */
    private void calcularESetar_Impostos(ItemPedido resultado) throws Exception {
        CalculoImpostos calculoImpostos = Util.getClienteFennofen().isCalcularImpostos() ?
                criarCalculoImposto(resultado) : null;

        new RecalculoImpostoItemPedido()
                .setCalculoImpostos(calculoImpostos)
                .setItemPedido(resultado)
                .executar();
    }

    protected abstract CalculoImpostos criarCalculoImposto(ItemPedido resultado) throws Exception;

    /**
     * Runs after taxes, so the flex balance sees the item's final prices for this pass.
     */
    private void calcularESetar_saldoFlex(ItemPedido resultado, ConfigTipoPedido configTipoPedido) {
        new RecalculoSaldoFlexItemPedido()
                .setItemPedido(resultado)
                .setProduto(produto)
                .setConfigTipoPedido(configTipoPedido)
                .executar();
    }

    private void calcularESetar_ValorTotalProdutosSemPercCondPag(ItemPedido resultado) {
        resultado.setValorTotalProdutosSemPercCondPag(
                resultado.calcularValorSemPerDescontoDaCondicao(produto)
        );
    }

    /**
     * Copies the price list's table value into the item's list-price unit value, using the entry
     * that validarParametros already confirmed exists.
     */
    private void setValorUnitarioDeTabela(ItemPedido itemPedido) {
        itemPedido.setValorUnitarioListaPreco(produto.getListaPrecoProduto().getValorTabela());
    }

    /**
     * Picks the base table price. A locked price wins. Otherwise, when valid pre-fixed values
     * exist, option 0 takes the first value and option n takes the n-th (index n-1); for example,
     * option 2 reads index 1. Each of these is passed through the product's interest/discount
     * factors. With none of them, the product's display table price is returned as is, without
     * factors.
     */
    double obterValorUnitarioDeTabelaComJurosCondicao(ItemPedido itemPedido, Produto produto) {
        ListaPrecoProduto listaPrecoProduto = produto.getListaPrecoProduto();
        if(listaPrecoProduto.temPrecoTravado()){
            return Calculo.aplicarFatoresDeJurosDesc(
                    listaPrecoProduto.getPrecoTravado(),
                    produto.getFatoresDeJurosDesc()
            );
        }else if(listaPrecoProduto.temValoresPreFixadosValidos() && itemPedido.getNumOpcaoPrecoPreFixado()==0){
            return Calculo.aplicarFatoresDeJurosDesc(
                    listaPrecoProduto.getValoresPreFixadosValidos().get(0),
                    produto.getFatoresDeJurosDesc()
            );
        }else if(listaPrecoProduto.temValoresPreFixadosValidos()){
            return Calculo.aplicarFatoresDeJurosDesc(
                    listaPrecoProduto.getValoresPreFixadosValidos().get(itemPedido.getNumOpcaoPrecoPreFixado()-1),
                    produto.getFatoresDeJurosDesc()
            );
        }else{
            return produto.getPrecoTabelaExibicao();
        }
    }
}
