/*
 * Lists routes matching the search field, returns the tapped route to the caller, and lets the
 * user create, edit, delete or map a route. Pesquisar starts PesquisaTask, which loads rows into
 * the inherited lista off the UI thread and then binds a new RotaAdapter. Creating and editing
 * share one dialog and the AcaoConfirma listener. ID_REGISTRO tells Salvar which record to load,
 * and null means a new route. Flags on the selected seller decide whether creating, editing and
 * deleting are allowed.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Rota;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.vendedor.validacao.ValidacaoVendedorTodos;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyEditText;

import java.util.List;
import java.util.Random;

public class actRotaLista extends actPesquisaPadrao<Rota> {
	
	/**
	 * Starts as a standalone field built in MapearCampos; ShowMyDialog replaces it with the field
	 * of each new dialog, so Salvar reads the text of the dialog shown last.
	 */
	MyEditText edtDescricaoDialog = null;
	Dialog dialog = null;
	/**
	 * SQLite id of the route being edited, set by EditarRegistro(int) and cleared after a
	 * successful save or when starting a new record.
	 */
	public Integer ID_REGISTRO = null;
	/**
	 * Edit and delete use the literal ids 47 and 57 in both onCreateContextMenu and
	 * onContextItemSelected, so those pairs must stay in step.
	 */
	private final int MN_VISUALIZAR_MAPA = 7554;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ActivityUtils.setContentView(this, R.layout.pesquisa);
			// MapearCampos binds the inherited views, so it must run before btnNovo is touched.
			MapearCampos();
			btnNovo.setVisibility(View.VISIBLE);
			Pesquisar();
			VinculaClickListener();
			inflarCabecalho();
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}		
	}

	@Override
	public void MapearCampos() {
		super.MapearCampos();
		btnMenuContexto.setVisibility(View.GONE);
		
		edtDescricaoDialog =  new MyEditText(this);
		edtDescricaoDialog.setRequired(true);

	}
	
	@Override
	public void onClick(View v) {

		Vendedor oVend = Util.getVendedorSelecionado();

		try {
			// Sets the flag on actRotaClientesLista before the base class handles the close
			// button.
			if (v.getId() == R.id.btnFechar)
				actRotaClientesLista.JaAbriuPesquisaRota = true;

			super.onClick(v);

			if (v.getId() == R.id.btnNovo) {
                if (oVend.getPermiteAdicionarRota()) {
                    // Novo cadastro: descarta uma edicao anterior nao concluida.
                    ID_REGISTRO = null;
                    ShowMyDialog(RString.obter(R.string.CadastrarRota), AcaoConfirma,
                            RString.obter(R.string.descricao_da_rota));
                } else {
                    ExibeMensagemToast(RString
                            .obter(R.string.configuracoes_nao_permitem_cadastrar_rotas));
                }
			}
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}
	}
	
	/**
	 * Builds a fresh Dialog on every call and keeps it in the dialog field so SalvarRegistro can
	 * dismiss it. The edit path passes a null hint.
	 */
	private void ShowMyDialog(String titulo, final View.OnClickListener AcaoConfirma, String hint) {
		
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 						
		dialog.setContentView(R.layout.my_dialog);
		
		Button btn_confirmar = (Button) dialog.findViewById(R.id.btnConfirmar);
		Button btn_cancelar = (Button) dialog.findViewById(R.id.btnCancelar);
		
		edtDescricaoDialog = (MyEditText)dialog.findViewById(R.id.edtDescricaoDialog);
		edtDescricaoDialog.setRequired(true);
		edtDescricaoDialog.setHint(hint);
		
		TextView label_titulo = (TextView)dialog.findViewById(R.id.tvTitulo);
		label_titulo.setText(titulo);
		
		
		btn_cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses; ID_REGISTRO keeps any id set for an edit until the next
				// new record or save.
				dialog.dismiss();
			}							
		});					

		dialog.show();	
				
		// Attached after show, which is fine because the listener only runs on a user click.
		btn_confirmar.setOnClickListener(AcaoConfirma);
	}
	
	private View.OnClickListener AcaoConfirma = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// An empty description shows an alert and leaves the dialog open.
			if (edtDescricaoDialog.isEmpty())
			{
				ExibeMensagemAlert(RString.obter(R.string.nao_preenchido, RString.obter(R.string.Descricao)));
				return;
			}
			Salvar();
		}
	};
	public void Salvar(){
		try {			
			new ValidacaoVendedorTodos().executar();		
			// With no edit in progress the lookup uses id -1; a null result makes SalvarRegistro
			// build a new Rota.
			SalvarRegistro(RotaDAO.getInstance().ListarById(ID_REGISTRO==null?-1:ID_REGISTRO));
			// The list refreshes even when SalvarRegistro failed, because it catches its own
			// exceptions.
			Pesquisar();
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}	
	}
	
	private void SalvarRegistro(Rota obj)
	{
		try {
			
			if (obj==null) {
				Random r = new Random();				
				obj = new Rota();
				obj.setCodigo(RotaDAO.getInstance().GetNextCodigoRota());
				obj.setCodVendedor(Util.getVendedorSelecionado().getCodigo());
				// Joins code, current millis and a random number as text, e.g. code 12, time T and
				// random 345 give "12" + T + "345".
				obj.setUniqueId("" + obj.getCodigo() + System.currentTimeMillis() + r.nextInt(1000000));
				obj.setAtivo(true);
			}			
			// Every save, new or edited, is flagged for export, and the description is stored in
			// upper case.
			obj.setPrecisaExportar(true);
			obj.setDescricao(edtDescricaoDialog.getTexttoUpper());
			RotaDAO
				.getInstance()
				.salvar(obj);

			// Reached only after salvar succeeds, so on failure the dialog stays open with the
			// text the user typed.
			dialog.dismiss();
			
			ID_REGISTRO = null;
		}
		catch (Exception e) {
			ExibeExceptionAlert(e);
		}
	}	

	private void EditarRegistro(Rota obj)
	{
		ShowMyDialog(RString.obter(R.string.edicao_de_rotas), AcaoConfirma, null);
		// Must follow ShowMyDialog, which reassigns edtDescricaoDialog to the new dialog's field.
		edtDescricaoDialog.setText(obj.getDescricao());
	}
	
	public void ExcluirRegistro(final int posicao) {

        Vendedor oVendSel = Util.getVendedorSelecionado();
		
		// Deleting is gated by the same flag as editing, not by the add flag.
		if(!oVendSel.getPermiteControlarRota()) {
			
			ExibeMensagemToast(RString.obter(R.string.configuracoes_nao_permitem_exclusao_rotas));
			return;
		}

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(RString.obter(R.string.excluir_registro));
		builder.setMessage(getString(R.string.DesejaExcluirRegistro));
		
		builder.setPositiveButton(R.string.Sim,new  DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// The row is read when the user confirms, using the position captured when the
					// menu opened.
					Rota obj = (Rota) getListView().getItemAtPosition(posicao);
					
					if (obj != null)
					{
						RotaDAO.getInstance().ExcluirRota(obj);
						ExibeMensagemToast(RString.obter(R.string.rota_excluida_sucesso));
						Pesquisar();
					}
				} catch (Exception e) {
					ExibeExceptionAlert(e);
				}
			
			}			
		});
		
		builder.setNegativeButton( R.string.Nao, null);
         
        builder.show();
	}
	
	private void VinculaClickListener() {
		//Clicar no item.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position, long id)
			{
				if (position>=0)
				{
					try {						
						
						Intent resultIntent = new Intent();
	
						Rota obj = (Rota) l.getItemAtPosition(position);

						// Salva selecao do usuario.
						Preferences.SavePreference(Preferences.Config.CodRotaDefault,obj.getUniqueId());

						// The caller gets the serialized Rota under this key together with
						// RESULT_OK.
						resultIntent.putExtra("br.com.fennofen.demander.dominio.sqlite.model.Rota", obj);
						setResult(RESULT_OK, resultIntent);
						finish();
	
					} catch (Exception e) {
						ExibeExceptionAlert(e);
					}					
				}
			}
		});		
	}	

	@Override
    protected void Pesquisar()
    {
    	try {
    		// The empty argument is ignored by doInBackground, which reads the search field
    		// itself.
    		new PesquisaTask().execute("");
		} catch (Exception e) {
			ExibeExceptionAlert(e);
		}    	
    }
	
    @Override
	public void onCreateContextMenu ( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(RString.obter(R.string.selecione_uma_acao));
		menu.add(Menu.NONE, 47, 1,RString.obter(R.string.editar_rota));
		menu.add(Menu.NONE, 57, 2,RString.obter(R.string.excluir_rota));
		menu.add(Menu.NONE, MN_VISUALIZAR_MAPA, 3,	RString.obter(R.string.visualizar_rota_mapa));
	}
    
    @Override	
	public boolean onContextItemSelected(MenuItem item) {
    	try
    	{    		
	       int itemId = item.getItemId();
	       // Gives the position of the long-pressed row, used by all three actions.
	       final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	       
	       switch (itemId) {  
	       case 47: {  
	    	   EditarRegistro(menuInfo.position);        	   
	           return true;
	       }
	       case 57: {  
	    	   ExcluirRegistro(menuInfo.position);
	    	   return true;
	       }
	       case MN_VISUALIZAR_MAPA: {  
	    	   ExibirRotaNoMapa(menuInfo.position);
	    	   return true;
	       }
	       default: {
	    	   return false;
	       }
	       }
	       
    	} catch (Exception e) {
    		ExibeExceptionAlert(e);
    	}
    	// Reached only when an action threw, including the missing-connection error from
    	// ExibirRotaNoMapa.
    	return false;
	}
    
    public void ExibirRotaNoMapa (int position) throws ETryedExceptionSemSentry {
		// The map screen needs a connection; the exception is caught and shown by
		// onContextItemSelected.
		if (!Util.TemConexaoInternet (this)){
			throw new ETryedExceptionSemSentry (RString.obter(R.string.verifique_conexao_internet));
		}
		
    	Rota obj = (Rota) getListView().getAdapter().getItem(position);
    	if (obj != null) {
	    	Intent visualizarMapa = new Intent(getApplicationContext(), actMapaRotaClientes.class);
	    	Bundle b = new Bundle();
			b.putSerializable("objrota", obj);
    		visualizarMapa.putExtras(b);
    		startActivity(visualizarMapa);
    	}
    }
	
	public void EditarRegistro(int position) {
		Vendedor oVend = Util.getVendedorSelecionado();
		if(oVend.getPermiteControlarRota()) {
			Rota obj = (Rota) getListView().getAdapter().getItem(position);
			if (obj != null){
                // The id is stored before the dialog opens so that a confirm updates this record
                // instead of creating one.
                ID_REGISTRO = obj.getSQLLiteId();
				EditarRegistro(obj);
			}
		} else {
			ExibeMensagemToast(RString.obter(R.string.configuracoes_nao_permitem_edicao_rotas));
		}
	}
    
	class RotaAdapter extends MyBaseAdapter<Rota>
	{
		public RotaAdapter(Context context, List<Rota> list) {
			// Passes the activity's handler to the base adapter, which calls montarViewRegistro
			// for each row.
			super(context, actRotaLista.this.handler, list);
		}	

		@Override
		protected int setViewResource() {
			return R.layout.row_rota;
		}

		@Override
		protected void montarViewRegistro() {
			try
			{
				TextView tvDescricao = (TextView) view.findViewById(R.id.tvDescricao);
				
				// A row layout without tvDescricao is skipped instead of failing.
				if (tvDescricao!=null) tvDescricao.setText(obj.getDescricao());
			}
			catch (Exception ex)
			{
				ExibeExceptionAlert(ex);
			}
		}
	}
	
	class PesquisaTask extends AsyncTask<String, Void, List<Rota>> {		
		
		@Override
		protected void onPreExecute() {
			OnPesquisaPreExecute();			
		}

		@Override
		protected void onPostExecute(List<Rota> result) {
			OnPesquisaPostExecute();
			// Binds the lista field, not result; both hold the same list, and after a failed load
			// it is the previous one.
			setListAdapter(new RotaAdapter(actRotaLista.this, lista));
		}

		@Override
		protected List<Rota> doInBackground(String... params) {
			try {
				// The search field is read from the background thread.
				String conteudoPesquisa = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
				lista = RotaDAO.getInstance().ListarRotaAtivo(conteudoPesquisa);
			} catch (Exception e) {
				// On failure lista is left unchanged and returned as it was.
				ExibirRunableException(e);
			}
			return lista;
		}		
	}

	@Override
	protected List<ItemActionMenu> MontarItensActionMenu() {
		// No action-menu items on this screen.
		return null;
	}
		
	@Override
	protected String getTituloTela() {
		return getString(R.string.ListaRota);
	}

	@Override
	protected int GetIDConfigTipoLista() {
		// This screen uses no list-type setting, so the three getters return 0.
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
}
