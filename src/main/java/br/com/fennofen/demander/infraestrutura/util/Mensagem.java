/*
 * Both wrappers call Toast.makeText on the calling thread and differ only in duration, unlike
 * MyToast, which hands the work to the main thread.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Plain toasts; dialogs for exceptions are in br.com.fennofen.framework.mensagem.Mensagem.
 */
public class Mensagem {

    public static void exibeToastLong(Context context, String mensagem) {
        Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
    }

    public static void exibeToastShort(Context context, String mensagem) {
        Toast.makeText(context, mensagem, Toast.LENGTH_SHORT).show();
    }
}
