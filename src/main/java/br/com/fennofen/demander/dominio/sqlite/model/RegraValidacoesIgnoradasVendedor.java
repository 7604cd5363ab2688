/*
 * Package-private list of seller validation rules a seller may be exempted from; each constant
 * maps to the text code looked up in the seller's ignored-validation list.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

enum RegraValidacoesIgnoradasVendedor {
    qtdePorEmbalagem,
    valorMinimoCondicaoPagamento;

    public String obterRegra() {
        switch (this) {
            case valorMinimoCondicaoPagamento:
                return "VALOR_MINIMO_CONDICAO_PAGAMENTO";
            case qtdePorEmbalagem:
                return "QTDE_POR_EMBALAGEM";
            default:
                return "";
        }
    }

    /**
     * Returns true, meaning the validation runs, for a null seller, an empty ignored list, or a
     * list without this rule's code.
     */
    public boolean executarValidacaoDaRegra(Vendedor vendedor) {
        if (vendedor == null) {
            return true;
        }

        if (vendedor.obterListaValidacoesIgnoradas().isEmpty()) {
            return true;
        }

        return !vendedor.obterListaValidacoesIgnoradas().contains(obterRegra());
    }
}
