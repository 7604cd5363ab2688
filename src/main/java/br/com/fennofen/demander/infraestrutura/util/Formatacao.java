/*
 * Wraps the framework's Formatacao formatters with the decimal places this app uses. Currency is
 * limited by the client's product decimal setting, thousands formatting uses the digits in the
 * value's own text, and weight uses a fixed 3 places. Numbers in words are delegated to
 * NumeroExtenso.
 */
package br.com.fennofen.demander.infraestrutura.util;

import br.com.fennofen.framework.util.BigDecimalUtils;

import java.math.BigDecimal;

public class Formatacao
{
	public static String formatarMoedaByCasasDecimaisDaEmpresa(double value)
	{
		try
		{
			// Example: the client allows 4 places and the value is 12.5 with 1 digit, so min is 1,
			// raised to 2, giving 12.50; 1.23456 gives 4 and rounds half-up to 1.2346. Any
			// exception, including one caused by Util.getClienteFennofen() returning null, falls
			// back to FormatarMoeda.
			int qtdeCasas = Math.min( Util.getClienteFennofen().getQtdeCasasDecimaisProduto(), obterQtdeCasasValidasDepoisDaVirgula( value ) );
			if ( qtdeCasas < 2 )
				qtdeCasas = 2;
			BigDecimal val = BigDecimalUtils.CriarBigDecimal( value, qtdeCasas ).setScale( qtdeCasas, BigDecimal.ROUND_HALF_UP );
			return br.com.fennofen.framework.util.Formatacao.FormatDouble( "R$ ###,##0.00###", String.valueOf( val ) );
		}
		catch ( Exception exx )
		{
			return br.com.fennofen.framework.util.Formatacao.FormatarMoeda( value );
		}
	}

	public static String formatarMilhar(double value)
	{
		return br.com.fennofen.framework.util.Formatacao.FormatarCasaMilhar( value, obterQtdeCasasValidasDepoisDaVirgula( value ) );
	}

	public static String formatarMilharParaPeso(double value)
	{
		return br.com.fennofen.framework.util.Formatacao.FormatarCasaMilhar( value, 3 );
	}

	/**
	 * Counts the characters after "." in Double's text form: 2.0 gives "0", which counts as 0;
	 * 1.25 gives 2; 0.1+0.2 prints as 0.30000000000000004, which gives 17.
	 */
	public static int obterQtdeCasasValidasDepoisDaVirgula(double value)
	{
		int qtdeCasas = 0;
		if ( String.valueOf( value ).contains( "." ) )
		{
			try
			{
				String series = String.valueOf(value).substring(String.valueOf(value).lastIndexOf(".") + 1);
				qtdeCasas = series.length();
				
				if (qtdeCasas == 1 && series.equals("0"))
                    qtdeCasas = 0;
			}
			catch ( Exception exx )
			{
				qtdeCasas = 0;
			}
		}
		return qtdeCasas;
	}

	public static String getNumPorExtenso(double value)
	{
		NumeroExtenso num = new NumeroExtenso( value );
		return num.toString();
	}

	public static String getMoedaPorExtenso(double value)
	{
		NumeroExtenso num = new NumeroExtenso( value );
		return num.toMonetario();
	}

	public static String formatarQuantidade(double value)
	{
		return br.com.fennofen.framework.util.Formatacao.AjustarCasaDecimal( value );
	}

	public static String formatarQuantidadeParaEstoque(double value)
	{
			// The value goes through FormatDouble4Casas and back to a Double before
			// AjustarCasaDecimal, so the display starts from that string form and not from the raw
			// double.
			Double val = br.com.fennofen.framework.util.Formatacao.obterDoubleDaString(br.com.fennofen.framework.util.Formatacao.FormatDouble4Casas(value));
			return br.com.fennofen.framework.util.Formatacao.AjustarCasaDecimal(val);
	}

	public static String formatarPercentualSemZeros(double value)
	{
		String valor = br.com.fennofen.framework.util.Formatacao.AjustarCasaDecimal( value );
		valor += "%";
		return valor;
	}
}
