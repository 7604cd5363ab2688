/*
 * On Android 13 (API 33, TIRAMISU) and later, routes the system back gesture to the activity's own
 * onBackPressed. A ComponentActivity gets an OnBackPressedCallback on the AndroidX dispatcher,
 * bound to the activity's lifecycle. Any other activity is passed to RegistradorVoltarNativoApi33,
 * which registers with the platform dispatcher. Below API 33 nothing is registered.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.app.Activity;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

public final class RegistradorVoltarNativo {

    private RegistradorVoltarNativo() {
    }

    public static void registrar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        if (activity instanceof ComponentActivity) {
            registrarNoDispatcher((ComponentActivity) activity);
            return;
        }

        RegistradorVoltarNativoApi33.registrar(activity);
    }

    private static void registrarNoDispatcher(ComponentActivity activity) {
        activity.getOnBackPressedDispatcher().addCallback(
                activity,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Disabling first stops ComponentActivity.onBackPressed, which forwards to
                        // this same dispatcher, from calling this callback again in a loop; it is
                        // re-enabled only if the activity is still alive after the press.
                        setEnabled(false);
                        activity.onBackPressed();
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            setEnabled(true);
                        }
                    }
                }
        );
    }
}
