/*
 * Shows a pick list of the reasons for a visit without sale and hands the tapped one back to the
 * screen that opened it. onCreate builds the standard search layout, maps the inherited fields,
 * starts the first search and only then attaches the row click to the inherited ListView. Each
 * search runs in PesquisaTask. The base class's pre-execute hook runs first, then a background
 * MotivoDAO query filtered by the text in edtDescricao, then on the UI thread the post-execute
 * hook and a new MotivoAdapter over the inherited lista.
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
import br.com.fennofen.demander.dominio.sqlite.DAO.MotivoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.DcObject;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;

import java.util.List;

/**
 * Lists the active reasons of a visit without sale. Tapping one returns its "codigo" and
 * "descricao" to the caller with RESULT_OK.
 */
public class actMotivoPes extends actPesquisaPadrao<DcObject> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Layout, header, field mapping, search and click listener run in this order;
            // Pesquisar comes after MapearCampos because the background query reads edtDescricao.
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
        // The screen only picks an existing reason, so the buttons for a new record and for the
        // context menu are hidden; MontarItensActionMenu likewise returns null.
        btnNovo.setVisibility(View.GONE);
        btnMenuContexto.setVisibility(View.GONE);
    }

    private void VinculaClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    DcObject motivo = (DcObject) adapterView.getItemAtPosition(position);
                    // The result reuses the Intent that started this screen, so any extras the
                    // caller sent go back along with the added codigo and descricao.
                    Intent dados = getIntent();
                    dados.putExtra("codigo", motivo.getCodigo());
                    dados.putExtra("descricao", motivo.getDescricao());
                    setResult(Activity.RESULT_OK, dados);
                    finish();
                } catch (Exception e) {
                    ExibeExceptionAlert(e);
                }
            }
        });
    }

    @Override
    protected void Pesquisar() {
        try {
            // The empty string argument is never read: doInBackground takes its filter from
            // edtDescricao.
            new PesquisaTask().execute("");
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<String, Void, List<DcObject>> {

        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<DcObject> doInBackground(String... params) {
            try {
                // The rows go into the inherited lista and are also returned. On failure the error
                // is reported and lista keeps whatever it held before, which onPostExecute then
                // shows.
                lista = MotivoDAO.getInstance().ListarSomenteAtivos(ValidadorDeCampoPesquisa.validarConteudo(edtDescricao));
            } catch (Exception ex) {
                ExibirRunableException(ex);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<DcObject> result) {
            OnPesquisaPostExecute();
            // The adapter is built over lista, the same list doInBackground returned as result.
            setListAdapter(new MotivoAdapter(actMotivoPes.this, lista));
        }
    }

    class MotivoAdapter extends MyBaseAdapter<DcObject> {

        MotivoAdapter(Context context, List<DcObject> lista) {
            super(context, handler, lista);
        }

        @Override
        protected void montarViewRegistro() {
            // view and obj are MyBaseAdapter state for the row being drawn from
            // R.layout.row_padrao.
            preencherTextView((TextView) view.findViewById(R.id.tvCodigo), obj.getCodigo());
            preencherTextView((TextView) view.findViewById(R.id.tvDescricao), obj.getDescricao());
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_padrao;
        }
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.motivos_da_visita_sem_venda);
    }

    @Override
    protected int GetIDConfigTipoLista() {
        // The screen offers no list-type choice, so all three list-type hooks return 0.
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
