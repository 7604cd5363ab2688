/*
 * Fades views in and out over 400 ms with the view animator, and checks that a MySpinner has a
 * selection, focusing it and throwing ERequiredException when it is empty. The show method returns
 * at once for a view that is already VISIBLE and the hide method for one that is not, so repeated
 * calls start no second animation.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TabHost;

import br.com.fennofen.demander.negocio.ui.MySpinner;
import br.com.fennofen.framework.exceptions.ERequiredException;

public class ViewUtils {
    public static void exibirViewComAnimacao(View view) {
        exibirViewComAnimacaoSeNaoVisivel(view, true);
    }

    public static void exibirViewComAnimacaoSeNaoVisivel(View view, boolean comAnimacao) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }

        if (!comAnimacao) {
            view.setVisibility(View.GONE);
            return;
        }

        // Alpha goes to 0 before the view becomes VISIBLE so it does not appear at full opacity
        // before the fade to 1 begins.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);

        int animationDuration = 400;

        // Clearing the listener drops one left on the view's animator, such as the GONE-on-end
        // listener set by ocultarViewComAnimacao, which would otherwise hide the view again when
        // this fade ends.
        view.animate()
                .alpha(1f)
                .setDuration(animationDuration)
                .setListener(null);
    }
    public static void ocultarViewComAnimacao(View view) {
        if (view.getVisibility() != View.VISIBLE) { return; }

        view.animate()
                .alpha(0f)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Visibility becomes GONE only when the fade ends, so the view keeps its
                        // place in the layout while it fades out.
                        view.setVisibility(View.GONE);
                    }
                });
    }
    public static void validarPreenchimentoSpinner(MySpinner spinner, String mensagemDeErro) throws ERequiredException {
        if (spinner.isEmpty()) {
            spinner.requestFocus();
            throw new ERequiredException(mensagemDeErro);
        }
    }
    /**
     * Nothing is checked unless the spinner is required; tabHost may be null, and when it is set
     * the tab numAba is selected first so the focused spinner is on the visible tab.
     */
    public static void validarPreenchimentoSpinner(MySpinner spinner, TabHost tabHost, int numAba, String mensagemDeErro) throws ERequiredException{
        if (spinner.isRequired()) {
            if (spinner.isEmpty()) { 
                if (tabHost != null) {
                    tabHost.setCurrentTab(numAba);
                }

                spinner.requestFocus();
                throw new ERequiredException(mensagemDeErro);
            }
        }
    }
}
