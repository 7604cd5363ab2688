/*
 * Lists the orders that can be linked as the main order for one client and returns the chosen
 * order's unique ID to the activity that opened this one. onCreate replaces the inherited screen,
 * hides the search controls, sets the row click and starts PesquisaTask. PesquisaTask loads the
 * orders from the "uniqueIdCliente" and "uniqueIDPedido" extras into the inherited lista field and
 * then binds a PedidoAdapter. A row tap checks the configured export and sync rules, then finishes
 * with RESULT_OK; the close button finishes with RESULT_CANCELED. The shared holder field is set
 * by getView and then read by montarViewRegistro, so these must run in that order for each row.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.holder.RawPedidoDetalhadoViewHolder;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.pedido.AtualizarCoresRowPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import java.util.List;

/**
 * Result contract: RESULT_OK with the extra "uniqueIDPedido" on the launching intent when an order
 * is picked, or RESULT_CANCELED when closed.
 */
public class actPedidoPrincipalList extends actPedidoLista implements View.OnClickListener {

	/**
	 * Belongs to the activity but is used only by PedidoAdapter; each getView call overwrites it
	 * before calling montarViewRegistro, which reads it.
	 */
	private RawPedidoDetalhadoViewHolder holder; 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            /* Sobreescrevemos o conteudo da Tela do proprio actPedidoLista */
            ActivityUtils.setContentView(this, R.layout.pesquisa);        	
	        
	        // Order matters: the header is inflated, views are mapped, then listeners are bound to
	        // those views, and only then does the search start.
	        inflarCabecalho();		
	        MapearCampos();
	        VinculaClickListener();
	        
