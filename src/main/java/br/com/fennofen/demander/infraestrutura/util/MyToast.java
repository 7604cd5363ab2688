/*
 * Builds a custom toast view, a TextView with padding, on the application context. The builder is
 * wrapped in a Runnable that runs right away on the main thread or is posted to it from any other
 * thread, so background code can call both public methods.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import br.com.fennofen.demander.aplicacao.base.MyApplication;

/**
 * Toasts with white text on a black background, shown from any thread at the given gravity.
 */
public class MyToast {

    public static void longoComFundoPreto(String mensagem, int gravidade) {
        exibir(mensagem, gravidade, Toast.LENGTH_LONG);
    }

    public static void rapidoComFundoPreto(String mensagem, int gravidade) {
        exibir(mensagem, gravidade, Toast.LENGTH_SHORT);
    }

    private static void exibir(String mensagem, int gravidade, int duracao) {
        Context context = MyApplication.getContext();
        Runnable exibicao = () -> {
            // A padding of 12 dp, converted to pixels by the screen density, e.g. 24 px at density
            // 2.
            int espaco = (int) (12 * context.getResources().getDisplayMetrics().density);
            TextView texto = new TextView(context);
            texto.setText(mensagem);
            texto.setTextColor(Color.WHITE);
            texto.setBackgroundColor(Color.BLACK);
            texto.setPadding(espaco, espaco, espaco, espaco);

            Toast toast = new Toast(context);
            toast.setDuration(duracao);
            toast.setView(texto);
            // The vertical offset is four times the padding, i.e. 48 dp from the chosen gravity
            // edge.
            toast.setGravity(gravidade, 0, espaco * 4);
            toast.show();
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            exibicao.run();
        } else {
            // Toast views have to be created and shown on a Looper thread, so other threads hand
            // the work to the main looper.
            new Handler(Looper.getMainLooper()).post(exibicao);
        }
    }
}
