/*
 * Authenticates a seller against the server while a non-cancelable progress dialog is shown,
 * optionally wiping local tables and preferences first. Callers configure it through the chained
 * setters and then execute it. setContext and setiOnPostExecute must be called first, because
 * onPreExecute and onPostExecute use both without null checks. Any exception in doInBackground is
 * returned as the result instead of thrown, so onPostExecute, on the UI thread, closes the dialog
 * and calls either onError or onSucess.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.infraestrutura.interfaces.IOnPostExecute;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.autenticacao.AutenticacaoVendedor;

import java.lang.ref.WeakReference;

public class AutenticarVendedorTask extends AsyncTask<Void, Void, Exception> {

	/**
	 * Held weakly so the task does not keep the context alive. get() can return null once the
	 * context has been collected.
	 */
	private WeakReference<Context> contextWeakReference;
	private String email;
	private String senhaDescriptografada;
	private IOnPostExecute iOnPostExecute;
	private ProgressDialog progress;
	private boolean limparDadosExistentes = false;

	public AutenticarVendedorTask setContext(Context context) {
		this.contextWeakReference = new WeakReference<>(context);
		return this;
	}

	public AutenticarVendedorTask setEmail(String email) {
		this.email = email;
		return this;
	}

	public AutenticarVendedorTask setSenhaDescriptografada(String senhaDescriptografada) {
		this.senhaDescriptografada = senhaDescriptografada;
		return this;
	}

	public AutenticarVendedorTask setiOnPostExecute(IOnPostExecute iOnPostExecute) {
		this.iOnPostExecute = iOnPostExecute;
		return this;
	}

	public AutenticarVendedorTask setLimparDadosExistentes(boolean limparDadosExistentes) {
		this.limparDadosExistentes = limparDadosExistentes;
		return this;
	}

	@Override
	protected void onPreExecute() {
		this.progress = new ProgressDialog(contextWeakReference.get());
		progress.setTitle(RString.obter(contextWeakReference.get(), R.string.autenticacao));
		progress.setMessage(RString.obter(contextWeakReference.get(), R.string.autenticando_usuario_no_servidor));
		progress.setCancelable(false);
		progress.show();
		super.onPreExecute();
	}

	@Override
	protected Exception doInBackground(Void... voids) {
		try {
			if (limparDadosExistentes) {
				// The logged seller's stored password is read before the tables and preferences
				// are cleared. It is then written back into its own preference after
				// limparPreferences, so it survives the wipe. With no logged seller, an empty
				// string is saved.
				String senhaCriptografada = Util.getVendedorLogado() != null
						? Util.getVendedorLogado().getSenha()
						: "";
				VendedorDAO.getInstance().LimparTodasTabelas();
				Preferences.limparPreferences();
				Preferences.SavePreference(Preferences.Config.senhaCriptoParaLoginPosLimparBase, senhaCriptografada);
			}

			AutenticacaoVendedor autenticacao = new AutenticacaoVendedor().setSenhaDescriptografada(senhaDescriptografada).setContext(contextWeakReference.get());
			if (Util.isNotEmpty(this.email)) {
				autenticacao.setEmail(this.email);
			}

			// When a flag is false, the matching master-password sync preference is reset to null
			// before executar runs.
			AutenticacaoVendedor.PreAuthFlags flags = autenticacao.computarFlagsSenhaMestre();
			if (!flags.jaMestre) {
				Preferences.SavePreference(Preferences.Config.sincronizouSenhaMestre, null);
			}
			if (!flags.jaParceiro) {
				Preferences.SavePreference(Preferences.Config.sincronizouSenhaMestrePrceiro, null);
			}

			autenticacao.executar();
			return null;
		} catch (Exception exception) {
			return exception;
		}
	}

	@Override
	protected void onPostExecute(Exception exception) {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}

		if (exception != null) {
			iOnPostExecute.onError(exception);
		} else {
			iOnPostExecute.onSucess();
		}

		super.onPostExecute(exception);
	}
}
