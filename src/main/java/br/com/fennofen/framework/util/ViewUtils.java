package br.com.fennofen.framework.util;

import android.view.View;
import android.widget.TextView;

import br.com.fennofen.framework.exceptions.ERequiredException;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyEditText;

public class ViewUtils {

	public static void exibirView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE: a view oculta não ocupa espaço.
	 */
	public static void ocultarView(View view) {
		view.setVisibility(View.GONE);
	}

	/**
	 * INVISIBLE: a view some mas guarda o espaço.
	 */
	public static void naoExibirView(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * A view de id dentro de view (por exemplo, a linha de uma listagem).
	 */
	public static void exibirView(View view, int id) {
		exibirView(view.findViewById(id));
	}

	public static void ocultarView(View view, int id) {
		ocultarView(view.findViewById(id));
	}

	public static void preencherTextView(TextView textView, String valor) {
		textView.setText(valor);
	}

	/**
	 * Valor vazio mostra o texto de vazio (por exemplo, "-").
	 */
	public static void preencherTextView(TextView textView, String vazio, String valor) {
		textView.setText(Util.isEmpty(valor) ? vazio : valor);
	}

	public static void preencherTextView(View view, int id, String valor) {
		preencherTextView((TextView) view.findViewById(id), valor);
	}

	public static void preencherTextView(View view, int id, String vazio, String valor) {
		preencherTextView((TextView) view.findViewById(id), vazio, valor);
	}

	/**
	 * Só campos obrigatórios (setObrigatoriedade OBRIGATORIO) são exigidos.
	 */
	public static void validarPreenchimentoCampo(MyEditText campo, String nomeCampo) throws ERequiredException {
		if (campo.isRequired())
			Util.ValidarPreenchimentoCampo(campo, nomeCampo);
	}

	public static void validarPreenchimentoBotao(MyButton botao, String nomeCampo) throws ERequiredException {
		if (botao.isRequired() && botao.isEmpty()) {
			botao.requestFocus();
			throw new ERequiredException(nomeCampo);
		}
	}
}
