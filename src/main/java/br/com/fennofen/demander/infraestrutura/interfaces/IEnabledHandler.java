package br.com.fennofen.demander.infraestrutura.interfaces;

/**
 * Turns the caller's controls back on once a background task is done with them.
 */
public interface IEnabledHandler {
    void habilitar();
}
