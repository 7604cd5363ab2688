/*
 * Checks DataUtils date arithmetic using dates built by data, which leaves minutes, seconds and
 * milliseconds at zero in the default time zone so equality against the results is exact.
 */
package br.com.fennofen.demander.infraestrutura.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Delivery dates of an order type (ConfigTipoPedido) and the goal chart count working days.
 */
public class DataUtilsTest {

    @Test
    public void diasUteisPulamSabadoEDomingo() {
        Date sextaFeira = data(2024, Calendar.MARCH, 1, 10);
        // A Friday plus one working day skips the weekend to Monday, and plus five lands on the
        // following Friday, keeping the hour; adding zero returns the same instant.
        assertEquals(data(2024, Calendar.MARCH, 4, 10), DataUtils.somarDiasUteis(sextaFeira, 1));
        assertEquals(data(2024, Calendar.MARCH, 8, 10), DataUtils.somarDiasUteis(sextaFeira, 5));
        assertEquals(sextaFeira, DataUtils.somarDiasUteis(sextaFeira, 0));

        // March 2024: 31 days, 10 of them on weekends.
        assertEquals(21, DataUtils.diasUteisDoMesAtual(data(2024, Calendar.MARCH, 1, 15), data(2024, Calendar.MARCH, 31, 0)));
    }

    @Test
    public void diferencaEmMinutosEFormatoDaDataHora() {
        // From 10:00 to 13:01 is 3 × 60 + 1 = 181 minutes; a null start gives null instead of a
        // number.
        assertEquals(Integer.valueOf(181), DataUtils.diferencaEmMinutos(data(2024, Calendar.MARCH, 1, 10), new Date(data(2024, Calendar.MARCH, 1, 13).getTime() + 60000)));
        assertNull(DataUtils.diferencaEmMinutos(null, new Date()));
        assertEquals("01/03/2024 10:00:00", DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(data(2024, Calendar.MARCH, 1, 10)));
    }

    private static Date data(int ano, int mes, int dia, int hora) {
        return new GregorianCalendar(ano, mes, dia, hora, 0).getTime();
    }
}
