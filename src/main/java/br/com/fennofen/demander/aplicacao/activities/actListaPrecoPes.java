/*
 * Lets the user pick a price list and returns the chosen list's codigo and descricao to the caller
 * with RESULT_OK. The search combines the text in edtDescricao with codFilialUnidade,
 * uniqueIdCliente and codTipoPedido from the launching intent. It runs in PesquisaTask, passes the
 * DAO result through preencherRetornoSql, and binds lista to a ListaPrecoAdapter. Each row shows
 * the code and description, plus the minimum order value and the quantity limits only when the
 * list has them.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class actListaPrecoPes extends actPesquisaPadrao<ListaPreco>
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            ActivityUtils.setContentView(this,
                    R.layout.pesquisa);
            inflarCabecalho();
            MapearCampos();
            // The search runs asynchronously, so the item click listener is attached before any
            // rows appear, even though it is set up after this call.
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
        btnNovo.setVisibility(View.GONE);
    }

    private void VinculaClickListener()
    {
        getListView().setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {

                    public void onItemClick(AdapterView<?> parent, View view,
                                            int pos, long id)
                    {
                        try
                        {
                            // Guards against a negative position before the item is read from the
                            // adapter.
                            if (pos >= 0)
                            {
                                ListaPreco listaPrecoSel = ((ListaPreco) parent
                                        .getItemAtPosition(pos));

                                // Reuses the launching intent as the result, so the caller gets
                                // back its own extras, such as codFilialUnidade, along with codigo
                                // and descricao.
                                Intent intent = actListaPrecoPes.this.getIntent();
                                intent.putExtra("codigo",
                                        listaPrecoSel.getCodigo());
                                intent.putExtra("descricao",
                                        listaPrecoSel.getDescricao());

                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                        catch (Exception e)
                        {
                            ExibeExceptionAlert(e);
                        }
                    }

                });
    }


    class ListaPrecoAdapter extends MyBaseAdapter<ListaPreco>
    {

        public ListaPrecoAdapter(Context context, List<ListaPreco> items)
        {
            // The handler given to the base adapter is the one visible from the enclosing
            // activity.
            super(context, handler, items);
        }

        @Override
        protected int setViewResource()
        {
            return R.layout.row_lista_preco;
        }

        @Override
        protected void montarViewRegistro()
        {

            try
            {
                preencherTextView(view, R.id.tvCodigo, obj.getCodigo());
                preencherTextView(view, R.id.tvDescricao, obj.getDescricao());

                // Each optional line is shown or hidden explicitly on every bind, so a row's
                // visibility follows its own price list. The minimum value is put into the
                // Valor_minimo_X format string in currency form.
                if (obj.temValorMinimoPedido())
                {
                    preencherTextView(view, R.id.tvValorMinimo, String.format(RString.obter(R.string.Valor_minimo_X),obj.getValorMinimoPedidoEmFormatoMoeda()));
                    exibirView(view, R.id.tvValorMinimo);
                }
                else
                {
                    ViewUtils.naoExibirView((TextView) view.findViewById(R.id.tvValorMinimo));
                }

                if (obj.temLimiteQtdeConfigurado())
                {
                    preencherTextView(view, R.id.tvQuantidadeMinMax, obj.obterDescricaoQtdeMinimaMaxima());
                    exibirView(view, R.id.tvQuantidadeMinMax);
                }
                else
                {
                    ViewUtils.naoExibirView((TextView) view.findViewById(R.id.tvQuantidadeMinMax));
                }

            }
            catch (Exception e)
            {
                // A failure while filling a row is shown as an alert instead of escaping from the
                // adapter.
                ExibeExceptionAlert(e);
            }
        }

    }

    /**
     * All three list-type hooks return 0.
     */
    protected int GetIDConfigTipoLista()
    {
        return 0;
    }

    protected int GetResIdArrayTipoListagem()
    {
        return 0;
    }

    @Override
    protected int GetResArrayTipoListagem()
    {
        return 0;
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu()
    {
        return null;
    }

    @Override
    protected void Pesquisar()
    {
        try
        {
            new PesquisaTask().execute("");
        }
        catch (Exception e)
        {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<String, Void, List<ListaPreco>>
    {

        @Override
        protected void onPreExecute()
        {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<ListaPreco> doInBackground(String... s)
        {
            try
            {
                // With no selected seller the query is skipped, and an empty list is both stored
                // in lista and returned.
                if (Util.getVendedorSelecionado() == null)
                    return lista = new ArrayList<ListaPreco>();

                String descPesquisa = ValidadorDeCampoPesquisa
                        .validarConteudo(edtDescricao);
                String codFilialUnidade = getIntent().getStringExtra("codFilialUnidade");
                String uniqueIdCliente = getIntent().getStringExtra("uniqueIdCliente");
                // If the caller sends no codTipoPedido, 0 is passed to the DAO.
                int codTipoPedidoPrincipal = getIntent().getIntExtra("codTipoPedido", 0);

                RetornoListagem<ListaPreco> matriz = ListaPrecoDAO.getInstance().listar(descPesquisa, codFilialUnidade,uniqueIdCliente,codTipoPedidoPrincipal);

                // The DAO result reaches the screen only through preencherRetornoSql, because
                // lista, not matriz, is what gets returned and bound.
                preencherRetornoSql(matriz);
            }
            catch (Exception e)
            {
                ExibirRunableException(e);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<ListaPreco> result)
        {
            OnPesquisaPostExecute();
            // Binds lista rather than the result argument; if the search failed, whatever lista
            // held before is shown.
            setListAdapter(new ListaPrecoAdapter(actListaPrecoPes.this, lista));
        }

    }

    @Override
    protected String getTituloTela()
    {
        return getString(R.string.ListaPrecoPesquisa);
    }
}
