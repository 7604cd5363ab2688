package br.com.fennofen.demander.infraestrutura.printer_datecs.utilidades;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Writes ESC/POS commands for a thermal receipt printer (such as the Datecs DPP-350) to the given
 * stream. Commands are buffered and sent on flush.
 *
 * Commands used (hexadecimal):
 * ESC @ 1B 40 (initialize); ESC a n 1B 61 (align 0 left, 1 centre, 2 right); ESC ! n 1B 21 (print
 * mode: 01 small font, 10 double height, 20 double width); ESC E n 1B 45 (bold); ESC - n 1B 2D
 * (underline); ESC J n 1B 4A (print and feed n dots); LF 0A (print line); GS v 0 1D 76 30 (raster
 * image); GS w/h/H/f 1D 77/68/48/66 (barcode module width, height, HRI position, HRI font); GS k
 * m n data 1D 6B (barcode); ESC L 1B 4C (page mode); ESC W 1B 57 (page region); ESC T n 1B 54
 * (page print direction); ESC FF 1B 0C (print the page); ESC S 1B 53 (standard mode).
 */
public class Printer {

    // GS k function B numbers the barcode types 65 (UPC-A) to 73 (Code 128); 70 is ITF.
    private static final int BARCODE_CODE128 = 73;
    /**
     * Code 128 whose code set is picked from the data: set C (two digits per symbol) for an even
     * count of digits, set B otherwise.
     */
    private static final int BARCODE_CODE128AUTO = 75;

    private static final String TAG = "Printer";
    private static final String CHARSET_PADRAO = "IBM437";

    private static boolean debug = false;

    private final OutputStream saida;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private boolean fechada = false;

    // Text attributes switched by the tags of printTaggedText.
    private int modo;
    private boolean negrito;
    private boolean sublinhado;

    /**
     * The input stream is not read: this printer API only writes.
     */
    public Printer(InputStream entrada, OutputStream saida) {
        this.saida = saida;
    }

    /**
     * With debug on, every block sent on flush is logged in hexadecimal.
     */
    public static void setDebug(boolean ativo) {
        debug = ativo;
    }

    /**
     * Initializes the printer: standard mode, default font, left alignment, no emphasis.
     */
    public void reset() throws IOException {
        escrever(0x1B, 0x40);
        modo = 0;
        negrito = false;
        sublinhado = false;
    }

    public void flush() throws IOException {
        verificarAberta();
        byte[] dados = buffer.toByteArray();
        buffer.reset();
        if (debug) {
            Log.d(TAG, hex(dados));
        }
        saida.write(dados);
        saida.flush();
    }

    /**
     * Sends what is pending; afterwards the printer accepts no more commands. The streams belong to
     * the connection and stay open.
     */
    public void close() {
        if (fechada) {
            return;
        }
        try {
            flush();
        } catch (IOException ignored) {
        }
        fechada = true;
    }

    public void feedPaper(int pontos) throws IOException {
        for (int restante = pontos; restante > 0; restante -= 255) {
            escrever(0x1B, 0x4A, Math.min(restante, 255));
        }
    }

    /**
     * Prints a bitmap given as ARGB pixels, row by row. A pixel is black when it is opaque and
     * darker than mid grey; with dither, grey levels are spread by Floyd-Steinberg error diffusion.
     */
    public void printImage(int[] argb, int largura, int altura, int alinhamento, boolean dither) throws IOException {
        int bytesPorLinha = (largura + 7) / 8;
        byte[] raster = new byte[bytesPorLinha * altura];

        float[] luminancia = new float[largura * altura];
        for (int i = 0; i < luminancia.length; i++) {
            int pixel = argb[i];
            int alfa = (pixel >>> 24) & 0xFF;
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int b = pixel & 0xFF;
            float cinza = 0.299f * r + 0.587f * g + 0.114f * b;
            // Transparent areas print as paper.
            luminancia[i] = alfa < 128 ? 255f : cinza;
        }

        for (int y = 0; y < altura; y++) {
            for (int x = 0; x < largura; x++) {
                int i = y * largura + x;
                boolean preto = luminancia[i] < 128f;
                if (preto) {
                    raster[y * bytesPorLinha + x / 8] |= (byte) (0x80 >> (x % 8));
                }
                if (dither) {
                    float erro = luminancia[i] - (preto ? 0f : 255f);
                    if (x + 1 < largura) luminancia[i + 1] += erro * 7 / 16;
                    if (y + 1 < altura) {
                        if (x > 0) luminancia[i + largura - 1] += erro * 3 / 16;
                        luminancia[i + largura] += erro * 5 / 16;
                        if (x + 1 < largura) luminancia[i + largura + 1] += erro / 16;
                    }
                }
            }
        }

        escrever(0x1B, 0x61, alinhamento);
        escrever(0x1D, 0x76, 0x30, 0x00, bytesPorLinha & 0xFF, (bytesPorLinha >> 8) & 0xFF, altura & 0xFF, (altura >> 8) & 0xFF);
        buffer.write(raster, 0, raster.length);
        escrever(0x1B, 0x61, 0);
    }

    /**
     * Settings for the next barcodes: alignment, HRI text in the small font or not, module width
     * (2 to 6 dots), HRI position (0 none, 1 above, 2 below, 3 both) and height in dots.
     */
    public void setBarcode(int alinhamento, boolean fontePequena, int escala, int hri, int altura) throws IOException {
        escrever(0x1B, 0x61, alinhamento);
        escrever(0x1D, 0x77, escala);
        escrever(0x1D, 0x68, altura);
        escrever(0x1D, 0x48, hri);
        escrever(0x1D, 0x66, fontePequena ? 1 : 0);
    }

