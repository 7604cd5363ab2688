package br.com.fennofen.framework.interfaces;

import android.view.View;

/**
 * Eventos de MyCampoPesquisa: o botão de pesquisa e a troca do código digitado, a partir do qual
 * quem usa o campo informa a descrição (setDescricao).
 */
public interface IMyCampoPesquisa {
	void onPesquisaClick(View view);

	void onCodigoChanges(String codigo);
}
