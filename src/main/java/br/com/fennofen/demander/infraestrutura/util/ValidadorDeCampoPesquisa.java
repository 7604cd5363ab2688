/*
 * Reads an EditText's text, trims it and deletes every character of a fixed set. Any exception,
 * including one from a null EditText, yields "" instead of propagating. validarConteudo removes '
 * @ % * ( ) ! # $ ¨, while validarConteudoSimples removes only ' % ¨ _.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.widget.EditText;

public class ValidadorDeCampoPesquisa {

    public static String validarConteudo(EditText editText) {
        try {
            if (editText.getText() == null) return "";

            String valorCampoADestinar = editText.getText().toString();
            if (valorCampoADestinar.isEmpty()) return "";
            // Trimming runs before the removals, so spaces exposed by them stay: "! x" trims to "!
            // x" and comes out as " x".
            return valorCampoADestinar.trim()
                    .replace("'", "")
                    .replace("@", "")
                    .replace("%", "")
                    .replace("*", "")
                    .replace("(", "")
                    .replace(")", "")
                    .replace("!", "")
                    .replace("#", "")
                    .replace("$", "")
                    .replace("¨", "");
        } catch (Exception ex) {
            return "";
        }
    }

    public static String validarConteudoSimples(EditText editText) {
        try {
            if (editText.getText() == null) return "";

            String valorCampoADestinar = editText.getText().toString();
            if (valorCampoADestinar.isEmpty()) return "";
            // Unlike validarConteudo, this keeps @ * ( ) ! # $ but also removes the underscore.
            return valorCampoADestinar.trim()
                    .replace("'", "")
                    .replace("%", "")
                    .replace("¨", "")
                    .replace("_", "");
        } catch (Exception ex) {
            return "";
        }
    }
}
