package br.com.fennofen.demander.negocio.codigobarras;

import br.com.fennofen.demander.infraestrutura.util.Enum.ComportamentoLeituraCodigoBarras;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

/**
 * Reads a weighed-product EAN-13: digit 0 is 2, digits 1–6 are the product code, digits 7–11 are
 * the value, and digit 12 is the check digit.
 */
public class UcInterpretarCodigoBarrasEan
{
    private static final int TAMANHO_EAN13 = 13;
    private static final int PREFIXO_PRODUTO_BALANCA = 2;
    private static final int INICIO_CODIGO_PRODUTO = 1;
    private static final int TAMANHO_CODIGO_PRODUTO = 6;
    private static final int INICIO_VALOR = 7;
    private static final int TAMANHO_VALOR = 5;

    private final String codigoBarras;

    public UcInterpretarCodigoBarrasEan(String codigoBarras) {
        this.codigoBarras = codigoBarras;
    }

    public ResultadoEAN executar()
    {
        String codigoNormalizado = normalizar(codigoBarras);

        if (isNotEan13Peso(codigoNormalizado)) {
            // A null result means "not a weighed EAN-13", not an error.
            return null;
        }

        // Monta o resultado removendo zeros à esquerda do código do produto
        String codigoProduto = removerZerosAEsquerda(
                extrairCodigoProduto(codigoNormalizado));

        return new ResultadoEAN(codigoProduto, extrairValorNumerico(codigoNormalizado));
    }

    private String normalizar(String codigo) {
        // A null barcode throws here. Whitespace anywhere is removed, so a code split by spaces
        // still counts.
        return codigo.replaceAll("\\s+", "").trim();
    }

    private boolean isNotEan13Peso(String codigo) {
        if (codigo.length() != TAMANHO_EAN13) {
            return true;
        }

        // Length and digit checks run first so the checksum can index up to 12 and read only real
        // digits.
        if (!codigo.matches("^\\d+$")) {
            return true;
        }

        if (!validarDigitoVerificador(codigo)) {
            return true;
        }

        // EAN-13 de peso começa com 2
        return Character.getNumericValue(codigo.charAt(0)) != PREFIXO_PRODUTO_BALANCA;
    }

    private String extrairCodigoProduto(String codigo) {
        return codigo.substring(INICIO_CODIGO_PRODUTO, INICIO_CODIGO_PRODUTO + TAMANHO_CODIGO_PRODUTO);
    }

    private boolean validarDigitoVerificador(String codigo) {
        if (codigo.length() != TAMANHO_EAN13) {
            return false;
        }

        int soma = 0;
        int fator = 0;

        // Pega os 12 primeiros dígitos e soma conforme a regra
        for (int i = 0; i < 12; i++) {
            int digitoAtual = Character.getNumericValue(codigo.charAt(i));

            // Multiplica alternadamente por 1 e 3: 1 (index 0), 3 (index 1), 1 (index 2)...
            soma += digitoAtual * (++fator % 2 == 0 ? 3 : 1);
        }

        // Cálculo do módulo 10
        int digitoCalculado = (10 - (soma % 10)) % 10;

        // Pega o dígito de verificação (o 13º caractere)
        int digitoInformado = Character.getNumericValue(codigo.charAt(12));

        // Example: the first twelve digits of "2000000000008" sum to 2, and (10 - 2) % 10 = 8, so
        // this code passes.
        return digitoCalculado == digitoInformado;
    }

    private double extrairValorNumerico(String codigo) {
        // Leitura como peso usa 3 casas decimais; caso contrário, 2
        boolean pegar50 = ConfiguracoesAdicionais.getInstance().comportamentoLeituraCodigoBarras() == ComportamentoLeituraCodigoBarras.ean13ParaPeso;
        String valorStr = codigo.substring(INICIO_VALOR, INICIO_VALOR + TAMANHO_VALOR);
        double valor = 0.0;
        try {
            valor = Double.parseDouble(valorStr);
        } catch (NumberFormatException ignored) {}

        return  valor / (pegar50 ? 1_000 : 100);

    }


    /**
     * Remove zeros à esquerda de um código.
     * @param codigo Código original
     * @return Código sem zeros à esquerda
     */
    public static String removerZerosAEsquerda(String codigo) {
        // An all-zero code becomes an empty string.
        return codigo.replaceFirst("^0+", "");
    }
}
