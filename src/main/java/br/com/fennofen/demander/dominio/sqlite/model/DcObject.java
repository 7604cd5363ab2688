package br.com.fennofen.demander.dominio.sqlite.model;

/**
 * A value known only by its description, such as a neighbourhood (bairro) taken from the client
 * addresses, which has no table of its own.
 */
public class DcObject {

    private final String descricao;

    public DcObject(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
