package br.com.fennofen.demander.negocio.meta;

import java.io.Serializable;
import java.util.List;

/**
 * Carries the chosen drill-down levels to the next goals screen inside an Intent extra.
 */
public class ListaFiltrosTransfer implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<FiltroAcompanhamentoMeta> lista;

    public ListaFiltrosTransfer(List<FiltroAcompanhamentoMeta> lista) {
        this.lista = lista;
    }

    public List<FiltroAcompanhamentoMeta> getLista() {
        return lista;
    }
}
