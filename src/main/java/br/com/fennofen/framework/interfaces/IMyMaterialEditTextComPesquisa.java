/*
 * Callback for a text field's search button; it receives the clicked view.
 */
package br.com.fennofen.framework.interfaces;

import android.view.View;

public interface IMyMaterialEditTextComPesquisa {
	void onPesquisaClick(View view);
}
