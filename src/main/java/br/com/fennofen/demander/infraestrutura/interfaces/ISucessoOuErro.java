/*
 * Outcome callback: a success with a message text, or the exception that was raised.
 */
package br.com.fennofen.demander.infraestrutura.interfaces;

public interface ISucessoOuErro {
    void sucesso(String mensagem);

    void erro(Exception e);
}
