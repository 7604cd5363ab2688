/*
 * Colors the vertical status bar of a client list row according to the client's state and makes
 * that bar span the row. aplicarCorBarraStatus looks up the bar, takes its color from
 * obterCorStatus, tints it through aplicarCorNoBackground and fixes its width at 10dp. It then
 * posts a second pass that runs after layout, copying the row's measured height onto the bar and,
 * inside a RelativeLayout, pinning it to the start, top and bottom edges.
 */
package br.com.fennofen.demander.aplicacao.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.util.Util;

/**
 * Helper para aplicar a barra lateral de status de cliente nas listagens.
 */
public class ClienteStatusRowUtils {

	private ClienteStatusRowUtils() {
	}

	/**
	 * Aplica a cor da barra lateral de acordo com o status do cliente.
	 */
	public static void aplicarCorBarraStatus(View root, Cliente cliente, boolean exibirBloqueioPorValorMaximo) {
		// A null row or client leaves the row untouched.
		if (root == null || cliente == null) {
			return;
		}

		final View barView = root.findViewById(R.id.vBarraStatusCliente);
		// Rows whose layout has no vBarraStatusCliente view get no bar, and nothing else is
		// changed.
		if (barView == null) {
			return;
		}

		final int statusColor = obterCorStatus(root, cliente, exibirBloqueioPorValorMaximo);
		aplicarCorNoBackground(barView, statusColor);
		barView.setVisibility(View.VISIBLE);
		barView.setAlpha(1f);

		ViewGroup.LayoutParams params = barView.getLayoutParams();
		if (params != null) {
			params.width = dp(root, 10);
			// A height of 0, MATCH_PARENT (-1) or WRAP_CONTENT (-2) is at most 0, so each of them
			// becomes MATCH_PARENT, while a fixed pixel height is kept.
			if (params.height <= 0) {
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			barView.setLayoutParams(params);
		}

		// Moves the bar above its siblings so no other view in the row covers it.
		barView.bringToFront();
		barView.invalidate();

		// Posted work runs after the pending layout pass, so root.getHeight() has the measured row
		// height; the earlier h > 0 check covers a row that is not laid out yet.
		root.post(() -> {
			// Any exception in the deferred pass is discarded, leaving the bar as it was set
			// synchronously.
			try {
				ViewGroup.LayoutParams localParams = barView.getLayoutParams();
				if (localParams == null) {
					return;
				}
				int h = root.getHeight();
				if (h > 0) {
					localParams.height = h;
					barView.setLayoutParams(localParams);
				}
				if (localParams instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) localParams;
					rl.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
					rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					barView.setLayoutParams(rl);
				}
				aplicarCorNoBackground(barView, statusColor);
				barView.bringToFront();
				barView.invalidate();
			} catch (Exception ignored) {
			}
		});
	}

	/**
	 * Retorna a cor de status do cliente.
	 */
	public static int obterCorStatus(View root, Cliente cliente, boolean exibirBloqueioPorValorMaximo) {
		// Checks run in priority order: a client that is both blocked and inactive still gets
		// vermelho, and the new-client green applies only to active, unblocked clients. cliente
		// must be non-null here.
		if (cliente.getBloqueado() || exibirBloqueioPorValorMaximo) {
			return Util.getColorWrapper(root.getContext(), R.color.vermelho);
		}
		if (!cliente.getAtivo()) {
			return Util.getColorWrapper(root.getContext(), R.color.cimentoQueimado);
		}
		if (cliente.isDestacarClienteNovo()) {
			return Util.getColorWrapper(root.getContext(), R.color.verde);
		}
		return Util.getColorWrapper(root.getContext(), R.color.azulDemander);
	}

	private static int dp(View root, int dps) {
		// Converts dp to pixels and rounds, e.g. 10dp at density 2.625 gives 26.25, then 26 px.
		return Math.round(dps * root.getResources().getDisplayMetrics().density);
	}

	private static void aplicarCorNoBackground(View barView, int color) {
		Drawable background = barView.getBackground();
		// A GradientDrawable background is tinted in place so its shape is kept, and any other
		// background is replaced by a plain color.
		if (background instanceof GradientDrawable) {
			((GradientDrawable) background).setColor(color);
			return;
		}
		barView.setBackgroundColor(color);
	}
}
