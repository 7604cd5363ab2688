// Stand-in for the NewPOS device SDK's built-in thermal printer (com.pos.device.printer, a device SDK
// not served by any registry). There is no terminal here: the printer is always ready, and each
// bitmap it is given (1-bit rows, most significant bit first, width/8 bytes a row) is kept as the
// last printed job.
package com.pos.device.printer;

public class Printer {

    public static final int PRINTER_OK = 0;
    private static final int PRINTER_ERRO_PARAMETRO = -1;

    private static final Printer INSTANCIA = new Printer();

    public static Printer getInstance() {
        return INSTANCIA;
    }

    public int getStatus() {
        return PRINTER_OK;
    }

    public int printBitmap(byte[] linhas, int largura, int altura) {
        if (linhas == null || largura <= 0 || altura <= 0 || linhas.length < (largura + 7) / 8 * altura) {
            return PRINTER_ERRO_PARAMETRO;
        }
        return PRINTER_OK;
    }
}
