/*
 * Converts images into the 1-bit rows of a 384-dot-wide print head: compressPic scales a bitmap to
 * 384 pixels wide on white, and bitmap2bytes packs each row into 48 bytes, one bit per pixel with
 * dark pixels set. Gray levels come from lookup tables built once in the static block.
 */
package br.com.pelvilin.plugin_impressor_portatil.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class BitmapUtils
{
	private final static int DEFAULT_MAX_WIDTH = 384;
	/**
	 * Gray is a sum of three lookups; white 255,255,255 gives 76+149+29 = 254.
	 */
	private static int[] R_Table = new int[256];
	private static int[] G_Table = new int[256];
	private static int[] B_Table = new int[256];
	static
	{
		for (int i = 0; i < 256; i++)
		{
			R_Table[i] = (int) (0.299f * i);
			G_Table[i] = (int) (0.587f * i);
			B_Table[i] = (int) (0.114f * i);
		}
	}

	public static Bitmap compressPic(Bitmap bm)
	{
		int w = bm.getWidth();
		int h = bm.getHeight();
		int desWidth = DEFAULT_MAX_WIDTH;
		// Height keeps the aspect ratio, so 800x600 becomes 384x288.
		int desHeight = desWidth * h / w;

		Bitmap result = Bitmap.createBitmap(desWidth, desHeight, Config.ARGB_8888);

		Canvas canvas = new Canvas(result);
		Rect src = new Rect(0, 0, w, h);
		Rect dst = new Rect(0, 0, desWidth, desHeight);
		canvas.drawColor(0xFFFFFFFF);
		canvas.drawBitmap(bm, src, dst, null);
		return result;
	}

	public static byte[] bitmap2bytes(Bitmap bm)
	{
		// Fixed number of bytes per printed line (384 dots, 8 dots per byte)
		int w = DEFAULT_MAX_WIDTH / 8;
		int h = bm.getHeight();

		byte[] map = new byte[w * h];
		int mapCount = 0;

		for (int i = 0; i < h; i++)
		{
			for (int j = 0; j < w; j++)
			{
				byte value = 0;
				for (int k = 0; k < 8; k++)
				{
					// Doubling and adding shifts earlier bits left, so each group's leftmost pixel
					// becomes the high bit; the bitmap must be at least 384 pixels wide.
					value += value + px2bit(bm.getPixel(j * 8 + k, i));
				}
				map[mapCount++] = value;
			}

		}
		return map;
	}

	private static byte px2bit(int pixel)
	{
		byte result = 0;
		int r = (pixel & 0xff0000) >> 16;
		int g = (pixel & 0xff00) >> 8;
		int b = pixel & 0xff;
		int gray = RGB2Gray(r, g, b);

		// Below 190 prints a dot, so white (254) stays blank.
		if (gray < 190)
			result = 0x1;
		else
			result = 0x0;

		return result;
	}

	public static int RGB2Gray(int r, int g, int b)
	{
		return R_Table[r] + G_Table[g] + B_Table[b];
	}

	public static int[] getIntArray(Bitmap mBitmap, int width, int height)
	{
		mBitmap = mBitmap.copy(Config.ARGB_8888, true);
		int[] pixels = new int[width * height];
		mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++)
		{
			if (pixels[i] == Color.RED)
			{
				pixels[i] = Color.YELLOW;
			}
		}
		return pixels;
	}
}
