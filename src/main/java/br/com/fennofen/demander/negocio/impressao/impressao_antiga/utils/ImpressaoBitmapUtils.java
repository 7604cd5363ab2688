package br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds printer-ready data from a bitmap: pixel arrays, or a list of byte commands for a raster
 * print.
 */
public class ImpressaoBitmapUtils {

    /**
     * Case color is RED, will replace it on YELLOW
     */
    public int[] getIntArray(Bitmap bitmap) {
        // Works on a mutable ARGB_8888 copy, so the caller's bitmap is left as it was.
        Bitmap convertedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int size = convertedBitmap.getWidth() * convertedBitmap.getHeight();
        int[] intArray = new int[size];

        convertedBitmap.getPixels(intArray, 0, convertedBitmap.getWidth(), 0, 0, convertedBitmap.getWidth(), convertedBitmap.getHeight());
        for (int i = 0; i < size; i++) {
            // Only exact opaque Color.RED (0xFFFF0000) is swapped; other shades of red stay as
            // they are.
            if (intArray[i] == Color.RED) intArray[i] = Color.YELLOW;
        }
        return intArray;
    }

    /**
     * Case color is RED, will replace it on YELLOW
     */
    public int[] getIntArray(Bitmap bitmap, int width, int height) {
        Bitmap convertedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int size = width * height;
        int[] intArray = new int[size];

        // Width and height come from the caller and must fit inside the bitmap, or getPixels
        // throws.
        convertedBitmap.getPixels(intArray, 0, width, 0, 0, width, height);
        for (int i = 0; i < size; i++) {
            if (intArray[i] == Color.RED) intArray[i] = Color.YELLOW;
        }
        return intArray;
    }

    private static final char ESC_CHAR = 0x1B;
    private static final char GS = (char) 29;
    private static byte[] SELECT_BIT_IMAGE_MODE = {0x1B, 0x2A, 33};
    private static final byte[] SET_LINE_SPACE_24 = new byte[]{ESC_CHAR, 0x33, 24};
    private static final byte[] SET_LINE_SPACE_30 = new byte[]{ESC_CHAR, 0x33, 30};

