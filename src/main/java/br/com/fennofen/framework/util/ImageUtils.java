/*
 * Reads a whole image file into memory and returns its bytes as Base64 text, using Android's
 * Base64 with its default flags.
 */
package br.com.fennofen.framework.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * Os bytes do arquivo de imagem em Base64, para o envio ao servidor.
	 */
	public static String ConverterFotoParaBase64(String caminho) throws IOException {
		File arquivo = new File(caminho);
		byte[] bytes = new byte[(int) arquivo.length()];
		try (InputStream in = new FileInputStream(arquivo)) {
			int lidos = 0;
			// read can return fewer bytes than asked for, so it repeats until the array is full or
			// the stream ends.
			while (lidos < bytes.length) {
				int n = in.read(bytes, lidos, bytes.length - lidos);
				if (n < 0)
					break;
				lidos += n;
			}
		}
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
}
