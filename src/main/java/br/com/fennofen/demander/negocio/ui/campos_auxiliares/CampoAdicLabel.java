package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Read-only text among the auxiliary fields: a "label" field, whose value is its text, or the header
 * of a group of fields (comAgrupador), which holds no value of its own.
 */
public class CampoAdicLabel extends TextView implements ICampoAuxiliar {

    private String nomeComponente = "";
    private boolean agrupador = false;

    public CampoAdicLabel(Context context) {
        super(context);
        setPadding(8, 16, 8, 16);
    }

    public void setTextLabel(String textLabel) {
        setText(textLabel);
    }

    public void setNomeComponente(String nomeComponente) {
        this.nomeComponente = nomeComponente;
    }

    public void definirNegrito() {
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public void centralizarTexto() {
        setGravity(Gravity.CENTER);
    }

    public void comAgrupador() {
        agrupador = true;
    }

    public boolean isAgrupador() {
        return agrupador;
    }

    @Override
    public String obterNomeComponente() {
        return nomeComponente;
    }

    @Override
    public void definirValor(String valor) {
        setText(valor);
    }

    @Override
    public String obterValorDoCampo() {
        return getText().toString();
    }
}
