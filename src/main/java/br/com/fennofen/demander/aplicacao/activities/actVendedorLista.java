/*
 * Shows a searchable list of the sellers managed by the logged-in seller and hands the tapped one
 * back to the caller. Each search runs on a background PesquisaTask, which fills the inherited
 * lista field. The task then binds a new VendedorAdapter over that field on the UI thread. The
 * click handler reads the tapped row from the adapter, can store it as the selected seller through
 * VendedorDAO, and finishes with the result.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.ui.MyButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sellers managed by the logged-in seller for picking one; a pick returns RESULT_OK with
 * the seller's code in the "codigo" extra and name in "descricao".
 */
public class actVendedorLista extends actPesquisaPadrao<Vendedor> implements View.OnClickListener {

    MyButton btnNovo;
    MyButton btnFechar;
    PesquisaTask threadPesquisa;

    /**
     * Order matters: the layout is set before the header and the view lookups, and the first
     * search starts before the click listener is attached. Any exception here is swallowed, so a
     * failed setup leaves a partly built screen without an alert.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.listagem_vendedor);
            inflarCabecalho();
            MapearCampos();
            Pesquisar();
            vinculaClickListener();
            exibeComponentesLista();
            vincularEventoRolagem();
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the context menu and "new" buttons, since this screen only picks. It also sets up the
     * filter box that the search task reads.
     */
    protected void MapearCampos() {
        try {
            super.MapearCampos();
            this.btnMenuContexto.setVisibility(View.GONE);
            this.btnFechar = findViewById(R.id.btnFechar);
            this.btnFechar.setOnClickListener(this);
            this.btnNovo = findViewById(R.id.btnNovo);
            this.btnNovo.setVisibility(View.GONE);
            edtDescricao.setHint(RString.obter(R.string.filtrar_por_nome_ou_codigo));
            edtDescricao.VinculaAcaoSelecionarTudo(true);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected String getTituloTela() {
        return RString.obter(R.string.lista_vendedores);
    }

    private void vinculaClickListener() {
        getListView().setOnItemClickListener((parent, view, position, id) -> {
            try {
                salvarVendedorClicado(position);
            } catch (Exception e) {
                ExibeExceptionAlert(e);
            }
        });
    }

    /**
     * Reads the Vendedor from the adapter at the tapped position and returns its code and name on
     * the same Intent that started this screen. A null item sets no result.
     */
    private void salvarVendedorClicado(int position) {
        try {
            Vendedor vendedor = (Vendedor) getListView().getAdapter().getItem(position);
            if (vendedor != null) {
                // The extra defaults to true, so a caller must pass false explicitly to keep the
                // pick from being stored as the selected seller.
                if (getIntent().getBooleanExtra("salvarVendedorSelecionado", true))
                    VendedorDAO.getInstance().SalvarVendedorSelecionado(lista.get(position));

                Intent resp = getIntent();
                resp.putExtra("codigo", vendedor.getCodigo());
                resp.putExtra("descricao", vendedor.getNome());
                this.setResult(RESULT_OK, resp);
                finish();
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
        fecharTela();
    }

    private void fecharTela() {
        finish();
    }

    /**
     * Cancels any running search before starting a new one, so only the latest search rebuilds the
     * list.
     */
    protected void Pesquisar() throws ETryedException {
        try {
            if (threadPesquisa != null) threadPesquisa.cancel(true);
            threadPesquisa = new PesquisaTask();
            threadPesquisa.execute();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * These overrides return no resource ids and no action menu items for the base search screen.
     */
    @Override
    protected int GetResIdArrayTipoListagem() {
        return 0;
    }

    @Override
    protected int GetIDConfigTipoLista() {
        return 0;
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        return null;
    }

    @Override
    protected int GetResArrayTipoListagem() {
        return 0;
    }

    /**
     * The task shares the activity's lista field. doInBackground assigns it, and onPostExecute
     * binds the adapter to that field rather than to its result argument, which holds the same
     * list.
     */
    class PesquisaTask extends AsyncTask<String, Void, List<Vendedor>> {

        private Exception erroPesquisa;

        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        protected void onPostExecute(List<Vendedor> result) {
            OnPesquisaPostExecute();
            setListAdapter(new VendedorAdapter(actVendedorLista.this, lista));
            // The error alert comes after the adapter is set, so the fallback list is already on
            // screen behind it.
            if (erroPesquisa != null) ExibeExceptionAlert(erroPesquisa);
        }

        @Override
        protected List<Vendedor> doInBackground(String... params) {
            try {
                // The filter text is read from edtDescricao and passed to the DAO query together
                // with the logged-in seller.
                String info = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
                lista = VendedorDAO.getInstance().ListarVendedoresGerenciados(Util.getVendedorLogado(), info, true);
            } catch (Exception e) {
                // If the query fails, a new list holding only the logged-in seller is used, so at
                // least that seller can still be picked; the error is shown on the UI thread.
                erroPesquisa = e;
                lista = new ArrayList<>();
                lista.add(Util.getVendedorLogado());
            }
            return lista;
        }

        /**
         * Nested in the task, it hands the outer activity's handler to the base adapter. Each row
         * is built from the current obj into the row_vendedor layout.
         */
        class VendedorAdapter extends MyBaseAdapter<Vendedor> {
            public VendedorAdapter(Context context, List<Vendedor> lista) {
                super(context, handler, lista);
            }

            @Override
            protected int setViewResource() {
                return R.layout.row_vendedor;
            }

            @Override
            protected void montarViewRegistro() {
                preencherTextView(view, R.id.tvCodigoDescricao, obj.getCodigoENome());
                // The email line is prefixed with the localized "Email" label, for example "Email:
                // x".
                preencherTextView(view, R.id.tvEmail, String.format("%s: %s", RString.obter(R.string.Email), obj.getEmail()));
            }
        }
    }
}
