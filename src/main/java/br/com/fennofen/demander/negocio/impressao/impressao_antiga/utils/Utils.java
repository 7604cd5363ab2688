/*
 * Static image helpers. One converts a Bitmap into a single ESC/POS raster command by scanning
 * pixels row by row and thresholding each with isEscuro. The others read the display size from
 * system resources.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers for printing and viewing.
 */
public class Utils {

    /**
     * The bitmap as one ESC/POS raster image command (GS v 0): 1 bit per pixel, rows padded to whole
     * bytes, a pixel printed when it is opaque and darker than mid grey.
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        int largura = bitmap.getWidth();
        int altura = bitmap.getHeight();
        // Rounds up to whole bytes. Width 100 gives 13 bytes per row, and the last 4 bits of each
        // row stay 0 as padding.
        int bytesPorLinha = (largura + 7) / 8;

        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        saida.write(0x1D);
        saida.write(0x76);
        saida.write(0x30);
        saida.write(0x00);
        // Width in bytes, then height in rows, each low byte first. Height 300 is written as 0x2C,
        // 0x01.
        saida.write(bytesPorLinha & 0xFF);
        saida.write((bytesPorLinha >> 8) & 0xFF);
        saida.write(altura & 0xFF);
        saida.write((altura >> 8) & 0xFF);

        for (int y = 0; y < altura; y++) {
            for (int b = 0; b < bytesPorLinha; b++) {
                int valor = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < largura && isEscuro(bitmap.getPixel(x, y))) {
                        // The leftmost pixel goes in the high bit: bit 0 sets 0x80 and bit 7 sets
                        // 0x01.
                        valor |= 0x80 >> bit;
                    }
                }
                saida.write(valor);
            }
        }
        return saida.toByteArray();
    }

    private static boolean isEscuro(int cor) {
        if (Color.alpha(cor) < 128) {
            return false;
        }
        // Weighted luminance with weights 299, 587 and 114 per thousand. Pure red (255, 0, 0)
        // gives 76 and prints. Pure green gives 149 and stays blank.
        int luminancia = (Color.red(cor) * 299 + Color.green(cor) * 587 + Color.blue(cor) * 114) / 1000;
        return luminancia < 128;
    }

    /**
     * Reads the system's display metrics, not those of a particular window or activity.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
