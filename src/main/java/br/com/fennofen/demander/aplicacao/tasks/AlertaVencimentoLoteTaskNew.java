/*
 * Runs the same expiry check as AlertaVencimentoLoteTask, but returns only a flag. The given view
 * becomes visible when the chosen lot's alert code is 1 or 0. It is hidden otherwise, including
 * for products without lot control and when no lot has both stock and a validity date.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.os.AsyncTask;
import android.view.View;

import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoLoteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.dominio.sqlite.model.ProdutoLote;

import java.util.List;

public class AlertaVencimentoLoteTaskNew extends AsyncTask<Produto, Void, Boolean> {
	private View imageView;

	public AlertaVencimentoLoteTaskNew(View imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Boolean doInBackground(Produto... params) {
		Produto produto = params[0];
		if (produto.getControlePorLote()) {
			ProdutoLoteDAO produtoLoteDAO = ProdutoLoteDAO.getInstance();
			ProdutoLote loteMaisProximoVencimento = null;

			List<ProdutoLote> listaLotesProduto = produtoLoteDAO.ListarByProduto(produto);
			// The first qualifying lot in list order is used, and the loop breaks as soon as it is
			// found.
			for (ProdutoLote produtoLote : listaLotesProduto) {
				if (produtoLote.getSaldoEstoque() > 0 && produtoLote.getValidade() != null) {
					loteMaisProximoVencimento = produtoLote;
					break;
				}
			}
			if (loteMaisProximoVencimento == null) {
				return false;
			}
			// 1 = lote vencendo, 0 = lote vencido
			int codigoAlerta = produtoLoteDAO.AlertaValidade(loteMaisProximoVencimento);
			if (codigoAlerta == 1 || codigoAlerta == 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean alerta) {
		// The Boolean is unboxed here. doInBackground only ever returns true or false, never null.
		if (alerta) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}
}
