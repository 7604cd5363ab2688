package br.com.fennofen.demander.infraestrutura.util.Enum;

/**
 * How a duplicated order gets its prices: as they were in the original order, or as they are now.
 */
public enum ComportamentoDuplicarPedido {
    VALORES_ATUALIZADOS,
    VALORES_ORIGINAIS
}
