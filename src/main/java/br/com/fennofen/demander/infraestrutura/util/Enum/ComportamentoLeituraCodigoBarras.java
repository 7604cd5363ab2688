package br.com.fennofen.demander.infraestrutura.util.Enum;

public enum ComportamentoLeituraCodigoBarras {

    /**
     * Comportamento padrão, usado para qualquer valor diferente de 1 e 2.
     */
    padrao,

    /**
     * Interpreta o código de barras EAN13 como peso (valor 1).
     */
    ean13ParaPeso,

    /**
     * Interpreta o código de barras EAN13 como preço (valor 2).
     */
    ean13ParaPreco;

    /**
     * Any value other than 1 or 2, including 0 and negatives, gives padrao. Where default sits in
     * the switch does not change this.
     */
    public static ComportamentoLeituraCodigoBarras parse(int valor) {
        switch (valor) {
            default: return padrao;
            case 1: return  ean13ParaPeso;
            case 2: return ean13ParaPreco;
        }
    }
}
