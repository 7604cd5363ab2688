package br.com.fennofen.framework.classes;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Contagem regressiva como android.os.CountDownTimer, mas start() devolve o próprio tipo para o
 * encadeamento. onTick é chamado a cada intervalo e onFinish ao fim do tempo, na thread
 * principal; cancel() interrompe a contagem.
 */
public abstract class MyCountDownTimer {
	private final long duracao;
	private final long intervalo;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long fim;
	private boolean cancelado;

	public MyCountDownTimer(long duracao, long intervalo) {
		this.duracao = duracao;
		this.intervalo = intervalo;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized MyCountDownTimer start() {
		cancelado = false;
		handler.removeCallbacks(passo);
		if (duracao <= 0) {
			onFinish();
			return this;
		}
		fim = SystemClock.elapsedRealtime() + duracao;
		handler.post(passo);
		return this;
	}

	public synchronized void cancel() {
		cancelado = true;
		handler.removeCallbacks(passo);
	}

	private final Runnable passo = new Runnable() {
		@Override
		public void run() {
			synchronized (MyCountDownTimer.this) {
				if (cancelado)
					return;
				long restante = fim - SystemClock.elapsedRealtime();
				if (restante <= 0) {
					onFinish();
					return;
				}
				onTick(restante);
				if (!cancelado)
					handler.postDelayed(this, Math.min(intervalo, restante));
			}
		}
	};
}
