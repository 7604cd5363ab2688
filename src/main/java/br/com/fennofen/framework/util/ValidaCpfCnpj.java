package br.com.fennofen.framework.util;

/**
 * Dígitos verificadores de CPF e CNPJ (módulo 11). Recebem só os dígitos; sequências de um mesmo
 * dígito (000.000.000-00) são inválidas.
 */
public class ValidaCpfCnpj {
	private static final int[] PESOS_CPF = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};
	private static final int[] PESOS_CNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

	public static boolean validarCPF(String cpf) {
		return valido(cpf, 11, PESOS_CPF);
	}

	public static boolean validarCNPJ(String cnpj) {
		return valido(cnpj, 14, PESOS_CNPJ);
	}

	private static boolean valido(String numero, int tamanho, int[] pesos) {
		if (numero == null || !numero.matches("\\d{" + tamanho + "}") || numero.matches("(\\d)\\1*"))
			return false;
		int base = tamanho - 2;
		int primeiro = digito(numero.substring(0, base), pesos);
		int segundo = digito(numero.substring(0, base) + primeiro, pesos);
		return numero.charAt(base) - '0' == primeiro && numero.charAt(base + 1) - '0' == segundo;
	}

	/**
	 * Os pesos são alinhados à direita: o último dígito recebe o último peso.
	 */
	private static int digito(String parcial, int[] pesos) {
		int soma = 0;
		int deslocamento = pesos.length - parcial.length();
		for (int i = 0; i < parcial.length(); i++)
			soma += (parcial.charAt(i) - '0') * pesos[deslocamento + i];
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
