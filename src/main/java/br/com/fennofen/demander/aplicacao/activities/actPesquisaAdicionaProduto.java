/*
 * Shows the product list and, when a product is picked in add-item mode, loads it off the UI
 * thread and opens it for editing or for adding. If the temporary order-item table already holds
 * an item for that product, the edit path runs; otherwise the add path runs. The detail form is
 * shown in one of three ways: inside frgPedidoAddItem on the same screen when a detail container
 * exists, by starting actPedidoAddItem, or by returning the built intent as the result when the
 * caller passed veioConfiguracaoItem. Both the edit and add paths take the price list code from
 * the PedidoEmEdicao singleton.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.fragments.frgPedidoAddItem;
import br.com.fennofen.demander.aplicacao.fragments.frgProdutoLista;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoTempDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.produto.CtrlPoliticaRestricaoProduto;

public class actPesquisaAdicionaProduto extends FragmentActivity implements frgProdutoLista.Callbacks {

	@SuppressWarnings("unused")
	private boolean telaDividida;
	/**
	 * Static, so the promotional banner appears once per process across every instance of this
	 * screen in add-item mode; nothing here resets it.
	 */
	public static boolean jaExibiuBanner = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state means the fragment manager restores no saved
		// fragments, and the detail fragment is always created fresh below.
		super.onCreate(null);
		
		try
		{
			Intent intent = getIntent();
			Boolean modoPesquisaAddItem = intent.getBooleanExtra("modoPesquisaAddItem", false);
			
			// Opening the screen outside add-item mode clears the interest and discount
			// percentages of the order being edited.
			if (modoPesquisaAddItem == false){
				PedidoEmEdicao.getInstance().limparPercentualJurosDesconto();
			}

			//TELA PARA ADICIONAR VÁRIOS PRODUTOS
			if (Util.isTelaGrandeNaHorizontal(this) && modoPesquisaAddItem && Util.getClienteFennofen().isHabilitarModoPedidoRapido())
			{
				ActivityUtils.setContentView(this, R.layout.pedido_adiciona_produtos_fragmentada);
			}
			else
			{
				ActivityUtils.setContentView(this, R.layout.pedido_adiciona_produtos);
			}
			
	        // The presence of the detail container is what sets two-pane mode; telaDividida later
	        // decides whether a selection replaces this fragment or starts a new screen.
	        if (findViewById(R.id.produto_detail_container) != null) {
	            telaDividida = true;
	            
	            frgPedidoAddItem fPedidoAddItem = new frgPedidoAddItem();
	            Bundle bundle = new Bundle();
	            // The first detail fragment only carries avisoAddItem, with no product, so it
	            // appears before anything is selected.
	            bundle.putBoolean("avisoAddItem", true);
	            fPedidoAddItem.setArguments(bundle);

	            // In two-pane mode the list fragment is also told to keep the clicked row
	            // activated.
	            getSupportFragmentManager().beginTransaction()
	                    .replace(R.id.produto_detail_container, fPedidoAddItem)
	                    .commit();

	            ((frgProdutoLista) getSupportFragmentManager()
	                    .findFragmentById(R.id.produto_list))
	                    .setActivateOnItemClick();
	        }
			
			if ((findViewById(R.id.cabecalhoDuplo) != null) || (findViewById(R.id.cabecalho) != null)) {
				Util.InflarCabecalho(this, getString(R.string.listaProduto));
			}
			
			// The banner needs add-item mode and must not have been shown yet; the flag is set
			// before showing it.
			if(modoPesquisaAddItem && !jaExibiuBanner){
				jaExibiuBanner = true;
				Util.ExibirBannerPromocional(this);
			}
		}
		catch(Exception ex)
		{
			MetodosBaseActivity.ExibeExceptionAlert(this, ex);
		}
	}
 
	//Método do CallBack implementado via Interface
	@Override
	public void onSelecionarProduto(String id) {
		try
		{
			// Selections are ignored unless the list fragment's static add-item flag is set.
			if (frgProdutoLista.MODO_PESQUISA_ADD_ITEM){
				new AbrirItem(this, id).execute();
			}
		}
		catch(Exception ex)
		{
			ExibeExceptionAlert(ex);
		}
	}
	
	//ABRIR ID
	private class AbrirItem extends AsyncTask<Void, Void, ItemPedido>{
		
    	private Context ctx;
    	private ProgressDialog progress;
    	private String id;
		private Produto produto;
    	
    	/**
    	 * Context is kept for the progress dialog; id is the product code, used both as codProduto
    	 * in the temporary item table and as the product code.
    	 */
    	AbrirItem(Context context, String id) {
    	  this.ctx = context;
    	  this.id = id;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		progress = new ProgressDialog(ctx);
    		progress.setMessage(getResources().getString(R.string.Carregando));
    		progress.show();
    		super.onPreExecute();
    	}
    	
		/**
		 * Runs off the UI thread: the existing temporary item for the product (or null) becomes
		 * the result, and the product gets its blocked status loaded for the selected seller,
		 * whose code must parse as an int.
		 */
		@Override
		protected ItemPedido doInBackground(Void... params) {
			ItemPedido itemPedido = ItemPedidoTempDAO.getInstance().FindOne("codProduto", id);
			// Kept in a field because onPostExecute receives only the ItemPedido.
			this.produto = ProdutoDAO.getInstance().FindOneByCodigo(id);

			CtrlPoliticaRestricaoProduto.carregarProdutoBloqueado(Integer.parseInt(Util.getVendedorSelecionado().getCodigo()), this.produto);
			return itemPedido;
		}
		
    	@Override
    	protected void onPostExecute(ItemPedido pItemPedido) {	    		
			// A found temporary item means the product is already in the order, so it is edited;
			// null means it is added.
			if (pItemPedido != null) {
				EditarRegistro(this.produto,pItemPedido);
			} else {//Não existe item, então deve adicionar
				RetornaRegistro(this.produto);
			}
    		  	  
    	  // The dialog is dismissed only after navigation has been started.
    	  if(progress != null && progress.isShowing()){
    		  progress.dismiss();
    	  }   	  
    	  super.onPostExecute(pItemPedido);
    	}
		
	}	
	
	/**
	 * A blocked product never reaches the form: the block reason is shown and the method stops.
	 */
	public void EditarRegistro(Produto pProduto, ItemPedido pItemPedido)
	{
		//Existe, então deve editar
		if (pProduto.isProdutoBloqueado()) {
			CtrlPoliticaRestricaoProduto.exibirDialogComMotivoDoBloqueio(this, pProduto);
			return;
		}

		if (pItemPedido != null) 
		{
	        	Bundle bundle = new Bundle();
	        	// The current order's price list is written onto the product before it is
	        	// serialized, so the form receives it in the "produto" extra.
	        	pProduto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
				bundle.putSerializable("produto", pProduto);
	        	
				if (getIntent().getBooleanExtra("veioConfiguracaoItem", false))//Voltar para tela antiga
				{
					// Coming from item configuration, the edit is refused with a toast when a
					// temporary item with this product code already exists.
					if (ItemPedidoTempDAO.getInstance().ExistOneByCodProduto(pItemPedido.getCodProduto())){
						ExibeMensagemToast(RString.obter(R.string.ja_existe_um_item_cadastrado_com_este_produto));
						return;
					}	
					
					Intent it = new Intent(this, actPedidoAddItem.class);
					it.putExtras(bundle);
					it.putExtra("codListaPreco", PedidoEmEdicao.getInstance().getCodListaPreco());
					it.putExtra("id", pItemPedido.getSQLLiteId());
					it.putExtra("modoEdicao", true);
					
					if (getIntent().getBooleanExtra("veioConfiguracaoItem", false))	{
						// The intent is returned to the caller as the result instead of starting a
						// new screen.
						setResult(RESULT_OK, it);
						finish();	
						return;
					}
					
					startActivity(it);
				}
				else if (telaDividida)
	            {
					// Two-pane edit: the form fragment gets the item's SQLite id and modoEdicao
					// true instead of an activity launch.
					frgPedidoAddItem fPedidoAddItem = new frgPedidoAddItem();

					bundle.putString("codListaPreco", PedidoEmEdicao.getInstance().getCodListaPreco());
					bundle.putInt("id", pItemPedido.getSQLLiteId());
					bundle.putBoolean("modoEdicao", true);
	            	fPedidoAddItem.setArguments(bundle);
	            	
	            	// Any current detail fragment is removed in its own transaction before the
	            	// replace.
	            	removerFragmentDetalheItem();
	                getSupportFragmentManager().beginTransaction()
	                        .replace(R.id.produto_detail_container, fPedidoAddItem)
	                        .commit();
	            }
	            else
	            {
	            	// Single-pane edit: actPedidoAddItem gets the same extras, unless the caller
	            	// is waiting for a result.
	            	Intent it = new Intent(this, actPedidoAddItem.class);
					it.putExtras(bundle);
					it.putExtra("codListaPreco", PedidoEmEdicao.getInstance().getCodListaPreco());
					it.putExtra("id", pItemPedido.getSQLLiteId());
					it.putExtra("modoEdicao", true);
	            	
					if (getIntent().getBooleanExtra("veioConfiguracaoItem", false))
					{
						setResult(RESULT_OK, it);
						finish();
						return;
					}
					
					startActivity(it);
	            }
		}
	}

	/**
	 * A null product does nothing; a blocked one only shows the block reason.
	 */
	public void RetornaRegistro(Produto pProduto) 
	{
		if (pProduto != null && pProduto.isProdutoBloqueado()) {
			CtrlPoliticaRestricaoProduto.exibirDialogComMotivoDoBloqueio(this, pProduto);
			return;
		}

		if (pProduto != null) 
		{
		    Bundle bundle = new Bundle();
		    pProduto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
			bundle.putSerializable("produto", pProduto);
			
			if (telaDividida)
            {
				frgPedidoAddItem fPedidoAddItem = new frgPedidoAddItem();

				bundle.putString("codListaPreco", PedidoEmEdicao.getInstance().getCodListaPreco());
				// No id is passed because no temporary item exists yet; modoEdicao false tells the
				// form to create one.
				bundle.putBoolean("modoEdicao", false);
            	fPedidoAddItem.setArguments(bundle);
            	
            	removerFragmentDetalheItem();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.produto_detail_container, fPedidoAddItem)
                        .commit();
            }
            else
            {
		    	//Não existe, então deve adicionar
		    	Intent it = new Intent(this, actPedidoAddItem.class);
				// The add intent also carries the product's code and description as plain extras
				// beside the serialized product.
				it.putExtra("codigo", pProduto.getCodigo());
				it.putExtra("descricao", pProduto.getDescricao());
				it.putExtras(bundle);
				it.putExtra("codListaPreco", PedidoEmEdicao.getInstance().getCodListaPreco());
				it.putExtra("modoEdicao", false);
				
				if (getIntent().getBooleanExtra("veioConfiguracaoItem", false))	{
					setResult(RESULT_OK, it);
					finish();
					return;
				}
				
				startActivity(it);
            }
		}
	}
	
	/**
	 * Removes whatever fragment occupies the detail container and does nothing when it is empty;
	 * failures are recorded through MyException instead of being shown.
	 */
	private void removerFragmentDetalheItem(){
		try
		{
			Fragment fragAntigo = getSupportFragmentManager().findFragmentById(R.id.produto_detail_container);
			
			if (fragAntigo == null){
				return;
			}
			
			getSupportFragmentManager().beginTransaction().remove(fragAntigo).commit();
		}
	    catch(Exception ex)
	    {
	    	MyException.capturarException(ex);
	    }
	}
	
	public void ExibeMensagemToast(String texto)
	{
		MetodosBaseActivity.ExibeMensagemToast(this, texto);
	}
	
	public void ExibeExceptionAlert(Exception ex)
	{
		MetodosBaseActivity.ExibeExceptionAlert(this, ex);
	}
	
	
}
