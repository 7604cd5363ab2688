package br.com.fennofen.demander.negocio.configuracao;

/**
 * How the payment condition's and payment form's percentages combine: summed into one percentage
 * (0, the default) or applied one over the other (1).
 */
public enum ComportamentoJurosDesconto {
    SOMA_PERCENTUAIS,
    DESCONTO_SOBRE_DESCONTO;

    /**
     * Only 1 applies one over the other; any other value sums them.
     */
    public static ComportamentoJurosDesconto converter(Integer tipoCalculoDescontoFormaCondicao) {
        if (tipoCalculoDescontoFormaCondicao != null && tipoCalculoDescontoFormaCondicao == 1) {
            return DESCONTO_SOBRE_DESCONTO;
        }
        return SOMA_PERCENTUAIS;
    }

    public boolean isDescontoSobreDesconto() {
        return this == DESCONTO_SOBRE_DESCONTO;
    }
}
