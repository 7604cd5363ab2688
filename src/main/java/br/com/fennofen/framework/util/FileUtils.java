package br.com.fennofen.framework.util;

import android.content.Context;

import br.com.fennofen.framework.base.MyBaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

	/**
	 * A foto de um campo: o arquivo "nome.jpeg" na pasta de imagens do campo.
	 */
	public static File fileArquivoCampoAdicionalFotoExiste(String nomeFoto, File diretorioImagens) {
		return new File(diretorioImagens, nomeFoto + ".jpeg");
	}

	public static boolean arquivoCampoAdicionalFotoExiste(String nomeFoto, File diretorioImagens) {
		return fileArquivoCampoAdicionalFotoExiste(nomeFoto, diretorioImagens).isFile();
	}

	/**
	 * A última linha do arquivo texto, ou null se ele estiver vazio.
	 */
	public static String lerUltimaLinha(File arquivo) throws IOException {
		String ultima = null;
		try (BufferedReader leitor = new BufferedReader(new FileReader(arquivo))) {
			String linha;
			while ((linha = leitor.readLine()) != null)
				ultima = linha;
		}
		return ultima;
	}

	/**
	 * Extrai todas as entradas do zip para a pasta destino, criando as subpastas.
	 */
	public static void descompactarArquivoZip(File arquivoZip, String pastaDestino) throws IOException {
		try (ZipFile zip = new ZipFile(arquivoZip)) {
			Enumeration<? extends ZipEntry> entradas = zip.entries();
			while (entradas.hasMoreElements()) {
				ZipEntry entrada = entradas.nextElement();
				File destino = new File(pastaDestino, entrada.getName());
				if (entrada.isDirectory()) {
					destino.mkdirs();
					continue;
				}
				destino.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entrada); OutputStream out = new FileOutputStream(destino)) {
					byte[] buffer = new byte[8192];
					int lidos;
					while ((lidos = in.read(buffer)) != -1)
						out.write(buffer, 0, lidos);
				}
			}
		}
	}

	/**
	 * Acrescenta a data e a pilha da exceção ao arquivo "nomeArquivo.txt" na pasta de arquivos do
	 * aplicativo. Uma falha ao gravar o log é ignorada.
	 */
	public static void escreverArquivoLog(Exception e, String nomeArquivo) {
		Context context = MyBaseApplication.getContext();
		File pasta = context.getExternalFilesDir(null);
		if (pasta == null)
			pasta = context.getFilesDir();
		try (PrintWriter log = new PrintWriter(new FileWriter(new File(pasta, nomeArquivo + ".txt"), true))) {
			log.println(Data.DateTimeToSqlLite(new Date()));
			e.printStackTrace(log);
		} catch (IOException ex) {
			MyBaseApplication.tratarException(ex);
		}
	}
}
