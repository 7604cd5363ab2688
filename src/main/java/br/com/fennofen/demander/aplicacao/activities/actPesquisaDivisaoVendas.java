/*
 * Search screen that lists DivisaoVendas records from Realm, filtered by the description field;
 * tapping a row returns that record's codigo and descricao as the result and closes the screen.
 * The Realm instance is opened in onCreate and closed in onDestroy, so it lives as long as the
 * activity. Each search runs a live Realm query and moves a single change listener onto the newest
 * results. That listener is the only thing that fills lista and contador and sets the adapter.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.realm.model.DivisaoVendas;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

public class actPesquisaDivisaoVendas extends actPesquisaPadrao<DivisaoVendas> {
	
	private Realm realm;
	
	/**
	 * The latest results are held so the listener can be detached from them when a new search
	 * replaces them.
	 */
	private RealmResults<DivisaoVendas> resultadosAtuais;
	
	@Override
	public void onCreate(Bundle bundle)
	{	
		super.onCreate(bundle);
		
		try
		{
			ActivityUtils.setContentView(this, R.layout.pesquisa);
			inflarCabecalho();
			
			// Realm must be open before Pesquisar runs, because the query uses this instance.
			realm = RealmUtils.getRealm();
			
			MapearCampos();
			Pesquisar();
			VinculaClickListener();			
		}
		catch (Exception ex) {
			this.ExibeExceptionAlert(ex);
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (realm != null){
			realm.close();
		}
	}

	@Override
	protected void MapearCampos()
	{
		super.MapearCampos();	
		// The screen only picks a record, so the context menu and new-record buttons are hidden.
		btnMenuContexto.setVisibility(View.GONE);
		btnNovo.setVisibility(View.GONE);
	}
	
	private void VinculaClickListener()
    {		
    	this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try
				{
					if (position >= 0)
					{
						DivisaoVendas obj = (DivisaoVendas) parent.getItemAtPosition(position);
						// The launching intent itself is reused as the result, so the caller gets
						// back its original extras plus codigo and descricao.
						Intent intent = getIntent();
		            	intent.putExtra("codigo", obj.getCodigo());
		            	intent.putExtra("descricao", obj.getDescricao());
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				catch (Exception ex) {
					ExibeExceptionAlert(ex);
				}
			}
		});
    }

	@Override
	protected void Pesquisar()
	{
		try
		{
			pesquisar();
		}
		catch(Exception ex)
		{
			ExibeExceptionAlert(ex);
		}
	}

	public void pesquisar() {
		try
		{
	    	final String descricao = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);

	    	RealmResults<DivisaoVendas> divivesVendas = DivisaoVendas.listarPorDescricao(realm, descricao);
			// The previous results lose the listener first; otherwise a change to an older query
			// could overwrite the list with stale rows.
			if (resultadosAtuais != null) {
				resultadosAtuais.removeChangeListener(realmChangeListener);
			}
			resultadosAtuais = divivesVendas;
			// The list is not filled here; it is updated only when this listener is called.
			divivesVendas.addChangeListener(realmChangeListener);
			
		}
		catch(Exception ex){
			ExibirRunableException(ex);
		}
	}
	
	private RealmChangeListener<RealmResults<DivisaoVendas>> realmChangeListener = new RealmChangeListener<RealmResults<DivisaoVendas>>() {
		
		@Override
		public void onChange(RealmResults<DivisaoVendas> divisoesVendas) {

			lista = divisoesVendas;
			// contador follows the result size, for example 3 divisions gives a contador of 3.
			contador = lista.size();

			OnPesquisaPostExecute();
			// A new adapter is built on each change instead of the old one being refreshed.
			setListAdapter(new DivisaoVendasAdapter(actPesquisaDivisaoVendas.this, lista));		
		}
	};

	class DivisaoVendasAdapter extends MyBaseAdapter<DivisaoVendas>  {

		public DivisaoVendasAdapter(Context pContext, List<DivisaoVendas> pLista) {
			super(pContext, handler, pLista);
		}

		@Override
		protected int setViewResource()
		{
			return R.layout.row_padrao;
		}

		@Override
		protected void montarViewRegistro()
		{
			try
			{
				TextView tvCodigo = (TextView) this.view.findViewById(R.id.tvCodigo);
				// Each field is set only if the row layout contains its view.
				if (tvCodigo != null) tvCodigo.setText(((DivisaoVendas)obj).getCodigo());

				TextView tvDescricao = (TextView) this.view.findViewById(R.id.tvDescricao);
				if (tvDescricao != null) tvDescricao.setText(((DivisaoVendas)obj).getDescricao());
			}
			catch (Exception ex) {
				actPesquisaDivisaoVendas.this.ExibeExceptionAlert(ex);
			}
		}
	}
	
	@Override
	protected String getTituloTela()
	{
		return  RString.obter(R.string.divisao_de_vendas);
	}

	@Override
	protected int GetIDConfigTipoLista()
	{
		// Returns 0 and null here and below: this screen has no list-type configuration and no
		// action menu items.
		return 0;
	}

	@Override
	protected List<ItemActionMenu> MontarItensActionMenu()
	{
		return null;
	}

	@Override
	protected int GetResArrayTipoListagem(){
		return 0;
	}
	
	@Override
	protected int GetResIdArrayTipoListagem(){
		return 0;
	}
}
