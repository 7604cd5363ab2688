/*
 * Validates 14-character CNPJ values whose first twelve positions are digits or uppercase letters
 * and whose last two are numeric check digits. limpar uppercases the input and drops every
 * character that is not a letter or digit. isCnpjValido then checks that shape and recomputes both
 * check digits as weighted mod-11 sums.
 */
package br.com.fennofen.demander.infraestrutura.util;

public final class ValidadorCnpjAlfanumerico {

    private ValidadorCnpjAlfanumerico() {
    }

    public static boolean isCnpjValido(String valor) {
        String cnpj = limpar(valor);

        if (cnpj.length() != 14) {
            return false;
        }

        for (int i = 0; i < 12; i++) {
            if (!isCharBaseValido(cnpj.charAt(i))) {
                return false;
            }
        }

        if (!Character.isDigit(cnpj.charAt(12)) || !Character.isDigit(cnpj.charAt(13))) {
            return false;
        }

        // The second digit uses 13 weights because the first computed check digit is appended to
        // the base.
        int primeiroDigito = calcularDigitoVerificador(cnpj.substring(0, 12), new int[]{5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});
        int segundoDigito = calcularDigitoVerificador(cnpj.substring(0, 12) + primeiroDigito, new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});

        return primeiroDigito == Character.getNumericValue(cnpj.charAt(12))
                && segundoDigito == Character.getNumericValue(cnpj.charAt(13));
    }

    /**
     * Null or empty input gives ""; e.g. "12.abc.345/01" becomes "12ABC34501".
     */
    public static String limpar(String valor) {
        if (Util.isEmpty(valor)) {
            return "";
        }

        StringBuilder retorno = new StringBuilder();
        for (int i = 0; i < valor.length(); i++) {
            char atual = Character.toUpperCase(valor.charAt(i));
            if (Character.isLetterOrDigit(atual)) {
                retorno.append(atual);
            }
        }

        return retorno.toString();
    }

    private static int calcularDigitoVerificador(String base, int[] pesos) {
        int soma = 0;

        for (int i = 0; i < base.length(); i++) {
            soma += valorParaCalculo(base.charAt(i)) * pesos[i];
        }

        // Remainders 0 and 1 give digit 0, otherwise 11 minus the remainder: a sum of 100 leaves 1
        // and gives 0, and a sum of 102 leaves 3 and gives 8.
        int resto = soma % 11;
        if (resto == 0 || resto == 1) {
            return 0;
        }

        return 11 - resto;
    }

    private static int valorParaCalculo(char caractere) {
        if (Character.isDigit(caractere)) {
            return caractere - '0';
        }

        // Letters count from 17 upward: 'A' is 17, 'B' is 18 and 'Z' is 42, matching their
        // character code minus that of '0'.
        return (caractere - 'A') + 17;
    }

    private static boolean isCharBaseValido(char caractere) {
        return Character.isDigit(caractere) || (caractere >= 'A' && caractere <= 'Z');
    }
}
