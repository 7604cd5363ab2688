package br.com.fennofen.demander.infraestrutura.util.Enum;

/**
 * The company setting filtrarSegmentos, whose number is the index of the constant (the same
 * numbers ConfiguracoesAdicionais compares), so their order is part of the stored format.
 */
public enum TipoFiltroSegmentoEnum {
    /**
     * 0: products are not filtered by segment.
     */
    PADRAO_DEMANDER,

    /**
     * 1: the segment filters the products; the field is not shown.
     */
    APLICAR_NAO_MOSTRAR,

    /**
     * 2: the segment filters the products and the field is shown.
     */
    APLICAR_MOSTRAR,

    /**
     * 3: as 2, and the segment is saved with the order, so it is required.
     */
    APLICAR_MOSTRAR_GRAVAR
}
