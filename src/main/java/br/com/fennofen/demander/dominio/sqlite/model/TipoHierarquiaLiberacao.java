/*
 * Maps integer codes 0 to 4 to approval hierarchy modes and back, and tells which checks a mode
 * triggers: none, always block, discount, contribution margin, or both.
 */
package br.com.fennofen.demander.dominio.sqlite.model;

public enum TipoHierarquiaLiberacao {
    
    liberado,
    
    sempreBloquear,
    
    descontoMaximo,
    
    margemContribuicao,
    
    descontoEMargem;

    /**
     * Codes 1 to 4 select the blocking modes; any other value, including 0, negatives or unknown
     * codes such as 7, falls back to liberado.
     */
    public static TipoHierarquiaLiberacao converter(int valor) {
        switch (valor) {
            case 1: return sempreBloquear;
            case 2: return descontoMaximo;
            case 3: return margemContribuicao;
            case 4: return descontoEMargem;
            default:
                return liberado; 
        }
    }

    /**
     * Reverses converter for codes 0 to 4, so converter(toInt(x)) returns x for every constant; a
     * null argument throws NullPointerException at the switch.
     */
    static int toInt(TipoHierarquiaLiberacao valor) {
        switch (valor) {
            case liberado: return 0;
            case sempreBloquear: return 1;
            case descontoMaximo: return 2;
            case margemContribuicao: return 3;
            case descontoEMargem: return 4;
            default:
                return 0; 
        }
    }

    public boolean naoBloqueia() {
        return this == TipoHierarquiaLiberacao.liberado;
    }

    boolean sempreBloqueia() {
        return this == TipoHierarquiaLiberacao.sempreBloquear;
    }

    /**
     * descontoEMargem answers true here and in validarParaMargemContribuicao.
     */
    boolean validarParaDesconto() {
        return this == TipoHierarquiaLiberacao.descontoMaximo
            || this == TipoHierarquiaLiberacao.descontoEMargem;
    }

    boolean validarParaMargemContribuicao() {
        return this == TipoHierarquiaLiberacao.margemContribuicao
            || this == TipoHierarquiaLiberacao.descontoEMargem;
    }

}
