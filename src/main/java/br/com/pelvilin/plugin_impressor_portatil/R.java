package br.com.pelvilin.plugin_impressor_portatil;

public final class R {
    private R() {

    }
}
