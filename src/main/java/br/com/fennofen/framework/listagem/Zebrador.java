/*
 * Colours list rows alternately. Subclasses supply two colour resource ids and a Context, and even
 * positions get the first colour while odd positions get the second.
 */
package br.com.fennofen.framework.listagem;

import android.content.Context;
import android.view.View;

public abstract class Zebrador implements IAoCriarLinha {
	protected abstract int obterPrimeiraCor();
	protected abstract int obterSegundaCor();

	protected abstract Context obterContexto();
	
	@Override
	public void executar(int posicao, View view, Object item) {
		// Position 0 gets the first colour, 1 the second, 2 the first again.
		if(posicao % 2 == 0){
			view.setBackgroundColor(obterContexto().getResources().getColor(obterPrimeiraCor()));
		} else {
			view.setBackgroundColor(obterContexto().getResources().getColor(obterSegundaCor()));
		}
	}

}
