package br.com.fennofen.demander.infraestrutura.util.Enum;

/**
 * The company setting's number is the index of the constant, so their order is part of the stored
 * format.
 */
public enum TipoFiltroSegmentoEnum {
    /**
     * 0: the segment is optional.
     */
    PADRAO_DEMANDER,

    /**
     * 1: the segment filters the products, is shown and is saved with the order, so it is
     * required.
     */
    APLICAR_MOSTRAR_GRAVAR
}
