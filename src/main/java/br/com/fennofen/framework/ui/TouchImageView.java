/*
 * The single Matrix is the only record of the image's position and scale, and zoom tracks that
 * scale relative to the fitted image. ajustarNaTela resets both whenever the image or the view
 * size changes, and each pinch or drag edits the matrix and then goes through aplicar.
 */
package br.com.fennofen.framework.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView para ver uma foto em tela cheia: a imagem começa inteira e centralizada, pode ser
 * ampliada com pinça (até MAX_ZOOM vezes) e arrastada enquanto ampliada, sem sair das bordas.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private final Matrix matriz = new Matrix();
	private final ScaleGestureDetector detectorPinca;
	private float zoom = 1f;
	private float ultimoX, ultimoY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		detectorPinca = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Limits the step so the total zoom stays between 1 and MAX_ZOOM: at zoom 3, a
				// factor of 2 is cut to 4/3, ending at exactly 4.
				float fator = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				zoom *= fator;
				matriz.postScale(fator, fator, detector.getFocusX(), detector.getFocusY());
				aplicar();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		ajustarNaTela();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ajustarNaTela();
	}

	/**
	 * Imagem inteira, centralizada, sem zoom.
	 */
	private void ajustarNaTela() {
		Drawable d = getDrawable();
		// Returns early until the view is laid out and the drawable has an intrinsic size, because
		// the fit needs both rectangles.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		matriz.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		zoom = 1f;
		setImageMatrix(matriz);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detectorPinca.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				ultimoX = event.getX();
				ultimoY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag moves the image only while it is enlarged and no pinch is in progress.
				if (!detectorPinca.isInProgress() && zoom > 1f) {
					matriz.postTranslate(event.getX() - ultimoX, event.getY() - ultimoY);
					aplicar();
				}
				ultimoX = event.getX();
				ultimoY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When a finger lifts, the reference point moves to the finger that remains, so
				// the next move does not jump; in a two-finger gesture, index 0 leaving means
				// index 1 remains.
				int restante = event.getActionIndex() == 0 ? 1 : 0;
				ultimoX = event.getX(restante);
				ultimoY = event.getY(restante);
				break;
		}
		return true;
	}

	/**
	 * Corrige o deslocamento para a imagem não deixar espaço vazio onde ela é maior que a view, e
	 * ficar centralizada onde é menor.
	 */
	private void aplicar() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matriz.mapRect(r);
			matriz.postTranslate(correcao(r.left, r.right, getWidth()), correcao(r.top, r.bottom, getHeight()));
		}
		setImageMatrix(matriz);
	}

	private static float correcao(float inicio, float fim, float tamanhoView) {
		// With an image 300 wide at left 50 in a view 400 wide, the shift is (400-300)/2-50 = 0.
		// With an image 800 wide at left 20, the shift is -20, which closes the gap.
		if (fim - inicio <= tamanhoView)
			return (tamanhoView - (fim - inicio)) / 2 - inicio;
		if (inicio > 0)
			return -inicio;
		if (fim < tamanhoView)
			return tamanhoView - fim;
		return 0;
	}
}
