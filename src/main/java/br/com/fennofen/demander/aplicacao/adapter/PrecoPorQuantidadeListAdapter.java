/*
 * Fills row_preco_por_quantidade rows for price tiers by quantity. Each row shows a label, the
 * table unit price rounded to the product decimal places set for the client, and the maximum
 * discount and surcharge percentages.
 */
package br.com.fennofen.demander.aplicacao.adapter;

import android.content.Context;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.dominio.models_utilitarios.PrecoPorQuantidade;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.Util;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.List;

public class PrecoPorQuantidadeListAdapter extends MyBaseAdapter<PrecoPorQuantidade> {

	public PrecoPorQuantidadeListAdapter(Context context, List<PrecoPorQuantidade> list) {
		super(context, handler, list);
	}

	@Override
	protected void montarViewRegistro() {
		
		try {

			// An explicit description wins; otherwise the label is built from the tier's starting
			// quantity, e.g. qtdeInicial 10 with unit "CX" gives the FormatDouble text for 10
			// followed by " CX ou mais".
			if (Util.isNotEmpty(obj.getDescricao())){
				ViewUtils.preencherTextView(view, R.id.tvDescricao, obj.getDescricao());	
			}else{
				ViewUtils.preencherTextView(view, R.id.tvDescricao, Formatacao.FormatDouble(obj.getQtdeInicial()) + " " + obj.getUnidade() + " ou mais");
			}
			
			ViewUtils.preencherTextView(view, R.id.tvPrecoPorQuantidade, Formatacao.FormatarMoedaPorCasasDecimais(obj.getValorUnitarioDeTabela(), br.com.fennofen.demander.infraestrutura.util.Util.getClienteFennofen().getQtdeCasasDecimaisProduto()));
			ViewUtils.preencherTextView(view, R.id.tvDescontoMaximo, "Desc. Máx.: " + Formatacao.FormatarPercentual(obj.getPercDescontoMaximo()));
			ViewUtils.preencherTextView(view, R.id.tvAcrescimoMaximo, "Acre. Máx.: " + Formatacao.FormatarPercentual(obj.getPercAcrescimoMaximo()));
			
			
		} catch (Exception ex) {
			// An error while filling a row is shown in an alert and does not leave the adapter.
			MetodosBaseActivity.ExibeExceptionAlert(context, ex);
		}
	}

	@Override
	protected int setViewResource() {
		return R.layout.row_preco_por_quantidade;
	}

	
}
