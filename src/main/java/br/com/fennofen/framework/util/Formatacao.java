package br.com.fennofen.framework.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Números no formato brasileiro: vírgula decimal, ponto de milhar, "R$ " na moeda. Arredonda
 * metade para cima.
 */
public class Formatacao {
	private static final DecimalFormatSymbols PT_BR = DecimalFormatSymbols.getInstance(new Locale("pt", "BR"));

	/**
	 * mascara é um padrão de DecimalFormat ("#,##0.00", "R$ 0.00###"): "," agrupa milhares e "."
	 * marca a parte decimal, mostrados como "." e ",".
	 */
	public static String FormatDouble(String mascara, double valor) {
		return formatador(mascara).format(valor);
	}

	/**
	 * valor é um número em texto com ponto decimal, como String.valueOf o escreve.
	 */
	public static String FormatDouble(String mascara, String valor) {
		return formatador(mascara).format(new BigDecimal(valor.trim()));
	}

	private static DecimalFormat formatador(String mascara) {
		DecimalFormat df = new DecimalFormat(mascara, PT_BR);
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df;
	}

	public static String FormatDouble(double valor) {
		return FormatDouble("#,##0.00", valor);
	}

	public static String FormatDouble2Casas(double valor) {
		return FormatDouble("#,##0.00", valor);
	}

	public static String FormatDouble2Casas(String valor) {
		return FormatDouble("#,##0.00", valor);
	}

	public static String FormatDouble4Casas(double valor) {
		return FormatDouble("#,##0.0000", valor);
	}

	/**
	 * "R$ 1.234,50".
	 */
	public static String FormatarMoeda(double valor) {
		return FormatarMoedaPorCasasDecimais(valor, 2);
	}

	public static String FormatarMoedaPorCasasDecimais(double valor, int casasDecimais) {
		return FormatDouble("R$ " + mascaraMilhar(casasDecimais), valor);
	}

	/**
	 * "12,50%".
	 */
	public static String FormatarPercentual(double valor) {
		return FormatDouble("#,##0.00", valor) + "%";
	}

	public static String FormatarCasaMilhar(double valor, int casasDecimais) {
		return FormatDouble(mascaraMilhar(casasDecimais), valor);
	}

	public static String FormatarCasaMilhar(long valor) {
		return FormatarCasaMilhar(valor, 0);
	}

	private static String mascaraMilhar(int casasDecimais) {
		StringBuilder mascara = new StringBuilder("#,##0");
		if (casasDecimais > 0)
			mascara.append('.');
		for (int i = 0; i < casasDecimais; i++)
			mascara.append('0');
		return mascara.toString();
	}

	/**
	 * Sem zeros à direita nem separador de milhar, para quantidades: 12.0 dá "12" e 1.25 dá "1,25"
	 * (até 5 casas).
	 */
	public static String AjustarCasaDecimal(double valor) {
		return FormatDouble("0.#####", valor);
	}

	public static double ObterDoubleDuasCasas(double valor) {
		return BigDecimal.valueOf(valor).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Lê um número digitado ou formatado: "1.234,56", "R$ 12,50", "12.5" e "-3" valem. Com vírgula,
	 * os pontos são separadores de milhar; sem ela, o ponto é o separador decimal. Texto sem número
	 * lança NumberFormatException.
	 */
	public static double obterDoubleDaString(String texto) {
		String numero = texto.replaceAll("[^0-9,.\\-]", "");
		if (numero.contains(","))
			numero = numero.replace(".", "").replace(",", ".");
		return Double.parseDouble(numero);
	}
}
