package br.com.fennofen.demander.infraestrutura.util;

import java.util.List;

public class BooleanUtil {

    public enum TipoCondicao {
        /**
         * Holds when no condition is true (null counts as false), including an empty list.
         */
        SE_TODOS_FALSE
    }

    public static boolean verificarCondicoes(List<Boolean> condicoes, TipoCondicao tipoCondicao) {
        switch (tipoCondicao) {
            case SE_TODOS_FALSE:
                for (Boolean condicao : condicoes) {
                    if (Boolean.TRUE.equals(condicao)) {
                        return false;
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Both values are rounded half up to casasDecimais before comparing, so 10.0004 is not greater
     * than 10 at 3 places.
     */
    public static boolean compararDoubleMaiorQue(double valor, double outroValor, int casasDecimais) {
        return Calculo.arredondar(valor, casasDecimais) > Calculo.arredondar(outroValor, casasDecimais);
    }

    public static boolean compararDoubleMenorOuIgualQue(double valor, double outroValor, int casasDecimais) {
        return Calculo.arredondar(valor, casasDecimais) <= Calculo.arredondar(outroValor, casasDecimais);
    }
}
