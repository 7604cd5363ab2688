/*
 * Thin subclass of Configuracao that passes the preference name and the Android context unchanged
 * to its constructor.
 */
package br.com.fennofen.framework.componente;

import android.content.Context;

import br.com.fennofen.framework.configuracao.Configuracao;

public class ConfiguracaoComponente extends Configuracao {

	public ConfiguracaoComponente(String PREFERENCIA, Context context) {
		super(PREFERENCIA, context);
	}

}
