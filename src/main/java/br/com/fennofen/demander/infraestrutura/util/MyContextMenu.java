/*
 * Static helpers that add the shared context-menu entries. Each helper pairs one fixed item id
 * with its string resource, and a screen calls the ones it needs while building its menu. Its
 * onContextItemSelected then tells the entries apart by the same id constants.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.view.ContextMenu;
import android.view.Menu;

import br.com.fennofen.demander.R;

/**
 * The context-menu entries shared by the screens. Each entry has a fixed item id that the screens'
 * onContextItemSelected handles; the int passed in is the entry's position (order) in the menu.
 */
public class MyContextMenu {
    /**
     * These values come back from MenuItem.getItemId, so they must stay distinct from any other
     * item in the same menu, or two actions would share a handler branch.
     */
    public static final int ID_EDITAR = 100;
    public static final int ID_EXCLUIR = 101;
    public static final int ID_CADASTRAR_CHECKIN = 104;
    public static final int ID_CADASTRAR_NOVO_PEDIDO = 105;
    public static final int ID_CADASTRAR_VISITA_SEM_VENDA = 106;
    public static final int ID_CADASTRAR_EVENTO = 107;
    public static final int ID_VISUALIZAR_TITULOS_EM_ABERTO = 108;
    public static final int ID_VISUALIZAR_HISTORICO_DE_COMPRAS = 109;
    public static final int ID_VISUALIZAR_CADASTRO = 110;
    public static final int ID_CADASTRAR_CHECKOUT = 111;

    /**
     * Takes a ContextMenu rather than a Menu because only a ContextMenu has a header title.
     */
    public static void addContextMenuTitle(ContextMenu menu, String titulo) {
        menu.setHeaderTitle(titulo);
    }

    public static void addContextMenuEditar(Menu menu, int ordem) {
        // Menu.NONE puts the entry in no group, and ordem sorts it, so lower values come first,
        // e.g. ordem 1 shows above ordem 2.
        menu.add(Menu.NONE, ID_EDITAR, ordem, R.string.menu_contexto_editar);
    }

    public static void addContextMenuExcluir(Menu menu, int ordem) {
        menu.add(Menu.NONE, ID_EXCLUIR, ordem, R.string.menu_contexto_excluir);
    }

    public static void addContextMenuCadastrarCheckin(Menu menu, int ordem) {
        menu.add(Menu.NONE, ID_CADASTRAR_CHECKIN, ordem, R.string.menu_contexto_cadastrar_checkin);
    }

    public static void addContextMenuCadastrarCheckout(Menu menu, int ordem) {
        menu.add(Menu.NONE, ID_CADASTRAR_CHECKOUT, ordem, R.string.menu_contexto_cadastrar_checkout);
    }

    public static void addContextMenuCadastrarNovoPedido(Menu menu, int ordem) {
        menu.add(Menu.NONE, ID_CADASTRAR_NOVO_PEDIDO, ordem, R.string.menu_contexto_cadastrar_novo_pedido);
    }

    public static void addContextMenuCadastrarVisitaSemVenda(Menu menu, int ordem) {
        menu.add(Menu.NONE, ID_CADASTRAR_VISITA_SEM_VENDA, ordem, R.string.menu_contexto_cadastrar_visita_sem_venda);
    }

    public static void addContextMenuCadastrarEvento(Menu menu, int ordem) {
        menu.add(Menu.NONE, ID_CADASTRAR_EVENTO, ordem, R.string.menu_contexto_cadastrar_evento);
    }

    public static void addContextMenuVisualizarCadastro(Menu menu, int ordem) {
        menu.add(Menu.NONE, ID_VISUALIZAR_CADASTRO, ordem, R.string.menu_contexto_visualizar_cadastro);
    }

    public static void addContextMenuVisualizarTitulosEmAberto(Menu menu, int ordem) {
        menu.add(Menu.NONE, ID_VISUALIZAR_TITULOS_EM_ABERTO, ordem, R.string.menu_contexto_visualizar_titulos_em_aberto);
    }

    public static void addContextMenuVisualizarHistoricoDeCompras(Menu menu, int ordem) {
        menu.add(Menu.NONE, ID_VISUALIZAR_HISTORICO_DE_COMPRAS, ordem, R.string.menu_contexto_visualizar_historico_de_compras);
    }
}
