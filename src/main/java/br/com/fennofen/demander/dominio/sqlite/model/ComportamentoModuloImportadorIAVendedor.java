/*
 * Three-state switch for a seller's importer module, built from a stored integer: 1 enables, 2
 * disables, and any other value defers to the company configuration.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

enum ComportamentoModuloImportadorIAVendedor {
    conformeConfigEmpresa,
    habilitado,
    desabilitado;

    boolean isHabilitado() {
        return this == habilitado;
    }

    boolean isDesabilitado() {
        return this == desabilitado;
    }

    /**
     * Unknown codes, including 0 and negatives, fall back to conformeConfigEmpresa, for which
     * isHabilitado and isDesabilitado both return false.
     */
    public static ComportamentoModuloImportadorIAVendedor obterComportamento(int value) {

        switch (value) {
            case 1:
                return ComportamentoModuloImportadorIAVendedor.habilitado;
            case 2:
                return ComportamentoModuloImportadorIAVendedor.desabilitado;
            default:
                return ComportamentoModuloImportadorIAVendedor.conformeConfigEmpresa;
        }
    }
}
