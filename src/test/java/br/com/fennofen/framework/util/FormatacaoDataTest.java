/*
 * Checks the Data, Formatacao and BigDecimalUtils helpers with plain JUnit, no Robolectric. It
 * covers dates in the on-screen pt-BR form and the SQLite text form, converted out and back; day
 * and minute arithmetic; and money, percentage and number formatting and parsing. The data helper
 * builds dates in the JVM default time zone, so round trips are compared in that same zone.
 */
package br.com.fennofen.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Datas, números e dinheiro como o app os mostra e lê (pt-BR) e como o SQLite os guarda.
 */
public class FormatacaoDataTest {

    /**
     * Takes a 1-based month and subtracts one because Calendar months start at 0, so data(2024, 3,
     * 5, ...) is 5 March 2024.
     */
    private static Date data(int ano, int mes, int dia, int hora, int minuto, int segundo) {
        return new GregorianCalendar(ano, mes - 1, dia, hora, minuto, segundo).getTime();
    }

    @Test
    public void datasNaTelaENoSqliteVaoEVoltam() {
        Date d = data(2024, 3, 5, 14, 7, 9);
        assertEquals("05/03/2024", Data.DateToStr(d));
        assertEquals("05/03/24", Data.DateToStrCurto(d));
        assertEquals("05/03/2024 14:07", Data.DateTimeToStr(d));
        assertEquals("14:07", Data.TimeToStr(d));
        assertEquals("2024-03-05", Data.DateToSqlLite(d));
        assertEquals("2024-03-05 14:07:09", Data.DateTimeToSqlLite(d));

        // The SQLite round trip keeps the seconds. A date-only string parses to midnight, and
        // StrSqlLiteToDate drops the time and offset of an ISO value. The on-screen form stops at
        // minutes, so a round trip through it loses the 9 seconds, while an on-screen string that
        // has seconds is read in full.
        assertEquals(d, Data.StrSqlLiteToDateTime(Data.DateTimeToSqlLite(d)));
        assertEquals(data(2024, 3, 5, 0, 0, 0), Data.StrSqlLiteToDateTime("2024-03-05"));
        assertEquals(data(2024, 3, 5, 0, 0, 0), Data.StrSqlLiteToDate("2024-03-05T10:00:00-03:00"));
        assertEquals(data(2024, 3, 5, 14, 7, 0), Data.StrToDateTime(Data.DateTimeToStr(d)));
        assertEquals(d, Data.StrToDateTime("05/03/2024 14:07:09"));

        // ausentes ou inválidas: nada na tela, NULL no banco, null na leitura
        assertEquals("", Data.DateToStr(null));
        assertNull(Data.DateTimeToSqlLite(null));
        assertNull(Data.StrSqlLiteToDateTime(""));
        // 31/02 yields null instead of rolling over into March.
        assertNull(Data.StrToDateTime("31/02/2024 10:00"));
        assertNull(Data.StrSqlLiteToDate("ontem"));
    }

