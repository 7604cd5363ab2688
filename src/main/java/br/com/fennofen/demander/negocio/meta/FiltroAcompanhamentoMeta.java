package br.com.fennofen.demander.negocio.meta;

import java.io.Serializable;

/**
 * One drill-down level chosen on the goals screen: the code of the chosen row and its description.
 */
public class FiltroAcompanhamentoMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String codigo;
    private final String descricao;

    public FiltroAcompanhamentoMeta(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
