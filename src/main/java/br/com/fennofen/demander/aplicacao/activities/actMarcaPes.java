/*
 * Lets the user pick an active brand from a searchable list and returns its code and description
 * to the caller. onCreate builds the screen, runs the first search and then attaches the click
 * listener. Each search runs PesquisaTask, which loads rows in the background into the inherited
 * lista and binds them through MarcaAdapter.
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
import br.com.fennofen.demander.dominio.sqlite.DAO.MarcaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Marca;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;

import java.util.List;

public class actMarcaPes extends actPesquisaPadrao<Marca> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);

            inflarCabecalho();
            MapearCampos();

            // The new-record button is hidden because this screen only selects.
            btnNovo.setVisibility(View.GONE);

            Pesquisar();

            VinculaClickListener();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    private void VinculaClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                if (position >= 0) {
                    try {
                        Marca obj = (Marca) adapterView.getItemAtPosition(position);

                        // The launching intent is reused as the result data, carrying codigo and
                        // descricao back with RESULT_OK.
                        Intent dados = getIntent();
                        dados.putExtra("codigo", obj.getCodigo());
                        dados.putExtra("descricao", obj.getDescricao());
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
            // The argument is ignored; doInBackground reads the search text from edtDescricao.
            new PesquisaTask().execute("");
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<String, Void, List<Marca>> {

        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected void onPostExecute(List<Marca> result) {
            OnPesquisaPostExecute();
            // Binds the shared lista field rather than result; after a failed load, lista keeps
            // whatever it held before.
            setListAdapter(new MarcaAdapter(actMarcaPes.this, lista));
        }

        @Override
        protected List<Marca> doInBackground(String... params) {
            try {
                // The search text is validated first, and the validated value is what the DAO uses
                // to filter active brands.
                String valida = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);

                lista = MarcaDAO.getInstance().ListarSomenteAtivos(valida);
            } catch (Exception ex) {
                ExibirRunableException(ex);
            }

            return lista;
        }
    }

    class MarcaAdapter extends MyBaseAdapter<Marca> {

        public MarcaAdapter(Context context, List<Marca> lista) {
            super(context, handler, lista);

        }

        @Override
        protected void montarViewRegistro() {
            try {

                TextView tv = (TextView) view.findViewById(R.id.tvCodigo);
                // Each view is null-checked, so a row layout missing one of them still renders.
                if (tv != null)
                    tv.setText(obj.getCodigo());
                tv = (TextView) view.findViewById(R.id.tvDescricao);
                if (tv != null)
                    tv.setText(obj.getDescricao());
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
        return getString(R.string.MarcaPesquisa);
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
