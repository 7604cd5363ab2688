/*
 * Outcome callback: a success that carries nothing, or the exception that stopped the task.
 */
package br.com.fennofen.demander.infraestrutura.interfaces;

public interface ISucessOrError {
    void onSucess();

    void onError(Exception e);
}
