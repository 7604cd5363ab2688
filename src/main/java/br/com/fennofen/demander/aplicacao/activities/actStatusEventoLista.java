/*
 * Lets the user search active event statuses by description text and pick one to return to the
 * caller. onCreate sets the layout, prepares the fields, runs the first search and then attaches
 * the row click listener. Pesquisar starts a PesquisaTask whose background step fills the
 * inherited lista. onPostExecute then binds it to a StatusEventoAdapter that shows the code and
 * description. Tapping a row finishes the screen with RESULT_OK and the status id.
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
import br.com.fennofen.demander.dominio.realm.model.StatusEvento;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;

import java.util.List;

/**
 * Selection screen for the active event statuses. The chosen idStatusEvento goes back to the
 * caller under "id".
 */
public class actStatusEventoLista extends actPesquisaPadrao<StatusEvento> {

    /**
     * Holds the last search started, so Pesquisar can cancel it before starting another.
     */
    private AsyncTask<String, Void, List<StatusEvento>> taskPesquisa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
            MapearCampos();
            Pesquisar();
            vinculaClickListener();
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        // Hides "Novo" and the context menu button because this screen only selects, it does not
        // edit.
        btnNovo.setVisibility(View.GONE);
        btnMenuContexto.setVisibility(View.GONE);
        edtDescricao.setHint(RString.obter(R.string.Descricao));
    }

    @Override
    protected void Pesquisar() {
        try {
            // A newer search cancels the running one, so an older result never replaces it.
            if (taskPesquisa != null)
                taskPesquisa.cancel(true);
            taskPesquisa = new PesquisaTask().execute("");
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    private void vinculaClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                try {
                    StatusEvento registro = (StatusEvento) l.getItemAtPosition(position);
                    // The result reuses the launching intent, so any extras the caller sent come
                    // back together with "id".
                    Intent i = getIntent();
                    i.putExtra("id", registro.getIdStatusEvento());
                    setResult(RESULT_OK, i);
                    finish();
                } catch (Exception ex) {
                    ExibeExceptionAlert(ex);
                }
            }
        });
    }

    class PesquisaTask extends AsyncTask<String, Void, List<StatusEvento>> {

        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<StatusEvento> doInBackground(String... params) {
            try {
                // The typed text, after ValidadorDeCampoPesquisa, is the only filter passed to
                // listarAtivos.
                lista = StatusEvento.listarAtivos(ValidadorDeCampoPesquisa.validarConteudo(edtDescricao));
            } catch (Exception ex) {
                // On error lista keeps its previous value, and the null check in onPostExecute
                // relies on that.
                ExibirRunableException(ex);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<StatusEvento> result) {
            OnPesquisaPostExecute();
            // While lista is null the adapter is left unchanged, so the screen keeps any earlier
            // rows.
            if (lista != null)
                setListAdapter(new StatusEventoAdapter(actStatusEventoLista.this, lista));
        }
    }

    class StatusEventoAdapter extends MyBaseAdapter<StatusEvento> {

        StatusEventoAdapter(Context ctx, List<StatusEvento> lista) {
            super(ctx, handler, lista);
        }

        @Override
        protected void montarViewRegistro() {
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
        return RString.obter(R.string.listagem_status_evento);
    }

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
        // Returns null instead of a list of action menu items.
        return null;
    }
}
