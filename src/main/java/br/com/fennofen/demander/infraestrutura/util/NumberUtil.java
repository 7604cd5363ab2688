package br.com.fennofen.demander.infraestrutura.util;

public class NumberUtil {

    /**
     * True when the whole text is an int as Integer.parseInt reads it ("12", "-3"); spaces,
     * decimals and values beyond the int range are not.
     */
    public static boolean isInteger(String texto) {
        if (texto == null) {
            return false;
        }
        try {
            Integer.parseInt(texto);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
