/*
 * Lists the price-list entries for one product and returns the chosen one to the screen that
 * opened it. onCreate reads the product from the launching intent's "produto" extra and shows it
 * in the header. It then runs a background search that asks ProdutoDAO for products by that
 * product's code and the current order's customer code. The results fill the list through an
 * adapter that shows each row's price and its price list. Tapping a row puts the product, that
 * row's price and price-list code into the result intent and closes with RESULT_OK.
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
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPreco;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.util.Formatacao;

import java.util.List;

public class actOutrosPrecosLista extends actPesquisaPadrao<Produto> implements View.OnClickListener {

    private TextView tvDescricao;

    private AsyncTask<String, Void, List<Produto>> taskPesquisa = null;
    private Produto produto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setContentView(this, R.layout.outros_precos_lista);

        inflarCabecalho();
        mapearCampos();
        // Must run before Pesquisar, because the background search reads the code of the produto
        // field set here.
        obterProdutoParaCabecalho();

        Pesquisar();

        vinculaClickListener();
        vincularEventoRolagem();
        vincularEventoDoBotaoFechar();
    }

    private void vincularEventoDoBotaoFechar() {
        btnFechar.setOnClickListener(view -> {
            finish();
        });
    }

    private void mapearCampos() {
        tvDescricao = findViewById(R.id.tvDescricao);
        btnNovo = findViewById(R.id.btnNovo);
        btnFechar = findViewById(R.id.btnFechar);
        // The inherited new button is hidden; this screen only selects an existing entry.
        btnNovo.setVisibility(View.GONE);
    }

    private void obterProdutoParaCabecalho() {

        produto = (Produto) getIntent().getSerializableExtra("produto");

        if (produto != null) {
            tvDescricao.setText(produto.getCodigo() + " - " + produto.getDescricao());
        }
    }

    @Override
    protected void Pesquisar() {
        try
        {
            // A task that is cancelled never runs onPostExecute, so only the newest search can set
            // the adapter.
            if(taskPesquisa != null && !taskPesquisa.isCancelled())
            {
                taskPesquisa.cancel(true);
                taskPesquisa = null;
            }
            // doInBackground never reads the parameter.
            taskPesquisa = new PesquisaTask().execute("");
        }
        catch(Exception e)
        {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<String, Void, List<Produto>> {
        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }
        @Override
        protected List<Produto> doInBackground(String... params) {
            try {
                // The result is stored in the inherited lista field as well as returned, and
                // onPostExecute reads that field rather than its parameter. If the query throws,
                // the error is reported and lista keeps whatever value it had before.
                lista = ProdutoDAO.getInstance().listarTodosProdutosDoCodigo(produto.getCodigo(),PedidoEmEdicao.getInstance().getCliente().getCodigo());
            } catch (Exception e) {
                ExibirRunableException(e);
            }
            return lista;
        }
        @Override
        protected void onPostExecute(List<Produto> resultado) {
            OnPesquisaPostExecute();

            // A null list leaves the current adapter in place.
            if (lista != null)
                setListAdapter(new OutrosPrecosAdapter(actOutrosPrecosLista.this,lista));
        }
    }

    private void vinculaClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int posicao, long id) {
                try {
                    retornaRegistro(posicao);
                } catch (Exception e) {
                    ExibeExceptionAlert(e);
                }
            }
        });
    }

    private void retornaRegistro(int position) {
        try {

           // The adapter is the one built in onPostExecute, so the clicked position indexes the
           // same list the rows were drawn from.
           Produto  produtoSelecionado = (Produto) getListView().getAdapter().getItem(position);

           if (produtoSelecionado != null) {

               // The launching intent is reused as the result, so every extra it came with goes
               // back to the caller with the new ones.
               Intent Intent = getIntent();
               Intent.putExtra("produto", produto);
               // Price and list code come from the selected row's ListaPrecoProduto, while
               // "produto" stays the header product. actPedidoAddItem reads these under the same
               // keys.
               Intent.putExtra("valorOutrosPrecos", produtoSelecionado.getListaPrecoProduto().getValor());
               Intent.putExtra("codListaPreco",     produtoSelecionado.getListaPrecoProduto().getCodListaPreco());
               // Both extras are copied from the same intent onto itself, so the caller gets back
               // the observation and quantity it sent.
               Intent.putExtra("observacaoOutrosPrecos", getIntent().getStringExtra("observacaoOutrosPrecos"));
               Intent.putExtra("qtdeOutrosPrecos",getIntent().getStringExtra("qtdeOutrosPrecos"));

               setResult(RESULT_OK, Intent);
               finish();
           }
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        return null;
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.ListaOutrosPrecos);
    }

    @Override
    protected int GetResIdArrayTipoListagem() {
        return 0;
    }

    @Override
    protected int GetIDConfigTipoLista() {
        return 0;
    }

    @Override
    protected int GetResArrayTipoListagem() {
        return 0;
    }

    /**
     * Binds each Produto to row_padrao. The code field shows the row's price formatted as
     * currency, and the description field shows its price list's code and description.
     */
    class OutrosPrecosAdapter extends MyBaseAdapter<Produto>
    {

        public OutrosPrecosAdapter(Context context, List<Produto> obj) {
            super(context, handler, obj);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_padrao;
        }

		@Override
		protected void montarViewRegistro() {
            try {

                // Rows without a ListaPrecoProduto are left as the layout draws them.
                if (obj.getListaPrecoProduto() != null) {

                    TextView textViewCodigo = view.findViewById(R.id.tvCodigo);
                    if (textViewCodigo != null)
                        textViewCodigo.setText(Formatacao.FormatarMoeda(obj.getListaPrecoProduto().getValor()));

                    TextView tvDescricao = view.findViewById(R.id.tvDescricao);
                    // Looks up the price list in the database on every row bind, on the thread
                    // that draws the list.
                    ListaPreco listaPreco = ListaPrecoDAO.getInstance().FindOneByCodigo(obj.getListaPrecoProduto().getCodListaPreco());

                    if (tvDescricao != null && listaPreco != null) {
                        tvDescricao.setText(listaPreco.getCodigo() + " - " + listaPreco.getDescricao());
                    }
                }
            } catch (Exception ex) {
                exibirRunableException(ex);
            }
		}
    }

}
