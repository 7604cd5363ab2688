package br.com.fennofen.demander.infraestrutura.util;

public class Consts {
    /**
     * Intent extra: the city list is limited by the seller's city policy.
     */
    public static final String USAR_POLITICA_CIDADE_VENDEDOR = "usarPoliticaCidadeVendedor";

    // Column names shared by the SQLite schema and the code that reads them.
    public static final String TEM_DESCONTO_MIX = "temDescontoMix";
    public static final String VALOR_PRODUTOS_COMPLETO = "valorProdutosCompleto";
}
