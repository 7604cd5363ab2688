package br.com.fennofen.demander.negocio.pedidorapido.edt_valor_redespacho;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.fennofen.demander.aplicacao.activities.actPedidoRapido;

/**
 * Sends the redispatch value typed in a quick-order row to its controller. Only the user's typing
 * counts: the field must have focus, and returns from the catalogue are ignored.
 */
public class EdtValorRedespachoTextWatcher implements TextWatcher {

    private final EdtValorRedespachoController redespachoController;

    public EdtValorRedespachoTextWatcher(EdtValorRedespachoController redespachoController) {
        this.redespachoController = redespachoController;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!actPedidoRapido.retornoAddItemNoCatalogo && redespachoController.context.getCurrentFocus() == redespachoController.edtValorRedespacho) {
            redespachoController.alterarValorRedespacho(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
