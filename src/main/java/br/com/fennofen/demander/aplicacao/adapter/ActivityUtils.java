package br.com.fennofen.demander.aplicacao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.flutter.negocio.grade_produto.GradeProdutoController;
import br.com.fennofen.demander.flutter.negocio.grade_produto.actGradeProduto;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;

import java.util.HashMap;
import java.util.Map;

public class ActivityUtils {

	/**
	 * Request code for the sync screen. The result handler must compare against this constant, and
	 * it must not clash with other request codes such as 64963.
	 */
	public static final int REQUEST_SINCRONIZACAO = 0x2af8;

	public static void setContentView(Activity activity, int layoutResId) {
		setContentView(activity, layoutResId, true);
	}

	/**
	 * Configura a janela ativa para o SDK atual, define o layout e aplica os insets
	 * das barras do sistema.
	 *
	 * @param activity activity ativa.
	 * @param layoutResId layout que sera exibido.
	 * @param considerarIme se o teclado deve ser considerado no padding inferior.
	 */
	public static void setContentView(Activity activity, int layoutResId,
			boolean considerarIme) {
		// Order matters. The window mode is set before the layout is inflated, and the insets are
		// applied after, because android.R.id.content is looked up there.
		prepararJanelaParaSdkAtual(activity);
		activity.setContentView(layoutResId);
		aplicarInsetsDasBarrasDoSistema(activity, considerarIme);
	}

	/**
	 * Traz a tela/modal para o estado padrao de barras visiveis e status bar escura.
	 *
	 * Quando a janela estava desenhando sob as barras, solicitamos um novo layout da
	 * raiz para que o conteudo volte imediatamente abaixo da status bar.
	 *
	 * @param activity activity ativa que controla a janela.
	 * @see #janelaEstavaDesenhandoSobAsBarras(Activity)
	 * @see #solicitarNovoLeiauteDaJanela(Activity)
	 */
	public static void restaurarEncaixeDasBarrasDoSistema(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}

		// Read before the changes below, because aplicarStatusBarEscuraComIconesClaros clears
		// these same flags and the check would then always be false.
		final boolean precisaForcarLayout = janelaEstavaDesenhandoSobAsBarras(activity);

		WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), true);

		WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(
				activity.getWindow(), activity.getWindow().getDecorView());
		insetsController.show(WindowInsetsCompat.Type.systemBars());
		insetsController.setAppearanceLightStatusBars(false);
		insetsController.setAppearanceLightNavigationBars(false);

		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// The status bar color set next only takes effect with system bar backgrounds drawn and
		// translucent status cleared.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		activity.getWindow().setStatusBarColor(Color.BLACK);
		activity.getWindow().setNavigationBarColor(Color.BLACK);

		aplicarStatusBarEscuraComIconesClaros(activity);
		if (precisaForcarLayout) {
			solicitarNovoLeiauteDaJanela(activity);
		}
	}

	/**
	 * Identifica fluxos que ainda desenhavam conteudo sob as barras do sistema.
	 */
	public static boolean janelaEstavaDesenhandoSobAsBarras(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return false;
		}

		int visibilidadeSistema = activity.getWindow().getDecorView().getSystemUiVisibility();
		// True if either layout flag is set, even when the bars themselves are visible.
		return (visibilidadeSistema & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
				|| (visibilidadeSistema & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0;
	}

	/**
	 * Solicita uma nova medida/layout na raiz da janela e no conteudo da aplicacao.
	 */
	public static void solicitarNovoLeiauteDaJanela(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}

		View decorView = activity.getWindow().getDecorView();
		decorView.requestLayout();
		decorView.invalidate();

		View content = activity.findViewById(android.R.id.content);
		if (content != null) {
			content.requestLayout();
			content.invalidate();
		}
	}

	/**
	 * Sets LAYOUT_STABLE and clears the fullscreen, immersive, low-profile and light-status bits.
	 * All other visibility bits on the decor view are kept as they were.
	 */
	private static void aplicarStatusBarEscuraComIconesClaros(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		int systemUiVisibility = decorView.getSystemUiVisibility();
		systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		decorView.setSystemUiVisibility(systemUiVisibility);
	}

	/**
	 * Below API 35 the decor fits the system windows and nothing else changes. From API 35 content
	 * is laid out edge-to-edge, so aplicarInsetsDasBarrasDoSistema must add the padding.
	 */
	public static void prepararJanelaParaSdkAtual(Activity activity) {
		if (!estaNoAndroid15OuSuperior()) {
			WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), true);
			return;
		}

		WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
		activity.getWindow().setStatusBarColor(android.graphics.Color.BLACK);
		activity.getWindow().setNavigationBarColor(android.graphics.Color.BLACK);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
			// Lets content extend into the cutout. The insets listener pads for displayCutout, so
			// content still ends up clear of it.
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			activity.getWindow().setAttributes(layoutParams);
		}
	}

	public static void aplicarInsetsDasBarrasDoSistema(Activity activity) {
		aplicarInsetsDasBarrasDoSistema(activity, true);
	}

	/**
	 * Does nothing below API 35, where the decor already fits the system windows.
	 */
	public static void aplicarInsetsDasBarrasDoSistema(Activity activity, boolean considerarIme) {
		if (!estaNoAndroid15OuSuperior()) {
			return;
		}

		View decorView = activity.getWindow().getDecorView();
		WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(
				activity.getWindow(), decorView);
		insetsController.show(WindowInsetsCompat.Type.systemBars());
		insetsController.setAppearanceLightStatusBars(false);
		insetsController.setAppearanceLightNavigationBars(false);

		//Cobriremos o fundo com as barras do sistema
		View content = activity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		// The black background shows through the padded areas behind the bars.
		content.setBackgroundColor(android.graphics.Color.BLACK);
		// O conteudo nao deve ser desenhado atras das barras fixas
		ViewCompat.setOnApplyWindowInsetsListener(content, (view, windowInsets) -> {
			Insets bars = windowInsets.getInsets(
					WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			// When the keyboard is ignored, the bottom padding stays at the bar height while the
			// keyboard is open.
			Insets ime = considerarIme
					? windowInsets.getInsets(WindowInsetsCompat.Type.ime())
					: Insets.NONE;
			// The bottom uses whichever is larger. For example, a 48px navigation bar and an 800px
			// keyboard give 800px, not 848px.
			int imeBottom = Math.max(bars.bottom, ime.bottom);

			view.setPadding(bars.left, bars.top, bars.right, imeBottom);
			// Consumed so child views do not apply the same insets a second time.
			return WindowInsetsCompat.CONSUMED;
		});
		// Runs the listener now instead of waiting for the next inset change.
		ViewCompat.requestApplyInsets(content);
	}

	/**
	 * Only the listed types are copied into the Intent. Any other value type, and any null value,
	 * is skipped without notice.
	 */
	public void startActivityForResult(Class cls, Activity activity, int requestCode, HashMap<String, Object> parametros) {

		Intent enqueteActivity = new Intent(activity, cls);

		for (Map.Entry<String, Object> item : parametros.entrySet()) {
			String chave = item.getKey();
			Object valor = item.getValue();

			if(valor instanceof Integer) {
				enqueteActivity.putExtra(chave, (Integer) valor);
			}
			else if(valor instanceof Boolean) {
				enqueteActivity.putExtra(chave, (Boolean) valor);
			}
			else if(valor instanceof String) {
				enqueteActivity.putExtra(chave, (String) valor);
			}
			else if(valor instanceof Byte) {
				enqueteActivity.putExtra(chave, (Byte) valor);
			}
			else if(valor instanceof Float) {
				enqueteActivity.putExtra(chave, (Float) valor);
			}
			else if(valor instanceof Long) {
				enqueteActivity.putExtra(chave, (Long) valor);
			}
			else if(valor instanceof int[]) {
				enqueteActivity.putExtra(chave, (int[]) valor);
			}
			else if(valor instanceof Short) {
				enqueteActivity.putExtra(chave, (Short) valor);
			}
			else if(valor instanceof Bundle) {
				enqueteActivity.putExtra(chave, (Bundle) valor);
			}
		}

		activity.startActivityForResult(enqueteActivity, requestCode);
	}
	
	/**
	 * Abre a tela de grade de produto em Flutter.
	 *
	 * @param activity Activity atual
	 * @param produto Produto selecionado
	 * @param tipoTelaEntrada Tipo de origem da navegacao
	 */
	public static void abrirTelaGradeProdutoFlutter(Activity activity, Produto produto,
			GradeProdutoController.TipoTelaEntrada tipoTelaEntrada) {
		Intent intent = new Intent(activity, actGradeProduto.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("produto", produto);
		bundle.putSerializable("tipoTelaEmissao", tipoTelaEntrada);
		intent.putExtras(bundle);
		// The receiving activity must read the keys "produto" and "tipoTelaEmissao".
		activity.startActivityForResult(intent, RequestCode.ACT_GRADE_PRODUTO_FLUTTER);
	}

	private static boolean estaNoAndroid15OuSuperior() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM;
	}
}
