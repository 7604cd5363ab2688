package br.com.fennofen.demander.aplicacao.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.tasks.AlertaVencimentoLoteTask;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.produto.FiltroProdutoListagem;
import br.com.fennofen.framework.ui.MyEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The active products of the price list of the order being edited (all of them for a picker,
 * "modoPesquisa" of the activity, which a tap answers), filtered by what is typed, each
 * with the alert of its lot nearest to expiry. A tap hands the product's code to the hosting activity (Callbacks); with setActivateOnItemClick
 * the tapped row stays marked, as the list pane of the split search.
 */
public class frgProdutoLista extends ListFragment {

    public interface Callbacks {
        void onSelecionarProduto(String id);
    }

    /**
     * The search was opened to add items to the order ("modoPesquisaAddItem" of the activity).
     */
    public static boolean MODO_PESQUISA_ADD_ITEM = false;

    private Callbacks callbacks;
    private MyEditText edtDescricao;
    private PesquisaTask pesquisaTask;
    private final Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks)
            callbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MODO_PESQUISA_ADD_ITEM = requireActivity().getIntent().getBooleanExtra("modoPesquisaAddItem", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_produto_lista, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edtDescricao = view.findViewById(R.id.edtDescricao);
        edtDescricao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pesquisar();
            }
        });
        pesquisar();
    }

    /**
     * Keeps the tapped row marked.
     */
    public void setActivateOnItemClick() {
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Produto produto = (Produto) listView.getItemAtPosition(position);
        if (produto != null && modoPesquisa()) {
            requireActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("codigo", produto.getCodigo()).putExtra("descricao", produto.getDescricao()));
            requireActivity().finish();
            return;
        }
        if (callbacks != null && produto != null)
            callbacks.onSelecionarProduto(produto.getCodigo());
    }

    /**
     * Opened as a picker ("modoPesquisa" of the activity): a tap answers the product's code and description.
     */
    private boolean modoPesquisa() {
        return requireActivity().getIntent().getBooleanExtra("modoPesquisa", false);
    }

    /**
     * A search still running is cancelled, so an older result never replaces a newer one.
     */
    private void pesquisar() {
        if (pesquisaTask != null)
            pesquisaTask.cancel(true);
        pesquisaTask = new PesquisaTask(ValidadorDeCampoPesquisa.validarConteudo(edtDescricao));
        pesquisaTask.execute();
    }

    private class PesquisaTask extends AsyncTask<Void, Void, List<Produto>> {
        private final String descricao;
        private Exception erro;

        PesquisaTask(String descricao) {
            this.descricao = descricao;
        }

        @Override
        protected List<Produto> doInBackground(Void... voids) {
            try {
                // as a picker outside an order (the goals' filter) there is no price list: every active product
                if (modoPesquisa())
                    return ProdutoDAO.getInstance().ListarSomenteAtivos(descricao);
                return ProdutoDAO.getInstance().listarTodosAtivos(new FiltroProdutoListagem()
                        .setDescricao(descricao)
                        .setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco())
                        .setCodGrupoProduto("")
                        .setCampoOrdenacao("")
                        .setConfiguracaoDefiltro(ProdutoDAO.FILTRO_PADRAO)
                        .setSegmento("")
                        .setFilialUnidade(null)).getLista();
            } catch (Exception e) {
                erro = e;
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<Produto> produtos) {
            if (!isAdded())
                return;
            if (erro != null)
                MetodosBaseActivity.ExibeExceptionAlert(getActivity(), erro);
            setListAdapter(new ProdutoAdapter(requireContext(), produtos));
        }
    }

    private class ProdutoAdapter extends MyBaseAdapter<Produto> {
        ProdutoAdapter(Context context, List<Produto> produtos) {
            super(context, handler, produtos);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_produto_lista;
        }

        @Override
        protected void montarViewRegistro() {
            preencherTextView(view, R.id.tvCodigo, obj.getCodigo());
            preencherTextView(view, R.id.tvDescricao, obj.getDescricao());
            new AlertaVencimentoLoteTask(view.findViewById(R.id.imgVencimento)).execute(obj);
        }
    }
}
