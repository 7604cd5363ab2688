/*
 * Warns through a delayed toast when a product's quantity does not match its allowed packaging
 * multiples. A caller sets the product (which also loads its price-list entry), a UI Handler and
 * the quantity, then calls executar. executar cancels any pending toast and then checks in turn: a
 * price-list entry exists, the logged-in seller requires packaging validation, the product forbids
 * fractional sales, the quantity is incompatible, and the order type does not turn the check off.
 * No exception is thrown for a mismatch; both the alert-only and the block settings lead to the
 * same scheduled toast.
 */
package br.com.fennofen.demander.negocio.itempedido.alertas;

import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import java.util.Timer;
import java.util.TimerTask;

public class AlertaQuebraQtdeEmabalagem {

    /**
     * Static, so it is shared by all instances: each run cancels a toast scheduled by an earlier
     * one, and quick successive edits leave only the last warning.
     */
    private static Timer mTimer;
    private ListaPrecoProduto listaPrecoProduto;
    private Handler mTimerHandler;
    private Produto produto;
    private double quantidadeComparacao;

    /**
     * The product must not be null, because its price-list entry is read here at once.
     */
    public AlertaQuebraQtdeEmabalagem setProduto(Produto produto) {
        this.produto = produto;
        this.listaPrecoProduto = produto.getListaPrecoProduto();
        return this;
    }

    public AlertaQuebraQtdeEmabalagem setmTimerHandler(Handler mTimerHandler) {
        this.mTimerHandler = mTimerHandler;
        return this;
    }

    public AlertaQuebraQtdeEmabalagem setQuantidadeComparacao(double quantidadeComparacao) {
        this.quantidadeComparacao = quantidadeComparacao;
        return this;
    }

    public void executar() throws Exception {
        if (mTimer != null)
            mTimer.cancel();

        if (listaPrecoProduto != null) {
            if (!Util.getVendedorLogado().precisaValidarQtdePorEmbalagem())
                return;

            if (produto.permiteVendaFracionada()) return;

            if (!listaPrecoProduto.isQtdeVendaCompativelComEmbalagem(quantidadeComparacao)) {

                if (PedidoEmEdicao.getInstance().getConfigTipoPedido().naoValidarQuebraEmbalagem())
                    return;

                if (PedidoEmEdicao.getInstance().getConfigTipoPedido().somenteAlertarQuebraEmbalagem()) {
                    exibirToast();
                }

                if (PedidoEmEdicao.getInstance().getConfigTipoPedido().impedirVendaComQuebraEmbalagem()) {
                    exibirToast();
                }
            }
        }
    }

    private void exibirToast() {
        // The TimerTask fires on the timer's background thread after 1000 ms and posts the toast
        // through mTimerHandler, so setmTimerHandler must be called before executar.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.post(() -> {
                    MyToast.rapidoComFundoPreto(getMensagem(), 80);
                });
            }
        }, 1000);
    }

    /**
     * The message is built from a string resource holding the product's code and description plus
     * the list of allowed multiples.
     */
    private String getMensagem() {
        return String.format(MyApplication.getContext().getString(R.string.ProdutoMultiplosNaoValidos),
                produto.getCodigoEDescricao(),
                listaPrecoProduto.obterTodosMultiplosPermitidosParaMsg());
    }

}
