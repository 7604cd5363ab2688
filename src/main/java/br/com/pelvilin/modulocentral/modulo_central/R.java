package br.com.pelvilin.modulocentral.modulo_central;

public final class R {
    private R() {

    }
}
