package br.com.fennofen.demander.aplicacao.helpers;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores the repeated taps of a double click: a click within a second of the
 * last one handled is dropped, so the dialog or screen it opens opens once.
 */
public abstract class MyClickListener implements View.OnClickListener {
    private static final long INTERVALO_MINIMO_MS = 1000;
    private long ultimoClique = 0;

    public abstract void onMyClick(View v);

    @Override
    public final void onClick(View v) {
        long agora = SystemClock.elapsedRealtime();
        if (ultimoClique != 0 && agora - ultimoClique < INTERVALO_MINIMO_MS)
            return;
        ultimoClique = agora;
        onMyClick(v);
    }
}
