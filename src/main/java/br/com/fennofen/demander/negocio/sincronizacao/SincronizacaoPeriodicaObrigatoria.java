/*
 * Decides, from the time since the last stored sync, whether to ask the user or force the user to
 * synchronize. sePrecisaAvisarUsuarioParaSincronizar offers an optional prompt when more than
 * seven days have passed but the configured maximum has not. seUltrapassouIntervaloSemSincronizar
 * shows a non-cancelable dialog once the maximum is exceeded. Both first clear the preference for
 * a sync warning on returning to Android, and both route the sync button to iniciaSincronizacao,
 * which needs a result code set through comCodigoDeResultado.
 */
package br.com.fennofen.demander.negocio.sincronizacao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.DialogUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

// Se passar mais de x minutos obrigar a sincronização.
// Senão, perguntar se o usuário deseja sincronizar.
public class SincronizacaoPeriodicaObrigatoria {
	private Activity activity;
	/**
	 * Stays null until comCodigoDeResultado is called, and until then the sync button ends in a
	 * reported error.
	 */
	private Integer resultCode = null;
	/**
	 * Non-null while the forced dialog is up, so repeated checks don't stack dialogs; the sync
	 * button clears it.
	 */
	private AlertDialog.Builder dialogo = null;

	public SincronizacaoPeriodicaObrigatoria (Activity activity){
		this.activity = activity;
	}

	public SincronizacaoPeriodicaObrigatoria comCodigoDeResultado(int resultCode){
		this.resultCode = resultCode;
		return this;
	}

	public void sePrecisaAvisarUsuarioParaSincronizar() {
		// Both conditions must hold: past seven days yet still within the maximum, so this prompt
		// never overlaps the forced case.
		boolean precisaIrParaTelaDeSincronizacao = estaMaisQueSeteDiasSemSincronizar() && aindaNaoUltrapassouIntervaloSemSincronizar();
		if(precisaIrParaTelaDeSincronizacao){
			marcarParaNaoExibirAvisoSincronizacaoRetornoAoJava();
			alertarSincronizacaoObrigatoria();
		}
	}

	public void seUltrapassouIntervaloSemSincronizar() {
		boolean ainda = aindaNaoUltrapassouIntervaloSemSincronizar();

		if (ainda) return;

		marcarParaNaoExibirAvisoSincronizacaoRetornoAoJava();
		forcarSincronizacaoObrigatoria();
	}

	private boolean estaMaisQueSeteDiasSemSincronizar() {
		return obterMinutosSemSincronizar() > ConfiguracoesAdicionais.seteDiasEmMinutos;
	}

	private boolean aindaNaoUltrapassouIntervaloSemSincronizar() {
		return obterMinutosSemSincronizar() <= obterMinutosMaximoSemSincronizar();
	}

	private int obterMinutosSemSincronizar() {
		// With no stored date, or one that cannot be parsed, the configured maximum is returned as
		// the elapsed time.
		if(Util.isEmpty(getDataUltimaSincronizacao())) return ConfiguracoesAdicionais.minutosMaximosSemSincronizar;

		Date dataUltimaSinc = Data.StrToDateTime(getDataUltimaSincronizacao());
		if(Util.isEmpty(dataUltimaSinc)) return ConfiguracoesAdicionais.minutosMaximosSemSincronizar;

		long diff = Data.Agora().getTime() - dataUltimaSinc.getTime();
		// Milliseconds are truncated to whole minutes; a sync ten hours ago gives 36,000,000 ms,
		// which is 600 minutes.
		return (int) TimeUnit.MILLISECONDS.toMinutes(diff);
	}

	private String getDataUltimaSincronizacao(){
		return Preferences.getPreference(Preferences.Config.DataHoraUltimaSincronizacao,"");
	}

	private int obterMinutosMaximoSemSincronizar() {
		return ConfiguracoesAdicionais.obterIntervaloDeMinutosSemSincronizar();
	}

	private void forcarSincronizacaoObrigatoria() {
		if(dialogo != null) return;

		dialogo = new AlertDialog.Builder(activity);
		dialogo.setTitle(activity.getString(R.string.alerta));
		dialogo.setMessage(String.format(activity.getString(R.string.Para_continuar_usando_o_demander_e_necessario_que_voce_faca_uma_sincronizacao_Ultima_sincronizacao_X),getDataUltimaSincronizacao()));
		dialogo.setNeutralButton(R.string.Sincronizar, eventoSim);
		// Not cancelable, so the only way out is the sync button.
		dialogo.setCancelable(false);
		dialogo.show();
	}

	private void alertarSincronizacaoObrigatoria(){
		DialogUtils.efetuarPergunta(activity, activity.getString(R.string.atencao), String.format(activity.getString(R.string.A_ultima_sincronizacao_do_demander_foi_feita_em_X_Deseja_sincronizar_agora),getDataUltimaSincronizacao()), eventoSim, eventoNao, null);
	}

	/**
	 * Shared by both dialogs. Clearing dialogo lets a later forced check show a new dialog, and a
	 * failure such as a missing result code is reported as a message.
	 */
	private DialogInterface.OnClickListener eventoSim = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			try {
				dialogo = null;
				iniciaSincronizacao();
			} catch (Exception e) {
				MyException.capturarMessagem(e.getMessage());
			}
		}
	};

	/**
	 * Declining leaves the user on the current screen with no further action.
	 */
	private DialogInterface.OnClickListener eventoNao = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	private void iniciaSincronizacao() throws Exception {
		// The value from comCodigoDeResultado becomes the request code passed to
		// startActivityForResult.
		if (resultCode == null) throw new ETryedException (R.string.Codigo_do_resultado_esta_nulo);

		Intent Intent = new Intent(activity, actSincronizacao.class);
		Intent.putExtra("sincronizar", true);
		activity.startActivityForResult(Intent, resultCode);
	}

	public void sincronizarSeNecessario() {
		String dataHoraUltimaSincronizacao = Preferences.getPreference(Preferences.Config.DataHoraUltimaSincronizacao,"");
		boolean naoFezNenhumaSincronizacaoAinda = dataHoraUltimaSincronizacao == null || dataHoraUltimaSincronizacao.isEmpty();

		// Before any sync date has been stored, no forced dialog is shown.
		if (naoFezNenhumaSincronizacaoAinda) return;

		seUltrapassouIntervaloSemSincronizar();
	}

	public void marcarParaNaoExibirAvisoSincronizacaoRetornoAoJava(){
		Preferences.SavePreference(Preferences.Config.deveExibirAvisoSincronizacaoAoVoltarParaAndroid,false);
	}

}
