package br.com.fennofen.framework.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.fennofen.framework.exceptions.ERequiredException;
import br.com.fennofen.framework.ui.MyEditText;

public class Util {

	/**
	 * null, "" e texto só de espaços contam como vazios.
	 */
	public static boolean isEmpty(String texto) {
		return texto == null || texto.trim().isEmpty();
	}

	public static boolean isNotEmpty(String texto) {
		return !isEmpty(texto);
	}

	/**
	 * Campo vazio recebe o foco e lança ERequiredException com o nome do campo.
	 */
	public static void ValidarPreenchimentoCampo(MyEditText campo, String nomeCampo) throws ERequiredException {
		if (campo.isEmpty()) {
			campo.requestFocus();
			throw new ERequiredException(nomeCampo);
		}
	}

	public static boolean conectadoInternet(Context context) {
		return InfoAparelho.TemConexaoInternet(context);
	}

	public static boolean haveClass(String nomeClasse) {
		try {
			Class.forName(nomeClasse);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Abre a página do aplicativo na Play Store; sem a loja instalada, abre a página no navegador.
	 */
	public static void abrirAplicativoNoGooglePlay(Context context, String pacote) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pacote))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pacote))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
