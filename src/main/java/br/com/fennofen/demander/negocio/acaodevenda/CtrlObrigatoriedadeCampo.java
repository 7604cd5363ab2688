package br.com.fennofen.demander.negocio.acaodevenda;

import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;

/**
 * Reads the company's field requirement (ObrigatoriedadeCampo) of fields that are not tied to one
 * screen: 1 required, 2 optional, 3 not used, 4 not editable.
 */
public class CtrlObrigatoriedadeCampo {

    private static final int OBRIGATORIO = 1;

    /** The fields looked up by name alone. */
    public enum Campo {
        valorUnitarioRedespacho
    }

    /** True unless the field is configured as required. */
    public static boolean naoEstaObrigatorio(Campo campo) {
        return ObrigatoriedadeCampo.getObrigatoriedade(campo.name()) != OBRIGATORIO;
    }
}
