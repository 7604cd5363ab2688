/*
 * Forwards typed quantity text to the product controller or the stock count controller, whichever
 * owns the field that currently has focus. Text set by code on an unfocused field is not treated
 * as user input. Nothing is forwarded while actPedidoRapido.retornoAddItemNoCatalogo is set.
 */
package br.com.fennofen.demander.negocio.pedidorapido.edt_qtde_incremental;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.fennofen.demander.aplicacao.activities.actPedidoRapido;
import br.com.fennofen.demander.negocio.pedidorapido.edt_contagem_estoque.EdtQtdeContagemEstoqueController;

public class EdtQtdeIncrementalTextWatcher implements TextWatcher {

    private EdtQtdeIncrementalController qtdeProdutoController;
    private EdtQtdeContagemEstoqueController qtdeContagemController;

    /**
     * Either controller may be null; each is checked before use. A non-null controller must have
     * its contexto set.
     */
    public EdtQtdeIncrementalTextWatcher(EdtQtdeIncrementalController qtdeProdutoController, EdtQtdeContagemEstoqueController qtdeContagemController)
    {
        this.qtdeProdutoController = qtdeProdutoController;
        this.qtdeContagemController = qtdeContagemController;
    }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (actPedidoRapido.retornoAddItemNoCatalogo)
                return;

            // The same watcher can be attached to both fields; the focus check decides which
            // controller receives the text.
            if (qtdeProdutoController != null && qtdeProdutoController.contexto.getCurrentFocus() == qtdeProdutoController.tvQtde)
                qtdeProdutoController.alterarQuantidade(s.toString());

            if (qtdeContagemController != null && qtdeContagemController.contexto.getCurrentFocus() == qtdeContagemController.tvQtde)
                qtdeContagemController.alterarQuantidade(s.toString());
        }

}
