/*
 * Lists goal-tracking records for one client, whose code arrives in the COD_CLIENTE intent extra.
 * Each row shows the target, the amount reached, the gap between them and a percentage bar.
 * Pesquisar starts a PesquisaTask. The task loads lista in the background from
 * MetaAcompanhamentoDAO.obterListaParaUmGrafico, or gives an empty list when no seller is
 * selected, and onPostExecute binds an OpcoesMetaPerspectivaAdapter to lista.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaAcompanhamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.MetaAcompanhamento;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.ui.MyPbPercent;
import br.com.fennofen.framework.util.Formatacao;

import java.util.ArrayList;
import java.util.List;

public class actListaMetaCliente extends actPesquisaPadrao<MetaAcompanhamento>
{
    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper. It is
     * handed to each adapter built in onPostExecute.
     */
    private Handler handler = new Handler();

    private String codCliente;
    /**
     * Intent extra key that the launching screen uses to pass the client code read in onCreate.
     */
    public static final String COD_CLIENTE = "COD_CLIENTE";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
            MapearCampos();
            btnNovo.setVisibility(View.GONE);
            // read before the search starts, the background task uses it
            codCliente = getIntent().getStringExtra(COD_CLIENTE);
            Pesquisar();
            linearFiltro.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            ExibeExceptionAlert(e);
        }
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

    class PesquisaTask extends AsyncTask<String, Void, List<MetaAcompanhamento>>
    {

        @Override
        protected void onPreExecute()
        {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<MetaAcompanhamento> doInBackground(String... s)
        {
            try
            {
                // Without a selected seller no query runs and the screen shows an empty list.
                if (Util.getVendedorSelecionado() == null)
                {
                    lista = new ArrayList<>();
                    return lista;
                }

                lista = MetaAcompanhamentoDAO.getInstance().obterListaParaUmGrafico(codCliente);
            } catch (Exception e)
            {
                // On failure the error is reported and lista keeps its previous value, which is
                // then returned and bound.
                ExibirRunableException(e);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<MetaAcompanhamento> result)
        {
            OnPesquisaPostExecute();
            // Binds lista rather than result; both refer to the same list on the normal path.
            setListAdapter(new OpcoesMetaPerspectivaAdapter(actListaMetaCliente.this,handler, lista));
        }
    }


    class OpcoesMetaPerspectivaAdapter extends MyBaseAdapter<MetaAcompanhamento>
    {
        public OpcoesMetaPerspectivaAdapter(Context context, Handler _handler, List<MetaAcompanhamento> items)
        {
            super(context, _handler, items);
        }

        @Override
        protected int setViewResource()
        {
            return R.layout.row_meta;
        }

        @Override
        protected void montarViewRegistro()
        {

            double vlrMeta = obj.getValorMeta();
            double vlrMetaAtingida = obj.getValorMetaAtingida();
            // Reached minus target: target 1000 and reached 1200 give 200, while reached 800 gives
            // -200.
            double vlrDiferenca = obj.getValorMetaAtingida() - obj.getValorMeta();

            // trataDiferenca turns the gap into a positive amount and, when the goal was passed,
            // switches the label to superado_em. So -200 becomes 200 with the default label, and
            // 200 stays 200 with the "exceeded" label.
            vlrDiferenca = trataDiferenca(vlrDiferenca);

            preencheRowMeta(vlrMeta,vlrMetaAtingida,vlrDiferenca);
            preencheProgressMeta(vlrMeta,vlrMetaAtingida);

        }

        private void preencheProgressMeta(double vlrMeta, double vlrMetaAtingida)
        {
            // Percentage reached: 800 of 1000 gives 80. Only NaN is filtered, so a target of 0
            // with 0 reached skips the bar. A target of 0 with a positive amount reached gives
            // Infinity, which is passed on.
            double pcMeta = vlrMetaAtingida / vlrMeta * 100;
            if (!Double.isNaN(pcMeta) ) {
                MyPbPercent barra = (MyPbPercent) view.findViewById(R.id.pgBarPercent);
                barra.incrementaProgress(pcMeta, false);
            }
        }

        private void preencheRowMeta(double vlrMeta, double vlrMetaAtingida, double vlrRestante)
        {
            // Sets a transparent background on every row as it is filled.
            view.setBackgroundColor(getResources()
                    .getColor(android.R.color.transparent));

            preencherTextView(view, R.id.tvDescRegistro, obj.getIdentificador() + " - " + obj.getDescricao());

            preencherTextView(view, R.id.tvValorMeta,
                    Formatacao.FormatarMoeda(vlrMeta));
            preencherTextView(view, R.id.tvValorAtingido,
                    Formatacao.FormatarMoeda(vlrMetaAtingida));
            preencherTextView(view, R.id.tvQtdRestante,
                    Formatacao.FormatarMoeda(vlrRestante));
        }

        private double trataDiferenca(double vlrRestante)
        {
            // The test is strictly greater than zero, so a goal met exactly keeps the default
            // label.
            if(vlrRestante > 0)
            {
                preencherTextView(view, R.id.tvRestante, RString.obter(R.string.superado_em));
                return  vlrRestante;
            }
            else
            {
                return vlrRestante * -1;
            }
        }

    }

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
        return getString(R.string.metas_do_cliente);
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu()
    {
        // Returns null instead of a list of action menu items.
        return null;
    }

}
