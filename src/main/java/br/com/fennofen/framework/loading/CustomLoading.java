package br.com.fennofen.framework.loading;

import android.app.Activity;

/**
 * Indicador de carregamento de uma tela de listagem: exibido durante a busca e ocultado com a
 * quantidade de registros encontrados.
 */
public abstract class CustomLoading {
	protected Activity activity;

	public CustomLoading(Activity activity) {
		this.activity = activity;
	}

	public abstract void exibir();

	public abstract void ocultar(long quantidade);
}
