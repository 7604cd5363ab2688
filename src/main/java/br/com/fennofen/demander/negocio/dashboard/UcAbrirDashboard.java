/*
 * Use case that opens the dashboard in one of two ways. A screen behaviour passed through
 * setComportamentoTela takes precedence. When none was given, the behaviour is read from the
 * additional settings on the first run. FLUTTER_ONLINE opens the generic Flutter page. Every other
 * behaviour delegates to DashboardController, which still applies its own permission check.
 */
package br.com.fennofen.demander.negocio.dashboard;

import android.app.Activity;

import br.com.fennofen.demander.flutter.negocio.app_demander.page_generica.AbrirPageGenerica;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.ComportamentoTela;

public class UcAbrirDashboard {

    private Activity activity;
    private ComportamentoTela comportamentoTela;

    public UcAbrirDashboard setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public UcAbrirDashboard setComportamentoTela(ComportamentoTela comportamentoTela) {
        this.comportamentoTela = comportamentoTela;
        return this;
    }

    public void executar() {
        // The resolved behaviour is stored back into the field. A later executar on the same
        // instance reuses it without reading the settings again.
        if (this.comportamentoTela == null) {
            this.comportamentoTela = ComportamentoTela.fromInt(ConfiguracoesAdicionais.getInstance().comportamentoTelaDashboardAndroid());
        }

        if (this.comportamentoTela.equals(ComportamentoTela.FLUTTER_ONLINE)) {
            AbrirPageGenerica.dashboard(activity);
            return;
        }

        // A new controller is built on each call, receiving only the activity; the behaviour value
        // is not passed on.
        new DashboardController()
                .setActivity(activity)
                .abrirWebviewDashboard();
    }
}
