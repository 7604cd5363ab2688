/*
 * Wraps a labelled MyTimeBox as an extra form field that can be marked required and validated. The
 * label text feeds both the TextView and the box hint. Values come in through definirValor, which
 * calls setText and turns any failure into an alert. Values go out as the box's raw text through
 * obterValorDoCampo.
 */
package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.ui.MyTimeBox;
import br.com.fennofen.framework.interfaces.ICampoValidavel;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.util.Data;

public class CampoAdicTime extends RelativeLayout implements ICampoValidavel, ICampoAuxiliar{

    private TextView tvLabel;
    private MyTimeBox myTimeBox;

    private boolean required = false;
    /**
     * Placeholder shown until setTextLabel replaces it; initializeViews copies it into both the
     * label and the hint.
     */
    private String textLabel = "Texto";
    private String conteudoEditText = "";
    private String nomeComponente ="";


    public CampoAdicTime(Context context) {
        super(context);
        initializeViews(context);
    }

    public CampoAdicTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CampoAdicTime(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.campo_adic_time, this);

        tvLabel =findViewById(R.id.tvLabel);
        tvLabel.setText(textLabel);

        myTimeBox =  findViewById(R.id.myTimeBox);
        myTimeBox.setHint(textLabel);

    }

    /**
     * Focus is cleared and the cursor moved to the start before disabling, so the disabled box is
     * not left holding focus.
     */
    public void desativarEditText() {
        myTimeBox.clearFocus();
        myTimeBox.setSelection(0);
        myTimeBox.setEnabled(false);
    }
    public void ativarEditText() {
        myTimeBox.setEnabled(true);
    }

    /**
     * Marks the inner box as required; isRequired reads the flag back from the box, not from the
     * required field.
     */
    public void setRequired() {
        required = true;
        myTimeBox.setRequired(true);
    }

    public String getNomeComponente() {
        return nomeComponente;
    }

    public void setNomeComponente(String nomeComponente) {
        this.nomeComponente = nomeComponente;
    }

    public boolean isRequired() {
        return myTimeBox.isRequired();
    }


    public void setTextLabel(String textLabel) {
        this.textLabel = textLabel;
        myTimeBox.setHint(this.textLabel);
        tvLabel.setText(this.textLabel);
    }

    @Override
    public String getTextLabel() {
        return this.textLabel;
    }

    public void setText(String text) throws Exception {
        myTimeBox.setText(text);
        // When Util.isEmpty judges the text empty, the box's date becomes Data.Agora(). Otherwise
        // setData receives the text and may throw, which definirValor catches.
        if(Util.isEmpty(text)) {
            myTimeBox.setData(Data.Agora());
        }else {
            myTimeBox.setData(text);
        }
    }

    public String getText() {
        return myTimeBox.getText().toString();
    }

    public void pedirFocoNoTexto() {
        this.requestFocus();
        myTimeBox.requestFocus();
    }
    @Override
    public boolean isCampoObrigatorioNaoPreenchido() {
        // Only a visible, required field can fail: hidden or optional fields always pass, and a
        // required visible field fails when its text is null or empty.
        if (isRequired() ==false)return false;
        if (getVisibility() != VISIBLE)return false;
        if (getText()==null) return true;
        return getText().isEmpty();
    }

    @Override
    public String obterNomeComponente() {
        return nomeComponente;
    }

    @Override
    public void definirValor(String valor) {
        // Errors from setText are shown as an alert and are not thrown to the caller.
        try {
            this.setText(valor);
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }

        @Override
    public String obterValorDoCampo() {
        // Returns the typed text as it is; the date that setText passed to setData is not read
        // back here.
        return myTimeBox.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        myTimeBox.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
