/*
 * Shows the payment methods as a searchable list and hands the tapped one back to the caller.
 * onCreate maps the views, starts the first search and only then binds the row tap. Each search
 * runs PesquisaTask, which builds a FiltroFormaPagamento from the search field and the launching
 * Intent's extras, queries FormaPagamentoDAO off the UI thread and shows the inherited lista
 * through FormaPagamentoAdapter. A tap writes the row's code and description into the launching
 * Intent and returns it with RESULT_OK.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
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
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.CondicaoPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.FiltroFormaPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.List;

/**
 * Selection list of the active payment methods. The optional extras narrow it as
 * FormaPagamentoDAO.listarFormasPagamento does: "uniqueID" (client), "codTipoPedido" (order type),
 * "codCondicaoPagamento" (payment condition), and
 * "PARAM_NAVEGACAO_SOMENTE_PERMITIDOS_PARA_REGISTRO_COBRANCA" (only the methods allowed for
 * registering a payment received). Tapping a row returns its "codigo" and "descricao".
 */
public class actFormaPagamentoPes extends actPesquisaPadrao<FormaPagamento> {

    /**
     * Key and value are the same text; the caller sends it as a boolean extra, and montarFiltro
     * reads an absent extra as false.
     */
    private static final String PARAM_NAVEGACAO_SOMENTE_PERMITIDOS_PARA_REGISTRO_COBRANCA = "PARAM_NAVEGACAO_SOMENTE_PERMITIDOS_PARA_REGISTRO_COBRANCA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapearCampos must come before Pesquisar because montarFiltro reads edtDescricao; any
        // exception stops the remaining steps and is shown as an alert.
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
            MapearCampos();
            Pesquisar();
            VinculaClickListener();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        // Both buttons exist only after super.MapearCampos, so they are hidden right after it;
        // this picker offers no new record and no context menu.
        btnNovo.setVisibility(View.GONE);
        btnMenuContexto.setVisibility(View.GONE);
    }

    private void VinculaClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                try {
                    FormaPagamento registro = (FormaPagamento) adapter.getItemAtPosition(position);
                    // The launching Intent is reused as the result, so the caller gets back its
                    // own extras, such as uniqueID and codTipoPedido, next to codigo and
                    // descricao.
                    Intent data = getIntent();
                    data.putExtra("codigo", registro.getCodigo());
                    data.putExtra("descricao", registro.getDescricao());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } catch (Exception e) {
                    ExibeExceptionAlert(e);
                }
            }
        });
    }

    /**
     * Called from doInBackground, so the three DAO lookups run off the UI thread. Each filter
     * field is set only when its extra is present: a caller that sends only uniqueID gets a filter
     * with a client but no order type and no payment condition.
     */
    private FiltroFormaPagamento montarFiltro() {
        Intent intent = getIntent();
        FiltroFormaPagamento filtro = new FiltroFormaPagamento()
                .setDescricao(ValidadorDeCampoPesquisa.validarConteudo(edtDescricao))
                .setSomentePermitidosRegistroCobranca(intent.getBooleanExtra(PARAM_NAVEGACAO_SOMENTE_PERMITIDOS_PARA_REGISTRO_COBRANCA, false));
        if (intent.hasExtra("uniqueID"))
            filtro.setCliente(ClienteDAO.getInstance().FindOneByUniqueId(intent.getStringExtra("uniqueID")));
        // The code is read as an int extra and looked up by the codTipoPedido column.
        if (intent.hasExtra("codTipoPedido"))
            filtro.setTipoPedido(ConfigTipoPedidoDAO.getInstance().FindOneByColunaValor("codTipoPedido", intent.getIntExtra("codTipoPedido", 0)));
        if (intent.hasExtra("codCondicaoPagamento"))
            filtro.setCondicaoPagamento(CondicaoPagamentoDAO.getInstance().FindOneByCodigo(intent.getStringExtra("codCondicaoPagamento")));
        return filtro;
    }

    @Override
    protected void Pesquisar() {
        try {
            // doInBackground ignores its params; the empty string only fills the varargs.
            new PesquisaTask().execute("");
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<String, Void, List<FormaPagamento>> {
        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<FormaPagamento> doInBackground(String... params) {
            try {
                // On failure the error goes to ExibirRunableException and the inherited lista is
                // still returned, so the screen shows whatever that list holds at that point.
                preencherRetornoSql(FormaPagamentoDAO.getInstance().listarFormasPagamento(montarFiltro()));
            } catch (Exception e) {
                ExibirRunableException(e);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<FormaPagamento> result) {
            // The result parameter is not used; the adapter is built over the inherited lista.
            OnPesquisaPostExecute();
            setListAdapter(new FormaPagamentoAdapter(actFormaPagamentoPes.this, lista));
        }
    }

    class FormaPagamentoAdapter extends MyBaseAdapter<FormaPagamento> {

        FormaPagamentoAdapter(Context context, List<FormaPagamento> lista) {
            super(context, handler, lista);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_condicao_and_forma_pagamento;
        }

        @Override
        protected void montarViewRegistro() {
            ViewUtils.preencherTextView((TextView) view.findViewById(R.id.tvCodigo), obj.getCodigo());
            ViewUtils.preencherTextView((TextView) view.findViewById(R.id.tvDescricao), obj.getDescricao());

            // A minimum of zero means there is none.
            if (obj.getValorMinimoPedido() != null && obj.getValorMinimoPedido() != 0)
                ViewUtils.preencherTextView((TextView) view.findViewById(R.id.tvValorMinimo), RString.obter(R.string.Valor_minimo_X, obj.getValorMinimoPedidoEmFormatoMoeda()));
            else
                ViewUtils.ocultarView(view.findViewById(R.id.tvValorMinimo));

            // A negative percentage is a discount (green), a positive one interest (red).
            if (obj.temJuros()) {
                // Only methods with interest get a percentage; for the others tvPercent is left as
                // the layout has it.
                TextView tvPercent = view.findViewById(R.id.tvPercent);
                tvPercent.setTextColor(getResources().getColor(obj.getPercJurosDesconto() < 0 ? R.color.verde : R.color.vermelho));
                ViewUtils.preencherTextView(tvPercent, FormaPagamento.montarDescricaoJuros(obj.getPercJurosDesconto()));
            }
        }
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.FormaPagamento);
    }

    /**
     * This and the next two return 0, and MontarItensActionMenu returns null: the screen declares
     * no list-type configuration and no action menu items.
     */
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
    protected List<ItemActionMenu> MontarItensActionMenu() {
        return null;
    }
}