    /**
     * tipo is the GS k type number (65 to 73, e.g. 70 for ITF), or 75 for Code 128 with the code
     * set chosen automatically.
     */
    public void printBarcode(int tipo, String dados) throws IOException {
        byte[] conteudo;
        int m = tipo;
        if (tipo == BARCODE_CODE128AUTO) {
            m = BARCODE_CODE128;
            conteudo = code128Auto(dados);
        } else {
            conteudo = dados.getBytes(Charset.forName("US-ASCII"));
        }
        escrever(0x1D, 0x6B, m, conteudo.length);
        buffer.write(conteudo, 0, conteudo.length);
        escrever(0x1B, 0x61, 0);
    }

    private static byte[] code128Auto(String dados) {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        if (dados.matches("(\\d\\d)+")) {
            saida.write('{');
            saida.write('C');
            for (int i = 0; i < dados.length(); i += 2) {
                saida.write(Integer.parseInt(dados.substring(i, i + 2)));
            }
        } else {
            saida.write('{');
            saida.write('B');
            byte[] texto = dados.getBytes(Charset.forName("US-ASCII"));
            saida.write(texto, 0, texto.length);
        }
        return saida.toByteArray();
    }

    public void printTaggedText(String texto) throws IOException {
        printTaggedText(texto, CHARSET_PADRAO);
    }

    /**
     * Prints text with formatting tags: {reset} (normal text, left aligned), {br} (line break),
     * {left} {center} {right}, {b}...{/b} bold, {u}...{/u} underline, {s}...{/s} small font,
     * {h}...{/h} double height, {w}...{/w} double width. Anything else in braces is printed as it
     * is. The text is encoded with the given charset.
     */
    public void printTaggedText(String texto, String charset) throws IOException {
        Charset codificacao = Charset.forName(charset);
        int i = 0;
        while (i < texto.length()) {
            int abre = texto.indexOf('{', i);
            if (abre < 0) {
                escreverTexto(texto.substring(i), codificacao);
                break;
            }
            int fecha = texto.indexOf('}', abre);
            if (fecha < 0) {
                escreverTexto(texto.substring(i), codificacao);
                break;
            }
            escreverTexto(texto.substring(i, abre), codificacao);
            String tag = texto.substring(abre + 1, fecha).toLowerCase(Locale.ROOT);
            if (!aplicarTag(tag)) {
                escreverTexto(texto.substring(abre, fecha + 1), codificacao);
            }
            i = fecha + 1;
        }
    }

    private boolean aplicarTag(String tag) throws IOException {
        switch (tag) {
            case "reset":
                modo = 0;
                negrito = false;
                sublinhado = false;
                escrever(0x1B, 0x21, 0);
                escrever(0x1B, 0x45, 0);
                escrever(0x1B, 0x2D, 0);
                escrever(0x1B, 0x61, 0);
                return true;
            case "br":
                escrever(0x0A);
                return true;
            case "left":
                escrever(0x1B, 0x61, 0);
                return true;
            case "center":
                escrever(0x1B, 0x61, 1);
                return true;
            case "right":
                escrever(0x1B, 0x61, 2);
                return true;
            case "b":
            case "/b":
                negrito = tag.equals("b");
                escrever(0x1B, 0x45, negrito ? 1 : 0);
                return true;
            case "u":
            case "/u":
                sublinhado = tag.equals("u");
                escrever(0x1B, 0x2D, sublinhado ? 1 : 0);
                return true;
            case "s":
                return alterarModo(0x01, true);
            case "/s":
                return alterarModo(0x01, false);
            case "h":
                return alterarModo(0x10, true);
            case "/h":
                return alterarModo(0x10, false);
            case "w":
                return alterarModo(0x20, true);
            case "/w":
                return alterarModo(0x20, false);
            default:
                return false;
        }
    }

    private boolean alterarModo(int bit, boolean ligado) throws IOException {
        modo = ligado ? modo | bit : modo & ~bit;
        escrever(0x1B, 0x21, modo);
        return true;
    }

    public void selectPageMode() throws IOException {
        escrever(0x1B, 0x4C);
    }

    /**
     * Page region in dots and the print direction (0 left to right, 1 bottom to top, 2 right to
     * left, 3 top to bottom).
     */
    public void setPageRegion(int x, int y, int largura, int altura, int direcao) throws IOException {
        escrever(0x1B, 0x57, x & 0xFF, (x >> 8) & 0xFF, y & 0xFF, (y >> 8) & 0xFF,
                largura & 0xFF, (largura >> 8) & 0xFF, altura & 0xFF, (altura >> 8) & 0xFF);
        escrever(0x1B, 0x54, direcao);
    }

    /**
     * Prints what was laid out in page mode, staying in page mode.
     */
    public void printPage() throws IOException {
        escrever(0x1B, 0x0C);
    }

    public void selectStandardMode() throws IOException {
        escrever(0x1B, 0x53);
    }

    private void escreverTexto(String texto, Charset codificacao) throws IOException {
        verificarAberta();
        byte[] bytes = texto.getBytes(codificacao);
        buffer.write(bytes, 0, bytes.length);
    }

    private void escrever(int... bytes) throws IOException {
        verificarAberta();
        for (int b : bytes) {
            buffer.write(b);
        }
    }

    private void verificarAberta() throws IOException {
        if (fechada) {
            throw new IOException("Printer closed");
        }
    }

    private static String hex(byte[] dados) {
        StringBuilder sb = new StringBuilder();
        for (byte b : dados) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }
}
