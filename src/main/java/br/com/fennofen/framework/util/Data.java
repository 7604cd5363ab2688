package br.com.fennofen.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Datas como o app as mostra (dd/MM/yyyy, HH:mm) e como o SQLite as guarda (yyyy-MM-dd HH:mm:ss).
 * Formatar null dá "" (texto de tela) ou null (valor de banco); texto vazio ou inválido dá null.
 */
public class Data {
	private static final Locale PT_BR = new Locale("pt", "BR");
	private static final long MILIS_DIA = 24L * 60 * 60 * 1000;

	public static Date Agora() {
		return new Date();
	}

	/**
	 * Hoje à meia-noite.
	 */
	public static Date Hoje() {
		return removerTime(new Date());
	}

	public static String FormatDate(String formato, Date data) {
		if (data == null)
			return "";
		return new SimpleDateFormat(formato, PT_BR).format(data);
	}

	public static String DateToStr(Date data) {
		return FormatDate("dd/MM/yyyy", data);
	}

	public static String DateToStrCurto(Date data) {
		return FormatDate("dd/MM/yy", data);
	}

	public static String DateTimeToStr(Date data) {
		return FormatDate("dd/MM/yyyy HH:mm", data);
	}

	public static String TimeToStr(Date data) {
		return FormatDate("HH:mm", data);
	}

	public static String DateToSqlLite(Date data) {
		return data == null ? null : FormatDate("yyyy-MM-dd", data);
	}

	public static String DateTimeToSqlLite(Date data) {
		return data == null ? null : FormatDate("yyyy-MM-dd HH:mm:ss", data);
	}

	/**
	 * "dd/MM/yyyy HH:mm:ss" ou "dd/MM/yyyy HH:mm", como DateTimeToStr o mostra.
	 */
	public static Date StrToDateTime(String texto) {
		return parse(texto, "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm");
	}

	/**
	 * A data no início do texto ("2024-05-31", também "2024-05-31 10:00:00"); a hora é ignorada.
	 */
	public static Date StrSqlLiteToDate(String texto) {
		return parse(texto, "yyyy-MM-dd");
	}

	/**
	 * Data e hora do SQLite; sem a hora, vale a meia-noite.
	 */
	public static Date StrSqlLiteToDateTime(String texto) {
		return parse(texto, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd");
	}

	private static Date parse(String texto, String... formatos) {
		if (texto == null || texto.trim().isEmpty())
			return null;
		for (String formato : formatos) {
			SimpleDateFormat sdf = new SimpleDateFormat(formato, PT_BR);
			sdf.setLenient(false);
			try {
				return sdf.parse(texto.trim());
			} catch (ParseException e) {
				// tenta o próximo formato
			}
		}
		return null;
	}

	public static Date removerTime(Date data) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static Date somarDias(Date data, int dias) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		cal.add(Calendar.DAY_OF_MONTH, dias);
		return cal.getTime();
	}

	/**
	 * Último dia do mês da data, à meia-noite.
	 */
	public static Date getUltimoDiaMes(Date data) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(removerTime(data));
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}

	/**
	 * Dias de calendário de inicio até fim (negativo se fim vem antes); as horas não contam.
	 */
	public static int DiferencaDiasEntreDatas(Date inicio, Date fim) {
		// Math.round absorve os dias de 23 ou 25 horas do horário de verão.
		return (int) Math.round((removerTime(fim).getTime() - removerTime(inicio).getTime()) / (double) MILIS_DIA);
	}

	/**
	 * Dias passados desde a data até hoje (positivo para datas passadas).
	 */
	public static int DiferencaDias(Date data) {
		return DiferencaDiasEntreDatas(data, Hoje());
	}

	public static long calculaDiferencaMinutosEntreDatas(Date inicio, Date fim) {
		return (fim.getTime() - inicio.getTime()) / (60 * 1000);
	}

	public static boolean isPrimeiroDiaDoMes(Date data) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		return cal.get(Calendar.DAY_OF_MONTH) == 1;
	}

	public static boolean saoDatasInicioEFimDoMesmoMesEAno(Date inicio, Date fim) {
		Calendar ci = Calendar.getInstance();
		ci.setTime(inicio);
		Calendar cf = Calendar.getInstance();
		cf.setTime(fim);
		return ci.get(Calendar.YEAR) == cf.get(Calendar.YEAR) && ci.get(Calendar.MONTH) == cf.get(Calendar.MONTH);
	}

	/**
	 * O período vai de 1º de janeiro a 31 de dezembro do mesmo ano.
	 */
	public static boolean isAnoCompleto(Date inicio, Date fim) {
		Calendar ci = Calendar.getInstance();
		ci.setTime(inicio);
		Calendar cf = Calendar.getInstance();
		cf.setTime(fim);
		return ci.get(Calendar.YEAR) == cf.get(Calendar.YEAR)
				&& ci.get(Calendar.DAY_OF_YEAR) == 1
				&& cf.get(Calendar.MONTH) == Calendar.DECEMBER && cf.get(Calendar.DAY_OF_MONTH) == 31;
	}
}
