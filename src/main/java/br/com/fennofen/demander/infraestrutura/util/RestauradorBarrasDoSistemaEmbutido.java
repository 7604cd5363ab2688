/*
 * Keeps the system bars' inset handling restored on a set of activities. iniciar records each
 * given activity once, installs a system UI visibility listener on its decor view and restores it
 * at once. While active, the listener restores again whenever a change includes
 * SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN. parar turns the flag off, removes the listeners and forgets
 * the activities; until then the list holds strong references to them.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.app.Activity;
import android.view.View;

import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public final class RestauradorBarrasDoSistemaEmbutido {

    /**
     * Checked by every listener, so events after parar do nothing even if a listener is still
     * attached.
     */
    private boolean ativo;
    private final List<Activity> activitiesObservadas = new ArrayList<>();

    public void iniciar(Activity... activities) {
        ativo = true;

        for (Activity activity : activities) {
            observarActivity(activity);
        }
    }

    public void parar() {
        ativo = false;

        for (Activity activity : activitiesObservadas) {
            removerOuvinteDaJanela(activity);
        }

        activitiesObservadas.clear();
    }

    private void observarActivity(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }

        // A repeated activity gets no second listener but is still restored.
        if (!activitiesObservadas.contains(activity)) {
            activitiesObservadas.add(activity);
            instalarOuvinteDaJanela(activity);
        }

        restaurarActivity(activity);
    }

    private void instalarOuvinteDaJanela(Activity activity) {
        // A decor view holds one such listener, so this replaces any listener set there before.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibilidade -> {
            // A change without the LAYOUT_FULLSCREEN bit returns early; only a change that
            // includes it triggers a restore.
            if (!ativo || (visibilidade & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == 0) {
                return;
            }

            restaurarActivity(activity);
        });
    }

    private void removerOuvinteDaJanela(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }

        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    private void restaurarActivity(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }

        ActivityUtils.restaurarEncaixeDasBarrasDoSistema(activity);
    }
}
