package br.com.fennofen.framework.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes de texto em hexadecimal minúsculo.
 */
public class GeraHash {

	/**
	 * MD5 do texto (UTF-8); as fotos enviadas levam o MD5 do seu Base64.
	 */
	public static String gerarHashMD5(String texto) {
		return hash("MD5", texto);
	}

	/**
	 * Hash da senha enviado no login (SHA-256 do texto em UTF-8).
	 */
	public static String gerarSuperHash(String texto) {
		return hash("SHA-256", texto);
	}

	private static String hash(String algoritmo, String texto) {
		try {
			return HashUtils.hex(MessageDigest.getInstance(algoritmo).digest(texto.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
