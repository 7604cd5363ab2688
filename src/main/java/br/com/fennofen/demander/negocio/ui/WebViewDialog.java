/*
 * Shows HTML fragments inside an AlertDialog through one WebView that the constructor builds and
 * configures. Each open method wraps the fragment in a full HTML page, Base64-encodes it and loads
 * it into that WebView, then sets the WebView as the dialog's view. Link handling depends on the
 * WebViewClient in force. The inner Callback keeps navigation inside the view. When configuration
 * allows, setPermiteAbrirLinkNoNavegador swaps it for a client that hands links to an external
 * app, so it has to be called before the dialog is shown.
 */
package br.com.fennofen.demander.negocio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.fennofen.demander.R;

import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

import java.io.UnsupportedEncodingException;

public class WebViewDialog {

    private Context context;
    /**
     * Package-visible and reused by both open methods, so every dialog from one instance shows the
     * same WebView and the page it last loaded.
     */
    WebView browser;

    public WebViewDialog(Context context) {
        this.context = context;
        this.browser = new WebView(context);
        // Default client; setPermiteAbrirLinkNoNavegador may replace it later.
        this.browser.setWebViewClient(new Callback());
        this.browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.browser.getSettings().setJavaScriptEnabled(true);
        // Passing true also clears disk-cached files, so content from earlier sessions is not
        // reused.
        this.browser.clearCache(true);
        this.browser.getSettings().setUseWideViewPort(true);
        this.browser.getSettings().setDomStorageEnabled(true);
    }

    /**
     * Keeps clicked links inside this WebView: the URL is loaded here, and returning false lets
     * the WebView continue the navigation itself instead of passing it to another app.
     */
    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            browser.loadUrl(url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    public WebViewDialog setPermiteAbrirLinkNoNavegador() {
        // When the configuration flag is off, the Callback client stays in place and links keep
        // opening inside the dialog.
        if (!ConfiguracoesAdicionais.getInstance().permiteAbrirLinkDoWebViewNoNavegador()) {
            return this;
        }
        // Replaces the client entirely, so Callback's in-view link loading no longer applies to
        // this WebView.
        this.browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browse);
                // Returning true cancels the load in the WebView, so the URL is shown only by
                // whatever app handles the ACTION_VIEW intent. If no app handles it, startActivity
                // throws ActivityNotFoundException.
                return true;
            }
        });
        return this;
    }

    public void abrirHtml(String html){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.context, androidx.appcompat.R.style.Theme_AppCompat_Dialog));
        alertDialogBuilder.setTitle(RString.obter(R.string.observacao));

        // The viewport fixes the layout width at 300 CSS pixels, and min-height keeps an empty or
        // tiny fragment from collapsing the dialog body.
        String htmlToLoad = "<!DOCTYPE html><html>" +
                " <head>" +
                " <meta name=\"viewport\" charset=\"UTF-8\" content=\"width=300\"/>" +
                " </head>" +
                " <body style =\"min-height:50px\">" + html + "</body>" +
                " </html>";

        String encodedHtml = null;
        try {
            // Base64 hands the UTF-8 bytes to loadData unchanged, so characters such as '#' or '%'
            // in the fragment are not read as URL syntax.
            encodedHtml = Base64.encodeToString(htmlToLoad.getBytes("UTF-8"), Base64.DEFAULT);
            browser.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        } catch (UnsupportedEncodingException e) {
            // Reached only when UTF-8 encoding throws; the raw markup is then passed without
            // Base64.
            browser.loadData(htmlToLoad, "text/html; charset=utf-8", "utf-8");
        }


        alertDialogBuilder.setView(this.browser);
        // The exit button only dismisses the dialog; the WebView keeps the loaded page.
        alertDialogBuilder.setNegativeButton(RString.obter(R.string.sair),
                ((di, id) -> di.dismiss()));
        alertDialogBuilder.show();
    }

    /**
     * Builds and loads the page the same way as abrirHtml, but with a caller-supplied title, no
     * min-height on the body and an extra neutral button.
     */
    public void abrirHtmlComAcao(String titulo, String html, String textoBotaoExecutar, Runnable acao){
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.context, androidx.appcompat.R.style.Theme_AppCompat_Dialog));
        alertDialogBuilder.setTitle(titulo);

        String htmlToLoad = "<!DOCTYPE html><html>" +
                " <head>" +
                " <meta name=\"viewport\" charset=\"UTF-8\" content=\"width=300\"/>" +
                " </head>" +
                " <body> " + html + "</body>" +
                " </html>";

        String encodedHtml = null;
        try {
            encodedHtml = Base64.encodeToString(htmlToLoad.getBytes("UTF-8"), Base64.DEFAULT);
            browser.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        } catch (UnsupportedEncodingException e) {
            browser.loadData(htmlToLoad, "text/html; charset=utf-8", "utf-8");
        }


        alertDialogBuilder.setView(this.browser);
        alertDialogBuilder.setNegativeButton(RString.obter(R.string.sair),
                ((di, id) -> di.dismiss()));

        // The action runs on the UI thread from the button click, and the builder's buttons also
        // close the dialog after the click.
        alertDialogBuilder.setNeutralButton(textoBotaoExecutar,
                ((di, id) -> acao.run()));
        alertDialogBuilder.show();
    }
}
