/*
 * Shows the commission ranges configured for one sales scenario, which arrives in the launching
 * intent under "cenario". onCreate maps the header views and fills them with the client, product,
 * table and sale unit prices and the sale's discount or surcharge, then starts a background
 * search. PesquisaTask loads every configuration for the scenario through ComissaoConfigDAO into
 * the inherited lista field. Back on the UI thread it binds that list to ComissaoConfigAdapter.
 * Each row turns the range's discount percentages into a price band over the table price and
 * paints the commission green when it matches the current sale.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.ComissaoConfigDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ValorConfiguracaoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ComissaoConfig;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.comissao.CenarioComissao;
import br.com.fennofen.framework.util.Formatacao;

import java.util.ArrayList;
import java.util.List;

public class actComissaoConfigListagem extends actPesquisaPadrao<ComissaoConfig> implements View.OnClickListener {

	/**
	 * Task currently searching; kept so that a new search can cancel it first.
	 */
	private PesquisaTask threadPesquisa;
	private CenarioComissao cenario;
	public TextView tvCliente;
	public TextView tvProduto;
	public TextView tvValTabela;
	public TextView tvValVenda;
	public TextView tvPercentVenda;

	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    try {
    	    ActivityUtils.setContentView(this, R.layout.pesquisa_comissoes);
    	    
    		inflarCabecalho();
    	    // Must run before PreencherDetalhesDaVenda, which writes to the TextViews assigned
    	    // here.
    	    MapearCampos();
    		
    		// A launch without extras makes getExtras() return null, so this throws and the catch
    		// shows the alert instead of a filled screen.
    		cenario = (CenarioComissao) getIntent().getExtras().get("cenario");
    	    linearFiltro = (LinearLayout) findViewById(R.id.linearFiltro);
    	    
    	    PreencherDetalhesDaVenda();
    		Pesquisar();
	    } catch (Exception e) {
			ExibeExceptionAlert(e);
	    }
	}

	/**
	 * Hides the list-type icon and filter bar and fills the header from cenario, so cenario and
	 * linearFiltro must already be set when this runs.
	 */
	private void PreencherDetalhesDaVenda() {
	    imgTipoLista.setVisibility(View.GONE);
	    linearFiltro.setVisibility(View.GONE);
	    tvCliente.setText(cenario.getPedido().getCliente().getCodigoENomeFantasia());
	    tvProduto.setText(cenario.getProduto().getCodigoEDescricao());
	    tvValTabela.setText(Formatacao.FormatarMoeda(cenario.getValorUnitarioDeTabela()));
	    tvValVenda.setText(Formatacao.FormatarMoeda(cenario.getValorUnitarioDeVenda()));
	    ajustarPercentualDescontoNoProduto();
    }

	/**
	 * A negative percentage from the scenario is a surcharge: -5 is shown with its sign flipped as
	 * 5 in the x_de_acrescimo text, 5 goes into x_de_desconto, and 0 clears the label.
	 */
	private void ajustarPercentualDescontoNoProduto() {
	    double percDesctoDaVenda = cenario.calcularPercentualDescontoDaVenda();
	    if(percDesctoDaVenda < 0){
	    	tvPercentVenda.setText(String.format("(%s)", RString.obter(R.string.x_de_acrescimo, Formatacao.AjustarCasaDecimal(percDesctoDaVenda * -1))));
	    } else if(percDesctoDaVenda > 0){
	    	tvPercentVenda.setText(String.format("(%s)", RString.obter(R.string.x_de_desconto, Formatacao.AjustarCasaDecimal(percDesctoDaVenda))));
	    } else {
	    	tvPercentVenda.setText("");
	    }
    }

	@Override
    protected void MapearCampos() {
	    super.MapearCampos();
	    tvCliente = (TextView) findViewById(R.id.textCodNomeCliente);
	    tvProduto = (TextView) findViewById(R.id.textCodNomeProduto);
	    tvValTabela = (TextView) findViewById(R.id.textRS_Tabela);
	    tvValVenda = (TextView) findViewById(R.id.textRSVenda);
	    tvPercentVenda = (TextView) findViewById(R.id.lblPercentVenda);
    }

	@Override
	protected void Pesquisar() {
		// Cancelling the previous task keeps an older search from later replacing the list,
		// because a cancelled AsyncTask does not run onPostExecute.
		try {
			if(threadPesquisa != null)
				threadPesquisa.cancel(true);
			threadPesquisa = new PesquisaTask();
			threadPesquisa.execute();
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}
	}

	class PesquisaTask extends AsyncTask<String, Void, List<ComissaoConfig>> {
		@Override
		protected void onPreExecute() {
			OnPesquisaPreExecute();
		}

		@Override
		protected void onPostExecute(List<ComissaoConfig> result) {
			OnPesquisaPostExecute();

			// The inherited lista field is read here rather than result; it stays null, or keeps
			// an earlier value, when the DAO call failed before assigning it.
			if(lista != null) {
				setListAdapter(new ComissaoConfigAdapter(actComissaoConfigListagem.this, lista));
			}
			tvTotalRegistros.setVisibility(View.GONE);
		}

		@Override
		protected List<ComissaoConfig> doInBackground(String... str) {
			try {
				// Writes the shared lista field from the worker thread; onPostExecute reads it
				// after this returns.
				lista = ComissaoConfigDAO.getInstance().listarTodasAsConfiguracoesDoCenario(cenario);
			} catch (Exception e) {
				ExibirRunableException(e);
				return null;
			}
			return lista;
		}
	}
	
	class ComissaoConfigAdapter extends MyBaseAdapter<ComissaoConfig> {

		public ComissaoConfigAdapter(Context context, List<ComissaoConfig> lista) {
			super(context, handler, lista);
		}
		
		@Override
		protected int setViewResource() {
		    // A configuration value of 1 for this screen's list type selects the detailed row
		    // layout, and any other value uses the compact one.
		    if(ValorConfiguracaoDAO.getconfiguracao(getApplicationContext(), GetIDConfigTipoLista()).getValorAsInt() == 1) {
		    	return R.layout.row_comissao_config_detalhada;
		    	
		    } else {
		    	return R.layout.row_comissao_config1;
		    }
		}

		@Override
		protected void montarViewRegistro() {
			try {
			    preencherTextView(view, R.id.tvId, String.valueOf(obj.getIdRetaguarda()));
			    
			    preencherTextView(view, R.id.tvValorDe, getValorMinimoFormatado());
			    preencherTextView(view, R.id.tvValorAte, getValorMaximoFormatado());
			    preencherTextView(view, R.id.tvPercentDe, getPercentualMinimoOUPrecoDeTabela());
			    preencherTextView(view, R.id.tvPercentAte, getPercentualMaximoOUPrecoDeTabela());
			    preencherTextView(view, R.id.tvConectorPercentual, getConectorPercentual());
			    preencherTextView(view, R.id.tvSufixoPercentual, getSufixoPercentual());
			    preencherTextView(view, R.id.percentComissao, Formatacao.FormatDouble2Casas(obj.getPercentualComissao()) + "%");

			    destacarComissaoAtualEmVerde();
			} catch (Exception e) {
				ExibeExceptionAlert(e);
			}
		}

	    private void destacarComissaoAtualEmVerde() {
	        // Only rows for which isComissaoDaVenda(cenario) holds get the green percentage.
	        if(obj.isComissaoDaVenda(cenario)) {
			    TextView txtComissao = (TextView) view.findViewById(R.id.percentComissao);
			    txtComissao.setTextColor(getResources().getColor(R.color.verde));
			}
        }

	    /**
	     * Maximum discount gives the lowest price and minimum discount the highest. With a table
	     * price of 10.00 and a 5 to 20 percent band, this gives 10 * 80 / 100 = 8.00 and the next
	     * method gives 10 * 95 / 100 = 9.50. A -10 surcharge gives 11.00.
	     */
	    private String getValorMinimoFormatado() {
			double valorCalculado = Math.abs(cenario.getValorUnitarioDeTabela() * (100 - obj.getPercentualMaximoDescontoDaFaixa()) / 100);
			return Formatacao.FormatarMoeda(valorCalculado);
		}
		private String getValorMaximoFormatado() {
			double valorCalculado = Math.abs(cenario.getValorUnitarioDeTabela() * (100 - obj.getPercentualMinimoDescontoDaFaixa()) / 100);
			return Formatacao.FormatarMoeda(valorCalculado);
		}
		private String getPercentualMinimoOUPrecoDeTabela() {
			return ObterPercentualOuPrecoDeTabela(obj.getPercentualMinimoDescontoDaFaixa());
		}
		private String getPercentualMaximoOUPrecoDeTabela() {
			return ObterPercentualOuPrecoDeTabela(obj.getPercentualMaximoDescontoDaFaixa());
		}
		/**
		 * Chooses the words joining the two percentages: plain e when the minimum is the table
		 * price itself, otherwise de_desconto_e or de_acrescimo_e by the sign of the minimum.
		 */
		private String getConectorPercentual() {
			if(obj.getPercentualMinimoDescontoDaFaixa() == 0){
				return String.format(" %s ",RString.obter(R.string.e));
			} else if(obj.getPercentualMinimoDescontoDaFaixa() > 0) {
				return String.format(" %s ",RString.obter(R.string.de_desconto_e));
			} else {
				return String.format(" %s ",RString.obter(R.string.de_acrescimo_e));
			}
		}
		/**
		 * The suffix after the maximum follows the same sign rule; a zero maximum gets no suffix
		 * because it prints as the table price.
		 */
		private String getSufixoPercentual() {
			if(obj.getPercentualMaximoDescontoDaFaixa() == 0){
				return "";
			} else if(obj.getPercentualMaximoDescontoDaFaixa() > 0) {
				return String.format(" %s",RString.obter(R.string.de_desconto));
			} else {
				return String.format(" %s",RString.obter(R.string.de_acrescimo));
			}
		}
		/**
		 * Zero prints as the lowercase preco_tabela text, and any other value prints its absolute
		 * value with a percent sign; the connector and suffix carry the sign.
		 */
		private String ObterPercentualOuPrecoDeTabela(double percentual) {
			if(percentual == 0){
				return RString.obterToLower(R.string.preco_tabela);
			} else {
				return Formatacao.AjustarCasaDecimal(Math.abs(percentual)) + "%";
			}
		}
	}

	@Override
    protected String getTituloTela() {
	    return getString(R.string.ComissoesLista);
    }

	@Override
    protected int GetResArrayTipoListagem() {
	    return R.array.tipo_lista_Comissoes;
    }

	@Override
    protected int GetResIdArrayTipoListagem() {
	    return R.array.tipo_lista_Comissoes;
    }

	@Override
    protected int GetIDConfigTipoLista() {
	    return ValorConfiguracaoDAO.CONFIG_LISTA_COMISSOES;
    }

	@Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
		// The Runnable calls ExibeTelaTipoListagem on this activity when the menu's single item is
		// chosen.
		final actComissaoConfigListagem listagem = this;
	    List<ItemActionMenu> lista = new ArrayList<ItemActionMenu>();
        lista.add(new ItemActionMenu(RString.obter(R.string.Tipo_de_lista), new Runnable() {
			@Override public void run() {
				listagem.ExibeTelaTipoListagem();
			}
		}));
	    return lista;
    }
}
