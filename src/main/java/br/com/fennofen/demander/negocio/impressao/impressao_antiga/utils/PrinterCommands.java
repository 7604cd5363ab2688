package br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils;

/**
 * ESC/POS commands sent as raw bytes to the Leopard printers.
 */
public class PrinterCommands {

    /** ESC a 1: centre the following lines. */
    public static final byte[] ESC_ALIGN_CENTER = {0x1B, 0x61, 0x01};

    /** ESC a 0: left-align the following lines. */
    public static final byte[] ESC_ALIGN_LEFT = {0x1B, 0x61, 0x00};

    /** LF: print the buffer and feed one line. */
    public static final byte[] FEED_LINE = {0x0A};
}
