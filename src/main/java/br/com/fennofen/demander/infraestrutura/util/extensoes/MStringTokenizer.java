/*
 * Converts the next token of a StringTokenizer into a typed field value, mapping the literal
 * "NULL" (and in several methods also "null") to an empty, zero or null value. Each method
 * consumes exactly one token, so calls must follow the order of the fields in the tokenized line,
 * and pular skips a field.
 */
package br.com.fennofen.demander.infraestrutura.util.extensoes;

import br.com.fennofen.framework.util.Util;

import io.realm.RealmList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class MStringTokenizer {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own formatter instances.
     */
    private static final ThreadLocal<SimpleDateFormat> FORMATADOR_DATA;
    private static final ThreadLocal<SimpleDateFormat> FORMATADOR_DATA_HORA;

    private static final String NULL_STRING = "NULL";
    private static final String NULL_LOWER = "null";
    private static final String ONE_STRING = "1";

    static {
        FORMATADOR_DATA = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
        FORMATADOR_DATA_HORA = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Only uppercase "NULL" maps to 0; any other non-numeric token, including "null", makes
     * parseInt throw NumberFormatException.
     */
    public static int converterParaInt(StringTokenizer stk) {
        String valorString = stk.nextToken();

        if (NULL_STRING.equals(valorString)) {
            return 0;
        }

        return Integer.parseInt(valorString);
    }

    public static Double converterParaDouble(StringTokenizer stk) {
        String valorString = stk.nextToken();

        if (NULL_STRING.equals(valorString) || NULL_LOWER.equals(valorString)) {
            return 0d;
        }

        return Double.parseDouble(valorString);
    }

    public static String converterParaString(StringTokenizer stk) {
        String valorString = stk.nextToken();

        return NULL_STRING.equals(valorString) ? "" : valorString;
    }

    public static String converterParaStringSeparadoPorVirgula(StringTokenizer stk) {
        String valorString = stk.nextToken();

        if (Util.isEmpty(valorString)) {
            return "";
        }

        if (NULL_STRING.equals(valorString) || NULL_LOWER.equals(valorString)) {
            return "";
        }

        // For example, "3,15" becomes ",3,15,", which gives every item a comma on both sides.
        valorString = "," + valorString + ",";

        return valorString;
    }

    public static RealmList<String> converterParaRealmListString(StringTokenizer stk) {
        String valorString = stk.nextToken();

        RealmList<String> lista = new RealmList<>();

        // "NULL" gives an empty list; otherwise the token is split on commas, so "a,b" gives two
        // items, and empty items between commas are kept while trailing ones are dropped by split.
        if (NULL_STRING.equals(valorString)) {
            valorString = "";
        }

        if (!valorString.isEmpty()) {
            for (String s : valorString.split(",")) {
                lista.add(s);
            }
        }

        return lista;
    }

    /**
     * Only the exact token "1" is true; "0", "NULL" or "true" all give false.
     */
    public static boolean converterParaBoolean(StringTokenizer stk) {
        String valorString = stk.nextToken();
        return  ONE_STRING.equals(valorString);
    }

    /**
     * Returns null for "NULL" or "null", for 0 and for any token that fails to parse, so a caller
     * cannot tell zero from a missing value.
     */
    public static Integer converterParaInteger(StringTokenizer stk) {
        String valorString = stk.nextToken();

        try {
            if(NULL_STRING.equals(valorString) || NULL_LOWER.equals(valorString))
                return null;

            Integer valor = Integer.parseInt(valorString);

            if (valor == 0) {
                return null;
            }

            return valor;
        } catch (Exception e) { }

        return null;
    }

    public static Date converterParaData(StringTokenizer stk) {
        String valorString = stk.nextToken();

        if(NULL_STRING.equals(valorString) || NULL_LOWER.equals(valorString))
            return null;

        try {
            // A 10-character token is parsed with the date-only pattern yyyy-MM-dd and any other
            // length with yyyy-MM-dd HH:mm:ss; a parse failure returns null.
            if (valorString.length() == 10) {
                return FORMATADOR_DATA.get().parse(valorString);
            } else {
                return FORMATADOR_DATA_HORA.get().parse(valorString);
            }
        } catch (ParseException e) { }
        return null;
    }

    public static void pular(StringTokenizer stk) {
        stk.nextToken();
    }
}
