/*
 * Lets the user search states and returns the tapped state's codigo and descricao to the activity
 * that started this screen. Pesquisar starts PesquisaTask. Its onPreExecute runs the base
 * pre-search hook, and doInBackground reads the search text and loads matching states through
 * EstadoDAO into the shared lista field. onPostExecute then runs the post-search hook and sets a
 * new adapter when lista is not null.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.EstadoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Estado;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;

import java.util.List;

public class actEstadoPes extends actPesquisaPadrao<Estado> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ActivityUtils.setContentView(this, R.layout.pesquisa);
			inflarCabecalho();
			MapearCampos();
			// Hidden after MapearCampos, since the button field is assigned there; this screen
			// only selects.
			btnNovo.setVisibility(View.GONE);
			Pesquisar();
			VinculaClickListener();
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}
	}


	private void VinculaClickListener() {
			
		getListView().setOnItemClickListener((parent, arg1, position, arg3) -> {
			if (position >= 0) {
				try {
					
					Estado item = (Estado) parent.getItemAtPosition(position);
					
					//Primeiro pegar a intenção
					Intent intent = getIntent();
					
					//Passar os parâmetros a intenção
					intent.putExtra("codigo", item.getCodigo());
					// Both code and description go back so the caller can show the state without
					// another lookup.
					intent.putExtra("descricao", item.getDescricao());
					
					//Devolver os parâmetros para quem fez o startActivityForResult
					//usando para isso o RESULT_OK = Operação efetuada com sucesso
					setResult(RESULT_OK , intent);
					
					finish();
					
				} catch (Exception e) {
					ExibeExceptionAlert(e);
			}
		}
	});
}

	@Override
	protected void Pesquisar() {
		try {
			// The "" argument is not read; doInBackground takes the text from edtDescricao.
			new PesquisaTask().execute("");
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}		
	}
	
	class PesquisaTask extends AsyncTask<String, Void, List<Estado> >
    {
		 protected void onPreExecute() {
			 OnPesquisaPreExecute();
	      }

	       @Override
	       protected List<Estado> doInBackground(String... params) {
	    	   try
	    	   {
					String descricao = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
					// lista is assigned on the background thread; if ListarTodos throws, lista
					// keeps its previous value and that is returned.
					lista = EstadoDAO.getInstance().ListarTodos(descricao);	    	   
	    	   }
	    	   catch(Exception e)
	    	   {
	    		   ExibirRunableException(e);
	    	   }
			// Returns the shared field; onPostExecute reads lista too, not its result parameter.
			return lista;
	       }

	       @Override
	       protected void onPostExecute(List<Estado> result) {
	    	   OnPesquisaPostExecute();
	    	   
	    	   // The null check covers a first search that failed before lista was ever set.
	    	   if(lista != null)
	    	   {
	    	        setListAdapter(new EstadoAdapter(actEstadoPes.this, lista));
	    	   }
	       }
    };
        
   	class EstadoAdapter extends MyBaseAdapter<Estado>
	{
		
		public EstadoAdapter(Context context, List<Estado> lista)
		{
			super(context, handler, lista);
		}
		
		protected int setViewResource()
		{
			return R.layout.row_padrao;
		}
		
		protected void montarViewRegistro()
		{
			try
			{
				TextView tvCodigo = view.findViewById(R.id.tvCodigo);
				// Null values skip setText, so the view keeps whatever text it already had.
				if(tvCodigo != null && obj.getCodigo() != null)
				{
					tvCodigo.setText(obj.getCodigo());
				}
				
				TextView tvDescricao = view.findViewById(R.id.tvDescricao);
				if(tvDescricao != null && obj.getDescricao() != null)
				{
					tvDescricao.setText(obj.getDescricao());
				}
				
			}
			catch(Exception e)
			{
				actEstadoPes.this.ExibeExceptionAlert(e);
			}
		}
	}
        
	/**
	 * No action menu items and no list-type configuration are offered, so these hooks return null
	 * and 0.
	 */
	@Override
	protected List<ItemActionMenu> MontarItensActionMenu() {
		return null;
	}
	
	@Override
	protected int GetIDConfigTipoLista() {
		return 0;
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
	protected String getTituloTela()
	{
		return getString(R.string.EstadoPesquisa);
	}
}
