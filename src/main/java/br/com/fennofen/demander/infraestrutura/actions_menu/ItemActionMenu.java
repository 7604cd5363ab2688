package br.com.fennofen.demander.infraestrutura.actions_menu;

/**
 * One entry of the screen's action menu: the title shown in DialogActionMenu and what runs when it
 * is picked.
 */
public class ItemActionMenu {
    private final String titulo;
    private final Runnable executarAoClicar;

    public ItemActionMenu(String titulo, Runnable executarAoClicar) {
        this.titulo = titulo;
        this.executarAoClicar = executarAoClicar;
    }

    public String getTitulo() {
        return titulo;
    }

    public Runnable getExecutarAoClicar() {
        return executarAoClicar;
    }
}
