/*
 * Pins the Portuguese wording NumeroExtenso produces: toMonetario reads reais and centavos, and
 * toString reads the number with its decimal part after vírgula.
 */
package br.com.fennofen.demander.infraestrutura.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumeroExtensoTest {

    @Test
    public void valoresEmReaisPorExtenso() {
        assertEquals("um real", new NumeroExtenso(1).toMonetario());
        assertEquals("um real e cinquenta centavos", new NumeroExtenso(1.5).toMonetario());
        assertEquals("um centavo", new NumeroExtenso(0.01).toMonetario());
        assertEquals("cem reais", new NumeroExtenso(100).toMonetario());
        assertEquals("cento e vinte e três reais e quarenta e cinco centavos", new NumeroExtenso(123.45).toMonetario());
        // After mil, the joining e appears only when the rest is a round hundred or below one
        // hundred: 1500 and 16016 take it, 1234 does not.
        assertEquals("mil e quinhentos reais", new NumeroExtenso(1500).toMonetario());
        assertEquals("mil duzentos e trinta e quatro reais", new NumeroExtenso(1234).toMonetario());
        // Whole millions take de before reais; 1500000 is not a whole number of millions and does
        // not.
        assertEquals("dois milhões de reais", new NumeroExtenso(2000000).toMonetario());
        assertEquals("um milhão e quinhentos mil reais", new NumeroExtenso(1500000).toMonetario());
        assertEquals("dezesseis mil e dezesseis reais", new NumeroExtenso(16016).toMonetario());
        // Two decimals, rounded half up.
        assertEquals("dez reais e um centavo", new NumeroExtenso(10.005).toMonetario());
    }

    @Test
    public void numeroPorExtensoComDecimais() {
        assertEquals("zero", new NumeroExtenso(0).toString());
        assertEquals("dois mil e um", new NumeroExtenso(2001).toString());
        assertEquals("doze vírgula cinco", new NumeroExtenso(12.5).toString());
        // Decimal digits are read one by one, so .05 becomes zero cinco rather than cinco.
        assertEquals("um vírgula zero cinco", new NumeroExtenso(1.05).toString());
        assertEquals("menos três", new NumeroExtenso(-3).toString());
    }
}
