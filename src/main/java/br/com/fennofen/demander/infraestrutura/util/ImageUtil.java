/*
 * Prepares photo files for storage and upload: it rotates bitmaps upright from their EXIF
 * orientation tag and shrinks image files until they fit a size limit. saveBitmapToLowQualityJpg
 * runs rotacionarImagem, then JPEG compression, then setDpi, and writes the bytes back over the
 * same file. comprimirFotoSePrecisar calls isFotoMaiorQue and comprimir in a loop, and each pass
 * re-reads the file the previous pass wrote. rotacionarImagem and rotateImageIfRequired both
 * delegate the pixel work to rotate.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Size limit in megabytes, public and mutable; comprimirFotoSePrecisar receives its limit as
     * an argument instead of reading this field.
     */
    public static int MAX_IMAGEM_SIZE_MB = 2;

    /**
     * The EXIF tag is read from path before path is overwritten, so the rotation must happen
     * first. The rewritten file carries no EXIF data from Bitmap.compress, so a second call would
     * not rotate again.
     */
    public static void saveBitmapToLowQualityJpg(Bitmap bmp, File path, int dpi) throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp = rotacionarImagem(path, bmp);
        // Quality 25 of 100 gives a small file at a visible loss of detail.
        bmp.compress(Bitmap.CompressFormat.JPEG, 25, stream);
        byte[] byteArray = stream.toByteArray();
        // Patches the already encoded bytes, so it has to run after compress and before the write.
        setDpi(byteArray, dpi);
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(byteArray);
        }
    }


    // Writes the density into the JFIF header (units = dots per inch, X and Y density)
    private static void setDpi(byte[] imageData, int dpi) {
        imageData[13] = 1;
        imageData[14] = imageData[16] = (byte) (dpi >> 8);
        imageData[15] = imageData[17] = (byte) (dpi & 0xff);
    }

    /**
     * Only the 90, 180 and 270 degree tags cause a rotation; mirrored, undefined or missing tags
     * return the same bitmap unchanged.
     */
    public static Bitmap rotacionarImagem(File file, Bitmap bitmap) throws Exception {
        ExifInterface ei = new ExifInterface(file.getAbsolutePath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotate(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotate(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotate(bitmap, 270);
                break;

        }
        return bitmap;
    }

    /**
     * Same mapping as rotacionarImagem but reads EXIF from the Uri's path, which works only for
     * Uris that point at a local file path.
     */
    public static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {

        ExifInterface ei = new ExifInterface(selectedImage.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(img, 270);
            default:
                return img;
        }
    }

    /**
     * Builds a new bitmap over the full source area with the rotation matrix; the filter flag
     * smooths the resampling, and width and height swap for 90 and 270.
     */
    public static Bitmap rotate(Bitmap img, int degree) {
        int w = img.getWidth();
        int h = img.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(degree);
        return Bitmap.createBitmap(img, 0, 0, w, h, mtx, true);
    }

    /**
     * Quality steps 90, 80, down to 10, so at most nine passes; it stops early once the file is
     * under maxSizeMB. A null file or any exception gives null, otherwise the same File object is
     * returned.
     */
    public static File comprimirFotoSePrecisar(File file, double maxSizeMB) {
        if (file == null)
            return null;
        try {
            int quality = 90;
            while (isFotoMaiorQue(file, maxSizeMB) && quality > 0) {
                file = comprimir(file, quality);
                quality -= 10;
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    private static File comprimir(File file, int quality) throws Exception {
        Bitmap bitmap = null;
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and returns no pixels, so reading the
        // size costs no bitmap memory.
        bfo.inJustDecodeBounds = true;
        bfo.inSampleSize = 6;
        FileInputStream fis = new FileInputStream(file);
        bitmap = BitmapFactory.decodeStream(fis, null, bfo);
        fis.close();
        int sample = 1;
        int width = bfo.outWidth / sample;
        int halfWidth = width / 2;
        int height = bfo.outHeight / sample;
        int halfHeight = height / 2;
        // Doubles sample until either half-dimension drops below 75. Example: 4000x3000 goes
        // through 2, 4, 8, 16 and stops at 32, where the halves are 62 and 46, so the decoded
        // image is about 125x93.
        while (halfWidth >= 75 && halfHeight >= 75) {
            sample *= 2;
            halfWidth = width / sample;
            halfWidth /= 2;
            halfHeight = height / sample;
            halfHeight /= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        fis = new FileInputStream(file);
        bitmap = BitmapFactory.decodeStream(fis, null, options);
        fis.close();
        // Re-encodes the downsampled bitmap over the original file, which is what the next loop
        // pass in comprimirFotoSePrecisar measures.
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        fos.close();
        return file;
    }

    private static boolean isFotoMaiorQue(File file, double maxSizeMB) {
        if (file == null)
            return false;

        // Compares bytes against megabytes times 1024 squared; a file exactly at the limit counts
        // as too big.
        return Long.valueOf(file.length()).doubleValue() >= maxSizeMB * 1024 * 1024;
    }
}
