package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.widget.CheckBox;

/**
 * One grid variation in the grid filter drawer: its code and the position (1 to 4) of the grid type
 * it belongs to.
 */
public class MyDrawerCheckBox extends CheckBox {

    private final String codigo;
    private final int ordem;

    public MyDrawerCheckBox(Context context, String codigo, int ordem) {
        super(context);
        this.codigo = codigo;
        this.ordem = ordem;
    }

    public String getCodigo() {
        return codigo;
    }

    public int getOrdem() {
        return ordem;
    }
}
