/*
 * Opens the URL from the intent in a WebView with in-app navigation, a title taken from each
 * loaded page, pull-to-refresh and an inline error page. onCreate checks connectivity, maps views,
 * builds optional request headers from two extras, then loads; mapping and header setup must
 * precede the load because carregarUrl uses the WebView, swipe container and header map. Every
 * navigation passes through carregarUrl, which attaches the headers only when the target shares
 * scheme, host and port with the initial URL. Any failure during creation shows a toast and closes
 * the screen.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyButton;

import java.util.HashMap;
import java.util.Map;

public class actWebView extends Activity implements View.OnClickListener {

    private WebView webView;
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    private SwipeRefreshLayout swipeContainer;
    private Map<String, String> headersRequisicao;
    /**
     * Last URL that failed to load; needed because after the error page is shown the WebView's own
     * URL is a data: URL.
     */
    private String urlComErro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ActivityUtils.setContentView(this, R.layout.m_webview);

            if (!Util.TemConexaoInternet(actWebView.this)) {
                throw new ETryedExceptionSemSentry("Sem conexÃ£o com a internet para abrir a tela.");
            }

            mapearCampos();
            configurarHeadersRequisicao();
            carregarUrl(getIntent().getStringExtra("url"));
        } catch (Exception e) {
            MyToast.longoComFundoPreto(e.getMessage(), Gravity.BOTTOM);
            finish();
        }
    }

    private void mapearCampos() {
        String tituloTela = getIntent().getStringExtra("tituloTela");
        Util.InflarCabecalho(actWebView.this, tituloTela);
        MyButton btnFechar = (MyButton) findViewById(R.id.btnFechar);
        btnFechar.setImageLeft(R.drawable.fechar);
        btnFechar.setOnClickListener(this);
        MyButton btnNovo = findViewById(R.id.btnNovo);
        btnNovo.setVisibility(View.GONE);
        MyButton btnMenuContexto = findViewById(R.id.btnMenuContexto);
        btnMenuContexto.setVisibility(View.GONE);

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(obterWebViewCLient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setSupportZoom(true);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Refreshing from the error page reloads the failed URL instead of the data: page;
        // otherwise the current page is reloaded.
        swipeContainer.setOnRefreshListener(() -> {
            String urlAtual = webView.getUrl();
            if (urlComErro != null && urlAtual != null && urlAtual.startsWith("data:")) {
                urlAtual = urlComErro;
            }
            carregarUrl(urlAtual);
        });
    }

    private void configurarHeadersRequisicao() {
        String webviewExtraMobileEmail = getIntent().getStringExtra("webviewExtraMobileEmail");
        String webviewExtraMobileSenha = getIntent().getStringExtra("webviewExtraMobileSenha");
        // The map stays null when neither extra is present, which carregarUrl treats as "no
        // headers"; each header is added only if its own extra exists.
        if (webviewExtraMobileEmail != null || webviewExtraMobileSenha != null) {
            headersRequisicao = new HashMap<>();

            if (webviewExtraMobileEmail != null) {
                headersRequisicao.put("x-mobile-email", webviewExtraMobileEmail);
            }
            if (webviewExtraMobileSenha != null) {
                headersRequisicao.put("x-mobile-senha", webviewExtraMobileSenha);
            }
        }
    }

    private void carregarUrl(String url) {
        // A null or empty URL loads nothing but still stops the refresh spinner, so a refresh with
        // no current page does not spin forever.
        if (url == null || url.isEmpty()) {
            swipeContainer.setRefreshing(false);
            return;
        }

        if (headersRequisicao == null || headersRequisicao.isEmpty() || !mesmaOrigemDaUrlInicial(url)) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headersRequisicao);
        }
    }

    private boolean mesmaOrigemDaUrlInicial(String url) {
        String urlInicial = getIntent().getStringExtra("url");
        if (urlInicial == null) {
            return false;
        }
        Uri inicial = Uri.parse(urlInicial);
        Uri destino = Uri.parse(url);
        return inicial.getHost() != null
                && inicial.getHost().equalsIgnoreCase(destino.getHost())
                && inicial.getScheme() != null
                && inicial.getScheme().equalsIgnoreCase(destino.getScheme())
                && inicial.getPort() == destino.getPort();
    }

    /**
     * Customiza o WebClient para manter links na Webview
     */
    private WebViewClient obterWebViewCLient() {
        return new WebViewClient() {
            // Created at most once per client instance; after the first dismissal the field stays
            // non-null, so later loads do not show it again.
            ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a connection it returns false, letting the WebView attempt the load
                // itself, which leads to onReceivedError.
                if (!Util.TemConexaoInternet(actWebView.this)) {
                    return false;
                }

                // Links to this domain go to an external ACTION_VIEW handler; any other URL goes
                // through carregarUrl so the same-origin header rule applies, and returning true
                // stops the WebView's own load.
                if (url.contains(".whatsapp.com")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        MetodosBaseActivity.ExibeMensagemAlert(actWebView.this, "NÃ£o consegui abrir o WhatsApp.");
                    }

                    return true;
                }

                carregarUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(actWebView.this);
                    progressDialog.setMessage("Carregando...");
                    progressDialog.show();
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(actWebView.this);
                    progressDialog.setMessage("Carregando...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Keeps only the text before the first "|": a title "Pedidos | Portal" gives
                // "Pedidos " (trailing space kept), which is written into the header.
                String pageTitle = view.getTitle().split("\\|")[0];
                Util.InflarCabecalho(actWebView.this, pageTitle);

                swipeContainer.setRefreshing(false);

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                exibirToastSemInternet();
                // Stored before replacing the page so the refresh listener can retry this URL.
                urlComErro = failingUrl;

                // The message depends on the description text; the chosen text is placed in an
                // inline HTML page that replaces the failed content.
                String msg = description.contains("ERR_INTERNET_DISCONNECTED") ?
                        "Sem conexÃ£o com a internet!" : "Erro inesperado aconteceu. Tente atualizar a pÃ¡gina ou entre em contato com o suporte.";
                String summary = "<html><body><div style=\"display:flex; width:100%; font-size:18px; padding-top:40px; text-align:center; justify-content:center;\"><h1>" + msg  + "</h1></div></body></html>";
                view.loadData(summary, "text/html", null);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        };
    }

    private void exibirToastSemInternet() {
        MyToast.longoComFundoPreto("Sem conexÃ£o com a internet para prosseguir.", Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnFechar) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pull-to-refresh is enabled only when the WebView is scrolled to the top, so dragging
        // down inside a scrolled page scrolls it instead of triggering a reload.
        mOnScrollChangedListener = () -> swipeContainer.setEnabled(webView.getScrollY() == 0);
        swipeContainer.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removed here to pair with the registration in onStart; each start adds a new listener.
        swipeContainer.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
    }
}
