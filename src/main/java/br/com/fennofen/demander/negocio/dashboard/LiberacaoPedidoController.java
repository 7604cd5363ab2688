/*
 * Opens the order-release screen, choosing a native Flutter screen or a web page according to an
 * additional-settings flag. The web path builds an intent for the in-app web view. It carries a
 * fixed autologin URL that redirects to the dynamic order-release page, a localized title, and the
 * logged-in seller's e-mail and password. setActivity must be called first, because both paths
 * build and launch their intent from that activity.
 */
package br.com.fennofen.demander.negocio.dashboard;

import android.app.Activity;
import android.content.Intent;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actWebView;
import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderLiberacaoPedidos;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

public class LiberacaoPedidoController {

    private Activity activity;

    public LiberacaoPedidoController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void executar() {
        if (ConfiguracoesAdicionais.getInstance().habilitarFlutterNativoAndroidLiberacaoPedidos()) {
            abrirTelaFlutter();
        } else {
            abrirNoWebview();
        }
    }

    private void abrirTelaFlutter() {
        Intent it = new Intent(activity, actAppDemanderLiberacaoPedidos.class);
        // Started without requesting a result, unlike the web view path.
        activity.startActivity(it);
    }

    private void abrirNoWebview() {
        String url;
        final String email = Util.getVendedorLogado().getEmail();
        final String senha = Util.getVendedorLogado().getSenha();
        // The title is resolved from a string resource, so it follows the device language, unlike
        // the fixed "Dashboard" title used by DashboardController.
        final String tituloTela = RString.obter(R.string.liberacao_de_pedidos);

        // Configuração inicial.
        url = "https://portal.example/public/autologin-mobile?redirect=/dinamico/liberacao-pedidos";

        Intent it = new Intent(activity, actWebView.class);
        it.putExtra("url", url);
        it.putExtra("tituloTela", tituloTela);
        it.putExtra("webviewExtraMobileEmail", email);
        it.putExtra("webviewExtraMobileSenha", senha);
        // Uses the same request code 1111 as the dashboard web view in DashboardController.
        activity.startActivityForResult(it, 1111);
    }
}
