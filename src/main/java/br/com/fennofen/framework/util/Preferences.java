package br.com.fennofen.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.fennofen.framework.base.MyBaseApplication;

/**
 * As preferências gerais do aplicativo: o mesmo arquivo "preferences" que
 * demander.infraestrutura.util.Preferences lê e grava, com todos os valores em texto
 * (booleanos como "true"/"false").
 */
public class Preferences {
	private static final String NAME = "preferences";

	private static SharedPreferences preferencias() {
		return MyBaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getPreference(String chave, String valorPadrao) {
		return preferencias().getString(chave, valorPadrao);
	}

	public static void SavePreference(String chave, String valor) {
		preferencias().edit().putString(chave, valor).commit();
	}

	public static void SavePreference(String chave, boolean valor) {
		SavePreference(chave, valor ? "true" : "false");
	}
}
