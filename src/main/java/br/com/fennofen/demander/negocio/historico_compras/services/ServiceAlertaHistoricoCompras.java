/*
 * Debounces purchase-history alerts for order items on the main thread: each alertar call cancels
 * any pending check and schedules a new one 800 ms later, so only the last item entered within
 * that window is checked. All state is static and shared, so inicializar must run first to give
 * the client its UcAlertarHistoricoCompras, and both limparCache overloads forward to it. Alerts
 * arrive as exceptions from executar and are shown through MetodosBaseActivity.ExibeExceptionAlert
 * with the given context.
 */
package br.com.fennofen.demander.negocio.historico_compras.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.negocio.historico_compras.uc.UcAlertarHistoricoCompras;

public class ServiceAlertaHistoricoCompras {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static UcAlertarHistoricoCompras controler;
    private static Runnable runnableAlerta;

    public static void inicializar(Cliente cliente) {
        controler = new UcAlertarHistoricoCompras()
                .setCliente(cliente);
    }

    public static void limparCache() {
        if (controler != null)
            controler.limparCache();
    }

    public static void limparCache(Produto produto) {
        if (controler != null)
            controler.limparCache(produto);
    }

    public static void alertar(Context context, ItemPedido itemPedido) {
        try {
            // Cancelling happens before the null checks, so a call with a null item still drops a
            // pending check.
            if (runnableAlerta != null)
                handler.removeCallbacks(runnableAlerta);

            if (itemPedido == null || controler == null)
                return;

            // The lambda reads the static controler when it runs, not when it is scheduled, so an
            // inicializar call before the delay ends changes which client is checked.
            runnableAlerta = () -> {
                try {
                    controler
                            .setProduto(itemPedido.getProduto())
                            .setQtdeVenda(itemPedido.getQuantidade())
                            .setPrecoVenda(itemPedido.getValorUnitarioDeVenda())
                            .executar();
                } catch (Exception e) {
                    MetodosBaseActivity.ExibeExceptionAlert(context, e);
                }
            };

            handler.postDelayed(runnableAlerta, 800);
        } catch (Exception e) {
            // ignored
        }
    }

}
