/*
 * Switches a listing's count area between a loading state and a result state. exibir shows the
 * progress bar and waiting text and hides the count. ocultar reverses this, writes the formatted
 * count, and shows the empty-result view only when the count is zero.
 */
package br.com.fennofen.framework.loading;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

public class QtdeRegistrosLoading extends CustomLoading {

	protected View nenhum_registro_encontrado;
	protected View loadingBarraQtde;
	protected TextView tvQtdeRegistrosListagem;
	protected TextView lblQtdeRegistros;
    protected TextView tvAguarde;
	
	public QtdeRegistrosLoading(Activity tela) {
		super(tela);
		
		// Runs in the constructor, so the activity's layout must already contain these ids when
		// the object is created.
		mapearCampos();
	}
	
	/**
	 * Looks the views up through the activity inherited from CustomLoading. The views are public,
	 * so mapearCampos can be called again after the layout changes.
	 */
	public void mapearCampos(){
		lblQtdeRegistros = (TextView)activity.findViewById(R.id.lblQtdeRegistros);
		tvQtdeRegistrosListagem = (TextView)activity.findViewById(R.id.tvQtdeRegistrosListagem);
		tvAguarde = (TextView)activity.findViewById(R.id.tvAguarde);
		loadingBarraQtde = (View)activity.findViewById(R.id.loadingBarraQtde);
		nenhum_registro_encontrado = (View)activity.findViewById(R.id.nenhum_registro_encontrado);
	}
	
	@Override
	public void exibir(){
		ViewUtils.exibirView(loadingBarraQtde);
		ViewUtils.exibirView(tvAguarde);
		ViewUtils.ocultarView(lblQtdeRegistros);
	    ViewUtils.ocultarView(tvQtdeRegistrosListagem);
	}
	
	@Override
	public void ocultar(long quantidade){
		ViewUtils.ocultarView(loadingBarraQtde);
		ViewUtils.ocultarView(tvAguarde);
		
		ViewUtils.exibirView(lblQtdeRegistros);
	    ViewUtils.exibirView(tvQtdeRegistrosListagem);
	    
	    // Formatacao.FormatarCasaMilhar adds thousands grouping to the count before it is shown.
	    String qtdeRegistros = Formatacao.FormatarCasaMilhar(quantidade);
	    
	    tvQtdeRegistrosListagem.setText(qtdeRegistros);
	    
		// A count of 0 shows the no-records view. Any other value hides it, which also clears it
		// from an earlier empty result.
		if(quantidade == 0){
			ViewUtils.exibirView(nenhum_registro_encontrado);
		} else {
			ViewUtils.ocultarView(nenhum_registro_encontrado);
		}
	}
}
