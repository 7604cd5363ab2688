package br.com.fennofen.demander.infraestrutura.interfaces;

/**
 * Outcome of a background task that returns nothing.
 */
public interface IOnPostExecute {
    void onSucess();

    void onError(Exception e);
}
