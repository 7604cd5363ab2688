package br.com.fennofen.demander.infraestrutura.interfaces;

import android.location.Location;

/**
 * Result of a location capture: the fix, or the message saying why there is none.
 */
public interface OnPosicaoGeograficaCapturada {
    void sucesso(Location location);

    void insucesso(String mensagem);

    /** An error while capturing; by default nothing is done with it. */
    default void erro(Exception ex) {
    }
}
