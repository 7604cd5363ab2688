/*
 * Binds the edtValorRedespacho field to the order item stored in Realm for one product. The
 * builder setters supply the views, product, context and Realm. inicializar loads the stored value
 * into the field and shows or hides linearRedespacho, and alterarValorRedespacho writes each
 * edited value back. Both loading and saving re-read the item by product code through
 * ItemPedidoRealmModel.resturarItemDoBanco into the shared itemPedido field. The setters must run
 * before inicializar, and inicializar must run before any edit, because the error display on the
 * save path needs the Handler that inicializar creates.
 */
package br.com.fennofen.demander.negocio.pedidorapido.edt_valor_redespacho;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.realm.model.ItemPedidoRealmModel;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;

public class EdtValorRedespachoController {

    public Activity context;
    private Realm realm;
    private Produto produto;
    private ItemPedido itemPedido;
    private Handler mHandler;
    public MyDoubleEditText edtValorRedespacho;
    public LinearLayout linearRedespacho;

    public EdtValorRedespachoController setEdtValorRedespacho(MyDoubleEditText edtValorRedespacho) {
        this.edtValorRedespacho = edtValorRedespacho;
        return this;
    }

    public EdtValorRedespachoController setLinearRedespacho(LinearLayout linearRedespacho) {
        this.linearRedespacho = linearRedespacho;
        return this;
    }

    public EdtValorRedespachoController setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public EdtValorRedespachoController setContext(Activity context) {
        this.context = context;
        return this;
    }

    public EdtValorRedespachoController setRealm(Realm realm) {
        this.realm = realm;
        return this;
    }

    public void inicializar() throws Exception {
        // new Handler() binds to the calling thread's Looper, so inicializar must run on a thread
        // that has one; this handler is later passed to the error display in
        // salvarValorRedespachoNoItemRealm.
        mHandler = new Handler();
        restaurarValor();
    }

    private void restaurarValor() throws Exception {
        this.itemPedido = ItemPedidoRealmModel.resturarItemDoBanco(realm, this.itemPedido, produto.getCodigo());
        // A stored item's own value wins; with no item yet, the product's price-list value is
        // shown instead.
        double valor = itemPedido != null
                ? itemPedido.getValorUnitarioRedespacho()
                : this.produto.getListaPrecoProduto().getValorUnitarioRedespacho();
        edtValorRedespacho.setText(valor);
        // The layout is visible only for an item that exists with a positive quantity; a missing
        // item or a quantity of 0 hides it, even though the field was still filled.
        if (itemPedido != null && itemPedido.getQuantidade() > 0) {
            ViewUtils.exibirView(linearRedespacho);
        } else {
            ViewUtils.ocultarView(linearRedespacho);
        }
    }

    public void alterarValorRedespacho(String value) {
        double valor;
        // An empty field is saved as 0 rather than parsed, so clearing the field zeroes the stored
        // value.
        if(value.isEmpty()) {
            valor = 0;
            salvarValorRedespachoNoItemRealm(valor);
        }else{
            valor = Formatacao.obterDoubleDaString(value);
            salvarValorRedespachoNoItemRealm(valor);
        }
    }

    private void salvarValorRedespachoNoItemRealm(double valor) {
        try {
            this.itemPedido = ItemPedidoRealmModel.resturarItemDoBanco(realm, this.itemPedido, this.produto.getCodigo());
            // If no item is stored for this product, the edit is dropped with no message.
            if (itemPedido == null) {
                return;
            }
            itemPedido.setValorUnitarioRedespacho(valor);
            // The item is saved to Realm and then registered with the PedidoEmEdicao singleton, so
            // the order being edited also holds the new value.
            ItemPedidoRealmModel.converterESalvarItemPedidoNoRealmDB(realm, itemPedido);
            PedidoEmEdicao.getInstance().adicionarItemPedido(itemPedido);
        } catch (Exception e) {
            // Any failure in the reload, save or registration is shown through MetodosBaseActivity
            // using the Activity and Handler set earlier, and the method then returns normally.
            MetodosBaseActivity.ExibirRunableException(context, e, mHandler);
        }
    }
}
