/*
 * Shows a product's display observation in a dialog: as a web view when the text is HTML, or as a
 * plain alert otherwise. Context and product are set fluently before executar, and any failure is
 * shown as an exception alert.
 */
package br.com.fennofen.demander.negocio.produto;

import android.content.Context;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.HtmlHelper;
import br.com.fennofen.demander.negocio.ui.WebViewDialog;
import br.com.fennofen.framework.ui.Messages;

public class VisualizacaoObservacaoProduto {

    private Context context;
    private Produto produto;

    public VisualizacaoObservacaoProduto setContext(Context context) {
        this.context = context;
        return this;
    }

    public VisualizacaoObservacaoProduto setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public void executar() {

        try {

            // HtmlHelper decides the mode from the same text that is later displayed.
            if(HtmlHelper.isHtml(produto.getObservacaoParaExibicao())) {
                this.exibirEmHtml();
            }
            else {
                this.exibirEmTexto();
            }
        }
        catch (Exception ex) {
            // Catches failures from either display path, including an unset produto, and reports
            // them through the context.
            MetodosBaseActivity.ExibeExceptionAlert(context, ex);
        }
    }

    private void exibirEmTexto() {
        // The product description becomes the alert title.
        Messages.ExibeAlertDialog(this.context, produto.getDescricao(), produto.getObservacaoParaExibicao());
    }

    private void exibirEmHtml() {

        // Links in the HTML may be opened in the external browser.
        new WebViewDialog(context)
            .setPermiteAbrirLinkNoNavegador()
            .abrirHtml(produto.getObservacaoParaExibicao());

    }
}
