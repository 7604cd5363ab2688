package br.com.fennofen.demander.infraestrutura.util;

/**
 * Verifica se o telefone informado tem ao menos 10 dígitos, desconsiderando um zero inicial
 */
public class ValidarTelefoneIsWhatsapp {

    public static boolean executar(String telefone) {
        if (telefone == null || telefone.isEmpty()) {
            return false;
        }

        // Every non-digit is stripped first, so "(011) 98765-4321" becomes "011987654321", 12
        // digits.
        telefone = telefone.replaceAll("[^0-9]*", "");

        // Only one leading zero is dropped. "011987654321" leaves 11 digits and passes, while
        // "0011..." keeps its second zero.
        if (telefone.startsWith("0")) {
            telefone = telefone.substring(1);
        }

        int comprimentoTelefone = telefone.length();
        return comprimentoTelefone >= 10;
    }
}
