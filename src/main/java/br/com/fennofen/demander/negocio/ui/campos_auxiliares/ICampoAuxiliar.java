package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

/**
 * An auxiliary-field view whose value is kept in the record's auxiliary-fields JSON under its
 * component name (the part before the first "_").
 */
public interface ICampoAuxiliar {

    String obterNomeComponente();

    /** Shows a value read from the JSON. */
    void definirValor(String valor);

    /** The value to write to the JSON. */
    String obterValorDoCampo();
}
