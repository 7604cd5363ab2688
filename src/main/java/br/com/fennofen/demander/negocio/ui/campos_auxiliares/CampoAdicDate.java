package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.content.Context;

import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.ui.Messages;

import java.text.SimpleDateFormat;

/**
 * Labelled date input (date type): the date is picked on a calendar and kept as dd/MM/yyyy text.
 */
public class CampoAdicDate extends CampoAdicEditText {

    public CampoAdicDate(Context context) {
        super(context);
    }

    @Override
    protected MyEditText criarCampo(Context context) {
        return new MyDateBox(context);
    }

    /** An empty value clears the date; a value not in dd/MM/yyyy is shown as an alert and left out. */
    @Override
    public void definirValor(String valor) {
        MyDateBox dateBox = (MyDateBox) edtValor;
        if (Util.isEmpty(valor)) {
            dateBox.setText("");
            return;
        }
        try {
            dateBox.setData(new SimpleDateFormat("dd/MM/yyyy").parse(valor));
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }
}