	        // Returns at once; the list fills in later from PesquisaTask.onPostExecute.
	        Pesquisar();
        }
        catch(Exception ex)
        {
            // Setup errors are shown in an alert and the activity stays open.
            ExibeExceptionAlert(ex);
        }
    }	
    
	@Override
	public void onClick(View v) {
        try
        {			
	        // Only the close button is handled here; clicks from other views are ignored.
	        if (v.getId() == R.id.btnFechar)
	        {
	        	// The unchanged launching intent is sent back, so the caller gets no selected
	        	// order.
	        	setResult(RESULT_CANCELED, getIntent());
	        	finish();
	        }
        }
        catch(Exception ex)
        {
            ExibeExceptionAlert(ex);
        }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Drops the entries with ids 40 and 47 from the menu the superclass builds;
		// Menu.removeItem does nothing if an id is absent.
		menu.removeItem(40);
		menu.removeItem(47);
	}	
	
	@Override
	protected void MapearCampos()
	{
		// The superclass assigns the view fields first; the visibility calls below would fail on
		// unassigned fields otherwise.
		super.MapearCampos();
		
		/* Alterando as visibilidades dos componentes visuais */
		btnNovo.setVisibility(View.GONE);
		// Only the close button stays visible; the list is fixed by the intent extras, so the new,
		// text filter, clear filter and list type controls are hidden.
		btnFechar.setVisibility(View.VISIBLE);
		edtDescricao.setVisibility(View.GONE);
		btnLimparFiltro.setVisibility(View.GONE);
		imgTipoLista.setVisibility(View.GONE);
	}

	@Override
	protected void VinculaClickListener() 
	{
        // Replaces any item click set by the superclass: a tap selects the order and returns it
        // instead of opening it.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {	//Seleciona o pedido principal e devolve o resultado
        		try
        		{
        			// arg2 is the tapped position, used to get the Pedido from the adapter bound
        			// in onPostExecute.
        			Pedido pedido = (Pedido)getListView().getAdapter().getItem(arg2);	
        			// With the hierarchy lock on, an order must still need export and must be
        			// flagged to sync. Example: precisaExportar true and sincronizar false is
        			// rejected with the "must be finalized" message.
        			if(ConfiguracoesAdicionais.habilitarBloqueioHierarquiaPedidoPrincipalERelacionado()) {
        				if(!pedido.getPrecisaExportar()) {
        					String msg = getString(R.string.nao_e_possivel_vincular_pedidos_ja_sincronizados);
        					throw new Exception(msg);
        				} else if(!pedido.isSincronizar()) {
        					String msg = getString(R.string.pedido_relacionado_precisa_estar_finalizado);
        					throw new Exception(msg);
        				}
        			}
        			// A separate check from the one above: an already exported order is rejected
        			// unless linking synced orders is allowed. If an order is being edited, the
        			// message names that order's type through String.format; otherwise a generic
        			// message is used.
        			if(!pedido.getPrecisaExportar() && !ConfiguracoesAdicionais.permiteVincularPedidoRelacionadoSincronizado())
        			{
    					Pedido pedidoOriginal = PedidoEmEdicao.getInstance().getPedidoOriginal();
    					if (pedidoOriginal != null) 
    					{
    						String nomeTipoPedido = pedidoOriginal.getConfigTipoPedido().getDescTipoPedido();
    						String mensagem = getString(R.string.nao_e_possivel_fazer_x_para_pedidos_ja_sincronizados);
    						throw new Exception(String.format(mensagem, nomeTipoPedido));
    					}	        				
    					String mensagem = getString(R.string.nao_e_possivel_vincular_pedidos_ja_sincronizados);
    					throw new Exception(mensagem);
        			}
        			
	        		// The selected ID goes on the same intent under the same key that
	        		// doInBackground read as input, so the incoming value is overwritten.
	        		String uniqueIDPedido = pedido.getUniqueID();
	        		Intent i = getIntent();
	        		i.putExtra("uniqueIDPedido", uniqueIDPedido);
	        		setResult(RESULT_OK, i);
	        		
	        		finish();
        		}
		        catch(Exception ex)
		        {
		        	// Rule violations arrive here as exceptions; only their message is shown and
		        	// the activity stays open so another order can be chosen.
		        	ExibeMensagemAlert(ex.getMessage());
		        }
        	}
        });
	}
	
	@Override
	protected void Pesquisar()
	{
		try
		{
			/* Executando Query na Thread */
			PesquisaTask task = new PesquisaTask();
			// Started on the UI thread; onPreExecute runs before the query and onPostExecute after
			// it.
			task.execute();
		}
		catch(Exception ex)
		{
			ExibeExceptionAlert(ex);
		}
	}
	
	/* Thread para a Query */
	class PesquisaTask extends AsyncTask<Void, Void, List<Pedido>>
	{
		@Override
		protected void onPreExecute()
		{
			OnPesquisaPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<Pedido> result)
		{			
			OnPesquisaPostExecute();
			
			// Reads the lista field rather than result; they are the same object because
			// doInBackground returns lista. If the query failed before assigning it, lista keeps
			// its earlier value and may be null, in which case no adapter is set.
			if (lista != null)
			{
				PedidoAdapter adapter = new PedidoAdapter(actPedidoPrincipalList.this, lista);
		 		setListAdapter(adapter);
			}
		}		
		
		@Override
		protected List<Pedido> doInBackground(Void... params)
		{
			try
			{
				ClienteDAO clienteDAO = ClienteDAO.getInstance();
				// The client key is "uniqueIdCliente" with a lowercase d, unlike "uniqueIDPedido";
				// both must match what the caller put on the intent.
				Cliente cliente = clienteDAO.FindOneByUniqueId(getIntent().getStringExtra("uniqueIdCliente"));
				
				// The current order's unique ID is passed along with the client; which orders
				// qualify is decided inside PedidoDAO.
				lista = PedidoDAO.getInstance().ListarPedidosParaPedidoPrincipal(cliente, getIntent().getStringExtra("uniqueIDPedido"));
			}
			catch(Exception ex)
			{
				// This runs off the UI thread, so the error is passed to ExibirRunableException
				// and lista is still returned below.
				ExibirRunableException(ex);
			}

			return lista;
		}
		
	}
	
	class PedidoAdapter extends MyBaseAdapter<Pedido>
	{
		/**
		 * Set only by setViewResource; getView inflates the same layout directly.
		 */
		private int tipoDeListaSelecionada;
		private ClienteFennofen clienteFennofen;
        private boolean moduloImpostosIsAtivo; 
		public PedidoAdapter(Context context, List<Pedido> lista) 
		{
			super(context, handler, lista);
			// Client settings are read once when the adapter is built, not for each row; the tax
			// flag is cached for montarViewRegistro.
			clienteFennofen = Util.getClienteFennofen();
	        moduloImpostosIsAtivo = clienteFennofen.isCalcularImpostos(); 
		}
		
		@Override
		protected int setViewResource()
		{
			tipoDeListaSelecionada = R.layout.row_pedido_detalhado;
			return tipoDeListaSelecionada;			
		}
		
		@Override
	    public View getView(int posicao, View view, ViewGroup parent) 
	    {
	        // view, posicao and obj are adapter fields that montarViewRegistro reads after this
	        // method sets them.
	        this.view = view;     
	    	
	        try 
	        {
	    		this.posicao = posicao;
	    		obj = lista.get(posicao);
	    		// Reset so a holder left over from an earlier row is never used if inflation below
	    		// throws.
	    		holder = null;
	    		
	    		// A recycled row keeps its holder in the view tag; a new row is inflated with
	    		// attachToRoot false, because the ListView attaches it itself.
	    		if (this.view == null)
	    		{
	                this.view = LayoutInflater.from(context).inflate(R.layout.row_pedido_detalhado, parent, false);
	    		
	                holder = new RawPedidoDetalhadoViewHolder();
	                holder.imgObservacaoIntegracao = (ImageView)this.view.findViewById(R.id.imgObservacaoIntegracao);
	                holder.tvDescValorTotalPedidos = (TextView)this.view.findViewById(R.id.tvDescValorTotalPedidos);	                
	                holder.tvDescNumPedido = (TextView)this.view.findViewById(R.id.tvDescNumPedido);
	                holder.tvRazaoSocial = (TextView)this.view.findViewById(R.id.tvRazaoSocial);
	                holder.tvDescCidade = (TextView)this.view.findViewById(R.id.tvDescCidade);
	                holder.tvNomeFantasia = (TextView)this.view.findViewById(R.id.tvNomeFantasia);
	                holder.tvDescDataEmissao = (TextView)this.view.findViewById(R.id.tvDescDataEmissao);
	                holder.tvDescCPFCNPJ = (TextView) this.view.findViewById(R.id.tvDescCPFCNPJ);
	                holder.tvDescDataEntrega = (TextView)this.view.findViewById(R.id.tvDescDataEntrega);
	                holder.tvDescCondicaoPagamento = (TextView)this.view.findViewById(R.id.tvDescCondicaoPagamento);
	                holder.tvDescValorTotal = (TextView)this.view.findViewById(R.id.tvDescValorTotal);
	                holder.tvDescValorFrete = (TextView)this.view.findViewById(R.id.tvDescValorFrete);
					holder.tvDescValorIpiIcmsSt = (TextView)this.view.findViewById(R.id.tvDescValorIpiIcmsSt);
	                holder.layoutStatusPedido = this.view.findViewById(R.id.layoutStatusPedido);	                
	                holder.viewCorStatus = this.view.findViewById(R.id.viewCorStatus);
	                holder.viewCorTipoPedido = this.view.findViewById(R.id.viewCorTipoPedido);
	                holder.tvStatus = (TextView)this.view.findViewById(R.id.tvStatus);
	                holder.imgPedidoCancelado = (ImageView) this.view.findViewById(R.id.imgPedidoCancelado);
	                holder.imgStatus = (ImageView)this.view.findViewById(R.id.imgStatus);
	                holder.imgOutroVendedor = (ImageView)this.view.findViewById(R.id.imgOutroVendedor);		
	                holder.tvDescValorAproxComissao = (TextView) this.view.findViewById(R.id.tvDescValorAproxComissao);
	                this.view.setTag(holder);
	    		}
	    		else
	    		{
	    			holder = (RawPedidoDetalhadoViewHolder)this.view.getTag();
	    		}

	            // Row color is set before the fields are filled.
	            mudarCorLinha(posicao, this.view);
                montarViewRegistro();
	        }
			catch(Exception e)
			{
				ExibeExceptionAlert(e);	
			}
	
	        return this.view;	    	
	    }
	    
	    @Override
		protected void montarViewRegistro() 
		{
			try 
			{			
				// Client name and city are hidden; every order listed was queried for the single
				// client given by the intent.
				ocultarView(holder.tvNomeFantasia);
		        ocultarView(holder.tvRazaoSocial);
		        ocultarView(holder.tvDescCidade);
	                
	            // Produces "<type description> - <n label> <number>", for example "Venda - N 123"
	            // when the label is "N".
	            preencherTextView(holder.tvDescNumPedido, 
	            		obj.getDescricaoTipoPedido() + " - " + String.format("%s %s", RString.obter(R.string.n), obj.getNumPedido()));					
				preencherTextView(holder.tvDescDataEmissao, Data.DateToStr(obj.getDataEmissao()));
				// An order with no payment condition shows empty text instead of failing on null.
				String descCondicao = obj.getCondicaoPagamento() != null ? obj.getCondicaoPagamento().getDescricao() : "";
				preencherTextView(holder.tvDescCondicaoPagamento, descCondicao);
				preencherTextView(holder.tvDescValorTotal, Formatacao.FormatarMoeda(obj.getValorProdutosComDescAcres()));			
				
				// The total appears if freight control or the tax module is on; with both on it is
				// written twice with the same text.
				if(clienteFennofen.isControlaFretePedido()) {
					preencherTextView(holder.tvDescValorFrete, String.format("%s: ", RString.obter(R.string.Frete)), Formatacao.FormatarMoeda(obj.getValorFrete()));
					preencherTextView(holder.tvDescValorTotalPedidos, String.format("%s: ", RString.obter(R.string.Total)), Formatacao.FormatarMoeda(obj.getValorTotalPedido()));
				}                
                if (moduloImpostosIsAtivo)
                {
                	// Example: IPI 10.00 and ICMS-ST 5.00 give "<ipi>: 10.00 <IcmsSt>: 5.00", each
                	// value formatted as currency.
                	String descImposto = String.format("%s: %s %s: %s", 
                			RString.obter(R.string.ipi),
                			Formatacao.FormatarMoeda(obj.getValorIPI()),
                			RString.obter(R.string.IcmsSt),
                			Formatacao.FormatarMoeda(obj.getValorICMS_ST()) 
                			);
                	preencherTextView(holder.tvDescValorIpiIcmsSt, descImposto);
                	preencherTextView(holder.tvDescValorTotalPedidos, String.format("%s: ", RString.obter(R.string.Total)), Formatacao.FormatarMoeda(obj.getValorTotalPedido()));		                		
                }
                
                // The status color depends on the status code and on whether the client controls
                // order status.
                AtualizarCoresRowPedido.atualizarCorStatusPedido(holder, obj.getCodStatus(),clienteFennofen.getControlaStatusPedido());
                
    			if (obj.isCancelado())
    			{
                    holder.imgPedidoCancelado.setVisibility(View.VISIBLE);
    			}
                else
                {
                    holder.imgPedidoCancelado.setVisibility(View.GONE);
                }           			
                
				// The pending icon shows for orders that still need exporting or resending;
				// otherwise it is hidden, so recycled rows do not keep it.
				if (obj.getPrecisaExportar() || obj.getPrecisaReenviar())
				{						
	                holder.imgStatus.setVisibility(View.VISIBLE);
	                holder.imgStatus.setImageResource(R.drawable.pode_exportar);
				}
				else
				{
	                holder.imgStatus.setVisibility(View.GONE);
				}
				
				if (obj.isPedidoEmitidoPorOutroVendedor())
				{
	                holder.imgOutroVendedor.setVisibility(View.VISIBLE);
				}
				else
				{
	                holder.imgOutroVendedor.setVisibility(View.GONE);
				}
                
				// The order type color is applied last, after the status color.
				AtualizarCoresRowPedido.aplicarCorTipoPedido(holder, obj, context);				
			}
			catch(Exception e)
			{
				ExibeExceptionAlert(e);
			}			
		}

	}
	
	@Override
	protected String getTituloTela() 
	{ 
		// Supplies the title the inherited screen shows.
		return getString(R.string.PedidoPrincipal); 
	} 	
}
