/*
 * Edits an order item's unit sale price. inicializar restores the item from Realm and shows its
 * sale price, or shows the product's list price when no item is stored. Each typed price is
 * clamped at zero, set on the item, spread as a manual discount over the price policies, and the
 * item is then recalculated and validated.
 */
package br.com.fennofen.demander.negocio.pedidorapido.edt_preco;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedidorapido.EdtPedidoRapidoCustomController;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.UcRatearDescontoManualNasPoliticasDePreco;
import br.com.fennofen.framework.util.Formatacao;

public class EdtPrecoController extends EdtPedidoRapidoCustomController {


    @Override
    public void recalcularItem() throws Exception {
        EdtPrecoCalculo precoCalculo = new EdtPrecoCalculo(this);
        precoCalculo.recalcularValoresDoItem(itemPedido, PedidoEmEdicao.getInstance().getConfigTipoPedido());
    }

    @Override
    public void inicializar() throws Exception {
        // Replaces itemPedido with the stored item for this product, which is null when none has
        // been saved.
        itemPedido = ItemPedidoRealmModel.resturarItemDoBanco(realm, itemPedido, produto.getCodigo());

        if (itemPedido != null) {
            edtValorUnitarioDeVenda.setText(itemPedido.getValorUnitarioDeVenda());
            produto.setItemPedido(itemPedido);
            recalcularEValidarItem();
            return;
        }

        // Without a stored item only the field is filled; no item is created or recalculated here.
        double valorTabela = produto.getPrecoListagemEmDouble(realm);
        edtValorUnitarioDeVenda.setText(valorTabela);
    }

    @Override
    public void onAlterarText(String textoDigitado) {

        try {

            this.carregarItemPedidoDoBanco();
            // Typing before an item exists changes nothing.
            if (itemPedido == null) return;

            double novoValor = Formatacao.obterDoubleDaString(textoDigitado);
            novoValor = novoValor < 0 ? 0 : novoValor;

            this.itemPedido.setValorUnitarioDeVenda(novoValor);
            this.calcularPoliticasPrecoDescontoManaul(itemPedido, itemPedido.getValorUnitarioDeVenda());

            recalcularEValidarItem();

        } catch (Exception e) {
           MetodosBaseActivity.ExibeExceptionAlert(this.activity, e);
        }

    }

    public void calcularPoliticasPrecoDescontoManaul(ItemPedido itemPedido, double novoValor) {

        // A zero price, including a typed negative clamped to zero, leaves the policies untouched.
        if (novoValor <= 0) return;

        // Percentage drop from the table price: table 10 and new price 8 give (10 - 8) / 10 * 100
        // = 20, while a price above table gives a negative value.
        double porcentagemDesconto =
                ((itemPedido.getValorUnitarioDeTabela() - novoValor)
                        / itemPedido.getValorUnitarioDeTabela())
                        * 100;

        UcRatearDescontoManualNasPoliticasDePreco ucRatear =
                new UcRatearDescontoManualNasPoliticasDePreco(itemPedido, porcentagemDesconto);

        ucRatear.executar();
    }



}
