/*
 * Lists sales goals for one seller and returns the chosen goal's idRetaguarda and the seller code
 * to the caller. When the global configuration enables sales teams, a seller filter button is
 * added. It is prefilled from the codVendedor extra if that seller is a manager, can be changed
 * through actVendedorLista or cleared, and each change re-runs the search. Without that filter,
 * searches use the logged-in seller. PesquisaTask loads goals in the background into the inherited
 * lista, and MetasAdapter shows each goal's perspective code and period.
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
import br.com.fennofen.demander.dominio.sqlite.DAO.MetaValorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.MetaValor;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;

import java.util.Collections;
import java.util.List;

public class actMetaPes extends actPesquisaPadrao<MetaValor> {

    /**
     * Request code for the seller list, matched in onActivityResult.
     */
    private static final int REQUEST_ACT_VENDEDOR_LISTA = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);

            inflarCabecalho();
            MapearCampos();

            // Runs after MapearCampos, which may add the filter button, and before Pesquisar, so
            // the first search already uses the prefilled seller.
            carregarDados();
            Pesquisar();

            VinculaClickListener();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();

        btnMenuContexto.setVisibility(View.GONE);
        btnNovo.setVisibility(View.GONE);

        if (ConfigGlobais.getInstance().vendedorHabilitadoParaEquipeDeVendas()) {
            adicionarFiltroPorVendedor();
        }
    }

    private void carregarDados() {
        Vendedor vendedorSelecionado = VendedorDAO.getInstance().FindOneByCodigo(getIntent().getStringExtra("codVendedor"));

        // Prefills only for a seller that is found and flagged as manager; otherwise the filter is
        // left untouched.
        if (btnDescVendedor != null && vendedorSelecionado != null && vendedorSelecionado.isGerente()) {
            btnDescVendedor.setText(vendedorSelecionado.getCodigo() + " - " + vendedorSelecionado.getNome());
            btnDescVendedor.setTag(vendedorSelecionado);
        }
    }

    private void VinculaClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                if (position >= 0) {
                    try {
                        MetaValor obj = (MetaValor) adapterView.getItemAtPosition(position);

                        // Uses the same selection rule as the search: the filter's tag when the
                        // button exists, else the logged-in seller. A missing seller returns an
                        // empty code.
                        Vendedor vendedorSelecionado = (Vendedor) (btnDescVendedor != null ? btnDescVendedor.getTag() : Util.getVendedorLogado());

                        Intent dados = getIntent();
                        dados.putExtra("idRetaguarda", obj.getIdRetaguarda());
                        dados.putExtra("codVendedor", vendedorSelecionado == null ? "" : vendedorSelecionado.getCodigo());
                        setResult(Activity.RESULT_OK, dados);
                        finish();
                    } catch (Exception e) {
                        ExibeExceptionAlert(e);
                    }
                }
            }
        });
    }

    @Override
    protected void Pesquisar() {
        try {
            new PesquisaTask().execute("");
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<String, Void, List<MetaValor>> {

        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<MetaValor> doInBackground(String... params) {
            try {
                // When the filter button exists, its tag is used even if null, which gives an
                // empty list instead of falling back to the logged-in seller.
                Vendedor vendedorSelecionado = (Vendedor) (btnDescVendedor != null ? btnDescVendedor.getTag() : Util.getVendedorLogado());
                if (vendedorSelecionado != null) {
                    lista = MetaValorDAO.getInstance().listarByCodVendedor(vendedorSelecionado);
                } else {
                    lista = Collections.emptyList();
                }

            } catch (Exception ex) {
                // On failure lista keeps its previous value, and onPostExecute binds that.
                ExibirRunableException(ex);
            }

            return lista;
        }

        @Override
        protected void onPostExecute(List<MetaValor> result) {
            OnPesquisaPostExecute();

            // Skips binding when lista is null, leaving the shown list unchanged.
            if (lista != null) {
                setListAdapter(new MetasAdapter(actMetaPes.this, lista));
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Handles the two filter buttons, then always passes the click to the base class.
        switch (v.getId()) {
            case R.id.btnDescVendedor:
                Intent intent = new Intent(this, actVendedorLista.class);
                startActivityForResult(intent, REQUEST_ACT_VENDEDOR_LISTA);
                break;
            case R.id.btnRemoverVendedor:
                limparFiltroVendedor();
                break;
        }

        super.onClick(v);
    }

    private void limparFiltroVendedor() {
        // With the tag cleared and the button still present, the re-run search returns an empty
        // list until a seller is chosen again.
        btnDescVendedor.setTag(null);
        btnDescVendedor.setText(RString.obter(R.string.selecione_o_vendedor));
        Pesquisar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; other results, including those for the base class's
        // request codes, never reach super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ACT_VENDEDOR_LISTA:
                    onSelecionadoVendedor(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    private void onSelecionadoVendedor(Intent data) {
        // An unknown code leaves the current filter and list as they are.
        Vendedor vendedorSelecionado = VendedorDAO.getInstance().FindOneByCodigo(data.getStringExtra("codigo"));
        if (vendedorSelecionado == null) {
            return;
        }

        btnDescVendedor.setText(vendedorSelecionado.getCodigo() + " - " + vendedorSelecionado.getNome());
        btnDescVendedor.setTag(vendedorSelecionado);

        Pesquisar();
    }

    class MetasAdapter extends MyBaseAdapter<MetaValor> {

        public MetasAdapter(Context context, List<MetaValor> lista) {
            super(context, handler, lista);
        }

        @Override
        protected void montarViewRegistro() {
            try {
                // These views are not null-checked; a missing view throws, and the catch reports
                // it as an alert.
                TextView tv = (TextView) view.findViewById(R.id.tvCodigo);
                tv.setText(obj.getCodPerspectivaMeta());

                tv = (TextView) view.findViewById(R.id.tvDescricao);
                tv.setText(obj.getDescricaoPeriodoParaVisualizacao());
            } catch (Exception e) {
                ExibeExceptionAlert(e);
            }
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_padrao;
        }
    }

    @Override
    protected String getTituloTela() {
        return RString.obter(R.string.perspectivas_metas);
    }

    /**
     * These zero and null returns give the base screen no listing-type array, list configuration
     * id or action menu items.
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
    protected List<ItemActionMenu> MontarItensActionMenu() {
        return null;
    }
}
