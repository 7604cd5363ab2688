/*
 * Validates one order item by running a fixed sequence of checks picked by the validation type. A
 * caller sets the item through the fluent setters, optionally marks that the order is being saved
 * and changes the type, then calls executar. Each private step builds one validator, passes it the
 * item and runs it. No step catches exceptions, so the first failing check stops the rest of the
 * sequence. Whether the discount, markup and flex-balance checks run depends on the saving flag,
 * global price-policy configuration and the order-type configuration from the PedidoEmEdicao
 * singleton.
 */
package br.com.fennofen.demander.negocio.itempedido;

import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.itempedido.validacao.UcValidaSaldoFlexDoItemPedido;
import br.com.fennofen.demander.negocio.itempedido.validacao.UcValidarProdutosComValorTabelaMaiorQueZero;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoAcrescimoMaximoItemPedido;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoPercentualDescontoDoItemPedido;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoPoliticaRestricaoProduto;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoPromocaoItemPedido;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoQtdeAbaixoDaMinima;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoQuebraQtdeEmbalagem;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoSaldoEstoqueInsuficiente;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoValorNegativo;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoValorRedespacho;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoValorUnitarioZerado;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoVendaFracionaria;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoLimiteDeCredito;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.TipoValidacaoItemPedido;

public class FluxoValidacaoRegrasItemPedido {

    /**
     * Item read by every step; it must be set before executar, which calls carregarDadosProduto on
     * it first, so a null item throws NullPointerException before any check runs.
     */
    private ItemPedido itemPedido;
    /**
     * Only ever switched on, never back off; when true, podeValidarSaldoFlex allows the
     * flex-balance check whatever the flex calculation setting is.
     */
    private boolean estaSalvandoPedido = false;
    /**
     * Defaults to COMPLETA, so a caller that never sets a type gets the full sequence.
     */
    private TipoValidacaoItemPedido tipoValidacaoItemPedido = TipoValidacaoItemPedido.COMPLETA;

    public FluxoValidacaoRegrasItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public FluxoValidacaoRegrasItemPedido estaSalvandoPedido() {
        this.estaSalvandoPedido = true;
        return this;
    }

    public FluxoValidacaoRegrasItemPedido setTipoValidacaoItemPedido(TipoValidacaoItemPedido tipoValidacaoItemPedido) {
        this.tipoValidacaoItemPedido = tipoValidacaoItemPedido;
        return this;
    }

    /**
     * Product data is loaded and liberarItem is called before the switch, so both happen even when
     * the chosen branch ends up running no check.
     */
    public void executar() throws Exception {
        itemPedido.carregarDadosProduto();
        itemPedido.liberarItem();

        switch (tipoValidacaoItemPedido) {
            // Only the price checks run here, and validarDescontosDoItem gates all three together,
            // so with the price-policy module enabled this branch does nothing.
            case SOMENTE_ALTERACAO_VALOR_UNITARIO:
                if (validarDescontosDoItem()) {
                    validarDesconto();
                    validarAcrescimo();
                    validarValorNegativo();
                }
                break;

            case COMPLETA:
                validarValorZerado();
                validarQtdeEmbalagem();
                validarVendaFracionada();
                validarQtdeMinima();
                validarValorNegativo();
                validarValorRedespacho();
                validarSaldoEstoque();
                validarProdutoBloqueioPorFilial();
                // The flex balance is checked once per full run: here, before the credit limit,
                // promotion and discount checks, when the client allows exceeding the minimum
                // discount; otherwise after the markup and discount checks.
                if (Util.getClienteFennofen().isPermitirExcederDescontoMinimo())
                    validarSaldoFlex();
                // The credit limit is checked against
                // ItemPedidoRealmModel.valorTotalComImpostos(), which receives nothing from this
                // item.
                validarLimiteDeCredito();
                validarPromocao();
                // Unlike the unit-value branch, markup is checked before discount here, and the
                // negative-value check has already run earlier in the sequence.
                if (validarDescontosDoItem()) {
                    validarAcrescimo();
                    validarDesconto();
                }
                if (!Util.getClienteFennofen().isPermitirExcederDescontoMinimo())
                    validarSaldoFlex();
                break;
        }
    }

