package br.com.fennofen.demander.negocio.codigobarras;

/**
 * What a barcode read gives: the product code and the value carried in a weighed-goods EAN-13
 * (weight or price; 0 for a plain barcode).
 */
public class ResultadoEAN {
    private final String codigo;
    private final double valor;

    public ResultadoEAN(String codigo, double valor) {
        this.codigo = codigo;
        this.valor = valor;
    }

    public String getCodigo() {
        return codigo;
    }
}
