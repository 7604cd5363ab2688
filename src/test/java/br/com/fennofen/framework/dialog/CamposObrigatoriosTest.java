/*
 * Checks required-field validation in two places: DialogCustom walking a form's view tree for
 * ICampoValidavel fields, and the per-field checks of ViewUtils on MyEditText and MyButton. Campo
 * is a minimal ICampoValidavel on a TextView whose hint serves as its label. Formulario is a
 * DialogCustom that borrows the signature screen's layout for its two buttons and records whether
 * salvar ran. Missing fields are reported through ERequiredException, whose message carries the
 * labels.
 */
package br.com.fennofen.framework.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ERequiredException;
import br.com.fennofen.framework.interfaces.ICampoValidavel;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.ViewUtils;

/**
 * Campos obrigatórios: a lista do formulário (DialogCustom) e a checagem campo a campo das telas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyBaseApplication.class)
public class CamposObrigatoriosTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Campo de formulário com rótulo, obrigatório ou não, preenchido ou não. */
    static class Campo extends TextView implements ICampoValidavel {
        final boolean obrigatorio;

        Campo(Context context, String rotulo, boolean obrigatorio, String valor) {
            super(context);
            setHint(rotulo);
            setText(valor);
            this.obrigatorio = obrigatorio;
        }

        @Override
        public boolean isCampoObrigatorioNaoPreenchido() {
            // Only length zero counts as empty here, so a Campo holding spaces would count as
            // filled.
            return obrigatorio && getText().length() == 0;
        }

        @Override
        public String getTextLabel() {
            // The hint is the label, so the error message lists hints.
            return getHint().toString();
        }
    }

    /** Formulário sobre um layout com dois botões (o da assinatura). */
    static class Formulario extends DialogCustom {
        LinearLayout principal;
        boolean salvou;

        Formulario(Activity activity) {
            super(activity);
        }

        /**
         * The signature layout is reused because it provides a cancel and a save button with known
         * ids.
         */
        @Override protected Integer resIdCadastro() { return R.layout.framework_act_assinatura; }
        @Override protected Integer resIdBtnCancelar() { return R.id.frameworkBtnCancelarAssinatura; }
        @Override protected Integer resIdBtnSalvar() { return R.id.frameworkBtnSalvarAssinatura; }
        @Override protected String nomeTela() { return "Cadastro"; }
        /**
         * principal stays null until the test assigns it, which it does before pressing save.
         */
        @Override protected LinearLayout linearLayoutPrincipal() { return principal; }
        /**
         * Records the call so the test can tell whether validation let save through.
         */
        @Override protected void salvar() { salvou = true; }
        @Override protected void iniciarTelaParaNovoRegistro() { }
    }

    @Test
    public void formularioListaOsObrigatoriosVaziosInclusiveEmSubLayouts() throws Exception {
        // Tree: Nome (required, empty), Apelido (optional, empty), then a nested group with Cidade
        // (required, empty) and Bairro (required, filled). Only Nome and Cidade should be
        // reported, in tree order, which shows nested layouts are searched.
        Formulario formulario = new Formulario(activity);
        formulario.principal = new LinearLayout(activity);
        LinearLayout grupo = new LinearLayout(activity);
        formulario.principal.addView(new Campo(activity, "Nome", true, ""));
        formulario.principal.addView(new Campo(activity, "Apelido", false, ""));
        formulario.principal.addView(grupo);
        grupo.addView(new Campo(activity, "Cidade", true, ""));
        grupo.addView(new Campo(activity, "Bairro", true, "Centro"));

        // With required fields empty, save must not reach salvar.
        formulario.btnSalvar.performClick();
        assertFalse(formulario.salvou);
        try {
            // Called directly to read the message: a header line, then one label per line.
            formulario.validacoesObrigatorias();
            fail();
        } catch (ERequiredException e) {
            assertEquals("Campos obrigatórios não preenchidos:\nNome\nCidade", e.getMessage());
        }

        ((Campo) formulario.principal.getChildAt(0)).setText("Ana");
        ((Campo) grupo.getChildAt(0)).setText("Lages");
        // Once both required fields are filled, save reaches salvar.
        formulario.btnSalvar.performClick();
        assertTrue(formulario.salvou);
    }

    @Test
    public void telaSoExigeCampoMarcadoComoObrigatorio() throws Exception {
        TextView rotulo = new TextView(activity);
        MyEditText campo = new MyEditText(activity);
        // With obrigatoriedade 2 an empty field passes validation; with 1 it is checked.
        campo.setObrigatoriedade(2, rotulo);
        ViewUtils.validarPreenchimentoCampo(campo, "Telefone");

        campo.setObrigatoriedade(1, rotulo);
        // In mode 1 a value made only of spaces is rejected like an empty one.
        campo.setText("   ");
        try {
            ViewUtils.validarPreenchimentoCampo(campo, "Telefone");
            fail();
        } catch (ERequiredException e) {
            // A single field is reported as the header, a colon and the label passed to the check.
            assertEquals("Campo obrigatório não preenchido: Telefone", e.getMessage());
        }
        campo.setText("3222-0000");
        ViewUtils.validarPreenchimentoCampo(campo, "Telefone");

        // A MyButton marked OBRIGATORIO and left unset fails the button check with the same
        // message format.
        MyButton cidade = new MyButton(activity);
        cidade.setObrigatoriedade(MyButton.OBRIGATORIO, rotulo);
        try {
            ViewUtils.validarPreenchimentoBotao(cidade, "Cidade");
            fail();
        } catch (ERequiredException e) {
            assertEquals("Campo obrigatório não preenchido: Cidade", e.getMessage());
        }
    }
}
