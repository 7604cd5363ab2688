package br.com.fennofen.demander.negocio.modulos.modulo_registro_cobranca;

import android.app.Activity;

import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.negocio.ui.WebViewDialog;

import java.util.List;

/**
 * Shows on screen the receipt of a payment as it would be printed, at 47 and at 32 columns.
 */
public class RecebimentoFinanceiroPreviewImpressaoReciboController {

    private Activity activity;
    private RecebimentoFinanceiro registroCobranca;

    public RecebimentoFinanceiroPreviewImpressaoReciboController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public RecebimentoFinanceiroPreviewImpressaoReciboController setRegistroCobranca(RecebimentoFinanceiro registroCobranca) {
        this.registroCobranca = registroCobranca;
        return this;
    }

    public void executar() throws Exception {
        StringBuilder html = new StringBuilder("<pre>");
        adicionar(html, "Impressoras 47 caracteres", registroCobranca.montarListaImpressaoRecibo(47));
        adicionar(html, "Impressoras 32 caracteres", registroCobranca.montarListaImpressaoRecibo(32));
        html.append("</pre>");
        new WebViewDialog(activity).abrirHtml(html.toString());
    }

    private static void adicionar(StringBuilder html, String titulo, List<String> linhas) {
        html.append("<b>").append(titulo).append("</b><br>");
        for (String linha : linhas) {
            html.append(linha.replace("&", "&amp;").replace("<", "&lt;")).append("<br>");
        }
        html.append("<br>");
    }
}
