package br.com.fennofen.framework.configuracao;

import android.content.Context;

/**
 * Dados do último acesso guardados para a tela de login: o login, a senha (quando "lembrar senha"
 * está marcado) e se o acesso é de usuário mestre.
 */
public class UsuarioLogado extends Configuracao {

	public UsuarioLogado(Context context) {
		super("UsuarioLogado", context);
	}

	public String getUltimoLogin() {
		return getPreference("UltimoLogin");
	}

	public void setUltimoLogin(String login) {
		SavePreference("UltimoLogin", login);
	}

	public String getUltimaSenha() {
		return getPreference("UltimaSenha");
	}

	public void setUltimaSenha(String senha) {
		SavePreference("UltimaSenha", senha);
	}

	public boolean isLembrarSenha() {
		return getPreferenceAsBoolean("LembrarSenha", false);
	}

	public void setLembrarSenha(boolean lembrarSenha) {
		SavePreference("LembrarSenha", lembrarSenha);
	}

	public void setIsMestre(boolean isMestre) {
		SavePreference("IsMestre", isMestre);
	}
}
