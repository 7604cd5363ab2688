package br.com.fennofen.demander.dominio.sqlite.model;

import lombok.Getter;

/**
 * One message of the alert chain shown by ExibicaoMensagens, built fluently. A negative button is
 * shown only when it has an action.
 */
@Getter
public class MensagemAlerta {

    private String titulo;
    private String mensagem;
    private String positiveButtonTexto;
    private String negativeButtonTexto;
    private Runnable negativeButtonOnClick;

    public MensagemAlerta ComTitulo(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public MensagemAlerta ComMensagem(String mensagem) {
        this.mensagem = mensagem;
        return this;
    }

    public MensagemAlerta setPositiveButtonTexto(String positiveButtonTexto) {
        this.positiveButtonTexto = positiveButtonTexto;
        return this;
    }
}
