/*
 * Runs a lot-expiry check for one product off the UI thread, then shows or hides an image view
 * with a matching warning icon. doInBackground picks a lot, asks ProdutoLoteDAO for its alert code
 * and turns that code into a drawable id. onPostExecute applies the id, and a null id means no
 * warning.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoLoteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.dominio.sqlite.model.ProdutoLote;

import java.util.List;

public class AlertaVencimentoLoteTask extends AsyncTask<Produto, Void, Integer> {
	private ImageView imageView;

	public AlertaVencimentoLoteTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Integer doInBackground(Produto... params) {
		Produto produto = params[0];
		if (produto.getControlePorLote()) {
			ProdutoLoteDAO produtoLoteDAO = ProdutoLoteDAO.getInstance();
			ProdutoLote loteMaisProximoVencimento = null;

			// Only the first lot in ListarByProduto's order with stock above zero and a validity
			// date is checked. The loop stops there, so later lots are never examined.
			List<ProdutoLote> listaLotesProduto = produtoLoteDAO.ListarByProduto(produto);
			for (ProdutoLote produtoLote : listaLotesProduto) {
				if (produtoLote.getSaldoEstoque() > 0 && produtoLote.getValidade() != null) {
					loteMaisProximoVencimento = produtoLote;
					break;
				}
			}
			if (loteMaisProximoVencimento == null) {
				return null;
			}
			// 1 = lote vencendo, 0 = lote vencido
			int codigoAlerta = produtoLoteDAO.AlertaValidade(loteMaisProximoVencimento);
			// Any code other than 1 or 0 falls through to the final return null, which hides the
			// icon.
			if (codigoAlerta == 1) {
				return R.drawable.alerta_lote_vencendo;
			} else if (codigoAlerta == 0) {
				return R.drawable.alerta_lote_vencido;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer codigoRecurso) {
		if (codigoRecurso != null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(codigoRecurso);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}
}
