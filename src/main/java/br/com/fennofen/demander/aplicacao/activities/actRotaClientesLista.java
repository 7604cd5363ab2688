package br.com.fennofen.demander.aplicacao.activities;

/**
 * The route's client list. The route list raises JaAbriuPesquisaRota when it is closed, so the
 * route search is not opened again by itself.
 */
public class actRotaClientesLista {

    public static boolean JaAbriuPesquisaRota = false;
}
