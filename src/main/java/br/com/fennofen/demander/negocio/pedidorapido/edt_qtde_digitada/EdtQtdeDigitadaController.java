/*
 * Binds a quick-order quantity field to an order item. `inicializar` must run after `setEdtQtde`.
 * It picks decimal or integer keys, restores the saved item, sets up the grid or clears the click
 * listener, then fills the field and recalculates. `onAlterarText` loads or creates the item,
 * stores the typed quantity and recalculates and validates it. `recalcularItem` passes the current
 * order's type configuration to `EdtQtdeDigitadaCalculo`.
 */
package br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_digitada;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.itempedido.grade.GradePrimeiraGeracaoController;
import br.com.fennofen.demander.negocio.itempedido.novo.CriacaoNovoItemPedidoRapido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedidorapido.EdtPedidoRapidoCustomController;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.NumberKeyDecimalListener;
import br.com.fennofen.framework.util.NumberKeyIntegerListener;

public class EdtQtdeDigitadaController extends EdtPedidoRapidoCustomController {

    public MyDoubleEditText edtQtde;

    public EdtQtdeDigitadaController setEdtQtde(MyDoubleEditText edtQtde) {
        this.edtQtde = edtQtde;
        return this;
    }

    @Override
    public void recalcularItem() throws Exception {
        new EdtQtdeDigitadaCalculo(this)
                .recalcularValoresDoItem(itemPedido, PedidoEmEdicao.getInstance().getConfigTipoPedido());
    }

    @Override
    public void inicializar() throws Exception {

        // If the product's price list allows fractional sales, the field accepts decimals;
        // otherwise it accepts integer digits only.
        if (produto.getListaPrecoProduto().getPermiteVendaFracionaria())
            edtQtde.setKeyListener(new NumberKeyDecimalListener());
        else
            edtQtde.setKeyListener(new NumberKeyIntegerListener());

        // The restore must run before the grid setup, because the grid controller receives this
        // `itemPedido` as the item being edited.
        itemPedido = ItemPedidoRealmModel.resturarItemDoBanco(
                realm, itemPedido, produto.getCodigo());

        inicializarEdtParaGradeSimples();

        if (itemPedido != null) {
            // The "0.##" pattern drops trailing zeros, so 2.50 becomes "2.5" and 3.0 becomes "3".
            // Any comma separator is then turned into a dot.
            String quantidadeFormatada = Formatacao.FormatDouble("0.##", itemPedido.getQuantidade());
            quantidadeFormatada = quantidadeFormatada.replace(",", ".");

            edtQtde.setText(quantidadeFormatada);
            produto.setItemPedido(itemPedido);
            recalcularEValidarItem();
        } else
            edtQtde.setText("0");

    }


    @Override
    public void onAlterarText(String texto) {
        try {
            carregarItemPedidoDoBanco();

            if (itemPedido != null
                    && ConfiguracoesAdicionais.getInstance().utilizarRedespacho()) {
                // With redespacho enabled, the item is reloaded from the database even when one is
                // already loaded.
                itemPedido = ItemPedidoRealmModel.forcarResturauracaoDoItemDoBanco(
                        realm, itemPedido, produto.getCodigo());
            }

            if (itemPedido == null) {

                // A new item uses option 0, no prefixed value and the locked price from the price
                // list. Its unit sale value comes from the unit price field.
                itemPedido = new CriacaoNovoItemPedidoRapido()
                        .setProduto(produto)
                        .setNumOpcaoPrefixado(0)
                        .setValorTravado(produto.getListaPrecoProduto().getPrecoTravado())
                        .setValorPreFixado(null)
                        .setRealm(realm)
                        .executar();

                itemPedido.setValorUnitarioDeVenda(edtValorUnitarioDeVenda.getValue());
            }

            double quantidade = Formatacao.obterDoubleDaString(texto);

            // A negative entry is stored as zero, so "-3" gives a quantity of 0.
            if (quantidade < 0) {
                quantidade = 0;
            }

            itemPedido.setQuantidade(quantidade);


            recalcularEValidarItem();

        } catch (Exception ex) {
            // Errors are shown as an alert instead of being thrown, since this runs from text
            // changes and grid callbacks.
            MetodosBaseActivity.ExibeExceptionAlert(activity, ex);
        }
    }

    private void inicializarEdtParaGradeSimples() {

        if (produto.temGrade()) {
            gradePrimeiraGeracaoController = new GradePrimeiraGeracaoController()
                    .setActivity(activity)
                    .setProduto(produto)
                    .setItemPedidoEdicao(itemPedido)
                    .setEdtQuantidade(edtQtde)
                    .setExecutarAoSalvar(valor -> onAlterarText(String.valueOf(valor)))
                    .inicializar();
        } else {
            // Without a grid, tapping the field opens nothing.
            edtQtde.setOnClickListener(null);
        }
    }


}