    /**
     * Zero unit value is checked first, then the table-value check, both on the same item.
     */
    private void validarValorZerado() throws Exception {
        new ValidacaoValorUnitarioZerado()
                .setItemPedido(itemPedido)
                .executar();
        new UcValidarProdutosComValorTabelaMaiorQueZero()
                .setItemPedido(itemPedido)
                .executar();
    }

    private void validarQtdeEmbalagem() throws Exception {
        new ValidacaoQuebraQtdeEmbalagem()
                .setItemPedido(itemPedido)
                .executar();
    }

    private void validarVendaFracionada() throws Exception {
        new ValidacaoVendaFracionaria()
                .setItemPedido(itemPedido)
                .executar();
    }

    private void validarQtdeMinima() throws Exception {
        new ValidacaoQtdeAbaixoDaMinima()
                .setItemPedido(itemPedido)
                .executar();
    }

    private void validarValorNegativo() throws Exception {
        new ValidacaoValorNegativo()
                .setItemPedido(itemPedido)
                .executar();
    }

    private void validarValorRedespacho() throws Exception {
        new ValidacaoValorRedespacho()
                .setItemPedido(itemPedido)
                .executar();
    }

    /**
     * The stock check is given the product and the item quantity rather than the item itself, with
     * its toast turned off.
     */
    private void validarSaldoEstoque() throws Exception {
        new ValidacaoSaldoEstoqueInsuficiente()
                .setProduto(itemPedido.getProduto())
                .setQuantidadeComparacao(itemPedido.getQuantidade())
                .setNaoMostrarToast()
                .executar();
    }

    private void validarProdutoBloqueioPorFilial() throws Exception {
        new ValidacaoPoliticaRestricaoProduto()
                .setItemPedido(itemPedido)
                .executar();
    }

    /**
     * The flex check also needs the unique id of the order currently being edited, taken from
     * PedidoEmEdicao.
     */
    private void validarSaldoFlex() throws Exception {
        if (podeValidarSaldoFlex()) {
            new UcValidaSaldoFlexDoItemPedido()
                    .setItemPedido(itemPedido)
                    .setUniqueIdPedido(PedidoEmEdicao.getInstance().getUniqueIdPedido())
                    .executar();
        }
    }

    private void validarLimiteDeCredito() throws Exception {
        new ValidacaoLimiteDeCredito().precisaBloquear(ItemPedidoRealmModel.valorTotalComImpostos());
    }

    private void validarPromocao() throws Exception {
        new ValidacaoPromocaoItemPedido()
                .setItemPedido(itemPedido)
                .executar();
    }

    private void validarAcrescimo() throws Exception {
        new ValidacaoAcrescimoMaximoItemPedido()
                .setItemPedido(itemPedido)
                .executar();
    }

    private void validarDesconto() throws Exception {
        new ValidacaoPercentualDescontoDoItemPedido()
                .setItemPedido(itemPedido)
                .setPercentualDesconto(itemPedido.getPercentualDesconto())
                .validarDescontoAplicado();
    }

    /**
     * Example: not saving and flex calculated by price-list band gives false, so the flex check is
     * skipped while editing and only runs once estaSalvandoPedido has been called.
     */
    private boolean podeValidarSaldoFlex() {
        if (estaSalvandoPedido) return true;

        return !ConfiguracoesAdicionais.getInstance().isTipoCalculoFlexPorFaixaListaPreco();
    }

    /**
     * An enabled price-policy module returns false before the order type is consulted; otherwise
     * the checks run unless the order type is set to ignore discount validations.
     */
    private boolean validarDescontosDoItem() {
        if (ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaHabilitado()) return false;
        return !PedidoEmEdicao.getInstance().getConfigTipoPedido().isIgnorarValidacoesDesconto();
    }

}
