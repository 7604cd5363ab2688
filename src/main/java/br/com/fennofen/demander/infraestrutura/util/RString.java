/*
 * Looks up Android string resources by id and returns them unchanged, formatted with
 * String.format, lowercased, uppercased, or passed through StringUtils.replaceSpecial. Overloads
 * without a Context use MyBaseApplication's context.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.content.Context;

import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.util.StringUtils;

public class RString {

    public static String obterSemAcentos(Integer id) {
        Context context = MyBaseApplication.getContext();
        return StringUtils.replaceSpecial(obter(context, id));
    }

    public static String obterSemAcentos(Context context, Integer id) {
        return StringUtils.replaceSpecial(obter(context, id));
    }

    /**
     * toLowerCase and toUpperCase without an argument use the device's default locale.
     */
    public static String obterToLower(Integer id) {
        return obter(MyBaseApplication.getContext(), id).toLowerCase();
    }

    public static String obterToLower(Context context, Integer id) {
        return obter(context, id).toLowerCase();
    }

    public static String obterToUpper(Integer id) {
        return obter(MyBaseApplication.getContext(), id).toUpperCase();
    }

    public static String obterToUpper(Context context, Integer id) {
        return obter(context, id).toUpperCase();
    }

    public static String obter(Integer id) {
        return obter(MyBaseApplication.getContext(), id);
    }

    /**
     * String.format uses the default locale, so number separators in the result follow the device
     * setting.
     */
    public static String obter(Integer id, Object... args) {
        return String.format(obter(MyBaseApplication.getContext(), id), args);
    }

    public static String obter(Context context, Integer id) {
        return context.getResources().getString(id);
    }

    public static String obter(Context context, Integer id, Object... args) {
        return String.format(context.getResources().getString(id), args);
    }

    /**
     * Replaces each of \ / : * ? " < > | with an underscore, e.g. "a/b:c" becomes "a_b_c"; a null
     * argument throws NullPointerException.
     */
    public static String replaceCharEspecialPorUnder(String nomeArquivoEnviarFoto) {
        return nomeArquivoEnviarFoto.replaceAll("[\\\\/:*?\"<>|]", "_");

    }
}
