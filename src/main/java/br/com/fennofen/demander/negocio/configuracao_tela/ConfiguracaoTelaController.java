/*
 * Holds a Context and a screen name set through chained setters; executar then runs the settings
 * builder that matches that name, and any other name does nothing.
 */
package br.com.fennofen.demander.negocio.configuracao_tela;

import android.content.Context;

public class ConfiguracaoTelaController {

    private Context context;
    private String tela;

    public ConfiguracaoTelaController setContext(Context context) {
        this.context = context;
        return this;
    }

    public ConfiguracaoTelaController setTela(String tela) {
        this.tela = tela;
        return this;
    }

    /**
     * setTela must be called first, since a null tela throws NullPointerException at equals.
     */
    public void executar() {
        // identifica a tela e executa a configuração correspondente
        if (tela.equals("br.com.fennofen.demander.aplicacao.activities.actPedidoRapido")) {
            new ConfigTelaPedidoRapido().setContext(context).setTela(tela).executar();
        }
    }
}
