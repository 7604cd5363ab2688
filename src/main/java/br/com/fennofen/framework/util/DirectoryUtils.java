package br.com.fennofen.framework.util;

import android.content.Context;

import java.io.File;

public class DirectoryUtils {

	/**
	 * Pasta onde a sincronização baixa e descompacta o arquivo do servidor; é criada se faltar.
	 */
	public static String getPastaAppSinc(Context context) {
		File raiz = context.getExternalFilesDir(null);
		if (raiz == null)
			raiz = context.getFilesDir();
		File pasta = new File(raiz, "sinc");
		pasta.mkdirs();
		return pasta.getAbsolutePath();
	}

	/**
	 * Apaga a pasta com todo o conteúdo (ou o arquivo); true se ela deixou de existir.
	 */
	public static boolean deleteDirectory(File diretorio) {
		File[] arquivos = diretorio.listFiles();
		if (arquivos != null) {
			for (File arquivo : arquivos) {
				if (arquivo.isDirectory())
					deleteDirectory(arquivo);
				else
					arquivo.delete();
			}
		}
		return diretorio.delete();
	}
}
