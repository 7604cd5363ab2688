package br.com.fennofen.demander.infraestrutura.util;

public class NameValuePairUtils {

    /**
     * A null value, or the text "null" that String.valueOf gives for one, is sent as empty text.
     */
    public static String obterValorNullEmVazio(String valor) {
        if (valor == null || valor.equals("null")) {
            return "";
        }
        return valor;
    }
}
