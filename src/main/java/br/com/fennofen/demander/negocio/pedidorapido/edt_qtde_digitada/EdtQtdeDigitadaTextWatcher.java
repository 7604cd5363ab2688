/*
 * Forwards typed quantity changes to the controller's `onAlterarText`. It only does so while the
 * quantity field holds focus and `actPedidoRapido.retornoAddItemNoCatalogo` is false. Text set
 * while another view has focus is not treated as typing.
 */
package br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_digitada;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.fennofen.demander.aplicacao.activities.actPedidoRapido;

public class EdtQtdeDigitadaTextWatcher implements TextWatcher {

    private final EdtQtdeDigitadaController qtdeProdutoController;

    public EdtQtdeDigitadaTextWatcher(EdtQtdeDigitadaController qtdeProdutoController) {
        this.qtdeProdutoController = qtdeProdutoController;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both checks must pass; otherwise the change is ignored.
        if (!actPedidoRapido.retornoAddItemNoCatalogo && qtdeProdutoController.activity.getCurrentFocus() == qtdeProdutoController.edtQtde) {
            qtdeProdutoController.onAlterarText(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
