/*
 * A spinner of order type configurations. iniciarAdapter must run first, because it stores the
 * list that the selection lookup searches and attaches an adapter over that same list. Selection
 * can then be read as a ConfigTipoPedido or set by the type's code.
 */
package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.util.AttributeSet;

import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;

import java.util.List;

public class MyConfigTipoPedidoSpinner extends MySpinner {
    private List<ConfigTipoPedido> lista;

    public MyConfigTipoPedidoSpinner(Context context) {
        super(context);
    }

    public MyConfigTipoPedidoSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void iniciarAdapter(Context ctx, List<ConfigTipoPedido> items) {
        lista = items;

        MyConfigTipoPedidoSpinnerAdapter adapter = new MyConfigTipoPedidoSpinnerAdapter(ctx,
                android.R.layout.simple_spinner_item, items);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.setAdapter(adapter);
		// Selects the first item so the spinner never starts without a selection.
		this.setSelection(0);
    }
    
    
    public ConfigTipoPedido obterSelecionado(){
    	return (ConfigTipoPedido) getSelectedItem();
    }

    /**
     * The loop does not stop at a match, so when codes repeat the last matching index wins. With
     * no match, the first item is selected.
     */
    public void setarConfigTipoPedido(int codConfigTipoPedido) {
        int index = -1;
        for (int i = 0; i < lista.size(); i++) {
            ConfigTipoPedido ctp = lista.get(i);
            if (codConfigTipoPedido == ctp.getCodTipoPedido()) {
                index = i;
            }
        }
        if (index >= 0) {
            this.setSelection(index);
        } else {
            this.setSelection(0);
        }
    }


}
