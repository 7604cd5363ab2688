package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums;

/**
 * Origin of a price policy line: registered on the server, typed by the seller, or a line that is
 * not a policy (buttons and summary rows of the dialog). The description is what the JSON stores.
 */
public enum StatusPoliticaDePreco {
    CADASTRO_WS("cadastroWS"),
    DIGITADA("digitada"),
    INVALIDA("invalida");

    private final String descricao;

    StatusPoliticaDePreco(String descricao) {
        this.descricao = descricao;
    }

    public String obterDescricao() {
        return descricao;
    }

    /**
     * Unknown descriptions are read as server policies.
     */
    public static StatusPoliticaDePreco fromDescricao(String descricao) {
        for (StatusPoliticaDePreco status : values()) {
            if (status.descricao.equals(descricao)) {
                return status;
            }
        }
        return CADASTRO_WS;
    }

    public boolean isStatusDigitado() {
        return this == DIGITADA;
    }
}
