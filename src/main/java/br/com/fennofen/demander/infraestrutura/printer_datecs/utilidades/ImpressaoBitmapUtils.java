/*
 * Turns a bitmap into the byte commands a thermal printer takes to print it as a raster image.
 * getBytes loads the image from a file or takes the given bitmap, scales it to 250 dots wide and
 * reads its pixels. It sends them in stripes 24 rows high, and recollectSlice packs each column of
 * a stripe into three bytes whose bits come from shouldPrintColor. The getIntArray methods are a
 * separate pixel-reading helper that replaces pure red with yellow.
 */
package br.com.fennofen.demander.infraestrutura.printer_datecs.utilidades;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImpressaoBitmapUtils {

    private static final char ESC_CHAR = (char) 0x1B;
    /**
     * ESC * with mode 33 selects the bit-image mode that expects three bytes, or 24 dots, per
     * column, which is what recollectSlice produces.
     */
    private static byte[] SELECT_BIT_IMAGE_MODE = {0x1B, 0x2A, 33};
    /**
     * ESC 3 n sets line spacing to n dots. A spacing of 24 makes consecutive stripes touch with no
     * gap, and 30 is set after the image.
     */
    private static final byte[] SET_LINE_SPACE_24 = new byte[] {ESC_CHAR, 0x33, 24};
    private static final byte[] SET_LINE_SPACE_30 = new byte[] {ESC_CHAR, 0x33, 30};
    private static final char GS = (char)0x1d;

    public int[] getIntArray(Bitmap bitmap) {
        // Copies into a mutable ARGB_8888 bitmap, then reads the pixels into a flat row-major
        // array.
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int[] array = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(array, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        for (int j = 0; j < array.length; j++) {
            if (array[j] == Color.RED) {
                array[j] = Color.YELLOW;
            }
        }

        return array;
    }

    /**
     * Reads only the bmpWidth by bmpHeight area from the top-left corner, using bmpWidth as the
     * row stride.
     */
    public int[] getIntArray(Bitmap bitmap, int bmpWidth, int bmpHeight) {
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int[] array = new int[bmpWidth * bmpHeight];
        bmp.getPixels(array, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

        for (int j = 0; j < array.length; j++) {
            if (array[j] == Color.RED) {
                array[j] = Color.YELLOW;
            }
        }
        return array;
    }



    public static List<byte[]> getBytes(File file, Bitmap bitmap) {
        List<byte[]> bytes = new ArrayList<>();

        try {
            // An existing file takes priority over the bitmap argument. With neither, or on any
            // exception, the method returns null instead of a list.
            if (file != null && file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            if(bitmap == null) return null;

            Bitmap proporional = getProportionalBitmap(bitmap, 250, "X");
            int[][] pixels = getPixelsSlow(proporional);

            bytes.add(SET_LINE_SPACE_24);
            // A 100-row image gives stripes at rows 0, 24, 48, 72 and 96; the last one covers only
            // 4 rows and its missing rows stay blank.
            for(int y = 0; y < pixels.length; y += 24) {
                bytes.add(SELECT_BIT_IMAGE_MODE);
                // The column count is sent as a low byte and then a high byte, so the 250-dot
                // width gives 0xFA and 0x00.
                bytes.add(new byte[]{(byte)(0x00ff & pixels[y].length),
                                     (byte)((0xff00 & pixels[y].length) >> 8)});
                for(int x = 0; x < pixels[y].length; x++) {
                    byte[] fatia = recollectSlice(y, x, pixels);
                    bytes.add(fatia);
                }
                // Line feed ends the stripe and advances the paper by the 24-dot line spacing.
                bytes.add(new byte[]{0x0A});
            }
            bytes.add(SET_LINE_SPACE_30);
        } catch (Exception ignored) {
            bytes = null;
        }
        return bytes;
    }

    public static Bitmap getProportionalBitmap(Bitmap bitmap, double newWidth, String onAxis) {
        // Truncates the double width to an int before delegating.
        return getProportionalBitmap(bitmap, (int)newWidth, onAxis);
    }

    /**
     * Scales to newWidth along the named axis and keeps the aspect ratio; on "y", newWidth becomes
     * the height. A 500 by 200 bitmap on "x" to 250 gets proportion 0.5 and becomes 250 by 100.
     * Any other axis returns the bitmap unchanged.
     */
    public static Bitmap getProportionalBitmap(Bitmap bitmap, int newWidth, String onAxis) {
        if (bitmap == null) {
            return null;
        }

        if(onAxis.toLowerCase().equals("x")) {
            float proportion = (float) newWidth / bitmap.getWidth();
            return Bitmap.createScaledBitmap(bitmap, newWidth, (int)(bitmap.getHeight() * proportion), true);
        }
        if((onAxis.toLowerCase().equals("y"))) {
            float proportion = (float) newWidth / bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * proportion), newWidth, true);
        }
        return bitmap;
    }


    /**
     * Packs column x of the stripe starting at row y into three bytes of eight rows each, with the
     * top row in the highest bit. Rows past the bottom of the image leave their bits at 0.
     */
    private static byte[] recollectSlice(int y, int x, int[][] img) {
        byte[] slices = new byte[] {0, 0, 0};

        for(int yy = y, i = 0; yy < y + 24 && i < 3; yy += 8, i++) {
            byte slice = 0;

            for(int b = 0; b < 8; b++) {
                int yyy = yy + b;
                if (yyy >= img.length) {
                    continue;
                }

                int col = img[yyy][x];
                boolean v = shouldPrintColor(col);

                slice |= (byte)((v ? 1 : 0) << (7 - b));
            }
            slices[i] = slice;
        }
        return slices; // 24 bits (an space)
    }

    /**
     * Builds a [row][col] array, so pixels[y].length is the image width.
     */
    private static int[][] getPixelsSlow(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();

        int[][] result = new int[height][width];

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                result[row][col] = image.getPixel(col, row);
            }
        }
        return result;
    }

    /**
     * Prints only fully opaque pixels whose weighted luminance is below 127. Gray 100 gives
     * luminance 100 and prints, gray 128 gives 128 and stays blank, and transparent pixels never
     * print.
     */
    private static boolean shouldPrintColor(int colorValue) {
        int alpha = 0xFF & (colorValue >> 24);
        if (alpha != 0xFF) {
            return false;
        }
        int red = 0xFF & (colorValue >> 16);
        int green = 0xFF & (colorValue >> 8);
        int blue = (0xFF & colorValue);
        int lum = (int)(red * .299 + green * .587 + blue * .114);
        return lum < 127;
    }
}
