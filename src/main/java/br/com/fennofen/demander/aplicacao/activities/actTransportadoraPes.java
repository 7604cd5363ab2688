/*
 * Shows transport carriers in a searchable list whose rows show code and description, plus CNPJ,
 * full address and phone when present. Pesquisar starts a new PesquisaTask each time without
 * keeping a reference, so no earlier task is cancelled and each one reaches onPostExecute.
 * doInBackground builds the DAO query from the text in edtDescricao and the type codes from
 * listaCodTipoTransportadora. It adds a UcPoliticaCampo only when the intent carries
 * campoPolitica. onPostExecute binds whatever lista holds at that moment.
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
import br.com.fennofen.demander.dominio.sqlite.DAO.TransportadoraDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Transportadora;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.pedido.use_case.UcPoliticaCampo;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen for Transportadora, backed by TransportadoraDAO. The chosen row's codigo and
 * descricao go back to the caller. The optional extras "codigosTiposTransportadoras" and
 * "campoPolitica" (the order's field policy key) narrow the results.
 */
public class actTransportadoraPes extends actPesquisaPadrao<Transportadora> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
            // MapearCampos must run before Pesquisar because the task reads edtDescricao. The list
            // view must also exist before VinculaClickListener attaches to it.
            MapearCampos();
            Pesquisar();
            VinculaClickListener();
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }


    //region Métodos de VINCULAÇÃO, MAPEAMENTO, EVENTOS

    protected void MapearCampos() {
        super.MapearCampos();
        btnMenuContexto.setVisibility(View.GONE);

        // The hint is set only when the search field was mapped.
        if (edtDescricao != null)
            edtDescricao.setHint(getString(R.string.Filtrar_por_codigo_descricao_cnpj_ou_cidade));
    }

    private void VinculaClickListener() {

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                // Negative positions, such as AdapterView.INVALID_POSITION, return nothing and
                // leave the screen open.
                if (position >= 0) {
                    try {
                        Transportadora registro = (Transportadora) l.getItemAtPosition(position);
                        // Reusing the launching intent returns the caller's own extras, including
                        // the filter extras, alongside the selection.
                        Intent i = getIntent();
                        i.putExtra("codigo", registro.getCodigo());
                        i.putExtra("descricao", registro.getDescricao());
                        setResult(RESULT_OK, i);
                        finish();

                    } catch (Exception ex) {
                        ExibeExceptionAlert(ex);
                    }
                }
            }
        });
    }

    //endregion

   //region Métodos de NEGÓCIO

    protected void Pesquisar() {
        try {
            new PesquisaTask().execute(new String[]{""});

        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    class PesquisaTask extends AsyncTask<String, Void, List<Transportadora>> {

        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<Transportadora> doInBackground(String... params) {

            try {
                String _filtro = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);

                TransportadoraDAO dao = TransportadoraDAO.getInstance();
                // campoPolitica is optional: without it the DAO gets null instead of a
                // UcPoliticaCampo. Example: an intent with a campoPolitica string and
                // codigosTiposTransportadoras [2, 5] passes the filter text, the list [2, 5] and a
                // UcPoliticaCampo built from that string. A bare intent passes the filter text, an
                // empty list and null.
                lista = dao.ListarTransportadoras(_filtro, listaCodTipoTransportadora(), getIntent().hasExtra("campoPolitica")
                        ? new UcPoliticaCampo(getIntent().getStringExtra("campoPolitica")) : null);

            } catch (Exception ex) {
                // If the DAO throws, lista keeps the previous search's value, and onPostExecute
                // binds that value.
                ExibirRunableException(ex);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<Transportadora> result) {
            OnPesquisaPostExecute();
            setListAdapter(new TransportadoraAdapter(actTransportadoraPes.this, lista));
        }
    }

    class TransportadoraAdapter extends MyBaseAdapter<Transportadora> {

        public TransportadoraAdapter(Context ctx, List<Transportadora> lstLancamento) {
            super(ctx, handler, lstLancamento);
        }

        @Override
        protected void montarViewRegistro() {

            try {
                TextView textView = (TextView) view.findViewById(R.id.tvCodigo);
                if (textView != null)
                    textView.setText(((Transportadora) obj).getCodigo());

                textView = (TextView) view.findViewById(R.id.tvDescricao);
                if (textView != null)
                    textView.setText(((Transportadora) obj).getDescricao());

                textView = (TextView) view.findViewById(R.id.tvCnpj);
                // Each optional line becomes VISIBLE only when its value is non-empty and the view
                // exists. Otherwise this method leaves its visibility as it was.
                if (Util.isNotEmpty(((Transportadora) obj).getCnpj()) && (textView != null)) {
                    textView.setText(((Transportadora) obj).getCnpj());
                    textView.setVisibility(View.VISIBLE);
                }

                textView = (TextView) view.findViewById(R.id.tvEndereco);
                if (Util.isNotEmpty(((Transportadora) obj).obterEnderecoCompleto()) && (textView != null)) {
                    textView.setText(((Transportadora) obj).obterEnderecoCompleto());
                    textView.setVisibility(View.VISIBLE);
                }

                textView = (TextView) view.findViewById(R.id.tvTelefone);
                if (Util.isNotEmpty(((Transportadora) obj).getTelefone()) && (textView != null)) {
                    textView.setText(((Transportadora) obj).getTelefone());
                    textView.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                actTransportadoraPes.this.ExibeExceptionAlert(ex);
            }
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_transportadora;
        }
    }

    List<Integer> listaCodTipoTransportadora(){

        List<Integer> _listaCodigo = new ArrayList<>();

        // With no extra the result is an empty ArrayList. When the extra exists, its Serializable
        // value is cast unchecked to List<Integer>, so the caller must put a list of Integer codes
        // there. An extra holding null makes this method return null.
        if (getIntent().hasExtra("codigosTiposTransportadoras")) {

            _listaCodigo = (List<Integer>) getIntent()
                    .getSerializableExtra("codigosTiposTransportadoras");
        }

        return _listaCodigo;
    }

    //endregion


    //region Métodos AUXILIARES

    @Override
    protected String getTituloTela() {
        return getString(R.string.TransportadoraPesquisa);
    }

    @Override
    protected int GetIDConfigTipoLista() {
        // This method and both resource-array getters return 0, and the menu list below is null,
        // so this search offers no list-type choice and no action menu items.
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

    //endregion

}
