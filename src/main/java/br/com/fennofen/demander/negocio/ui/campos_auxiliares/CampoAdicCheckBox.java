/*
 * Checkbox field whose whole row toggles the inner MyCheckBox on a click and whose value is
 * exchanged as the strings "1" and "0". definirValor accepts "1" or "true" and "0" or "false".
 * obterValorDoCampo always writes back "1" or "0", so a "true" read in comes out as "1".
 */
package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.framework.ui.MyCheckBox;

public class CampoAdicCheckBox extends RelativeLayout implements ICampoAuxiliar {
    public String getNomeComponente() {
        return nomeComponente;
    }

    public void setNomeComponente(String nomeComponente) {
        this.nomeComponente = nomeComponente;
    }

    private String nomeComponente;
    private MyCheckBox myCheckBox;

    public CampoAdicCheckBox(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    public CampoAdicCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CampoAdicCheckBox(Context context) {
        super(context);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.campo_adic_checkbox, this);
        this.myCheckBox = findViewById(R.id.myCheckBox);
        // The container does not take focus, and its click listener toggles the inner box, so a
        // tap anywhere on the row flips it.
        setFocusable(false);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myCheckBox.isChecked()){
                    myCheckBox.setChecked(false);
                }
                else{
                    myCheckBox.setChecked(true);
                }
            }
        });
    }

    @Override
    public String obterNomeComponente() {
        return this.nomeComponente;
    }

    @Override
    public void definirValor(String valor) {
        // Comparison is trimmed and case-sensitive: " true " checks the box, but "TRUE", null or
        // any other text leaves the state unchanged.
        if(valor != null){
            if(valor.trim().equals("1")){
                this.myCheckBox.setChecked(true);
            }
            if(valor.trim().equals("true")){
                this.myCheckBox.setChecked(true);
            }

            if(valor.trim().equals("0")){
                this.myCheckBox.setChecked(false);
            }
            if(valor.trim().equals("false")){
                this.myCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public String obterValorDoCampo() {
        if(this.myCheckBox.isChecked()){
            return  "1";
        }
        else{
            return  "0";
        }
    }

    /**
     * The same text serves as both label and hint.
     */
    public void setText(String text) {
        this.myCheckBox.setText(text);
        this.myCheckBox.setHint(text);
    }

    public void setChecked(boolean value) {
        this.myCheckBox.setChecked(value);
    }

    public boolean isChecked() {
        return this.myCheckBox.isChecked();
    }

    /**
     * Disabling the container as well stops its row click listener, so a disabled field cannot be
     * toggled from the row either.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.myCheckBox.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
