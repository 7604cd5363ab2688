/*
 * Shows a searchable list of DcObject rows from BairroDAO and returns the tapped row's description
 * to the screen that started it. onCreate loads the shared search layout, maps fields, hides the
 * new-record button, starts a search and then binds the row click. Each search runs a
 * PesquisaTask. Its background step reads the typed filter, plus the city and route flag from the
 * launching intent, and asks BairroDAO for rows. It stores them in the inherited lista field,
 * which onPostExecute wraps in DcObjectAdapter. A row tap puts the description into the result and
 * closes the screen.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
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
import br.com.fennofen.demander.dominio.sqlite.DAO.BairroDAO;
import br.com.fennofen.demander.dominio.sqlite.model.DcObject;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;

import java.util.List;

public class actListagemBairros extends actPesquisaPadrao<DcObject>
{
    
    /**
     * This screen supplies no listing-type resources or list-type setting, so this hook and the
     * next two all return 0.
     */
    @Override
    protected int GetResIdArrayTipoListagem() {
        return 0;
    }
    
    @Override
    protected int GetResArrayTipoListagem() {
        return 0;
    }
    
    @Override
    protected int GetIDConfigTipoLista() {
        return 0;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // The layout, header and field mapping come first; btnNovo is hidden only after
            // MapearCampos has run.
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
            MapearCampos();
            btnNovo.setVisibility(View.GONE);
            Pesquisar();
            VinculaClickListener();
        }
        catch (Exception e)
        {
            ExibeExceptionAlert(e);
        }
    }
    
    @Override
    protected void MapearCampos()
    {
        super.MapearCampos();
        
        btnMenuContexto.setVisibility(View.GONE);
    }
    
    private void VinculaClickListener()
    {
        getListView().setOnItemClickListener((parent, clickedView, position, id) ->
        {
            // Only a non-negative position is read from the adapter view.
            if (position >= 0)
            {
                try
                {
                    DcObject auxItem = (DcObject) parent.getItemAtPosition(position);
                    
                    // The result reuses the intent that started this screen, so the caller gets
                    // back its own extras, such as CIDADE, along with descricao.
                    Intent returnIntent = getIntent();

                    returnIntent.putExtra("descricao", auxItem.getDescricao());

                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
                catch (Exception e)
                {
                    ExibeExceptionAlert(e);
                }
            }
        });
    }
    
    @Override
    protected void Pesquisar()
    {
        try
        {
            // A new PesquisaTask is built on every call because an AsyncTask instance can be
            // executed only once; the empty string argument is not read by doInBackground.
            PesquisaTask pesquisa = new PesquisaTask();
            pesquisa.execute("");
        }
        catch (Exception e)
        {
            ExibeExceptionAlert(e);
        }
    }
    
    @Override
    protected String getTituloTela()
    {
        return getString(R.string.BairroPesquisa);
    }
    
    @Override
    protected List<ItemActionMenu> MontarItensActionMenu()
    {
        // No action menu items are offered; null is returned rather than an empty list.
        return null;
    }
    
    /**
     * Binds each DcObject to row_descricao: the code view is hidden and only the description is
     * shown, and a null description leaves the TextView's text as it was.
     */
    class DcObjectAdapter extends MyBaseAdapter<DcObject>
    {
        public DcObjectAdapter(Context context, List<DcObject> list)
        {
            super(context, handler, list);
        }
        
        @Override
        protected void montarViewRegistro()
        {
            try
            {
                TextView tvCodigo = view.findViewById(R.id.tvCodigo);
                if (tvCodigo != null)
                {
                    tvCodigo.setVisibility(View.GONE);
                }
                
                TextView tvDescricao = view.findViewById(R.id.tvDescricao);
                if (tvDescricao != null)
                {
                    if (obj.getDescricao() != null)
                        tvDescricao.setText(obj.getDescricao());
                }
            }
            catch (Exception e)
            {
                ExibeExceptionAlert(e);
            }
        }
        
        @Override
        protected int setViewResource()
        {
            return R.layout.row_descricao;
        }
    }
    
    class PesquisaTask extends AsyncTask<String, Void, List<DcObject>>
    {
        @Override
        protected void onPreExecute()
        {
            OnPesquisaPreExecute();
        }
        
        @Override
        protected void onPostExecute(List<DcObject> result)
        {
            // Reads the lista field that doInBackground assigned instead of the result parameter;
            // if lista is still null, for example after a failed first query, no adapter is
            // installed.
            OnPesquisaPostExecute();
            if (lista != null)
                setListAdapter(new DcObjectAdapter(actListagemBairros.this, lista));
        }
        
        @Override
        protected List<DcObject> doInBackground(String... params)
        {
            try
            {
                // The filter text comes from edtDescricao through ValidadorDeCampoPesquisa and is
                // read here off the UI thread.
                String parBusca = ValidadorDeCampoPesquisa
                                .validarConteudo(edtDescricao);
                
                //------ Verifica se exibe todos os bairros ou somente os das cidades na rota
                boolean isFiltrarBairrosDeCidadesNaRota = getIntent().getBooleanExtra("isFiltrarBairrosDeCidadesNaRota",
                                                                                      false);
                // CIDADE is passed to the DAO as given, null included when the caller did not set
                // it; the route flag defaults to false when absent.
                String cidade = getIntent().getStringExtra("CIDADE");
                
                lista = BairroDAO.getInstance()
                                 .ListarBairrosDaCidade(cidade, Util.getVendedorSelecionado(), parBusca, isFiltrarBairrosDeCidadesNaRota);
                
            }
            catch (Exception e)
            {
                // On failure the error goes to ExibirRunableException, and lista keeps its
                // previous value, which is then returned.
                ExibirRunableException(e);
            }
            return lista;
        }
    }
    
}
