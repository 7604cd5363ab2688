package br.com.fennofen.framework.listagem;

import android.view.View;

/**
 * Chamado para cada linha montada de uma listagem (por exemplo, para zebrar as linhas).
 */
public interface IAoCriarLinha {
	void executar(int posicao, View view, Object item);
}