    @Test
    public void contasDeDatas() {
        // Hoje is expected at midnight; the sum is zero only if hour, minute and second are each
        // zero.
        Date hoje = Data.Hoje();
        Calendar c = Calendar.getInstance();
        c.setTime(hoje);
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND));

        // A date three days back gives 3.
        assertEquals(3, Data.DiferencaDias(Data.somarDias(hoje, -3)));
        // 23:59 to 00:01 the next day counts as 1, so days are counted by calendar date, not by
        // elapsed 24-hour spans. Reversed order is negative: 1 April to 1 March is -31, even with
        // 12:00 on the later argument.
        assertEquals(1, Data.DiferencaDiasEntreDatas(data(2024, 3, 9, 23, 59, 0), data(2024, 3, 10, 0, 1, 0)));
        assertEquals(-31, Data.DiferencaDiasEntreDatas(data(2024, 4, 1, 0, 0, 0), data(2024, 3, 1, 12, 0, 0)));
        // 10:00 to 11:30 is 90 minutes.
        assertEquals(90, Data.calculaDiferencaMinutosEntreDatas(data(2024, 3, 5, 10, 0, 0), data(2024, 3, 5, 11, 30, 0)));
        // February 2024 ends on the 29th, and the result is at midnight, dropping the 15:00.
        assertEquals(data(2024, 2, 29, 0, 0, 0), Data.getUltimoDiaMes(data(2024, 2, 10, 15, 0, 0)));
        // In a leap year, 28 February plus two days is 1 March.
        assertEquals(data(2024, 3, 1, 0, 0, 0), Data.somarDias(data(2024, 2, 28, 0, 0, 0), 2));

        // A full year needs 1 January to 31 December; starting on 2 January fails.
        assertTrue(Data.isAnoCompleto(data(2024, 1, 1, 0, 0, 0), data(2024, 12, 31, 0, 0, 0)));
        assertFalse(Data.isAnoCompleto(data(2024, 1, 2, 0, 0, 0), data(2024, 12, 31, 0, 0, 0)));
        assertTrue(Data.saoDatasInicioEFimDoMesmoMesEAno(data(2024, 5, 1, 0, 0, 0), data(2024, 5, 31, 0, 0, 0)));
        assertFalse(Data.saoDatasInicioEFimDoMesmoMesEAno(data(2024, 5, 1, 0, 0, 0), data(2025, 5, 1, 0, 0, 0)));
        // The hour does not matter for the first-day check.
        assertTrue(Data.isPrimeiroDiaDoMes(data(2024, 5, 1, 18, 0, 0)));
    }

    @Test
    public void dinheiroPercentuaisEQuantidades() {
        // 0.125 is expected as 0,13, so an exact half rounds up; a negative sign goes before the
        // currency symbol.
        assertEquals("R$ 1.234,50", Formatacao.FormatarMoeda(1234.5));
        assertEquals("R$ 0,13", Formatacao.FormatarMoeda(0.125));
        assertEquals("-R$ 0,50", Formatacao.FormatarMoeda(-0.5));
        assertEquals("R$ 12,3457", Formatacao.FormatarMoedaPorCasasDecimais(12.34567, 4));
        // FormatDouble takes a DecimalFormat pattern and a numeric string with a dot as its
        // decimal point.
        assertEquals("R$ 1.234,50", Formatacao.FormatDouble("R$ ###,##0.00###", "1234.5"));
        assertEquals("12,50%", Formatacao.FormatarPercentual(12.5));
        assertEquals("1.234.567", Formatacao.FormatarCasaMilhar(1234567L));
        assertEquals("1.234,500", Formatacao.FormatarCasaMilhar(1234.5, 3));
        assertEquals("0,1235", Formatacao.FormatDouble4Casas(0.123456));
        assertEquals("1.234,00", Formatacao.FormatDouble2Casas("1234"));
        // AjustarCasaDecimal drops a zero fraction and uses a comma; 0.1 + 0.2, just above 0.3 as
        // a double, still shows as 0,3.
        assertEquals("12", Formatacao.AjustarCasaDecimal(12.0));
        assertEquals("1234,5", Formatacao.AjustarCasaDecimal(1234.5));
        assertEquals("0,3", Formatacao.AjustarCasaDecimal(0.1 + 0.2));
        // 2.675 is stored as slightly less than 2.675 in binary, yet the result must be exactly
        // 2.68.
        assertEquals(2.68, Formatacao.ObterDoubleDuasCasas(2.675), 0);
    }

    @Test
    public void numerosDigitadosOuFormatadosSaoLidos() {
        // Reads pt-BR grouping with a decimal comma, a currency prefix, a plain dot decimal and a
        // minus sign; 12.5 is read as twelve and a half, not 125.
        assertEquals(1234.56, Formatacao.obterDoubleDaString("1.234,56"), 0);
        assertEquals(12.5, Formatacao.obterDoubleDaString("R$ 12,50"), 0);
        assertEquals(12.5, Formatacao.obterDoubleDaString("12.5"), 0);
        assertEquals(-3, Formatacao.obterDoubleDaString("-3"), 0);
        // A value formatted with four decimals reads back unchanged.
        assertEquals(1234.5678, Formatacao.obterDoubleDaString(Formatacao.FormatDouble4Casas(1234.5678)), 0);
        try {
            // Text with no number throws NumberFormatException instead of returning a default.
            Formatacao.obterDoubleDaString("abc");
            throw new AssertionError("texto sem número foi aceito");
        } catch (NumberFormatException esperado) {
        }
    }

    @Test
    public void contasComBigDecimal() {
        BigDecimal tabela = new BigDecimal("200");
        // 50 out of 200 gives 25; a zero base gives zero rather than an exception. compareTo is
        // used so that the scale of the result does not matter.
        assertEquals(0, new BigDecimal("25").compareTo(BigDecimalUtils.calculaPercentualSobreValor(tabela, new BigDecimal("50"), 100)));
        assertEquals(0, BigDecimalUtils.calculaPercentualSobreValor(BigDecimal.ZERO, BigDecimal.TEN, 100).signum());
        // Ten percent of 200 is 20.
        assertEquals(0, new BigDecimal("20").compareTo(BigDecimalUtils.aplicarPercentual(tabela, BigDecimal.TEN)));
        // assertEquals on BigDecimal compares the scale too, so the quotient must have exactly
        // five decimals: 3.33333.
        assertEquals(new BigDecimal("3.33333"), BigDecimalUtils.dividir(BigDecimal.TEN, 3, 5));
        // 0.295 becomes 0.30 at two decimals.
        assertEquals(new BigDecimal("0.30"), BigDecimalUtils.CriarBigDecimalComDuasCasas(0.295));
        // 3 times 2.47 is 7.41 at scale 2.
        assertEquals(new BigDecimal("7.41"), BigDecimalUtils.multiplicar(3, 2.47, 2));
    }
}