    /**
     * Returns null when there is neither an existing file nor a bitmap, and also on any exception,
     * including a file that fails to decode.
     */
    public static List<byte[]> getBytes(File file, Bitmap bitmap) {
        Bitmap workBitmap;
        List<byte[]> bytes = new ArrayList<>();
        try {
            if (file != null && file.exists()) {
                workBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else if (bitmap != null) {
                workBitmap = bitmap;
            } else {
                return null;
            }


            // Scales to 250 pixels wide, keeping the aspect ratio, so every stripe has 250
            // columns.
            Bitmap mBitmap = getProportionalBitmap(workBitmap, 250, "X");
            int[][] pixels = getPixelsSlow(mBitmap);
            // A 24-dot line spacing lets each 24-row stripe sit right under the previous one, with
            // no gap.
            bytes.add(SET_LINE_SPACE_24);
            // Rows advance 24 at a time, one stripe per pass. With height 150 the last stripe
            // starts at row 144 and has only 6 real rows.
            for (int y = 0; y < pixels.length; y += 24) {

                // When done sending data,
                // the printer will resume to normal text printing
                bytes.add(SELECT_BIT_IMAGE_MODE);

                // Set nL and nH based on the width of the image
                bytes.add(new byte[]{(byte) (0x00ff & pixels[y].length)
                        , (byte) ((0xff00 & pixels[y].length) >> 8)});

                // Each column gives 3 bytes, so one stripe with width 250 sends 250 nL/nH-sized
                // slices of 3 bytes.
                for (int x = 0; x < pixels[y].length; x++) {
                    // for each stripe, recollect 3 bytes (3 bytes = 24 bits)
                    bytes.add(recollectSlice(y, x, pixels));
                }
                // Line feed ends the stripe and advances the paper by the 24-dot line spacing.
                bytes.add(new byte[]{0x0A});
            }
            // Puts the line spacing back to 30 for the text printed after the image.
            bytes.add(SET_LINE_SPACE_30);

            return bytes;
        } catch (Exception ex) {
        }
        return null;
    }

    public static Bitmap getProportionalBitmap(Bitmap bitmap, double newWidth, String axis) {
        return getProportionalBitmap(bitmap, (int) newWidth, axis);
    }

    /**
     * "x" fixes the width at newWidth and "y" fixes the height; any other axis returns the bitmap
     * unscaled. The case does not matter. Example for "x": 500x300 with newWidth 250 gives
     * 250x150. The other side is truncated by the int cast.
     */
    public static Bitmap getProportionalBitmap(Bitmap bitmap, int newWidth, String axis) {
        if (bitmap == null) return null;
        float scaleWidth;
        float scaleHeight;
        if (axis.toLowerCase().equals("x")) {
            scaleWidth = ((float) newWidth) / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, (int) (scaleWidth * bitmap.getHeight()), true);
        } else if (axis.toLowerCase().equals("y")) {
            scaleHeight = ((float) newWidth) / bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (scaleHeight * bitmap.getWidth()), newWidth, true);
        }
        return bitmap;
    }

    /**
     * Will recollect 1 slice of 24 pixels, and return it arranged in 3 bytes to be printed
     */
    private static byte[] recollectSlice(int xOffset, int yOffset, int[][] pixels) {
        // The first argument is the top row of the stripe and the second is the column, matching
        // pixels[row][col].
        byte[] slices = new byte[]{0, 0, 0};
        for (int y = 0, slice = 0; y < 24 && slice < 3; y += 8, slice++) {

            // store this byte here
            byte currentByte = 0;

            // for each stripe, collect each of the 8 bits/pixels
            // (in the current column)...
            for (int bit = 0; bit < 8; bit++) {

                // Just a handy shortcut:
                // if not white (or semi-white) we switch current bit to "1",
                // else (if white or semi-white) we leave the bit untouched (0)
                if (((xOffset + y + bit) < pixels.length))
                    if (shouldPrintColor(pixels[xOffset + y + bit][yOffset]))
                        currentByte |= (byte) ((pick(bit)));
            }
            // Rows past the bottom of the image were skipped, so their bits stay 0 and print
            // blank.
            slices[slice] = currentByte;
        }
        return slices;
    }

    /**
     * To pick the specified bit and left-shift it to the proper bit place
     * of the byte we'll send to printer
     */
    private static byte pick(int n) {
        // Bit 0 is the top pixel and goes to the most significant bit: 0 gives 0x80, 7 gives 0x01.
        return (byte) (1 << (7 - n));
    }

    /**
     * Check if color should be printed or not
     */
    private static boolean shouldPrintColor(int pixel) {

        final int threshold = 127;
        int alpha, red, green, blue;
        alpha = (pixel >> 24) & 0xff;

        // If "transparent", don't print
        // (return false)
        if (alpha != 255) {
            // Any alpha below 255 counts as blank, even a nearly opaque pixel.
            return false;
        }
        // it's NOT transparent, so let's
        // see if it's white or not...
        red = (pixel >> 16) & 0xff;
        green = (pixel >> 8) & 0xff;
        blue = (pixel >> 0) & 0xff;
        // "normalize" to a gray level
        int gray = (int) ((0.299 * red) + (0.587 * green) + (0.114 * blue));
        // Weighted luminance. Pure red gives about 76 and prints; pure yellow gives about 225 and
        // does not.
        return gray < threshold;
    }

    /**
     * Indexed [row][col], that is [y][x], which is the order recollectSlice reads.
     */
    private static int[][] getPixelsSlow(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[][] result = new int[height][width];

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                result[row][col] = bitmap.getPixel(col, row);
            }
        }
        return result;
    }
}
