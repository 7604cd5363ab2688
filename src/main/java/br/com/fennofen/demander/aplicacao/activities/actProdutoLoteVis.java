/*
 * Shows the lots of one product passed in by the caller, with each lot's stock balance and expiry
 * date. onCreate hides the filter bar, inflates a header with the product description, then starts
 * a background task that loads the lots through ProdutoLoteDAO into the inherited list field. When
 * the task ends, onPostExecute builds the row adapter from that field. Each row colours its expiry
 * date and sets a status icon from the DAO's expiry alert: orange with an icon for lots about to
 * expire, red with another icon for expired ones.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoLoteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.dominio.sqlite.model.ProdutoLote;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.framework.util.Data;

import java.util.List;

public class actProdutoLoteVis extends actPesquisaPadrao<ProdutoLote> implements View.OnClickListener {
    private Produto produto;
    private LinearLayout linearFiltro, layoutInflar;
    /**
     * Holds the running load so a new search can cancel it before starting another.
     */
    PesquisaTask threadPesquisa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setContentView(this, R.layout.pesquisa);
        inflarCabecalho();
        MapearCampos();

        Bundle bundle = getIntent().getExtras();
        // The caller must pass the product under the PRODUTO extra; the header, each row's unit
        // and the query all read it.
        produto = (Produto) bundle.get("PRODUTO");

        linearFiltro = findViewById(R.id.linearFiltro);
        // The filter bar is hidden because the list is fixed to one product and takes no search
        // text.
        linearFiltro.setVisibility(View.GONE);

        layoutInflar = findViewById(R.id.llGradeMatriz);
        getLayoutInflater().inflate(R.layout.produto_lote_lista, layoutInflar, true);
        TextView tvProduto = findViewById(R.id.tvProduto);
        tvProduto.setText(produto.getDescricao());

        // Started last, after produto is set, because the task's query reads it.
        Pesquisar();
    }

    @Override
    protected void Pesquisar() {
        try {
            if (threadPesquisa != null) {
                // cancel(true) asks the earlier task to stop; for a cancelled AsyncTask
                // onCancelled runs instead of onPostExecute, so it does not build an adapter after
                // the newer search starts.
                threadPesquisa.cancel(true);
            }
            threadPesquisa = new PesquisaTask();
            threadPesquisa.execute();
        }catch (Exception e){
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected int GetIDConfigTipoLista() {
        return 0;
    }

    @Override
    protected int GetResIdArrayTipoListagem() {
        return 0;
    }

    @Override
    protected int GetResArrayTipoListagem() {
        return 0;
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        return null;
    }

    class ProdutoLoteAdapter extends MyBaseAdapter<ProdutoLote> {
        public ProdutoLoteAdapter(Context context, List<ProdutoLote> objects) {
            super(context,handler, objects);
        }

        @Override
        protected void montarViewRegistro() {
            try {
                //LOTE
                preencherTextView(view, R.id.tvDescricao, obj.getDescricao());
                //SALDO
                preencherTextView(view, R.id.tvSaldo, Formatacao.formatarQuantidadeParaEstoque(obj.getSaldoEstoque().doubleValue()) + " " + produto.getUnidadeVenda());
                //VALIDADE
                TextView tvValidade = view.findViewById(R.id.tvValidade);
                // A lot with no expiry date gets an empty field, so no text is left over from a
                // reused row.
                if(obj.getValidade() != null){
                    tvValidade.setText(Data.DateToStr(obj.getValidade()));
                }else{
                    tvValidade.setText("");
                }
                ProdutoLoteDAO loteDAO = ProdutoLoteDAO.getInstance();
                // The DAO classifies the lot's expiry; only its VENCER and VENCIDO values change
                // the colour and icon, and any other value leaves the text black.
                int alerta = loteDAO.AlertaValidade(obj);
                if(alerta == loteDAO.VENCER){
                    tvValidade.setTextColor(getResources().getColor(R.color.laranja));
                    ImageView img = view.findViewById(R.id.imgStatus);
                    img.setImageResource(R.drawable.alerta_lote_vencendo);
                }else if(alerta == loteDAO.VENCIDO){
                    tvValidade.setTextColor(Color.RED);
                    ImageView img = view.findViewById(R.id.imgStatus);
                    img.setImageResource(R.drawable.alerta_lote_vencido);
                }else{
                    tvValidade.setTextColor(Color.BLACK);
                }
            } catch (Exception e) {
                ExibeExceptionAlert(e);
            }
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_produto_lote;
        }
    }



    @Override
    protected String getTituloTela() {
        return getString(R.string.ProdutoLotes);
    }

    class PesquisaTask extends AsyncTask<String, Void, List<ProdutoLote>> {
        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected void onPostExecute(List<ProdutoLote> lista) {
            OnPesquisaPostExecute();
            // Builds the adapter from the field that doInBackground filled, not from the
            // parameter; while that field is still null no adapter is set.
            if (actProdutoLoteVis.this.lista != null) {
                setListAdapter(new ProdutoLoteAdapter(actProdutoLoteVis.this, actProdutoLoteVis.this.lista));
            }
        }

        @Override
        protected List<ProdutoLote> doInBackground(String... strings) {
            try {
                // Runs off the UI thread and stores the result in the inherited list field as well
                // as returning it.
                lista = (List<ProdutoLote>) ProdutoLoteDAO.getInstance().ListarByProduto(produto);
                return lista;
            } catch (Exception e) {
                ExibirRunableException(e);
                // On failure the error is reported and null is returned, and the list field keeps
                // its earlier value.
                return null;
            }
        }
    }
}
