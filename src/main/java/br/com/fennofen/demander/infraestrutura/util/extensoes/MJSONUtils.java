package br.com.fennofen.demander.infraestrutura.util.extensoes;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a JSON value as the type of the field it fills. JSON null reads as null for texts, Integer
 * and dates, and as 0 or false for numbers and flags, which may fill primitive fields.
 */
public class MJSONUtils {

    public static String asString(JSONObject json, String chave) throws JSONException {
        return json.isNull(chave) ? null : json.getString(chave);
    }

    public static int asInt(JSONObject json, String chave) throws JSONException {
        return json.isNull(chave) ? 0 : json.getInt(chave);
    }

    public static Integer asInteger(JSONObject json, String chave) throws JSONException {
        return json.isNull(chave) ? null : json.getInt(chave);
    }

    public static Double asDouble(JSONObject json, String chave) throws JSONException {
        return json.isNull(chave) ? 0.0 : json.getDouble(chave);
    }

    /**
     * Besides JSON booleans, 1/0 and the texts "1", "0", "true" and "false" are accepted.
     */
    public static Boolean asBoolean(JSONObject json, String chave) throws JSONException {
        if (json.isNull(chave)) {
            return false;
        }
        Object valor = json.get(chave);
        if (valor instanceof Boolean) {
            return (Boolean) valor;
        }
        if (valor instanceof Number) {
            return ((Number) valor).intValue() != 0;
        }
        String texto = valor.toString().trim();
        return texto.equals("1") || texto.equalsIgnoreCase("true");
    }

    /**
     * Dates come as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; empty text reads as null.
     */
    public static Date asDate(JSONObject json, String chave) throws JSONException, ParseException {
        String texto = asString(json, chave);
        if (texto == null || texto.trim().isEmpty()) {
            return null;
        }
        texto = texto.trim();
        String formato = texto.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(formato, Locale.US).parse(texto);
    }
}
