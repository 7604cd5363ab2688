/*
 * Stacks a label over an input view made by criarCampo, keeping the label and the hint on the same
 * text. Setters configure the name, the required flag and the numeric input types. The
 * ICampoAuxiliar value passes straight through the input's text.
 */
package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.framework.interfaces.ICampoValidavel;
import br.com.fennofen.framework.ui.MyEditText;

/**
 * Labelled text input used as an auxiliary field (texto, inteiro and decimal types). A required
 * field counts as missing when it is visible and empty.
 */
public class CampoAdicEditText extends LinearLayout implements ICampoValidavel, ICampoAuxiliar {

    private final TextView tvLabel;
    protected final MyEditText edtValor;
    private String textLabel = "Texto";
    private String nomeComponente = "";
    private boolean required = false;

    public CampoAdicEditText(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tvLabel = new TextView(context);
        tvLabel.setText(textLabel);
        // criarCampo runs inside this constructor, before a subclass's own fields are initialised,
        // so an override must not rely on them.
        edtValor = criarCampo(context);
        edtValor.setHint(textLabel);
        addView(tvLabel);
        addView(edtValor);
    }

    /** The input view; a subclass may supply a specialised one. */
    protected MyEditText criarCampo(Context context) {
        return new MyEditText(context);
    }

    public void setTextLabel(String textLabel) {
        this.textLabel = textLabel;
        tvLabel.setText(textLabel);
        edtValor.setHint(textLabel);
    }

    @Override
    public String getTextLabel() {
        return textLabel;
    }

    public void setNomeComponente(String nomeComponente) {
        this.nomeComponente = nomeComponente;
    }

    public void setRequired() {
        // The flag is passed on to the input view as well. This class checks only its own copy in
        // isCampoObrigatorioNaoPreenchido.
        required = true;
        edtValor.setRequired(true);
    }

    public void somenteNumeros() {
        edtValor.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void tipoDecimal() {
        // The decimal flag combines with the number class, so digits plus a decimal separator are
        // accepted.
        edtValor.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    public void setEnabled(boolean enabled) {
        edtValor.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public boolean isCampoObrigatorioNaoPreenchido() {
        if (!required || getVisibility() != View.VISIBLE) {
            return false;
        }
        // Whitespace-only text counts as missing after trim: "  " is missing, while "0" is filled.
        return obterValorDoCampo().trim().isEmpty();
    }

    @Override
    public String obterNomeComponente() {
        return nomeComponente;
    }

    @Override
    public void definirValor(String valor) {
        edtValor.setText(valor);
    }

    @Override
    public String obterValorDoCampo() {
        return edtValor.getText().toString();
    }
}
