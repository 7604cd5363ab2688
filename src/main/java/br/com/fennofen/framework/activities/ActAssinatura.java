/*
 * Puts a finger-drawing view in a frame of the layout and wires three buttons: clear resets the
 * drawing, cancel finishes the screen and save writes the image to the path from the intent. The
 * view keeps one Path collecting every stroke and a flag that becomes true once anything is drawn,
 * and saving refuses to run while the flag is false. Any error while saving is shown as an alert
 * and the screen stays open.
 */
package br.com.fennofen.framework.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.base.MetodosBaseActivity;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Coleta uma assinatura desenhada com o dedo e a grava como imagem (traço preto em fundo branco)
 * no caminho do extra "path_ass": PNG se o nome terminar em ".png", senão JPEG. Salvar termina com
 * RESULT_OK; Cancelar, com RESULT_CANCELED. A tela fica deitada, exceto com o extra MODO_MENOR
 * (assinatura menor), que mantém a orientação do aparelho.
 */
public class ActAssinatura extends Activity {
	public static final String EXTRA_CAMINHO = "path_ass";
	public static final String EXTRA_MODO_MENOR = "MODO_MENOR";

	private AreaAssinatura areaAssinatura;
	private String caminho;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The path is read once here, and salvar writes to it.
		caminho = getIntent().getStringExtra(EXTRA_CAMINHO);
		// Without the extra the default false applies, so landscape is the usual case.
		if (!getIntent().getBooleanExtra(EXTRA_MODO_MENOR, false))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		setContentView(R.layout.framework_act_assinatura);
		areaAssinatura = new AreaAssinatura(this);
		((FrameLayout) findViewById(R.id.frameworkAreaAssinatura)).addView(areaAssinatura);

		findViewById(R.id.frameworkBtnLimparAssinatura).setOnClickListener(v -> areaAssinatura.limpar());
		findViewById(R.id.frameworkBtnCancelarAssinatura).setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			finish();
		});
		findViewById(R.id.frameworkBtnSalvarAssinatura).setOnClickListener(v -> salvar());
	}

	private void salvar() {
		try {
			// The flag turns true on the first move or lift, so even a single tap counts as a
			// signature.
			if (!areaAssinatura.temAssinatura())
				throw new ETryedExceptionSemSentry("Assine no quadro antes de salvar.");
			Bitmap imagem = areaAssinatura.gerarImagem();
			// try-with-resources closes the file even if compress throws. PNG ignores the quality
			// value, while JPEG uses 100 as its highest.
			try (OutputStream out = new FileOutputStream(caminho)) {
				if (caminho.toLowerCase().endsWith(".png"))
					imagem.compress(Bitmap.CompressFormat.PNG, 100, out);
				else
					imagem.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			// The result is set only after the stream is closed, so the caller finds a complete
			// file.
			setResult(RESULT_OK);
			finish();
		} catch (Exception e) {
			MetodosBaseActivity.ExibeExceptionAlert(this, e);
		}
	}

	/**
	 * Quadro de desenho: cada toque começa um traço que segue o dedo.
	 */
	private static class AreaAssinatura extends View {
		private final Path traco = new Path();
		private final Paint tinta = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean temAssinatura;

		AreaAssinatura(Context context) {
			super(context);
			tinta.setColor(Color.BLACK);
			tinta.setStyle(Paint.Style.STROKE);
			tinta.setStrokeJoin(Paint.Join.ROUND);
			tinta.setStrokeCap(Paint.Cap.ROUND);
			// The stroke is 3 dp converted to pixels, for example 6 px at density 2.0.
			tinta.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(traco, tinta);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The masked action drops the pointer index, so secondary-pointer down and up events
			// fall to default and are ignored.
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// moveTo starts a new sub-path, so separate strokes are not joined by a
					// straight line.
					traco.moveTo(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
					// Points batched into one event are appended in order before the current one,
					// so fast strokes keep their curve instead of becoming one straight segment.
					for (int i = 0; i < event.getHistorySize(); i++)
						traco.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
					traco.lineTo(event.getX(), event.getY());
					temAssinatura = true;
					break;
				default:
					return false;
			}
			invalidate();
			return true;
		}

		boolean temAssinatura() {
			return temAssinatura;
		}

		void limpar() {
			traco.reset();
			temAssinatura = false;
			invalidate();
		}

		Bitmap gerarImagem() {
			// Each side is at least 1 px, because createBitmap rejects a zero width or height, as
			// before layout.
			Bitmap imagem = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(imagem);
			// The white fill gives a white background in both formats instead of transparent
			// pixels.
			canvas.drawColor(Color.WHITE);
			canvas.drawPath(traco, tinta);
			return imagem;
		}
	}
}
