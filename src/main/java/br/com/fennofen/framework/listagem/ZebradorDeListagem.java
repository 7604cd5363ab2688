/*
 * Colours list rows alternately with two fixed colours parsed from hex strings, one for even
 * positions and one for odd positions.
 */
package br.com.fennofen.framework.listagem;

import android.graphics.Color;
import android.view.View;

public class ZebradorDeListagem implements IAoCriarLinha {
	@Override
	public void executar(int posicao, View view, Object item) {
		if(posicao % 2 == 0){
			view.setBackgroundColor(Color.parseColor("#FFFFED"));
		} else {
			view.setBackgroundColor(Color.parseColor("#FFFFCC"));
		}
	}

}
