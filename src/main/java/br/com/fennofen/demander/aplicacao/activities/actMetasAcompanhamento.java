/*
 * Shows sales goal progress as a list that drills down one perspective level per screen. onCreate
 * stops at once when no perspective has values; otherwise it reads the level and any carried-over
 * period, goal type and filters from the intent extras, builds the spinners, and shows the filter
 * rows for the levels that listarNiveisInferiores returns. Choosing a period or goal type starts
 * CriarViewTask, which at level 1 builds the base view in the database and then calls Pesquisar.
 * PesquisaTask then loads the rows off the main thread and hands them to
 * OpcoesMetaPerspectivaAdapter. Tapping a row opens this same screen at the next level, passing
 * the filters so far plus the tapped row. The view task is held in a static field, so every open
 * instance of the screen shares it.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaAcompanhamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaNivelPerspectivaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.OpcoesMetaPerspectivaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VW_DadosBaseMetaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.MetaAcompanhamento;
import br.com.fennofen.demander.dominio.sqlite.model.MetaNivelPerspectiva;
import br.com.fennofen.demander.dominio.sqlite.model.MetaPerspectiva;
import br.com.fennofen.demander.dominio.sqlite.model.OpcoesMetaPerspectiva;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.meta.FiltroAcompanhamentoMeta;
import br.com.fennofen.demander.negocio.meta.ListaFiltrosTransfer;
import br.com.fennofen.demander.negocio.ui.MyMetaPerspectivaPeriodoSpinner;
import br.com.fennofen.demander.negocio.ui.MyMetaPerspectivaSpinner;
import br.com.fennofen.demander.negocio.ui.MySpinner;
import br.com.fennofen.framework.classes.CampoOrdenacao;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyPbPercent;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class actMetasAcompanhamento extends actPesquisaPadrao<MetaAcompanhamento>{

	public MyMetaPerspectivaSpinner spinnerPerspectiva;
	private MyMetaPerspectivaPeriodoSpinner spinnerPeriodo;
	private MySpinner spinnerTipoMeta;
	private LinearLayout painelFiltroStatus;
	private LinearLayout painelFiltroStatus2;
	/**
	 * Handed to each adapter that PesquisaTask builds.
	 */
	private Handler handler = new Handler();
	private PesquisaTask threadPesquisa;
	/**
	 * Static, so it is shared by every instance of this screen. Starting a view task on a
	 * drill-down screen cancels any task still running for the screen below it, and onDestroy only
	 * clears it when getTela matches the screen being destroyed.
	 */
	private static CriarViewTask threadCriaView;
	/**
	 * The period fixed by the parent screen and passed in the extras. It is null on a screen
	 * opened without extras, where the period spinner's selection is used instead.
	 */
	private OpcoesMetaPerspectiva spnPeriodoSelecionado;
	/**
	 * Filters carried over from the parent screen. AjustarVisibilidadeCamposDeFiltro reads the
	 * entry at index nivel - 1 for each level it shows, so the list must be at least that long.
	 */
	public List<FiltroAcompanhamentoMeta> filtrosMetas = new ArrayList<FiltroAcompanhamentoMeta>();
	/**
	 * This is 1 when the screen has no extras, otherwise the level taken from proximoNivel; a row
	 * tap opens this level + 1.
	 */
	public int numNivelPerspectivaAtual;

	/**
	 * Resolved again by atualizaSpinnerPerspectiva for the selected perspective. PesquisaTask
	 * refuses to search while it is null or has an empty description.
	 */
	public MetaNivelPerspectiva curNivelPerspectiva;
	/**
	 * Client-specific name used in two of the sort labels.
	 */
	private String nomeModuloMetas;


	/**
	 * Goal data loaded by obterMap when the real achieved value setting is on.
	 * criarTabelaTemporaria sets it to null so the next search rebuilds it, and searches on levels
	 * other than 1 reuse it until then.
	 */
	private JSONArray mapaMetasDaTela;
	private Integer ultimoTipoMetaDoMapa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			nomeModuloMetas = Util.getClienteFennofen().getNomeModuloMetas();
			ActivityUtils.setContentView(this, R.layout.metas);

			inflarCabecalho();

			// When there is nothing to show, temMetasParaMostrar has already finished the screen,
			// so setup stops here.
			if(!temMetasParaMostrar())return;
			// The level must be known before MapearCampos and the filter rows use
			// numNivelPerspectivaAtual. MontaSpinnersEFiltrosAnteriores needs the spinners that
			// MapearCampos creates, and AjustarVisibilidadeCamposDeFiltro needs the filters it
			// restores.
			DefineNivelAtualPerspectiva();
			MapearCampos();

			MontaSpinnersEFiltrosAnteriores();
			AjustarVisibilidadeCamposDeFiltro();
			preencherDescricaoNivelAtual();
		} catch (Exception e) {
			MetodosBaseActivity.ExibeExceptionAlert(this,e);
		}
	}

	/**
	 * With no extras nothing is carried over. Otherwise it selects and locks the parent's
	 * perspective and period, restores the goal type position (0 when absent), and replaces
	 * filtrosMetas with the parent's list.
	 */
	private void MontaSpinnersEFiltrosAnteriores() {
		if(getIntent().getExtras()==null)return;

		spnPeriodoSelecionado = (OpcoesMetaPerspectiva) getIntent().getExtras().getSerializable("OpcoesMetaPerspectivaSelecionado");
		spinnerPerspectiva.setMetaPerspectivaSelecionado(spnPeriodoSelecionado.getMetaPerspectiva());
		spinnerPerspectiva.setEnabled(false);

		spinnerPeriodo.setOpcoesMetaPerspectivaSelecionado(spnPeriodoSelecionado);
		spinnerPeriodo.setEnabled(false);

		spinnerTipoMeta.setSelection(getIntent().getExtras().getInt("opcaoSpinnerTipoMeta",0));
		ListaFiltrosTransfer listaFiltrosDoAnterior = (ListaFiltrosTransfer) getIntent().getExtras().get("ListaFiltrosTransfer");
		filtrosMetas = listaFiltrosDoAnterior.getLista();
	}

	private void DefineNivelAtualPerspectiva() {
		if(getIntent().getExtras() == null){
			numNivelPerspectivaAtual = 1;
			return;
		}

		// With extras, curNivelPerspectiva is set here before any spinner fires; without them it
		// stays null until atualizaSpinnerPerspectiva resolves level 1.
		curNivelPerspectiva = (MetaNivelPerspectiva) getIntent().getExtras().getSerializable("proximoNivel");
		numNivelPerspectivaAtual = curNivelPerspectiva.getNivel();
	}

	public void criarTabelaTemporaria(){
		try{
			// Clearing the map forces the search that follows the build to reload the goal data.
			// Cancelling the old task first stops its onPostExecute, and with it a second
			// Pesquisar, from running.
			mapaMetasDaTela = null;
			cancelarThreadCriarViewEmExecucao();
			threadCriaView = new CriarViewTask();
			synchronized (threadCriaView){
				// The period fixed by the parent screen wins over the spinner, which is also
				// locked to it.
				if(spnPeriodoSelecionado == null){
					threadCriaView.setObjSelecionado(spinnerPeriodo.getObjetoSelecionado());
				}else{
					threadCriaView.setObjSelecionado(spnPeriodoSelecionado);
				}
				threadCriaView.execute();
			}

		}catch(Exception e){
			ExibeExceptionAlert(e);
		}
	}

	@Override
	protected void Pesquisar() {
		try{
			// Cancelling stops the older task's onPostExecute from setting its adapter over the
			// newer search.
			cancelarThreadPesquisaEmExecucao();
			threadPesquisa = new PesquisaTask();
			threadPesquisa.execute();
		}catch(Exception e){
			ExibeExceptionAlert(e);
		}
	}
	public boolean temMetasParaMostrar() {
		// One perspective with values is enough. Otherwise the screen finishes itself and explains
		// by toast that there are no goals and that a sync may help.
		if(OpcoesMetaPerspectivaDAO.getInstance().listaPerspectivaComValores().size()>0) return true;

		finish();
		MetodosBaseActivity.ExibeMensagemToast(this, String.format("%s\n%s", RString.obter(R.string.voce_nao_tem_nenhuma_meta_cadatrada), RString.obter(R.string.tente_realizar_uma_sincronizacao)));
		
		return false;
	}

	/**
	 * Hides every filter row, then shows only the rows whose tag equals the description of a level
	 * returned by listarNiveisInferiores. It fills each row's second child with the carried-over
	 * filter: the code goes into the tag, where montarListaDeFiltros reads it back, and the
	 * description into the text.
	 */
	private void AjustarVisibilidadeCamposDeFiltro() {
		ViewGroup linearFiltros = findViewById(R.id.linearFiltros);
		
		//esconder tudo
		for(int i = 0; i < linearFiltros.getChildCount(); i++)
			linearFiltros.getChildAt(i).setVisibility(View.GONE);
		
		if(spinnerPeriodo==null) return;
		if(spinnerPeriodo.getObjetoSelecionado()==null) return;

		List<MetaNivelPerspectiva> listaNiveisPerspectivas = MetaNivelPerspectivaDAO.getInstance().listarNiveisInferiores(spinnerPerspectiva.getObjetoSelecionado(),numNivelPerspectivaAtual);
		for(MetaNivelPerspectiva nivel:listaNiveisPerspectivas)
		{
			ViewGroup filtro = linearFiltros.findViewWithTag(nivel.getDescricao());
			ViewUtils.exibirView(filtro);
			if(filtro==null)continue;
			TextView tvFiltro = (TextView) filtro.getChildAt(1);
			if(tvFiltro==null)continue;

			// Level numbers start at 1, so level 2 reads filtrosMetas index 1.
			FiltroAcompanhamentoMeta filtroNaoAplicado = filtrosMetas.get(nivel.getNivel()-1);
			tvFiltro.setTag(filtroNaoAplicado.getCodigo());
			tvFiltro.setText(filtroNaoAplicado.getDescricao());
		}
	}

	/**
	 * Reads the filters back from the same rows that AjustarVisibilidadeCamposDeFiltro filled, in
	 * the order listarNiveisInferiores returns the levels. Rows that are missing or have no second
	 * child are skipped.
	 */
	private List<FiltroAcompanhamentoMeta> montarListaDeFiltros() {
		List<FiltroAcompanhamentoMeta> filtros = new ArrayList<FiltroAcompanhamentoMeta>();

		ViewGroup linearFiltros = findViewById(R.id.linearFiltros);
		
		List<MetaNivelPerspectiva> listaNiveisPerspectivas = MetaNivelPerspectivaDAO.getInstance().listarNiveisInferiores(spinnerPerspectiva.getObjetoSelecionado(),numNivelPerspectivaAtual);
		for(MetaNivelPerspectiva nivel:listaNiveisPerspectivas)
		{
			ViewGroup filtro = linearFiltros.findViewWithTag(nivel.getDescricao());
			if(filtro==null)continue;
			TextView tvFiltro = (TextView) filtro.getChildAt(1);
			if(tvFiltro==null)continue;
			
			String codigo = tvFiltro.getTag().toString();
			String descricao = tvFiltro.getText().toString();
			filtros.add(new FiltroAcompanhamentoMeta(codigo,descricao));
		}
		
		return filtros;
	}

	private void preencherDescricaoNivelAtual() {
		// On a screen whose level was never resolved the detail line is hidden; otherwise it shows
		// the level's description.
		if(curNivelPerspectiva == null)
		{
			ViewUtils.ocultarView(findViewById(R.id.tvDetalhamento));
			return;
		}

		String descricao = RString.obter(R.string.detalhamento_de_x_por_x,curNivelPerspectiva.getDescricao());
		ViewUtils.preencherTextView((TextView) findViewById(R.id.tvDetalhamento), descricao);
	}

	private void MapearEventosDeFiltro() {
		
		// Each filter view opens its own picker through ExibirTelaPesquisa. btnDescCliente falls
		// through to the client list in classeDaPesquisa.
		ExibirTelaPesquisa(R.id.tvDescVendedor);
		ExibirTelaPesquisa(R.id.btnDescFilialUnidade);
		ExibirTelaPesquisa(R.id.btnDescGrupoProduto);
		ExibirTelaPesquisa(R.id.btnDescMarca);
		ExibirTelaPesquisa(R.id.btnDescProduto);
		ExibirTelaPesquisa(R.id.btnDescEstado);
		ExibirTelaPesquisa(R.id.btnDescCidade);
		ExibirTelaPesquisa(R.id.btnDescCliente);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);
			// The request code is the id of the filter view that opened the picker. The code and
			// description land on that view's tag and text, and the list is searched again with
			// the new filter. When no view has that id, or the picker was not confirmed, nothing
			// changes.
			if (resultCode == Activity.RESULT_OK) {
				Button btn = (Button) findViewById(requestCode);
				if (btn == null) return;

				btn.setTag(data.getStringExtra("codigo"));
				btn.setText(data.getStringExtra("descricao"));

				Pesquisar();
			}
		}catch (Exception e) {
			ExibeExceptionAlert(e);
		}
	}

	/**
	 * A tap on the filter opens its picker with the filter's id as the request code, which
	 * onActivityResult reads back. The branch, which has no picker screen, is chosen in a dialog;
	 * the product search lists every active product as a picker.
	 */
	private void ExibirTelaPesquisa(int id) {
		
		TextView tv = (TextView) findViewById(id);
		tv.setOnClickListener(v -> {
			try {
				if (id == R.id.btnDescFilialUnidade) {
					selecionarFilialUnidade();
					return;
				}
				Intent intent = new Intent(this, classeDaPesquisa(id));
				// The seller picked here filters the goals; it doesn't become the selected seller.
				intent.putExtra("salvarVendedorSelecionado", false);
				intent.putExtra("modoPesquisa", true);
				intent.putExtra("origemCadasdtroPesquisa", false);
				startActivityForResult(intent, id);
			} catch (Exception e) {
				ExibeExceptionAlert(e);
			}
		});
	}

	/**
	 * Any id not listed here, btnDescCliente among them, opens the client list.
	 */
	private Class<?> classeDaPesquisa(int id) {
		if (id == R.id.tvDescVendedor) return actVendedorLista.class;
		if (id == R.id.btnDescGrupoProduto) return actGrupoProdutoPes.class;
		if (id == R.id.btnDescMarca) return actMarcaPes.class;
		if (id == R.id.btnDescEstado) return actEstadoPes.class;
		if (id == R.id.btnDescCidade) return actListagemCidades.class;
		if (id == R.id.btnDescProduto) return actPesquisaAdicionaProduto.class;
		return actClienteListagem.class;
	}

	private void selecionarFilialUnidade() {
		// Lists every branch using an empty filter. The dialog's item index matches the list
		// index, so which picks the same branch that was shown.
		final List<FilialUnidade> filiais = FilialUnidadeDAO.getInstance().listar("", null).getLista();
		String[] descricoes = new String[filiais.size()];
		for (int i = 0; i < filiais.size(); i++)
			descricoes[i] = filiais.get(i).getCodigoAndDescricao();

		// The choice goes through onActivityResult as if a picker had returned it. The branch
		// button therefore gets the same tag and text handling, and the search reruns.
		new AlertDialog.Builder(this)
				.setTitle(R.string.filial_unidade)
				.setItems(descricoes, (dialog, which) -> onActivityResult(R.id.btnDescFilialUnidade, RESULT_OK, new Intent()
						.putExtra("codigo", filiais.get(which).getCodigo())
						.putExtra("descricao", filiais.get(which).getDescricao())))
				.show();
	}

	@Override
	protected int GetIDConfigTipoLista() {
		return 0;
	}

	@Override
	public void MapearCampos() {
		super.MapearCampos();
		// The spinners are built in code and added to the panels. The perspective spinner goes in
		// the first panel; period and then goal type go in the second.
		painelFiltroStatus = (LinearLayout)findViewById(R.id.llGradeMatriz);
		painelFiltroStatus2 = (LinearLayout)findViewById(R.id.linearInflar2);

		spinnerPerspectiva = new MyMetaPerspectivaSpinner(this, null, false);
		spinnerPeriodo = new MyMetaPerspectivaPeriodoSpinner(this, null, false);
		spinnerTipoMeta = new MySpinner(this);
		
		spinnerPerspectiva.setLayoutParams(defineLinearSpinner());
		spinnerPerspectiva.setOnItemSelectedListener(onPerspectivaSelected);
		painelFiltroStatus.addView(spinnerPerspectiva);

		// Seeds the period spinner with the perspective selected at creation;
		// atualizaSpinnerPerspectiva reseeds it whenever the perspective changes.
		spinnerPeriodo.setMetaPerspectiva(spinnerPerspectiva.getObjetoSelecionado());
		spinnerPeriodo.setOnItemSelectedListener(onPeriodoSelected);
		painelFiltroStatus2.addView(spinnerPeriodo);

		montarSpinnerTipoMeta();

		VinculaClickListener();
		MapearEventosDeFiltro();
	}

	private void montarSpinnerTipoMeta() {
		// The entry order sets the positions read elsewhere: positions 0 to 3 follow the resources
		// Valor, Quantidade, PesoLiquido and PesoBruto. PesquisaTask passes the position as
		// tipoMeta, and the adapter picks the number format by it.
		List<String> values = new ArrayList<String>();
		values.add(RString.obter(R.string.Valor));
		values.add(RString.obter(R.string.Quantidade));
		values.add(RString.obter(R.string.PesoLiquido));
		values.add(RString.obter(R.string.PesoBruto));
		spinnerTipoMeta.setListOptions(this, values);
		spinnerTipoMeta.setOnItemSelectedListener(onTipoMetaSelected);

		spinnerTipoMeta.setLayoutParams(defineLinearSpinner());
		painelFiltroStatus2.addView(spinnerTipoMeta);
	}

	public void cancelarThreadCriarViewEmExecucao() {
		if(threadCriaView != null){
			// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no follow-up
			// search starts from it.
			threadCriaView.cancel(true);
		}
	}

	public void cancelarThreadPesquisaEmExecucao() {
		if(threadPesquisa != null){
			threadPesquisa.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Only the top-level screen, or one whose level was never resolved, cancels the tasks
			// and closes the database. Deeper levels leave both to the screen below them, but every
			// screen cancels and clears a view task it started itself.
			if(curNivelPerspectiva == null || curNivelPerspectiva.getNivel() == 1) {
				cancelarThreadPesquisaEmExecucao();
				cancelarThreadCriarViewEmExecucao();

				MetaAcompanhamentoDAO.getInstance().closeDB();
			}
			if(threadCriaView != null && threadCriaView.getTela() == this) {
				threadCriaView.cancel(true);
				threadCriaView = null;
			}
		} catch (Exception e) {
			Log.e("", "Erro - "+ e.getMessage(), e);
		}

		super.onDestroy();
	}

	protected android.view.ViewGroup.LayoutParams defineLinearSpinner() {
		// Spinners fill the panel's width and take only the height they need.
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private void VinculaClickListener() {
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (position < 0) return;

					MetaAcompanhamento metaSelecionada = (MetaAcompanhamento) parent.getItemAtPosition(position);

					MetaNivelPerspectivaDAO MetaNivelPerspectivaDAO = br.com.fennofen.demander.dominio.sqlite.DAO.MetaNivelPerspectivaDAO.getInstance();
					// The next screen is level numNivelPerspectivaAtual + 1; for example, a tap on
					// level 2 looks up level 3 of the selected perspective.
					MetaNivelPerspectiva proximoNivel = MetaNivelPerspectivaDAO.listarPorOpcaoENivel(spinnerPerspectiva.getObjetoSelecionado(),numNivelPerspectivaAtual + 1);
					if (proximoNivel == null) return; //não existe mais perspectivas abaixo do nivel atual

					Intent intent = new Intent(actMetasAcompanhamento.this, actMetasAcompanhamento.class);
					intent.putExtra("proximoNivel", proximoNivel);
					// The period and goal type go along, so the child screen locks the same period
					// and shows the same unit.
					intent.putExtra("OpcoesMetaPerspectivaSelecionado", spinnerPeriodo.getObjetoSelecionado());
					intent.putExtra("opcaoSpinnerTipoMeta",spinnerTipoMeta.getSelectedItemPosition());
					// The screen's current filters come first and the tapped row is appended last.
					// The row uses its identifier as code and its display description, or its
					// plain description when that is empty. The child then finds the filter for
					// level k at index k - 1.
					List<FiltroAcompanhamentoMeta> filtros = montarListaDeFiltros();
					String descricaoMeta = metaSelecionada.getDescricaoExibicao();
					if(Util.isEmpty(descricaoMeta)){
						descricaoMeta = metaSelecionada.getDescricao();
					}
					filtros.add(new FiltroAcompanhamentoMeta(metaSelecionada.getIdentificador(),descricaoMeta));

					Bundle bundleFiltros = new Bundle();
					ListaFiltrosTransfer listaFiltrosTransfer = new ListaFiltrosTransfer(filtros);
					bundleFiltros.putSerializable("ListaFiltrosTransfer", listaFiltrosTransfer);
					intent.putExtras(bundleFiltros);

					// The child's result comes back through onActivityResult with request code
					// 1111.
					actMetasAcompanhamento.this.startActivityForResult(intent, 1111);
				} catch (Exception e) {
					MetodosBaseActivity.ExibeExceptionAlert(actMetasAcompanhamento.this,e);
				}
			}
		});
	}

	@Override
	protected int GetResArrayTipoListagem() {
		return 0;
	}

	@Override
	protected int GetResIdArrayTipoListagem() {
		return 0;
	}

	@Override
	protected List<ItemActionMenu> MontarItensActionMenu() {return null;}

	@Override
	protected List<CampoOrdenacao> ObterListaDeCampos() throws ETryedExceptionSemSentry {
		List<CampoOrdenacao> campoOrdenacaoList = new ArrayList<CampoOrdenacao>();
		// Each option pairs a label with an ordering expression. The first two sort by the
		// fraction achieved: for example, 150 achieved of 200 gives 0.75.
		campoOrdenacaoList.add(new CampoOrdenacao(RString.obter(R.string.maior_percentual_atingido), "valorAtingido/valorMeta DESC"));
		campoOrdenacaoList.add(new CampoOrdenacao(RString.obter(R.string.menor_percentual_atingido), "valorAtingido/valorMeta ASC"));
		campoOrdenacaoList.add(new CampoOrdenacao(RString.obter(R.string.maior_valor_atingido), "valorAtingido DESC"));
		campoOrdenacaoList.add(new CampoOrdenacao(RString.obter(R.string.menor_valor_atingido), "valorAtingido ASC"));
		campoOrdenacaoList.add(new CampoOrdenacao(RString.obter(R.string.maior_valor_x, nomeModuloMetas), "valorMeta DESC"));
		campoOrdenacaoList.add(new CampoOrdenacao(RString.obter(R.string.menor_valor_x, nomeModuloMetas), "valorMeta ASC"));
		campoOrdenacaoList.add(new CampoOrdenacao(RString.obter(R.string.Descricao), "descricao"));
		return campoOrdenacaoList;
	}

	@Override
	protected String getTituloTela() {
		return "Expectativa de Vendas";
	}


	// INICIO ListenerS
	private android.widget.AdapterView.OnItemSelectedListener onPeriodoSelected = new android.widget.AdapterView.OnItemSelectedListener() {
		// Fires when the period changes, including the spinner's initial selection, and starts the
		// view task with its search.
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long arg3) {
			try {
				periodoSpinner();
			} catch (Exception e) {
				ExibeExceptionAlert(e);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};

	private android.widget.AdapterView.OnItemSelectedListener onTipoMetaSelected = new android.widget.AdapterView.OnItemSelectedListener() {
		// A goal type change goes through the same restart rule as the period.
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long arg3) {
			try {
				tipoMetaSpinner();
			} catch (Exception e) {
				ExibeExceptionAlert(e);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};

	private AdapterView.OnItemSelectedListener onPerspectivaSelected = new AdapterView.OnItemSelectedListener() {
		// Reloads the period list and the current level; it starts no task directly.
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			try {
				atualizaSpinnerPerspectiva();
			} catch (Exception e) {
				ExibeExceptionAlert(e);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};
	// FIM ListenerS


	class PesquisaTask extends AsyncTask<String, Void, List<MetaAcompanhamento>> {
		private OpcoesMetaPerspectiva opcoesMetaPerspectiva;
		private int tipoMeta;
		private String descPesquisa;

		@Override
		protected void onPreExecute() {
			OnPesquisaPreExecute();
			// The list is hidden behind the loading panel until onPostExecute swaps them back.
			ViewUtils.ocultarView(getListView());
			ViewUtils.exibirView(findViewById(R.id.linearLoadig));

			// Spinner and text values are copied here on the main thread, so doInBackground
			// doesn't touch the views.
			opcoesMetaPerspectiva = spinnerPeriodo.getObjetoSelecionado();
			tipoMeta = spinnerTipoMeta.getSelectedItemPosition();
			descPesquisa = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
		}

		@Override
		protected List<MetaAcompanhamento> doInBackground(String... params) {
			try {
				// Starts from an empty list. A null return below still leaves an empty list for
				// onPostExecute, which reads this field rather than result.
				lista = new ArrayList<MetaAcompanhamento>();

				if (opcoesMetaPerspectiva == null) return null;

				// Searching needs the resolved level. Failures are reported through
				// ExibirRunableException and leave lista as it was at that point.
				if (curNivelPerspectiva == null) {
					throw new ETryedExceptionSemSentry(getString(R.string.falha_ao_obter_o_nivel_atual_da_perspectiva_nivel_nao_encontrado));
				} else if (Util.isEmpty(curNivelPerspectiva.getDescricao())) {
					throw new ETryedExceptionSemSentry(getString(R.string.falha_ao_obter_o_nivel_atual_da_perspectiva_tipo_nivel_nao_encontrado));
				}

				List<FiltroAcompanhamentoMeta> filtros = montarListaDeFiltros();

				// With the real achieved value setting on, level 1 reloads the map on every
				// search, while other levels reuse it until criarTabelaTemporaria clears it. With
				// the setting off, the DAO queries directly with the period, level, goal type,
				// filters, text and order.
				if(ConfiguracoesAdicionais.getInstance().isValorRealAtingido()){
					MetaAcompanhamentoDAO instance = MetaAcompanhamentoDAO.getInstance();
					if(curNivelPerspectiva.getNivel() == 1 || mapaMetasDaTela == null){
						mapaMetasDaTela = instance.obterMap(opcoesMetaPerspectiva, tipoMeta);
						ultimoTipoMetaDoMapa = tipoMeta;
					}
					lista = instance.listarPorMap(mapaMetasDaTela,curNivelPerspectiva,filtros,descPesquisa,ObterColunaOrdenacao());
				} else {
					lista = MetaAcompanhamentoDAO.getInstance().listar(opcoesMetaPerspectiva, curNivelPerspectiva, tipoMeta, filtros, descPesquisa, ObterColunaOrdenacao());
				}
			} catch (Exception e) {
				ExibirRunableException(e);
			}

			return lista;
		}

		@Override
		protected void onPostExecute(List<MetaAcompanhamento> result) {
			OnPesquisaPostExecute();
			ViewUtils.exibirView(getListView());
			ViewUtils.ocultarView(findViewById(R.id.linearLoadig));

			if(lista != null) {
				setListAdapter(new OpcoesMetaPerspectivaAdapter(actMetasAcompanhamento.this,handler, lista));
			}
		}
	}

	class CriarViewTask extends AsyncTask<String, Void, Void> {
		/**
		 * The period whose base view is being built. periodoSpinner and tipoMetaSpinner compare
		 * its spinner description with the current choice to decide whether to restart.
		 */
		private OpcoesMetaPerspectiva opcoesMetaPerspectiva;

		@Override
		protected void onPreExecute() {
			ViewUtils.ocultarView(getListView());
			ViewUtils.exibirView(findViewById(R.id.linearLoadig));

			edtDescricao.setEnabled(false);

			// Overwrites the value given to setObjSelecionado using the same choice
			// criarTabelaTemporaria makes. Text search stays disabled until onPostExecute.
			if(spnPeriodoSelecionado == null){
				opcoesMetaPerspectiva = spinnerPeriodo.getObjetoSelecionado();
			}else{
				opcoesMetaPerspectiva = spnPeriodoSelecionado;
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				if(opcoesMetaPerspectiva == null) return null;

				// Only the top-level screen builds the base view; deeper levels go straight to the
				// search.
				if(numNivelPerspectivaAtual == 1) {
					VW_DadosBaseMetaDAO.getInstance().criarViewBaseApuracao(opcoesMetaPerspectiva);
				}

			} catch (Exception e) {
				ExibirRunableException(e);
			}

			return null;
		}

		public void setObjSelecionado(OpcoesMetaPerspectiva objSelecionado) {
			this.opcoesMetaPerspectiva = objSelecionado;
		}

		public OpcoesMetaPerspectiva getObjSelecionado() {
			return opcoesMetaPerspectiva;
		}

		/**
		 * Lets onDestroy tell which screen started the shared static task.
		 */
		private actMetasAcompanhamento getTela() {
			return actMetasAcompanhamento.this;
		}

		@Override
		protected void onPostExecute(Void result) {
			ViewUtils.exibirView(getListView());
			ViewUtils.ocultarView(findViewById(R.id.linearLoadig));
			
			edtDescricao.setEnabled(true);
			// Every completed build, at any level, is followed by a search; a cancelled task never
			// reaches this point.
			Pesquisar();
		}
	}

	/**
	 * With a fixed period from the parent, its perspective overrides the spinner's, and the period
	 * spinner is reselected to it after reloading. The level for numNivelPerspectivaAtual is then
	 * looked up. A perspective without that level throws and leaves curNivelPerspectiva null, so
	 * PesquisaTask also refuses to search.
	 */
	public void atualizaSpinnerPerspectiva() throws ETryedExceptionSemSentry {
		MetaPerspectiva metaPerspectivaSelecionada = spinnerPerspectiva.getObjetoSelecionado();
		if(spnPeriodoSelecionado != null){
			metaPerspectivaSelecionada = spnPeriodoSelecionado.getMetaPerspectiva();
		}
		spinnerPeriodo.setMetaPerspectiva(metaPerspectivaSelecionada);

		if(spnPeriodoSelecionado != null){
			spinnerPeriodo.setOpcoesMetaPerspectivaSelecionado(spnPeriodoSelecionado);
		}

		MetaNivelPerspectiva nivelAtual = MetaNivelPerspectivaDAO.getInstance().listarPorOpcaoENivel(metaPerspectivaSelecionada,numNivelPerspectivaAtual);
		curNivelPerspectiva = nivelAtual;
		if(curNivelPerspectiva == null) throw new ETryedExceptionSemSentry(getString(R.string.falha_ao_obter_nivel_da_perspectiva));

		preencherDescricaoNivelAtual();
	}

	/**
	 * Restarts the base-view task unless one is already running for the same period, compared by
	 * spinner description, with the fixed period taking the spinner's place. For example, moving
	 * away from and back to the period being built while it runs doesn't restart it.
	 */
	private void periodoSpinner() throws ETryedException {
		if(threadCriaView == null){
			criarTabelaTemporaria();
		} else if(threadCriaView.getStatus() != AsyncTask.Status.RUNNING){
			criarTabelaTemporaria();
		} else if(threadCriaView.getStatus() == AsyncTask.Status.RUNNING) {
			String valueOpcaoSelecionadaAtualmente = spinnerPeriodo.getObjetoSelecionado().getDescricaoExibicaoSpinner();
			if(spnPeriodoSelecionado != null){
				valueOpcaoSelecionadaAtualmente = spnPeriodoSelecionado.getDescricaoExibicaoSpinner();
			}

			String valueOpcaoSendoProcessadaAtualmente = threadCriaView.getObjSelecionado().getDescricaoExibicaoSpinner();
			if(!valueOpcaoSendoProcessadaAtualmente.equals(valueOpcaoSelecionadaAtualmente)){
				criarTabelaTemporaria();
			}
		}
	}

	/**
	 * Follows the same rule as periodoSpinner, comparing the spinner's period. A goal type change
	 * alone doesn't restart a running build, but the search that build starts afterwards reads the
	 * new goal type in onPreExecute.
	 */
	private void tipoMetaSpinner() {
		if(threadCriaView == null){
			criarTabelaTemporaria();
		} else if(threadCriaView.getStatus() != AsyncTask.Status.RUNNING){
			criarTabelaTemporaria();
		} else if(threadCriaView.getStatus() == AsyncTask.Status.RUNNING) {

			String valueOpcaoSelecionadaAtualmente = spinnerPeriodo.getObjetoSelecionado().getDescricaoExibicaoSpinner();
			String valueOpcaoSendoProcessadaAtualmente = threadCriaView.getObjSelecionado().getDescricaoExibicaoSpinner();
			if(!valueOpcaoSendoProcessadaAtualmente.equals(valueOpcaoSelecionadaAtualmente)){
				criarTabelaTemporaria();
			}
		}
	}

	class OpcoesMetaPerspectivaAdapter extends MyBaseAdapter<MetaAcompanhamento> {
		public OpcoesMetaPerspectivaAdapter(Context context, Handler handler, List<MetaAcompanhamento> objetos) {
			super(context, handler, objetos);
		}

		@Override
		protected void montarViewRegistro() {
			// Each row shows the goal, the achieved value and the gap. The gap is achieved minus
			// goal made positive: for example, goal 200 and achieved 150 give -50, shown as 50.
			double valorMeta = obj.getValorMeta();
			double valorMetaAtingida = obj.getValorMetaAtingida();
			double qtdRestante = trataDiferenca(obj.getValorMetaAtingida()- obj.getValorMeta());
			preencheRowMeta(valorMeta, valorMetaAtingida, qtdRestante);
			preencheProgressMeta(valorMeta, valorMetaAtingida);
		}

		private void preencheProgressMeta(double atingido, double alvo) {
			// Called with (goal, achieved), so the bar gets achieved / goal * 100; 150 of 200
			// gives 75. 0 of 0 yields NaN and leaves the bar untouched.
			double progress = (alvo/atingido)*100f;

			if(Double.isNaN(progress)) return;

			MyPbPercent pgBarPercent = (MyPbPercent) view.findViewById(R.id.pgBarPercent);
			pgBarPercent.incrementaProgress(progress, false);
		}

		private void preencheRowMeta(double meta, double atingido,double diferenca) {
			view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			String descricaoMeta = obj.getDescricaoExibicao();
			if(Util.isEmpty(descricaoMeta)){
				descricaoMeta = obj.getIdentificador() + " - " +  obj.getDescricao();
			}

			preencherTextView(view, R.id.tvDescRegistro, descricaoMeta);

			// Position 1 uses a plain number, 2 and 3 use thousands separators with 3 decimals,
			// and 0 or any other position uses currency. The label repeats the selected type's
			// text.
			switch (spinnerTipoMeta.getSelectedItemPosition()) {
				case 1:
					preencherTextView(view, R.id.tvValorMeta, Formatacao.FormatDouble(meta));
					preencherTextView(view, R.id.tvValorAtingido, Formatacao.FormatDouble(atingido));
					preencherTextView(view, R.id.tvQtdRestante, Formatacao.FormatDouble(diferenca));
					preencherTextView(view, R.id.tvQuantidade, spinnerTipoMeta.getSelectedItem().toString()+":");
					break;

				case 2:
					preencherTextView(view, R.id.tvValorMeta, Formatacao.FormatarCasaMilhar(meta,3));
					preencherTextView(view, R.id.tvValorAtingido, Formatacao.FormatarCasaMilhar(atingido,3));
					preencherTextView(view, R.id.tvQtdRestante, Formatacao.FormatarCasaMilhar(diferenca,3));
					preencherTextView(view, R.id.tvQuantidade, spinnerTipoMeta.getSelectedItem().toString()+":");
					break;

				case 3:
					preencherTextView(view, R.id.tvValorMeta, Formatacao.FormatarCasaMilhar(meta,3));
					preencherTextView(view, R.id.tvValorAtingido, Formatacao.FormatarCasaMilhar(atingido,3));
					preencherTextView(view, R.id.tvQtdRestante, Formatacao.FormatarCasaMilhar(diferenca,3));
					preencherTextView(view, R.id.tvQuantidade, spinnerTipoMeta.getSelectedItem().toString()+":");
					break;

				case 0:
				default:
					preencherTextView(view, R.id.tvValorMeta, Formatacao.FormatarMoeda(meta));
					preencherTextView(view, R.id.tvValorAtingido, Formatacao.FormatarMoeda(atingido));
					preencherTextView(view, R.id.tvQtdRestante, Formatacao.FormatarMoeda(diferenca));
					preencherTextView(view, R.id.tvQuantidade, spinnerTipoMeta.getSelectedItem().toString()+":");
					break;
			}
		}

		private double trataDiferenca(double qtdRestante) {
			// A positive difference means the goal was exceeded, so the tvRestante label switches
			// to the exceeded text. Zero or negative is negated into the amount still missing, for
			// example -50 becomes 50.
			if(qtdRestante>0) {
				preencherTextView(view, R.id.tvRestante, getString(R.string.superado_em));
				return qtdRestante;
			} else{
				qtdRestante = qtdRestante * -1;
				return qtdRestante;
			}
		}

		@Override
		protected int setViewResource() {
			return R.layout.row_meta;
		}
	}
}
