/*
 * Opens the dashboard web page in the in-app web view for the logged-in seller, but only when that
 * seller may see the dashboard button. It builds an autologin URL that redirects to the mobile
 * dashboard and may name the selected seller. The seller's e-mail and password go to the web view
 * as intent extras. setActivity must be called before abrirWebviewDashboard, because both the
 * intent and the launch use that activity.
 */
package br.com.fennofen.demander.negocio.dashboard;

import android.app.Activity;
import android.content.Intent;

import br.com.fennofen.demander.aplicacao.activities.actWebView;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;

public class DashboardController {

    private Activity activity;

    public DashboardController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void abrirWebviewDashboard() {
        // Without the dashboard permission the method returns silently. Nothing is launched and no
        // feedback is shown.
        if (!Util.getVendedorLogado().exibirBotaoDashboard()) {
            return;
        }

        String url;
        final Vendedor vendedorLogado = Util.getVendedorLogado();
        final String email = vendedorLogado.getEmail();
        final String senha = vendedorLogado.getSenha();

        // Configuração inicial.
        url = String.format("%sredirect=/dashboard-mobile?idEmpresa=", "https://portal.example/public/autologin-mobile?");

        // In sales-team mode, codVendedor is added only when the selected seller differs from the
        // logged-in one. The "%%" escapes format, producing "%26", a percent-encoded "&", so the
        // parameter stays inside the redirect value.
        if (ConfigGlobais.getInstance().vendedorHabilitadoParaEquipeDeVendas()) {
            Vendedor vendedorLogadoModoEquipeDeVendas = Util.getVendedorSelecionado();
            if (!vendedorLogadoModoEquipeDeVendas.getIdVendedor().equals(vendedorLogado.getIdVendedor())) {
                url += String.format("%%26codVendedor=%s", vendedorLogadoModoEquipeDeVendas.getCodigo());
            }
        }

        Intent it = new Intent(activity, actWebView.class);
        it.putExtra("url", url);
        it.putExtra("tituloTela", "Dashboard");
        it.putExtra("webviewExtraMobileEmail", email);
        it.putExtra("webviewExtraMobileSenha", senha);
        // Launched for a result with request code 1111, so the calling activity receives the
        // outcome in onActivityResult under that code.
        activity.startActivityForResult(it, 1111);
    }
}
