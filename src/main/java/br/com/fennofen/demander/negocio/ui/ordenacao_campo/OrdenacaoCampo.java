package br.com.fennofen.demander.negocio.ui.ordenacao_campo;

/**
 * A sort option: the text shown to the seller and the column (with direction) it sorts by.
 */
public class OrdenacaoCampo {

    private final String descricao;
    private final String campo;

    public OrdenacaoCampo(String descricao, String campo) {
        this.descricao = descricao;
        this.campo = campo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getCampo() {
        return campo;
    }
}
