/*
 * Inflates a circular progress bar with a percent label into this layout and shows a target
 * percentage, either at once or by stepping up from the last animated value on a background
 * thread. setaAtributos creates the Handler that the animated path posts UI updates to, so it must
 * run before incrementaProgress asks for animation. The children exist only after onFinishInflate,
 * which must happen before any progress is set.
 */
package br.com.fennofen.framework.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.base.MetodosBaseActivity;
import br.com.fennofen.framework.util.Formatacao;

public class MyPbPercent extends RelativeLayout{
	
	private TextView txtPercent;
	private ProgressBar progressBar;
	public boolean mostrarEfeito = false;
	public double nextPercent;
	/**
	 * Written by the animation thread and read by the posted runnables. Only the animated path
	 * changes it, and it is never lowered, so a target below it makes the loop skip.
	 */
	public volatile double currentPercent = 0;
	/**
	 * Serialises animation threads: a second call waits, then steps toward whatever nextPercent
	 * holds by then.
	 */
	private final Object lockAnimacao = new Object();
	/**
	 * Bound to the Looper of the thread that calls setaAtributos, which is where the updates run.
	 */
	Handler handler;
	public final int timeToSleep = 50;

	public MyPbPercent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setaAtributos(double nextPercent, boolean mostrarEfeito) {
		handler = new Handler();
		this.mostrarEfeito = mostrarEfeito;
		this.nextPercent = nextPercent;
		
		defineProgress();
	}

	/**
	 * Keeps the previous mostrarEfeito.
	 */
	public void setaAtributos(double nextPercent) {
		handler = new Handler();
		this.nextPercent = nextPercent;
		
		defineProgress();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//Usado para informar qual será o layout
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches to this view, so the inflated children become its own.
		View view = inflater.inflate(R.layout.progressbar_circular, this);
		iniciarComponentes(view);
	}
	
	private void iniciarComponentes(View view) {
		try {
			// Se estiver em modo design, sair imediatamente
			if (isInEditMode()) {
				// In the layout editor the children stay null.
				return;
			}
			
			//define variáveis componentes
			txtPercent = (TextView) view.findViewById(R.id.tvtPercent);
			progressBar = (ProgressBar) view.findViewById(R.id.pgBar);
			
		} catch (Exception ex) {
			MetodosBaseActivity.ExibeMensagemToast(getContext(),
					ex.toString());
		}
	}
	
	public void incrementaProgress(double valor, boolean mostrarAnimacao){
		this.nextPercent = valor;
		this.mostrarEfeito = mostrarAnimacao;
		
		defineProgress();
	}
	
	protected void defineProgress(){
		if(mostrarEfeito){
			//Efeito de aumento suave do progress
			atualizaProgress();
		}else{
			// Truncates to int: 42.7 shows 42 on the bar and the formatted value in the text.
			progressBar.setProgress((int) nextPercent);
			txtPercent.setText(Formatacao
					.FormatDouble(nextPercent) +"%");
			txtPercent.setTextSize(8);
		}//mostrarEfeito
	}//Método defineProgress
	
	protected void atualizaProgress()
	{
		// Each animated call starts its own thread.
		Thread t1 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized (lockAnimacao) {
				while(currentPercent < nextPercent)
				{
					//método para calcular diferença para diminuir a qtde de iterações para atingir o final
					currentPercent += trataValorDiferenca(nextPercent, currentPercent);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Reads currentPercent when the post runs, which may be past the value
							// at the time of posting.
							progressBar.setProgress((int) currentPercent);
							txtPercent.setText(Formatacao.FormatDouble(currentPercent) +"%");
						}
					});//handler
					
					try {
						Thread.sleep(timeToSleep);
					} catch (Exception e) {
						MetodosBaseActivity.ExibeExceptionAlert(getContext(), e);
					}
				}//while
				}//synchronized
			}
		});
		t1.start();
	}//Método atualizaProgress
	
	/**
	 * Returns 15, 10, 5 or 3 for gaps above 50, 20, 5 or 3, the gap itself below 1, and otherwise
	 * 1, so a step never passes the target.
	 */
	public double trataValorDiferenca(double proximo, double atual){
		//desenvolvi esse método para tentar fazer com que em alguns casos o percentual vá mais rápido.
		double valor = proximo - atual;
		double retorno = 1;

		if(valor > 50){
			retorno = 15;
		}else if(valor > 20){
			retorno = 10;
		}else if(valor > 5){
			retorno = 5;
		}else if(valor > 3){
			retorno = 3;
		}else if(valor < 1){
			retorno = valor;
		}
		return retorno;
	}

}//classe
