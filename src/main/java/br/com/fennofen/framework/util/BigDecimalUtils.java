package br.com.fennofen.framework.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Contas de valores com BigDecimal, arredondando metade para cima.
 */
public class BigDecimalUtils {

	public static BigDecimal CriarBigDecimal(double valor, int casasDecimais) {
		return new BigDecimal(String.valueOf(valor)).setScale(casasDecimais, RoundingMode.HALF_UP);
	}

	public static BigDecimal CriarBigDecimalComDuasCasas(double valor) {
		return CriarBigDecimal(valor, 2);
	}

	public static BigDecimal subtrair(BigDecimal valor, BigDecimal subtraendo) {
		return valor.subtract(subtraendo);
	}

	public static BigDecimal dividir(BigDecimal valor, double divisor, int casasDecimais) {
		return valor.divide(new BigDecimal(String.valueOf(divisor)), casasDecimais, RoundingMode.HALF_UP);
	}

	public static BigDecimal multiplicar(double valor, double multiplicador, int casasDecimais) {
		return new BigDecimal(String.valueOf(valor)).multiply(new BigDecimal(String.valueOf(multiplicador)))
				.setScale(casasDecimais, RoundingMode.HALF_UP);
	}

	/**
	 * A parte do valor correspondente ao percentual: 200 com 10 dá 20.
	 */
	public static BigDecimal aplicarPercentual(BigDecimal valor, BigDecimal percentual) {
		return valor.multiply(percentual).divide(new BigDecimal(100));
	}

	/**
	 * Quanto parte representa de base, vezes fator (100 dá o percentual): base 200 e parte 50 dão
	 * 25. Base zero dá zero.
	 */
	public static BigDecimal calculaPercentualSobreValor(BigDecimal base, BigDecimal parte, int fator) {
		if (base.signum() == 0)
			return BigDecimal.ZERO;
		return parte.multiply(new BigDecimal(fator)).divide(base, 10, RoundingMode.HALF_UP);
	}
}
