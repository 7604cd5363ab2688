package br.com.fennofen.framework.configuracao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Configurações guardadas num arquivo de preferências próprio, de nome PREFERENCIA. O arquivo só
 * é aberto a cada leitura ou gravação, então o objeto pode ser criado antes de o contexto estar
 * pronto (por exemplo, num campo de uma Activity).
 */
public class Configuracao {
	private final String PREFERENCIA;
	private final Context context;

	public Configuracao(String PREFERENCIA, Context context) {
		this.PREFERENCIA = PREFERENCIA;
		this.context = context;
	}

	private SharedPreferences preferencias() {
		return context.getSharedPreferences(PREFERENCIA, Context.MODE_PRIVATE);
	}

	public void SavePreference(String chave, String valor) {
		preferencias().edit().putString(chave, valor).commit();
	}

	public void SavePreference(String chave, boolean valor) {
		preferencias().edit().putBoolean(chave, valor).commit();
	}

	/**
	 * Uma chave ainda não gravada devolve "".
	 */
	public String getPreference(String chave) {
		return preferencias().getString(chave, "");
	}

	public boolean getPreferenceAsBoolean(String chave, boolean valorPadrao) {
		return preferencias().getBoolean(chave, valorPadrao);
	}
}
