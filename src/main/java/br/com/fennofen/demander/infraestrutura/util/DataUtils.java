package br.com.fennofen.demander.infraestrutura.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DataUtils {

    public static final int TRES_HORAS_EM_MINUTOS = 180;

    /**
     * For example 2024-03-05 14:07:09 gives "05/03/2024 14:07:09".
     */
    public static String dataHora_dd_mm_yyyy_hh_mm_ss(Date data) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(data);
    }

    /**
     * Whole minutes from inicio to fim (negative when fim comes first), or null when either date
     * is missing.
     */
    public static Integer diferencaEmMinutos(Date inicio, Date fim) {
        if (inicio == null || fim == null) {
            return null;
        }
        return (int) ((fim.getTime() - inicio.getTime()) / 60000L);
    }

    /**
     * Moves forward the given number of working days, skipping Saturdays and Sundays. From a
     * Friday, one working day is the next Monday; 0 days returns the same date.
     */
    public static Date somarDiasUteis(Date data, int diasUteis) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(data);
        int somados = 0;
        while (somados < diasUteis) {
            calendario.add(Calendar.DAY_OF_MONTH, 1);
            if (!isFimDeSemana(calendario)) {
                somados++;
            }
        }
        return calendario.getTime();
    }

    /**
     * Counts the days from inicio to fim, both included, that are not Saturday or Sunday.
     */
    public static int diasUteisDoMesAtual(Date inicio, Date fim) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(inicio);
        zerarHora(calendario);
        Calendar ultimo = Calendar.getInstance();
        ultimo.setTime(fim);
        zerarHora(ultimo);

        int diasUteis = 0;
        while (!calendario.after(ultimo)) {
            if (!isFimDeSemana(calendario)) {
                diasUteis++;
            }
            calendario.add(Calendar.DAY_OF_MONTH, 1);
        }
        return diasUteis;
    }

    private static boolean isFimDeSemana(Calendar calendario) {
        int diaDaSemana = calendario.get(Calendar.DAY_OF_WEEK);
        return diaDaSemana == Calendar.SATURDAY || diaDaSemana == Calendar.SUNDAY;
    }

    private static void zerarHora(Calendar calendario) {
        calendario.set(Calendar.HOUR_OF_DAY, 0);
        calendario.set(Calendar.MINUTE, 0);
        calendario.set(Calendar.SECOND, 0);
        calendario.set(Calendar.MILLISECOND, 0);
    }
}
