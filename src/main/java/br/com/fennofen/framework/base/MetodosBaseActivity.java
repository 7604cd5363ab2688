package br.com.fennofen.framework.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import br.com.fennofen.framework.exceptions.ETryedException;

import java.net.UnknownHostException;

/**
 * Mensagens ao usuário usadas pelos componentes do framework (o app tem a sua versão em
 * demander.aplicacao.base.MetodosBaseActivity, que também envia NullPointerException ao
 * relatório de erros).
 */
public class MetodosBaseActivity {

	public static void ExibeMensagemToast(Context contexto, String mensagem) {
		Toast toast = Toast.makeText(contexto.getApplicationContext(), mensagem, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Passa a exceção a tratarException e mostra um alerta: só a mensagem para ETryedException,
	 * uma dica de conexão para falhas de rede, senão o nome da classe e a mensagem.
	 */
	public static void ExibeExceptionAlert(Context contexto, Exception e) {
		MyBaseApplication.tratarException(e);

		if (e == null || e.getMessage() == null)
			ExibeMensagemAlert(contexto, "Um erro inesperado aconteceu.");
		else if (e instanceof ETryedException)
			ExibeMensagemAlert(contexto, e.getMessage());
		else if (e instanceof UnknownHostException || e.getMessage().contains("android_getaddrinfo"))
			ExibeMensagemAlert(contexto, "Provavelmente você está sem conexão com a Internet.\n"
					+ "Verifique se consegue acessar algum site pelo navegador\n\n" + e.getMessage());
		else
			ExibeMensagemAlert(contexto, e.getClass().getName() + "\n" + e.getMessage());
	}

	/**
	 * Sem contexto nada é mostrado; uma Activity que está fechando também não recebe o alerta.
	 */
	private static void ExibeMensagemAlert(Context contexto, String mensagem) {
		if (contexto == null)
			return;
		try {
			AlertDialog alerta = new AlertDialog.Builder(contexto)
					.setTitle("Atenção")
					.setMessage(mensagem)
					.setCancelable(false)
					.setPositiveButton("OK", null)
					.create();
			if (!(contexto instanceof Activity) || !((Activity) contexto).isFinishing())
				alerta.show();
		} catch (Exception ex) {
			MyBaseApplication.tratarException(ex);
		}
	}
}
