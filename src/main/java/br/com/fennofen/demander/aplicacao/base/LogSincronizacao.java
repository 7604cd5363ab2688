package br.com.fennofen.demander.aplicacao.base;

import android.graphics.Bitmap;

/**
 * One line of the synchronisation log shown on the sync screen: the text, its type (0 plain, 1
 * error, 2 success, 3 highlighted success) and an optional image.
 */
public class LogSincronizacao {
    private String descricao;
    private final int tipo;
    private final Bitmap imagem;

    public LogSincronizacao(String descricao, int tipo) {
        this(descricao, tipo, null);
    }

    public LogSincronizacao(String descricao, int tipo, Bitmap imagem) {
        this.descricao = descricao;
        this.tipo = tipo;
        this.imagem = imagem;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Rewrites the line in place, as a progress line does.
     */
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getTipo() {
        return tipo;
    }

    public Bitmap getImagem() {
        return imagem;
    }
}
