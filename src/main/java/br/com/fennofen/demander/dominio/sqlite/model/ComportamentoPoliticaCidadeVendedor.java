/*
 * Maps a stored integer to whether a seller's city list means allowed or disallowed cities.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

public enum ComportamentoPoliticaCidadeVendedor {
    permitidas,
    naoPermitidas;

    public boolean isPermitidas() {
        return equals(permitidas);
    }

    public boolean isNaoPermitidas() {
        return equals(naoPermitidas);
    }

    /**
     * Any code other than 1 or 2 returns null, so callers must check the result before calling
     * isPermitidas.
     */
    public static ComportamentoPoliticaCidadeVendedor fromInt(int tipo) {
        switch (tipo) {
            case 1: return permitidas;
            case 2: return naoPermitidas;
            default: return null;
        }
    }
}
