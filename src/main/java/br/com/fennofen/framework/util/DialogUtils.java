package br.com.fennofen.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtils {

	/**
	 * Pergunta com os botões "Sim" e "Não". Sem ação de cancelamento, o diálogo não fecha pelo
	 * botão voltar.
	 */
	public static void efetuarPergunta(Activity activity, String titulo, String mensagem,
									   DialogInterface.OnClickListener aoResponderSim,
									   DialogInterface.OnClickListener aoResponderNao,
									   DialogInterface.OnCancelListener aoCancelar) {
		if (activity.isFinishing())
			return;
		new AlertDialog.Builder(activity)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setPositiveButton("Sim", aoResponderSim)
				.setNegativeButton("Não", aoResponderNao)
				.setCancelable(aoCancelar != null)
				.setOnCancelListener(aoCancelar)
				.show();
	}
}
