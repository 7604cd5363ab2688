package br.com.fennofen.framework.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern ACENTOS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

	/**
	 * Tira os acentos e a cedilha ("Ação" vira "Acao"), para buscas e para impressoras sem esses
	 * caracteres. null continua null.
	 */
	public static String replaceSpecial(String texto) {
		if (texto == null)
			return null;
		return ACENTOS.matcher(Normalizer.normalize(texto, Normalizer.Form.NFD)).replaceAll("");
	}

	/**
	 * Com as listas, troca cada especiais[i] por substitutos[i] antes de tirar os acentos; sem elas,
	 * é replaceSpecial(texto).
	 */
	public static String replaceSpecial(String texto, String[] especiais, String[] substitutos) {
		if (texto != null && especiais != null && substitutos != null) {
			for (int i = 0; i < especiais.length && i < substitutos.length; i++)
				texto = texto.replace(especiais[i], substitutos[i]);
		}
		return replaceSpecial(texto);
	}

	/**
	 * Os itens entre os separadores, sem aparar espaços: "A,B" dá [A, B].
	 */
	public static ArrayList<String> converterParaArrayList(String texto, String separador) {
		return new ArrayList<>(Arrays.asList(texto.split(Pattern.quote(separador))));
	}

	public static String formatarPercentual(double valor) {
		return Formatacao.FormatarPercentual(valor);
	}
}
