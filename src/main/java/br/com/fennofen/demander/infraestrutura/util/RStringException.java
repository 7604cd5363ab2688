/*
 * Turns a string resource id, optionally formatted with arguments, into a thrown exception of one
 * of three kinds: Exception, ETryedException or ETryedExceptionSemSentry. Each public overload
 * resolves the message through an explicit Context or MyBaseApplication's context. Most then hand
 * it to the private String helpers at the end, which do the throwing; a few throw directly. No
 * method here returns normally.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.content.Context;

import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

public class RStringException {

    /**
     * Context overloads resolve the text with the caller's context, so they work where
     * MyBaseApplication's context may be unavailable.
     */
    public static void lancarException(Context context, Integer id) throws Exception {
        lancarException(context.getResources().getString(id));
    }

    public static void lancarETryedException(Context context, Integer id) throws ETryedException {
        lancarETryedException(context.getResources().getString(id));
    }

    public static void lancarETryedExceptionSemSentry(Context context, Integer id) throws ETryedExceptionSemSentry {
        lancarETryedExceptionSemSentry(context.getResources().getString(id));
    }

    /**
     * If the arguments do not match the format, String.format throws IllegalFormatException before
     * the intended exception is created.
     */
    public static void lancarException(Context context, Integer id, Object... args) throws Exception {
        lancarException(String.format(context.getResources().getString(id), args));
    }

    public static void lancarETryedException(Context context, Integer id, Object... args) throws ETryedException {
        lancarETryedException(String.format(context.getResources().getString(id), args));
    }

    public static void lancarETryedExceptionSemSentry(Context context, Integer id, Object... args) throws ETryedExceptionSemSentry {
        lancarETryedExceptionSemSentry(String.format(context.getResources().getString(id), args));
    }

    public static void lancarException(Integer id) throws Exception {
        lancarException(MyBaseApplication.getContext().getResources().getString(id));
    }

    /**
     * Declared to return String, but it always throws, so no value is ever returned.
     */
    public static String lancarETryedException(Integer id) throws ETryedException {
        String message = MyBaseApplication.getContext().getResources().getString(id);
        throw new ETryedException(message);
    }

    /**
     * Only overload that checks for a null context; on null it throws with a fixed message instead
     * of failing with NullPointerException on getResources.
     */
    public static String lancarETryedExceptionSemSentry(Integer id) throws ETryedExceptionSemSentry {
        Context context = MyBaseApplication.getContext();

        if (context == null) {
            throw new ETryedExceptionSemSentry("Alguma coisa deu errado ao obter o contexto.");
        }

        String message = context.getResources().getString(id);
        throw new ETryedExceptionSemSentry(message);
    }

    public static void lancarException(Integer id, Object... args) throws Exception {
        lancarException(String.format(MyBaseApplication.getContext().getResources().getString(id), args));
    }

    public static void lancarETryedException(Integer id, Object... args) throws ETryedException {
        String message = String.format(MyBaseApplication.getContext().getResources().getString(id), args);
        throw new ETryedException(message);
    }

    public static void lancarETryedExceptionSemSentry(Integer id, Object... args) throws ETryedExceptionSemSentry {
        String message = String.format(MyBaseApplication.getContext().getResources().getString(id), args);
        throw new ETryedExceptionSemSentry(message);
    }

    /**
     * Shared throwing helpers; being private, they stay out of the public overload set.
     */
    private static void lancarException(String message) throws Exception {
        throw new Exception(message);
    }

    private static void lancarETryedException(String message) throws ETryedException {
        throw new ETryedException(message);
    }

    private static void lancarETryedExceptionSemSentry(String message) throws ETryedExceptionSemSentry {
        throw new ETryedExceptionSemSentry(message);
    }

}
