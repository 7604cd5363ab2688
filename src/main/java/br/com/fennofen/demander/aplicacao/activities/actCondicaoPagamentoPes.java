/*
 * Lets the user pick a payment condition and returns it to the caller. onCreate maps the fields,
 * starts a background search and wires the list click. PesquisaTask reads the description filter
 * and resolves the client, the order-type configuration and the price list from intent extras. It
 * then asks CondicaoPagamentoDAO for matching conditions and hands the result to
 * preencherRetornoSql. CondicaoPagamentoAdapter draws each row with an optional second line for
 * minimum order value and interest. Tapping a row puts its code and description into the launching
 * intent and finishes with RESULT_OK.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.CondicaoPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.List;

public class actCondicaoPagamentoPes extends actPesquisaPadrao<CondicaoPagamento> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();

			MapearCampos();
			Pesquisar();
			VinculaClickListener();
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}
	}
	
	@Override
	protected void MapearCampos() {
	    super.MapearCampos();
		// Hides the new-record button; this screen only returns a selection of an existing
		// condition.
		btnNovo.setVisibility(View.GONE);
	}
	
	private void VinculaClickListener() {

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				// Negative positions are ignored. The selection goes back in the same intent that
				// launched this activity, under codigo and descricao, so the caller receives these
				// extras alongside the ones it originally passed.
				if (position >= 0) {
					try {
						CondicaoPagamento registroSelecionado = (CondicaoPagamento) adapter.getItemAtPosition(position);

						Intent data = getIntent();
						data.putExtra("codigo", registroSelecionado.getCodigo());
						data.putExtra("descricao", registroSelecionado.getDescricao());
						
						setResult(Activity.RESULT_OK, data);
						finish();
					} catch (Exception e) {
						ExibeExceptionAlert(e);
					}
				}
			}
		});
	}

	private Cliente obterClienteParaPesquisa() {
		// Each lookup reads one extra from the launching intent; they are called from
		// doInBackground, so their database reads run off the UI thread.
		String uniqueID = getIntent().getStringExtra("uniqueID");
		return ClienteDAO.getInstance().FindOneByUniqueId(uniqueID);
	}

	private ListaPreco obterListaPrecoParaPesquisa() {
		String codigo = getIntent().getStringExtra("codListaPreco");
		return ListaPrecoDAO.getInstance().FindOneByCodigo(codigo);
	}
	
	private FormaPagamento obterFormaPagamentoParaPesquisa() {
		String codigo = getIntent().getStringExtra("codFormaPagamento");
		return FormaPagamentoDAO.getInstance().FindOneByCodigo(codigo);
	}

	private ConfigTipoPedido obterConfigTipoPedidoParaPesquisa() {
		// A missing codTipoPedido extra falls back to 0, and 0 is then looked up as the value.
		int codTipoPedido = getIntent().getIntExtra("codTipoPedido", 0);
		return ConfigTipoPedidoDAO.getInstance().FindOneByColunaValor("codTipoPedido", codTipoPedido);
	}

	@Override
	protected void Pesquisar() {
		try {
			PesquisaTask pesquisa = new PesquisaTask();
			// The empty string passed to execute is never read; the description filter comes from
			// edtDescricao.
			pesquisa.execute("");
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}
	}

	class PesquisaTask extends AsyncTask<String, Void, List<CondicaoPagamento>> {
		@Override
		protected void onPreExecute() {
			OnPesquisaPreExecute();
		}

		@Override
		protected void onPostExecute(List<CondicaoPagamento> result) {
			OnPesquisaPostExecute();
			// Binds the inherited lista field rather than result; both refer to the same list,
			// since doInBackground returns lista.
			setListAdapter(new CondicaoPagamentoAdapter(actCondicaoPagamentoPes.this, lista));
		}

		@Override
		protected List<CondicaoPagamento> doInBackground(String... str) {
			try {
				String filtroDescricao = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
				// Any failure, including one of the lookups, is reported through
				// ExibirRunableException, and the task still returns lista.
				RetornoListagem<CondicaoPagamento> retornoSql = CondicaoPagamentoDAO.getInstance().listar(filtroDescricao, obterClienteParaPesquisa(), obterConfigTipoPedidoParaPesquisa(), obterListaPrecoParaPesquisa());
				preencherRetornoSql(retornoSql);
			} catch (Exception e) {
				ExibirRunableException(e);
			}
			return lista;
		}
	}
	
	class CondicaoPagamentoAdapter extends MyBaseAdapter<CondicaoPagamento> {

		public CondicaoPagamentoAdapter(Context context, List<CondicaoPagamento> lista) {
			super(context, handler, lista);
		}
		
		@Override
		protected int setViewResource() {
		    return R.layout.row_condicao_and_forma_pagamento;
		}

		@Override
		protected void montarViewRegistro() {
			try {
				TextView tvCodigo = (TextView) view.findViewById(R.id.tvCodigo);
				ViewUtils.preencherTextView(tvCodigo , obj.getCodigo());
				ViewUtils.preencherTextView((TextView) view.findViewById(R.id.tvDescricao) , obj.getDescricao());
				
				// Records whether a minimum value line or an interest line was filled, which
				// decides how the code is placed.
				boolean temSegundaLinha = false;
				
				// A zero minimum order value leaves its line empty.
				if(obj.getValorMinimoPedido() != 0){
					String valorFormatado = obj.getValorMinimoPedidoEmFormatoMoeda();
					ViewUtils.preencherTextView((TextView) view.findViewById(R.id.tvValorMinimo) , RString.obter(R.string.Valor_minimo_X, valorFormatado));
					temSegundaLinha = true;
				}
				
				if(obj.temJuros()){
					TextView textView = (TextView) view.findViewById(R.id.tvPercent);
					// A negative percentage is shown green and a positive one red;
					// montarDescricaoJuros builds the text from the same value.
					if(obj.getPercJurosDesconto() < 0){
						textView.setTextColor(getResources().getColor(R.color.verde));
					} else {
						textView.setTextColor(getResources().getColor(R.color.vermelho));
					}
					ViewUtils.preencherTextView(textView, CondicaoPagamento.montarDescricaoJuros(obj.getPercJurosDesconto()));
					temSegundaLinha = true;
				}
				
				// With a second line the code sits at the top of the row; otherwise it is centered
				// vertically.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvCodigo.getLayoutParams();
				if(temSegundaLinha){
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				} else {
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				}
				tvCodigo.setLayoutParams(layoutParams);
				
			} catch (Exception e) {
				ExibeExceptionAlert(e);
			}
		}

	}

	@Override
    protected String getTituloTela() {
	    return getString(R.string.CondicaoPagamentoPesquisa);
    }

	/**
	 * Zero is returned here and by the next two overrides, so this screen gives the base class no
	 * list-type array or configuration id, and MontarItensActionMenu gives no menu items.
	 */
	@Override
    protected int GetResArrayTipoListagem() {
	    return 0;
    }

	@Override
    protected int GetResIdArrayTipoListagem() {
	    return 0;
    }

	@Override
    protected int GetIDConfigTipoLista() {
	    return 0;
    }

	@Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
	    return null;
    }
}
