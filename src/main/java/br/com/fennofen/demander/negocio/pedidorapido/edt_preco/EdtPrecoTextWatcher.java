package br.com.fennofen.demander.negocio.pedidorapido.edt_preco;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.fennofen.demander.aplicacao.activities.actPedidoRapido;

/**
 * Sends the price typed in a quick-order row to its controller. Only the user's typing counts:
 * the field must have focus, and returns from the catalogue are ignored.
 */
public class EdtPrecoTextWatcher implements TextWatcher {

    private final EdtPrecoController precoController;

    public EdtPrecoTextWatcher(EdtPrecoController precoController) {
        this.precoController = precoController;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!actPedidoRapido.retornoAddItemNoCatalogo && precoController.activity.getCurrentFocus() == precoController.edtValorUnitarioDeVenda) {
            precoController.onAlterarText(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
