package br.com.fennofen.demander.infraestrutura.util;

import java.util.regex.Pattern;

public class HtmlHelper {

    /**
     * Any opening or closing tag other than a line break, e.g. "<p>", "</b>" or "<div class=x>".
     */
    private static final Pattern TAG_HTML = Pattern.compile("</?(?!br\\s*/?>)[a-zA-Z][a-zA-Z0-9]*(\\s[^>]*)?/?>", Pattern.CASE_INSENSITIVE);

    /**
     * True when the text has HTML markup. Plain text that only uses "<br>" for line breaks is not
     * HTML.
     */
    public static boolean isHtml(String texto) {
        return texto != null && TAG_HTML.matcher(texto).find();
    }
}
