/*
 * Lists the orders that PedidoDAO.ListarPrecisaExportar returns, each row with a checkbox whose
 * state is written to the order with liberarPedidoParaExportacao and saved at once. onCreate
 * builds the screen and calls Pesquisar, which starts a PesquisaTask: the query runs in the
 * background into the inherited lista field, and onPostExecute binds a PedidoAdapter to that list.
 * The two action menu items set or clear the flag on every listed order, save each one, and then
 * search again so the rows show the stored state. Closing the screen always reports RESULT_OK with
 * no data.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import java.util.ArrayList;
import java.util.List;

public class actListPedidoPendentes extends actPesquisaPadrao<Pedido>
{
    /**
     * Latest search task, kept so that a new Pesquisar call can cancel one still running before it
     * starts another.
     */
    private PesquisaTask threadPesquisa;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // The layout must be set first, because inflarCabecalho, MapearCampos and
            // ajustarCampos look up or change views in it, and the search comes last, once the
            // list view exists.
            ActivityUtils.setContentView(this,
                    R.layout.pesquisa);
            inflarCabecalho();
            MapearCampos();
            ajustarCampos();
            ExibeLinearLayout();
            Pesquisar();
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
        imgTipoLista.setVisibility(View.GONE);
    }

    /**
     * Hides the filter area and turns the close button into an advance button with a check icon on
     * its left.
     */
    private void ajustarCampos()
    {
        linearFiltro.setVisibility(View.GONE);

        btnFechar.setText(R.string.Avancar);
        Drawable img = getResources().getDrawable(
                R.drawable.check);
        // setCompoundDrawables draws the drawable at its own bounds, so without these 50 by 50
        // bounds the icon would have no size and would not show.
        img.setBounds(0, 0, 50, 50);

        btnFechar.setCompoundDrawables(img, null, null, null);
    }

    /**
     * Inflates the top_exportar_pedido layout as a child of the llGradeMatriz container, because a
     * root view is passed.
     */
    protected void ExibeLinearLayout()
    {
        LinearLayout linearMenu = (LinearLayout) findViewById(R.id.llGradeMatriz);
        View.inflate(this,
                R.layout.top_exportar_pedido, linearMenu);
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu()
    {
        List<ItemActionMenu> lstOpcoes = new ArrayList<ItemActionMenu>();
        lstOpcoes.add(new ItemActionMenu(
                RString.obter(R.string.MarcarTodos),
                this::marcarTodosPedidos)
        );
        lstOpcoes.add(new ItemActionMenu(
                RString.obter(R.string.DesmarcarTodos),
                this::desmarcarTodosPedidos)
        );

        return lstOpcoes;
    }

    /**
     * Runs the same query as the search, clears the export flag on each order, saves each one on
     * the calling thread, then reloads the list. If the query returns an empty list, nothing is
     * saved and only the reload happens.
     */
    private void desmarcarTodosPedidos()
    {
        List<Pedido> listaPedido = PedidoDAO.getInstance().ListarPrecisaExportar();

        for (Pedido pedido : listaPedido)
        {
            pedido.liberarPedidoParaExportacao(false);
            PedidoDAO.getInstance().salvar(pedido);
        }

        Pesquisar();
    }

    /**
     * Mirror of desmarcarTodosPedidos: sets the flag on every order from the same query, saves
     * each one, then reloads so every checkbox shows as checked.
     */
    private void marcarTodosPedidos()
    {
        List<Pedido> listaPedido = PedidoDAO.getInstance().ListarPrecisaExportar();

        for (Pedido pedido : listaPedido)
        {
            pedido.liberarPedidoParaExportacao(true);
            PedidoDAO.getInstance().salvar(pedido);
        }

        Pesquisar();
    }

    @Override
    public void finish()
    {
        // The result is RESULT_OK with no data intent on every path that ends in finish, including
        // the back button.
        setResult(RESULT_OK, null);
        super.finish();
    }

    @Override
    protected void Pesquisar()
    {
        try
        {
            if (threadPesquisa != null)
            {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a search
                // that was replaced never sets the adapter.
                threadPesquisa.cancel(true);
            }
            threadPesquisa = new PesquisaTask();
            threadPesquisa.execute();
        }
        catch (Exception e)
        {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * The order comes from the tag that montarViewRegistro puts on the checkbox, and the box's
     * current checked state is saved as its export flag. Any failure in the cast or the save is
     * shown as an alert.
     */
    private void mudaFlagExportar(CheckBox checkBox)
    {
        try
        {
            Pedido pedido = (Pedido) checkBox.getTag();
            pedido.liberarPedidoParaExportacao(checkBox.isChecked());
            PedidoDAO.getInstance().salvar(pedido);
        }
        catch (Exception e)
        {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<String, Void, List<Pedido>>
    {

        @Override
        protected void onPreExecute()
        {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<Pedido> doInBackground(String... unusedParams)
        {
            // The task's parameters are ignored. The result is also stored in the activity's lista
            // field, because onPostExecute reads that field and not its result argument.
            lista = PedidoDAO.getInstance().ListarPrecisaExportar();
            return lista;
        }

        @Override
        protected void onPostExecute(List<Pedido> result)
        {
            OnPesquisaPostExecute();
            if (lista != null)
            {
                setListAdapter(new PedidoAdapter(actListPedidoPendentes.this,
                        lista));
            }
        }

    };

    /**
     * montarViewRegistro fills the inherited view for the inherited obj, one order per row. The
     * handler passed to the base comes from the enclosing activity.
     */
    class PedidoAdapter extends MyBaseAdapter<Pedido>
    {

        public PedidoAdapter(Context context, List<Pedido> items)
        {
            super(context, handler, items);
        }

        @Override
        protected int setViewResource()
        {
            return R.layout.row_pedido_pedente;
        }

        @Override
        protected void montarViewRegistro()
        {
            // Joins the order type description, the R.string.n text and the order number, for
            // example "<type> - <n text> 123".
            preencherTextView(
                    view,
                    R.id.NumPedido,
                    obj.getDescricaoTipoPedido()  + " - "
                            + String.format(
                            "%s %s",
                            RString.obter(R.string.n),
                            obj.getNumPedido()));

            preencherTextView(view, R.id.DtPedido,
                    Data.DateToStr(obj.getDataEmissao()));

            // The client is optional, so with no client the tvCliente text is not set here.
            if(obj.getCliente() != null)
            {
                preencherTextView(view, R.id.tvCliente, obj.getCliente().getNomeFantasia());
            }

            preencherTextView(view, R.id.VlrPedido,
                    Formatacao.FormatarMoeda(obj
                            .getValorProdutosComDescAcres()));

            final CheckBox cbExportar = (CheckBox) view
                    .findViewById(R.id.cbExportar);

            // Only a true sync flag changes the box; a false flag leaves the checkbox in whatever
            // state it already has.
            if (obj.isSincronizar())
                cbExportar.setChecked(true);

            // Reads the requirement configured for screen key "actPedidoCad" and field
            // "cbEnviarPedidoNaProximaSincronizacao".
            final int obrigatoriedadeCampo = ObrigatoriedadeCampo
                    .getObrigatoriedade("actPedidoCad",
                            "cbEnviarPedidoNaProximaSincronizacao");

            // OBRIGATORIO and NAO_UTILIZADO lock the checkbox. Any other value leaves it editable.
            cbExportar
                    .setEnabled(!(obrigatoriedadeCampo == ObrigatoriedadeCampo.NAO_UTILIZADO
                            || obrigatoriedadeCampo == ObrigatoriedadeCampo.OBRIGATORIO));

            // mudaFlagExportar reads this tag to find which order to update.
            cbExportar.setTag(obj);

            cbExportar
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView,
                                boolean isChecked)
                        {
                            mudaFlagExportar((CheckBox) buttonView);
                        }
                    });


            // Tapping anywhere on the row toggles the checkbox unless it is locked. setChecked also fires the listener
            // above, which saves the order as well as the call below.
            view.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    CheckBox cbExportar = (CheckBox) view
                            .findViewById(R.id.cbExportar);

                    if (!cbExportar.isEnabled())
                        return;

                    if (cbExportar.isChecked())
                        cbExportar.setChecked(false);
                    else
                        cbExportar.setChecked(true);

                    mudaFlagExportar(cbExportar);
                }
            });
        }

    };

    /**
     * All three list-type hooks return 0, and the list-type icon is hidden in MapearCampos.
     */
    @Override
    protected int GetIDConfigTipoLista()
    {
        return 0;
    }

    @Override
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
    protected String getTituloTela()
    {
        return getString(R.string.PedidosPendentes);
    }
}
