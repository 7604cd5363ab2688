/*
 * Shows a searchable list of Cidade records and returns the tapped one's codigo and descricao to
 * the screen that started it. onCreate loads the shared search layout and maps fields with the new
 * and context-menu buttons hidden. It then starts a search and binds the row click. PesquisaTask
 * picks one of several CidadeDAO queries from the launching intent's extras and a static flag of
 * actEnderecoEntregaCad. It stores the rows in the inherited lista field and, back on the UI
 * thread, wraps them in CidadeAdapter.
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
import br.com.fennofen.demander.dominio.sqlite.DAO.CidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.OportunidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cidade;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.Consts;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

import java.util.List;

public class actListagemCidades extends actPesquisaPadrao<Cidade>
{
    
    /**
     * This screen uses no listing-type resources, so this hook and the next two all return 0.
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
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
            MapearCampos();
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
        // The buttons are hidden only after super.MapearCampos() has run, so the base mapping must
        // stay first.
        super.MapearCampos();
        btnNovo.setVisibility(View.GONE);
        btnMenuContexto.setVisibility(View.GONE);
    }
    
    private void VinculaClickListener()
    {
        getListView().setOnItemClickListener((parent, clickedView, position, id) ->
        {
            if (position >= 0)
            {
                try
                {
                    Cidade auxItem = (Cidade) parent.getItemAtPosition(position);
                    
                    // The result reuses the launching intent, so the caller receives its own
                    // extras, such as cadastroCidade or listartTodas, along with codigo and
                    // descricao.
                    Intent returnIntent = getIntent();
                    returnIntent.putExtra("codigo", auxItem.getCodigo());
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
            // A fresh PesquisaTask is needed on each call because an AsyncTask instance can be
            // executed only once; the empty string argument is not read.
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
        return getString(R.string.CidadePesquisa);
    }
    
    @Override
    protected List<ItemActionMenu> MontarItensActionMenu()
    {
        // No action menu items are offered; null is returned rather than an empty list.
        return null;
    }
    
    /**
     * Fills row_padrao with the city code and with the description, followed by the UF when one is
     * set; a null code or description leaves the matching TextView unchanged.
     */
    class CidadeAdapter extends MyBaseAdapter<Cidade>
    {
        public CidadeAdapter(Context context, List<Cidade> list)
        {
            super(context, handler, list);
        }
        
        @Override
        protected void montarViewRegistro()
        {
            try
            {
                TextView tvCodigo = (TextView) view.findViewById(R.id.tvCodigo);
                if (tvCodigo != null)
                {
                    if (obj.getCodigo() != null)
                        tvCodigo.setText(obj.getCodigo());
                }
                
                TextView tvDescricao = (TextView) view.findViewById(R.id.tvDescricao);
                if (tvDescricao != null)
                {
                    // For example, description Campinas with UF SP shows "Campinas - SP", while an
                    // empty UF shows just "Campinas".
                    if (obj.getDescricao() != null)
                        tvDescricao.setText(obj.getDescricao() + (Util.isEmpty(obj.getUf()) ? "" : " - " + obj
                                        .getUf()));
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
            return R.layout.row_padrao;
        }
    }
    
    class PesquisaTask extends AsyncTask<String, Void, List<Cidade>>
    {
        @Override
        protected void onPreExecute()
        {
            OnPesquisaPreExecute();
        }
        
        @Override
        protected void onPostExecute(List<Cidade> result)
        {
            // Uses the lista field rather than the result parameter; if the query failed before
            // lista was ever assigned, no new adapter is set.
            OnPesquisaPostExecute();
            if (lista != null)
                setListAdapter(new CidadeAdapter(actListagemCidades.this, lista));
        }
        
        @Override
        protected List<Cidade> doInBackground(String... params)
        {
            try
            {
                // The filter text is read from edtDescricao through ValidadorDeCampoPesquisa, off
                // the UI thread.
                String parBusca = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
                
                Intent intent = actListagemCidades.this.getIntent();
                // Extras are checked in a fixed order: the route flag wins over
                // listarCidadesComOportunidades, and the remaining extras matter only when both
                // are absent or false.
                if (intent.getBooleanExtra("listarCidadesDosClientesDaRota", false))
                {
                    // The ExibirTodosClientesRota preference is passed as both boolean arguments
                    // of the route query. The query also gets the default route code, the
                    // configured days for hiding route clients and an empty last argument.
                    boolean isAtualCarga = Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirTodosClientesRota);
                    
                    String codRotaUsuario = Preferences.getPreference(Preferences.Config.CodRotaDefault);
                    int qtdDiasOcultarClientes = ConfiguracoesAdicionais.getInstance()
                                                                        .obterValorDiasOcultarClienteRota();
                    
                    lista = CidadeDAO.getInstance()
                                     .ListarCidadesComClientesNaRota(parBusca,
                                                                     codRotaUsuario,
                                                                     qtdDiasOcultarClientes,
                                                                     isAtualCarga,
                                                                     isAtualCarga,
                                                                     "");
                }
                else
                {
                    if (intent.getBooleanExtra("listarCidadesComOportunidades", false))
                    {
                        // Builds an SQL fragment that limits cid.codigo to the city codes
                        // OportunidadeDAO reports, formatted by ListUtils.listaIntEmStringSql. It
                        // is passed to listarCidadesAtivasComClientes with true as the last
                        // argument.
                        String cidadesOportunidades = " AND cid.codigo IN ( " + ListUtils
                                        .listaIntEmStringSql(OportunidadeDAO.getInstance()
                                                                            .obterCodCidadesOportunidades()) + " ) ";
                        lista = CidadeDAO.getInstance()
                                         .listarCidadesAtivasComClientes(parBusca, cidadesOportunidades, true);
                    }
                    else
                    {
                        // A missing cadastroCidade extra is turned into an empty string so the
                        // isEmpty check below never sees null.
                        String cadastroCidadeStr = intent.getStringExtra("cadastroCidade");
                        final boolean listarTodas = intent.getBooleanExtra("listartTodas", false);
                        boolean usarPoliticaCidadeVendedor = intent.getBooleanExtra(Consts.USAR_POLITICA_CIDADE_VENDEDOR, false);
                        boolean clientesCidadesAtivas = intent.getBooleanExtra("clientesCidadesAtivas", false);
                        
                        if (cadastroCidadeStr == null)
                        {
                            cadastroCidadeStr = "";
                        }
                        
                        // cidadesAtivas is true only when listartTodas is false and
                        // actEnderecoEntregaCad.IS_CAD_ENDERECO_ENTREGA is false; if either is
                        // true, the search goes to ListarSomenteAtivos.
                        final boolean cidadesAtivas = !listarTodas && !actEnderecoEntregaCad.IS_CAD_ENDERECO_ENTREGA;
                        if (cidadesAtivas)
                        {
                            // With no city code, listarCidadesAtivasComClientes runs with no extra
                            // SQL and the clientesCidadesAtivas extra; with a code,
                            // listarCidadesAtivasEAtual receives it as an int.
                            if (cadastroCidadeStr.isEmpty())
                            {
                                lista = CidadeDAO.getInstance()
                                                 .listarCidadesAtivasComClientes(parBusca, null, clientesCidadesAtivas);
                            }
                            else
                            {
                                // For example, "12" becomes 12, while a non-numeric value makes
                                // parseInt throw NumberFormatException; the catch below reports
                                // that and leaves lista unchanged.
                                int codigo = Integer.parseInt(cadastroCidadeStr);
                                lista = CidadeDAO.getInstance()
                                                 .listarCidadesAtivasEAtual(codigo, parBusca, usarPoliticaCidadeVendedor);
                            }
                        }
                        else
                        {
                            lista = CidadeDAO.getInstance().ListarSomenteAtivos(parBusca, usarPoliticaCidadeVendedor);
                        }
                    }
                }
                
            }
            catch (Exception e)
            {
                // Any failure, including a DAO error, is reported through ExibirRunableException;
                // lista then still holds its earlier value and is returned as it is.
                ExibirRunableException(e);
            }
            
            return lista;
        }
    }
}
