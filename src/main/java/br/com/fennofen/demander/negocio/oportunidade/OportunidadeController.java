/*
 * Opens the opportunities screen: the native activity when the opportunities module is enabled in
 * the additional settings, otherwise a web view showing a fixed landing page. Both paths share the
 * screen title and the ACT_OPORTUNIDADE request code.
 */
package br.com.fennofen.demander.negocio.oportunidade;

import android.app.Activity;
import android.content.Intent;

import br.com.fennofen.demander.aplicacao.activities.actOportunidades;
import br.com.fennofen.demander.aplicacao.activities.actWebView;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

public class OportunidadeController {
    private Activity activity;

    public OportunidadeController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void abrirWebviewOportunidade() {
        Intent it;
        // This flag alone decides between the native screen and the web page.
        if (ConfiguracoesAdicionais.getInstance().moduloOportunidadesIsAtivo()) {
            it = new Intent(this.activity, actOportunidades.class);
        } else {
            Util.getVendedorLogado();

            String url = "https://android.vendas.example/landingpage-modulo-oportunidades";

            it = new Intent(activity, actWebView.class);
            it.putExtra("url", url);
        }

        // Set after the branch, so both destinations receive the same title.
        it.putExtra("tituloTela", "Oportunidades");
        activity.startActivityForResult(it, RequestCode.ACT_OPORTUNIDADE);
    }
}
