/*
 * Shows a label above a date-time input box and lets a form write and read its value as text in
 * the "dd/MM/yyyy HH:mm" pattern. setText puts the raw text in the box and also gives the box a
 * parsed Date, or today's date when the text is empty. definirValor wraps setText and shows parse
 * errors in an alert. The required flag lives in the box itself: setRequired sets it there and
 * isRequired reads it back. isCampoObrigatorioNaoPreenchido uses that flag to report a required,
 * visible field whose text is empty.
 */
package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.ui.MyDateTimeBox;
import br.com.fennofen.framework.interfaces.ICampoValidavel;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.util.Data;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CampoAdicDateTime extends RelativeLayout implements ICampoValidavel, ICampoAuxiliar {

    private boolean required = false;
    private String textLabel = "Texto";
    private String conteudoEditText = "";
    private TextView tvLabel;
    private MyDateTimeBox myDateTimeBox;

    private String nomeComponente = "";

    public CampoAdicDateTime(Context context) {
        super(context);
        initializeViews(context);
    }

    public CampoAdicDateTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CampoAdicDateTime(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    /**
     * Every constructor calls this, so tvLabel and myDateTimeBox are set before any other method
     * touches them; label and hint show the default textLabel until setTextLabel replaces both.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.campo_adic_date_time, this);

        tvLabel       = findViewById(R.id.tvLabel);
        tvLabel.setText(textLabel);

        myDateTimeBox = findViewById(R.id.myDateTimeBox);
        myDateTimeBox.setHint(this.textLabel);
    }

    /**
     * Focus is cleared and the selection moved to position 0 before the box is disabled.
     */
    public void desativarEditText() {
        myDateTimeBox.clearFocus();
        myDateTimeBox.setSelection(0);
        myDateTimeBox.setEnabled(false);
    }

    public void ativarEditText() {
        myDateTimeBox.setEnabled(true);
    }

    public void setRequired() {
        this.required = true;
        myDateTimeBox.setRequired(true);
    }

    public String getNomeComponente(){
        return nomeComponente;
    }

    public void setNomeComponente(String nomeComponente) { this.nomeComponente = nomeComponente; }

    /**
     * Answers from the box's own required flag, which setRequired sets.
     */
    public boolean isRequired() { return myDateTimeBox.isRequired(); }
    public void setTextLabel(String textLabel) {
        this.textLabel = textLabel;
        myDateTimeBox.setHint(this.textLabel);
        tvLabel.setText(this.textLabel);
    }
    public String getTextLabel() { return this.textLabel; }
    /**
     * The text goes into the box before parsing, so text that does not match day/month/year
     * hours:minutes still appears in the box while parse throws ParseException to the caller.
     */
    public void setText(String text) throws Exception{
        myDateTimeBox.setText(text);
        if(!Util.isEmpty(text)) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            Date data = sdf.parse(text);
            myDateTimeBox.setData(data);
        }else
            myDateTimeBox.setData(Data.Hoje());
    }
    public String getText() {
        return myDateTimeBox.getText().toString();
    }
    public void pedirFocoNoTexto(){
        requestFocus();
        myDateTimeBox.requestFocus();
    }

    @Override
    public boolean isCampoObrigatorioNaoPreenchido() {
        if(!isRequired())
            return false;

        if(getVisibility() != View.VISIBLE)
            return false;

        if(getText() == null)
            return true;

        return getText().isEmpty();
    }
    public String obterNomeComponente(){
        return nomeComponente;
    }

    @Override
    public void definirValor(String valor) {
        try {
            this.setText(valor);
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }

    @Override
    public String obterValorDoCampo(){
        return myDateTimeBox.getText().toString();
    }

    /**
     * The flag goes to the inner box as well as to this layout, because disabling a parent view
     * does not disable its children.
     */
    @Override
    public void setEnabled(boolean enabled) {
        myDateTimeBox.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
