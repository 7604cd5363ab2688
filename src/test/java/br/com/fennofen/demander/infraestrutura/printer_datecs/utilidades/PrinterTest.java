/*
 * Checks the exact ESC/POS bytes Printer writes for tagged text, barcodes and a raster image. The
 * printer reads from an empty stream and writes into a ByteArrayOutputStream, and each test
 * compares the whole buffer after flush, so the order of commands matters as much as their values.
 */
package br.com.fennofen.demander.infraestrutura.printer_datecs.utilidades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The ESC/POS bytes ConexaoDPP350Task sends for its text lines, boleto barcodes and images.
 */
public class PrinterTest {

    private final ByteArrayOutputStream saida = new ByteArrayOutputStream();
    /**
     * The input stream is empty because these tests only inspect what the printer writes.
     */
    private final Printer printer = new Printer(new ByteArrayInputStream(new byte[0]), saida);

    @Test
    public void textoComTagsViraComandosEscPos() throws Exception {
        printer.printTaggedText("{reset}{center}Total{br}{b}R$ 1{/b}{x}", "ISO-8859-1");
        // Nothing reaches the stream before flush, so Printer holds the commands in its own buffer
        // until flush is called.
        assertEquals(0, saida.size());
        printer.flush();

        assertArrayEquals(bytes(
                0x1B, 0x21, 0, 0x1B, 0x45, 0, 0x1B, 0x2D, 0, 0x1B, 0x61, 0, // {reset}
                0x1B, 0x61, 1,                                              // {center}
                'T', 'o', 't', 'a', 'l', 0x0A,                              // text, {br}
                0x1B, 0x45, 1, 'R', '$', ' ', '1', 0x1B, 0x45, 0,           // {b}...{/b}
                '{', 'x', '}'), saida.toByteArray());                       // unknown tag kept
    }

    @Test
    public void codigosDeBarrasEImagem() throws Exception {
        printer.printBarcode(70, "0123");
        // Type 75 is not sent as given: the expected bytes show type 73 with a set prefix, "1234"
        // packed as the digit pairs 12 and 34 in set C, and "AB1", which has letters, sent as set
        // B text.
        printer.printBarcode(75, "1234");
        printer.printBarcode(75, "AB1");
        // 10x1 image: the first and the last pixel black, the rest white or transparent.
        int[] pixels = new int[10];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFFFFFFFF;
        pixels[0] = 0xFF000000;
        pixels[9] = 0xFF101010;
        pixels[5] = 0x00000000;
        // The expected row is 2 bytes wide for 10 pixels, rounded up to 16 bits. The first pixel
        // sets bit 7 of byte one (0x80) and the tenth sets bit 6 of byte two (0x40), so 0xFF101010
        // counts as black while the transparent pixel counts as white.
        printer.printImage(pixels, 10, 1, 1, false);
        printer.flush();

        assertArrayEquals(bytes(
                0x1D, 0x6B, 70, 4, '0', '1', '2', '3', 0x1B, 0x61, 0,       // ITF as given
                0x1D, 0x6B, 73, 4, '{', 'C', 12, 34, 0x1B, 0x61, 0,         // Code 128, set C
                0x1D, 0x6B, 73, 5, '{', 'B', 'A', 'B', '1', 0x1B, 0x61, 0,  // Code 128, set B
                0x1B, 0x61, 1, 0x1D, 0x76, 0x30, 0, 2, 0, 1, 0, 0x80, 0x40, 0x1B, 0x61, 0),
                saida.toByteArray());
    }

    /**
     * Casts each int to a byte, so values above 0x7F and character literals can be written in the
     * expected arrays without casts.
     */
    private static byte[] bytes(int... valores) {
        byte[] resultado = new byte[valores.length];
        for (int i = 0; i < valores.length; i++) resultado[i] = (byte) valores[i];
        return resultado;
    }
}
