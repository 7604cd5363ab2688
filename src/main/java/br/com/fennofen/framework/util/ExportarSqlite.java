package br.com.fennofen.framework.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ExportarSqlite {

	/**
	 * Copia o arquivo do banco SQLite nomeBanco do aplicativo para destino (as pastas são criadas).
	 */
	public static void Exportar(String nomeBanco, File destino, Context context) throws IOException {
		File banco = context.getDatabasePath(nomeBanco);
		if (destino.getParentFile() != null)
			destino.getParentFile().mkdirs();
		try (FileChannel in = new FileInputStream(banco).getChannel();
			 FileChannel out = new FileOutputStream(destino).getChannel()) {
			in.transferTo(0, in.size(), out);
		}
	}
}
