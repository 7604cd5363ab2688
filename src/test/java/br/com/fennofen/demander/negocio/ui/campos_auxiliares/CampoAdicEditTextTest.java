/*
 * Uses Robolectric to check that a required text auxiliary field reports itself unfilled only
 * while it is visible and its value is empty or blank, and that a field never marked required
 * never reports it.
 */
package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import br.com.fennofen.framework.base.MyBaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The required-field check of a text auxiliary field, as ManipuladorCamposAdicionais runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyBaseApplication.class)
public class CampoAdicEditTextTest {

    /**
     * JUnit makes a new test instance for each method, so each test builds its own set-up activity
     * as the view's context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void obrigatorioSoFaltaQuandoVisivelEVazioOuEmBranco() {
        CampoAdicEditText campo = new CampoAdicEditText(activity);
        campo.setTextLabel("Placa do veículo");
        campo.setRequired();

        assertTrue(campo.isCampoObrigatorioNaoPreenchido());
        // A value of only spaces still counts as unfilled, so blank text fails the required check.
        campo.definirValor("   ");
        assertTrue(campo.isCampoObrigatorioNaoPreenchido());

        campo.definirValor("ABC1234");
        assertFalse(campo.isCampoObrigatorioNaoPreenchido());

        // Clearing the value first makes the false result below depend only on the field being
        // hidden with GONE.
        campo.definirValor("");
        campo.setVisibility(View.GONE);
        assertFalse(campo.isCampoObrigatorioNaoPreenchido());
    }

    @Test
    public void naoObrigatorioNuncaFalta() {
        // Without setRequired, even the empty default value passes the check.
        CampoAdicEditText campo = new CampoAdicEditText(activity);
        assertFalse(campo.isCampoObrigatorioNaoPreenchido());
    }
}
