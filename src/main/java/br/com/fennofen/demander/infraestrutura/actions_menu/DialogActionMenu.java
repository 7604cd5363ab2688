/*
 * Shows a dialog listing action titles and runs the clicked item's action. It is configured
 * through chained setters and then opened by executar; a null or empty list shows nothing.
 */
package br.com.fennofen.demander.infraestrutura.actions_menu;

import android.app.AlertDialog;
import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.infraestrutura.util.RString;

import java.util.List;

public class DialogActionMenu {
    private Context context;

    private List<ItemActionMenu> listaItensActionMenu;

    public DialogActionMenu setContext(Context context) {
        this.context = context;
        return this;
    }

    public DialogActionMenu setListaItensActionMenu(List<ItemActionMenu> listaItensActionMenu) {
        this.listaItensActionMenu = listaItensActionMenu;
        return this;
    }

    public void executar() {
        if (listaItensActionMenu == null || listaItensActionMenu.isEmpty()) {
            return;
        }

        // Titles keep list order, so the clicked index which maps back to the same item.
        String[] titulos = new String[listaItensActionMenu.size()];
        for (int i = 0; i < listaItensActionMenu.size(); i++) {
            titulos[i] = listaItensActionMenu.get(i).getTitulo();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(RString.obter(R.string.selecione_uma_acao));
        builder.setItems(titulos, (dialog, which) -> {
            try {
                // Guards against an out-of-range index and items that have no action.
                if (which >= 0
                    && which < listaItensActionMenu.size()
                    && listaItensActionMenu.get(which).getExecutarAoClicar() != null) {
                    listaItensActionMenu.get(which).getExecutarAoClicar().run();
                }
            } catch (Exception e) {
                // Errors thrown by the action are shown to the user in an alert instead of
                // propagating out of the click handler.
                MetodosBaseActivity.ExibeExceptionAlert(context, e);
            }
        });
        builder.show();
    }
}
