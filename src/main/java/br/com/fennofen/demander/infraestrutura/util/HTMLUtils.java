/*
 * Wraps text in HTML tags without escaping, so any markup in the text or url passes through.
 */
package br.com.fennofen.demander.infraestrutura.util;

public class HTMLUtils {

    public static String toBold(String texto) {
        return "<b>" + texto + "</b>";
    }

    public static String toLink(String url, String texto) {
        return "<a href=\"" + url + "\">" + texto + "</a>";
    }
}
