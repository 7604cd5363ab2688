/*
 * Builds an HTML page of print lines and opens it in a WebViewDialog on the context set
 * beforehand. The no-argument executar builds the order's lines twice, for 47- and 32-character
 * printers, each set under a bold heading. The overload shows lines supplied by the caller under
 * an NFe heading. Both versions end with a link to approved printers, and only the no-argument
 * version catches exceptions, showing them in an alert.
 */
package br.com.fennofen.demander.negocio.pedido.menu_contexto;

import android.content.Context;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.HTMLUtils;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.pedido.ConstrucaoListaDadosImpressaoPedido;
import br.com.fennofen.demander.negocio.ui.WebViewDialog;

import java.util.List;

public class ExibicaoListaImpressaoPedido {

    private Pedido pedido;
    private Context context;

    public ExibicaoListaImpressaoPedido setContext(Context context) {
        this.context = context;
        return this;
    }

    public ExibicaoListaImpressaoPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public void executar() {
        try {
            // A separate builder runs for each line width, both over the same order.
            List<String> dadosImpressao47 = new ConstrucaoListaDadosImpressaoPedido().setPedido(pedido).setQtdeCaracteres(47).executar();
            List<String> dadosImpressao32 = new ConstrucaoListaDadosImpressaoPedido().setPedido(pedido).setQtdeCaracteres(32).executar();

            StringBuilder asb = new StringBuilder();
            asb.append(HTMLUtils.toBold("Lista para impressoras 47 caracteres"));
            asb.append("<br>");

            for (String linha : dadosImpressao47) {
                // Lines are appended as they are, so any markup in them is rendered by the
                // WebView, and each line ends with a break tag.
                asb.append(linha);
                asb.append("<br>");
            }

            // An extra break leaves a blank line between the two sections.
            asb.append("<br>");
            asb.append(HTMLUtils.toBold("Lista para impressoras 32 caracteres"));
            asb.append("<br>");

            for (String linha : dadosImpressao32) {
                asb.append(linha);
                asb.append("<br>");
            }

            asb.append("<br>");

            String hrefDemander = HTMLUtils.toLink("https://suporte.example/kb/article/126863/impressoras", "Veja nossas impressoras homologadas");

            asb.append(hrefDemander);
            asb.append("<br>");
            asb.append("<br>");

            WebViewDialog webViewDialog = new WebViewDialog(context);
            webViewDialog.abrirHtml(asb.toString());

        } catch (Exception e) {
            // Any failure while building or displaying the page is shown in an alert on the same
            // context and does not reach the caller.
            MetodosBaseActivity.ExibeExceptionAlert(context, e);
        }
    }

    /**
     * Unlike the method above, nothing is caught here, so exceptions reach the caller, and
     * dadosImpressao must not be null because it is iterated.
     */
    public void executar(List<String> dadosImpressao) {
        StringBuilder asb = new StringBuilder();
        asb.append(HTMLUtils.toBold("Lista impressão da NFe"));
        asb.append("<br>");

        for (String linha : dadosImpressao) {
            asb.append(linha);
            asb.append("<br>");
        }

        asb.append("<br>");

        String hrefDemander = HTMLUtils.toLink("https://suporte.example/kb/article/126863/impressoras", "Veja nossas impressoras homologadas");

        asb.append(hrefDemander);
        asb.append("<br>");
        asb.append("<br>");

        WebViewDialog webViewDialog = new WebViewDialog(context);
        webViewDialog.abrirHtml(asb.toString());
    }
}
