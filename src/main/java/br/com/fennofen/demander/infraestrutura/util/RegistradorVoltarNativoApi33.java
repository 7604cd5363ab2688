/*
 * Registers activity::onBackPressed as a platform OnBackInvokedCallback at default priority; it
 * uses API 33 types, and its only caller shown reaches it only when SDK_INT is at least TIRAMISU.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

final class RegistradorVoltarNativoApi33 {

    private RegistradorVoltarNativoApi33() {
    }

    static void registrar(Activity activity) {
        OnBackInvokedCallback callback = activity::onBackPressed;
        activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                callback
        );
    }
}
