/*
 * Price and percentage arithmetic in double, with most results rounded to 10 decimal places
 * HALF_UP. Rounding goes through a BigDecimal built from String.valueOf, so a double is rounded by
 * its printed decimal rather than its binary expansion. The percent helpers turn a percentage into
 * a multiplying factor, 1 + p/100, and apply it; lists of such factors can be applied and then
 * reverted in sequence.
 */
package br.com.fennofen.demander.infraestrutura.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class Calculo {
    public static double obterPercentualByValor(double valor, double valorDesc) {
        if (valor == 0)
            return 0;

        // Share of valor that valorDesc represents: 30 of 200 gives 15.0. A zero valor returns 0
        // instead of Infinity or NaN.
        double resultado = (valorDesc * 100) / valor;
        return arredondar(resultado, 10);
    }

    public static double obterValorByPercentual(double valor, double descontoPercentual){
        if (valor == 0)
            return 0;

        // Inverse of the above: 15 percent of 200 gives 30.0.
        double resultado = (valor * descontoPercentual) / 100;
        return arredondar(resultado, 10);
    }

    public static double acrescentarPercentual(double valor, double percentual){
        if(percentual == 0)
            return valor;
        else if(percentual < 0) {
            // A negative percent is flipped and handed to subtrairPercentual, which gets a
            // positive value, so the mutual recursion stops after one hop.
            percentual = percentual * -1;
            return subtrairPercentual(valor, percentual);
        }
        // 100 plus 10 percent uses factor 1.1 and gives 110.0.
        double resultado = valor * obterFatorMultiplicador(percentual);
        return arredondar(resultado, 10);
    }

    public static double subtrairPercentual(double valor, double percentual){
        if(percentual == 0)
            return valor;
        else if(percentual < 0) {
            percentual = percentual * -1;
            return acrescentarPercentual(valor, percentual);
        }
        // 100 minus 10 percent uses factor 0.9 and gives 90.0.
        double resultado = valor *  obterFatorMultiplicador(-percentual);//subtrai
        return arredondar(resultado, 10);
    }

    public static double obterFatorMultiplicador(double percentual){
        if(percentual == 0)
            return 1;
        else if(percentual < 0)
            return 1-((percentual*-1)/100);//subtrai

        double resultado = 1+(percentual/100); //acrescenta
        return arredondar(resultado, 10);

    }

    public static double aplicarFatoresDeJurosDesc(double preco, List<Double> fatoresDeJurosDesc){
        if(fatoresDeJurosDesc.isEmpty())
            return preco;
        // Each factor is applied in list order and rounded at every step: 100 with [1.1, 0.9]
        // gives 110.0, then 99.0. A null element throws on unboxing.
        for(double fatorDescJuros : fatoresDeJurosDesc)
            preco = aplicarFatorDeJurosDesc(preco, fatorDescJuros);
        return preco;
    }

    public static double aplicarFatorDeJurosDesc(double preco, Double fatorDescJuros){
        double resultado = preco *  fatorDescJuros;
        return arredondar(resultado, 10);
    }

    public static double reverterFatorDeJurosDesc(double preco, List<Double> fatoresDeJurosDesc){
        if(fatoresDeJurosDesc.isEmpty())
            return preco;
        for(Double fatorDescJuros : fatoresDeJurosDesc)
            preco = arredondar(preco / fatorDescJuros, 10);
        return preco;
    }

    public static double calcularFatorJuros(Double jurosPercentual){
        // No rate means a neutral factor of 1; 2.5 gives 1.025.
        if(jurosPercentual == null)
            return 1;
        double resultado = 1+jurosPercentual/100;
        return arredondar(resultado, 10);
    }

    public static double arredondar(double valor, int casasDecimais) {
        // NaN becomes 0, but infinities still throw NumberFormatException. Going through the
        // string makes 2.675 round to 2.68 at two places, since its binary value sits just below
        // 2.675.
        return Calculo.arredondar(Double.isNaN(valor) ? "0" : String.valueOf(valor), casasDecimais, RoundingMode.HALF_UP);
    }

    public static double arredondar(BigDecimal valor, int casasDecimais) {
        return arredondar(valor, casasDecimais, RoundingMode.HALF_UP).doubleValue();
    }

    public static BigDecimal arredondarB(BigDecimal valor, int casasDecimais) {
        return Calculo.arredondar(valor, casasDecimais, RoundingMode.HALF_UP);
    }

    public static BigDecimal arredondarB(double valor, int casasDecimais) {
        return Calculo.arredondar(new BigDecimal(String.valueOf(valor)), casasDecimais, RoundingMode.HALF_UP);
    }

    public static double arredondarParaBaixo(double valor, int casasDecimais) {
        valor = Double.isNaN(valor) ? 0 : valor;
        BigDecimal valorBigDeciamal = new BigDecimal(String.valueOf(valor));
        return arredondarParaBaixo(valorBigDeciamal, casasDecimais);
    }

    public static double arredondarParaBaixo(BigDecimal valor, int casasDecimais) {
        // HALF_DOWN only changes exact ties, which move toward zero: 2.345 gives 2.34 at two
        // places, but 2.346 still gives 2.35.
        return Calculo.arredondar(valor, casasDecimais, RoundingMode.HALF_DOWN).doubleValue();
    }

    public static BigDecimal arredondarParaBaixoB(BigDecimal valor, int casasDecimais) {
        return Calculo.arredondar(valor, casasDecimais, RoundingMode.HALF_DOWN);
    }

    public static BigDecimal arredondarParaBaixoB(double valor, int casasDecimais) {
        // Unlike the double overload of arredondarParaBaixo, NaN is not mapped to zero here, so it
        // throws NumberFormatException.
        return Calculo.arredondar(new BigDecimal(String.valueOf(valor)), casasDecimais, RoundingMode.HALF_DOWN);
    }

    public static double truncar(BigDecimal valor, int casasDecimais) {
        return truncar(valor.doubleValue(), casasDecimais);
    }
    public static double truncar(double valor, int casasDecimais) {
        double result;
        valor = Double.isNaN(valor) ? 0 : valor;
        // Cuts the printed decimal digits without rounding: 3.14159 at two places gives 3.14, and
        // -2.789 at one place gives -2.7, toward zero. Zero places keeps only the integer part,
        // and values with no more digits than asked come back unchanged.
        String[] valorArr = String.valueOf(valor).split("\\.");
        String novoValorStr;
        if(casasDecimais == 0)
            novoValorStr = valorArr[0]+".0";
        else if(valorArr[1].length() > casasDecimais){
            novoValorStr = valorArr[0]+"."+(valorArr[1].substring(0, casasDecimais));
        }
        else
            novoValorStr = String.valueOf(valor);
        result = Double.parseDouble(novoValorStr);
        return result;
    }

    private static double arredondar(String valor, int casasDecimais, RoundingMode roundingMode){
        BigDecimal numero = new BigDecimal(valor);
        return arredondar(numero, casasDecimais, roundingMode).doubleValue();
    }

    private static BigDecimal arredondar(BigDecimal valor, int casasDecimais, RoundingMode roundingMode){
        return valor.setScale(casasDecimais, roundingMode);
    }

    public static boolean diferencaMenorIgualQueXCasas(double valor, double segundoValor, int casasDecimais){
        // True when both values match after rounding: 1.004 and 1.001 at two places both become
        // 1.0.
        return (arredondar(valor, casasDecimais) == (arredondar(segundoValor, casasDecimais)));
    }

    public static boolean diferencaMaiorQueXCasas(double valor, double segundoValor, int casasDecimais){
        return (arredondar(valor, casasDecimais) != (arredondar(segundoValor, casasDecimais)));
    }

    public static double obterMenorValor(double valor, double segundoValor){
        if(valor<segundoValor)
            return valor;
        return segundoValor;
    }

    public static double obterPercentualDesconto(double valorOrigem, double valorDescontado){
        if(valorOrigem==0)
            return 0;
        double valorDesconto = valorOrigem - valorDescontado;
        // Discount as a percentage of the original: 200 to 170 gives 15.0. A higher new value
        // would give a negative result, so it is clamped to 0; the result is not rounded.
        valorDesconto = (valorDesconto * 100) / valorOrigem;

        if(valorDesconto<0)
            return 0;
        else
            return valorDesconto;

    }

    public static double somarOuSubtrairPercentual(double valor, double percentual){
        // Unrounded, and a negative percent subtracts: 100 with -10 gives 90.0.
        percentual = (percentual / 100) + 1;
        return valor * percentual;
    }

    public static double valorNegativo(double valor) {
        if (valor > 0)
            return valor * -1;
        else
            return valor;
    }

    public static double valorPositivo(double valor) {
        if (valor < 0)
            return valor * -1;
        else
            return valor;
    }
}
