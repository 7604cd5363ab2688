package br.com.fennofen.demander.negocio.configuracao_tela;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Scales the text of a view by a factor, for the larger or smaller fonts the screen configuration
 * asks for: 14px with 1.2 becomes 16.8px. A missing view is skipped.
 */
public class EscalonamentoDeView {

    public static void aplicarFonte(TextView view, double fator) {
        if (view == null) {
            return;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (view.getTextSize() * fator));
    }
}
