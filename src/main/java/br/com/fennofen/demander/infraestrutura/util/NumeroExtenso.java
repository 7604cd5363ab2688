package br.com.fennofen.demander.infraestrutura.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a value out in Portuguese words, as a number (toString) or as an amount in reais
 * (toMonetario). The value is taken with two decimals, rounded half up.
 */
public class NumeroExtenso {

    private static final String[] UNIDADES = {"zero", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito", "nove",
            "dez", "onze", "doze", "treze", "quatorze", "quinze", "dezesseis", "dezessete", "dezoito", "dezenove"};
    private static final String[] DEZENAS = {"", "", "vinte", "trinta", "quarenta", "cinquenta", "sessenta", "setenta", "oitenta", "noventa"};
    private static final String[] CENTENAS = {"", "cento", "duzentos", "trezentos", "quatrocentos", "quinhentos", "seiscentos",
            "setecentos", "oitocentos", "novecentos"};
    // Scale words for groups of three digits, in singular and plural; index 1 is "mil".
    private static final String[][] ESCALAS = {{"", ""}, {"mil", "mil"}, {"milhão", "milhões"}, {"bilhão", "bilhões"},
            {"trilhão", "trilhões"}};

    private final boolean negativo;
    private final long inteiro;
    private final int centavos;

    public NumeroExtenso(double valor) {
        BigDecimal decimal = new BigDecimal(String.valueOf(valor)).setScale(2, RoundingMode.HALF_UP).abs();
        this.negativo = valor < 0 && decimal.signum() != 0;
        this.inteiro = decimal.longValue();
        this.centavos = decimal.remainder(BigDecimal.ONE).movePointRight(2).intValue();
    }

    /**
     * 12.5 gives "doze vírgula cinco", 1.05 gives "um vírgula zero cinco" and 2001 gives
     * "dois mil e um".
     */
    @Override
    public String toString() {
        StringBuilder texto = new StringBuilder(negativo ? "menos " : "");
        texto.append(porExtenso(inteiro));
        if (centavos > 0) {
            texto.append(" vírgula ");
            if (centavos < 10) {
                texto.append("zero ").append(porExtenso(centavos));
            } else {
                texto.append(porExtenso(centavos % 10 == 0 ? centavos / 10 : centavos));
            }
        }
        return texto.toString();
    }

    /**
     * 1.5 gives "um real e cinquenta centavos", 0.01 gives "um centavo" and 2000000 gives
     * "dois milhões de reais".
     */
    public String toMonetario() {
        StringBuilder texto = new StringBuilder(negativo ? "menos " : "");
        if (inteiro > 0 || centavos == 0) {
            texto.append(porExtenso(inteiro));
            if (inteiro == 1) {
                texto.append(" real");
            } else {
                // "milhões de reais", but "mil reais" and "um milhão e cem reais".
                texto.append(inteiro >= 1000000 && inteiro % 1000000 == 0 ? " de reais" : " reais");
            }
        }
        if (centavos > 0) {
            if (inteiro > 0) {
                texto.append(" e ");
            }
            texto.append(porExtenso(centavos)).append(centavos == 1 ? " centavo" : " centavos");
        }
        return texto.toString();
    }

    private static String porExtenso(long numero) {
        if (numero == 0) {
            return UNIDADES[0];
        }

        List<Integer> grupos = new ArrayList<>();
        for (long resto = numero; resto > 0; resto /= 1000) {
            grupos.add((int) (resto % 1000));
        }

        List<String> partes = new ArrayList<>();
        List<Integer> valores = new ArrayList<>();
        for (int escala = grupos.size() - 1; escala >= 0; escala--) {
            int grupo = grupos.get(escala);
            if (grupo == 0) {
                continue;
            }
            String parte;
            if (escala == 1) {
                // "mil", not "um mil".
                parte = grupo == 1 ? "mil" : centena(grupo) + " mil";
            } else if (escala > 1) {
                parte = centena(grupo) + " " + ESCALAS[escala][grupo == 1 ? 0 : 1];
            } else {
                parte = centena(grupo);
            }
            partes.add(parte);
            valores.add(grupo);
        }

        StringBuilder texto = new StringBuilder(partes.get(0));
        for (int i = 1; i < partes.size(); i++) {
            int valor = valores.get(i);
            boolean ultima = i == partes.size() - 1;
            // The last group is joined with "e" when it is below 100 or a round hundred:
            // "mil e vinte", "mil e quinhentos", but "mil duzentos e trinta".
            texto.append(ultima && (valor < 100 || valor % 100 == 0) ? " e " : " ").append(partes.get(i));
        }
        return texto.toString();
    }

    private static String centena(int numero) {
        if (numero == 100) {
            return "cem";
        }
        int centenas = numero / 100;
        int resto = numero % 100;
        StringBuilder texto = new StringBuilder();
        if (centenas > 0) {
            texto.append(CENTENAS[centenas]);
            if (resto > 0) {
                texto.append(" e ");
            }
        }
        if (resto > 0) {
            if (resto < 20) {
                texto.append(UNIDADES[resto]);
            } else {
                texto.append(DEZENAS[resto / 10]);
                if (resto % 10 > 0) {
                    texto.append(" e ").append(UNIDADES[resto % 10]);
                }
            }
        }
        return texto.toString();
    }
}
