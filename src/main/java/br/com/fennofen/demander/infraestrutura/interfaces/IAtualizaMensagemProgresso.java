package br.com.fennofen.demander.infraestrutura.interfaces;

/**
 * Receives the text of the step a long task is on, to show it to the user.
 */
public interface IAtualizaMensagemProgresso {
    void atualizar(String mensagem);
}
