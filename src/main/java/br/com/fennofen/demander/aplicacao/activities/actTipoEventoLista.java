/*
 * Lets the user pick an active TipoEvento and returns its id to the caller. Searches run in a
 * PesquisaTask: onPreExecute and onPostExecute call the base screen's hooks on the UI thread,
 * while doInBackground reads edtDescricao and loads the list through TipoEvento.listarAtivos.
 * Pesquisar keeps the running task in taskPesquisa and cancels it before starting another. A tap
 * on a row is resolved in retornaRegistro, which reads the item from the list adapter.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.realm.model.TipoEvento;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;

import java.util.List;

public class actTipoEventoLista extends actPesquisaPadrao<TipoEvento> implements View.OnClickListener {

    private AsyncTask<String,Void, List<TipoEvento>> taskPesquisa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setContentView(this, R.layout.pesquisa);

        inflarCabecalho();
        mapearCampos();
        ocultarBotaoNovo();
        Pesquisar();
        vinculaClickListener();
        vincularEventoRolagem();
    }

    protected void mapearCampos() {

        super.MapearCampos();

        btnMenuContexto.setVisibility(View.GONE);
        edtDescricao.setHint(RString.obter(R.string.Descricao));
        edtDescricao.VinculaAcaoSelecionarTudo(true);
    }

    private void ocultarBotaoNovo() {
        btnNovo.setVisibility(View.GONE);
    }

    protected void Pesquisar() {
        try {

            // A new search cancels any task still held. AsyncTask skips onPostExecute for a
            // cancelled task, so a slower earlier search cannot replace the adapter built by this
            // one.
            if (taskPesquisa != null && !taskPesquisa.isCancelled()) {
                taskPesquisa.cancel(true);
                taskPesquisa = null;
            }

            // The empty-string argument only satisfies execute. doInBackground ignores params and
            // takes its filter from edtDescricao.
            taskPesquisa = new PesquisaTask().execute(new String[]{""});

        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    private void vinculaClickListener() {
        getListView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                        retornaRegistro(position);
                    }

                }
        );
    }

    private void retornaRegistro(int position) {
        TipoEvento registro;
        try {
            Adapter adapter = getListView().getAdapter();
            registro = (TipoEvento) adapter.getItem(position);
            // A null item leaves the screen open with no result set.
            if (registro != null) {
                Intent i = getIntent();
                i.putExtra("id", registro.getIdTipoEvento());
                setResult(RESULT_OK, i);
                finish();
            }

        } catch (Exception ex) {
            this.ExibeExceptionAlert(ex);
        }
    }



    @Override
    protected String getTituloTela() {
        return RString.obter(R.string.listagem_tipos_evento);
    }

    @Override
    protected int GetIDConfigTipoLista() {
        return 7;
    }

    @Override
    protected int GetResArrayTipoListagem() {
        return R.array.tipo_lista_endereco_entrega;
    }

    @Override
    protected int GetResIdArrayTipoListagem() {
        return R.array.tipo_lista_endereco_entrega;
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        return null;
    }


    class PesquisaTask extends AsyncTask<String, Void, List<TipoEvento>> {

        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<TipoEvento> doInBackground(String... params) {
            // On an exception the error goes to ExibirRunableException, and the method still
            // returns lista. lista then holds whatever the previous search left there, which may
            // be null.
            try {
                String _filtro = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
                lista =  TipoEvento.listarAtivos(_filtro);
            } catch (Exception ex) {
                ExibirRunableException(ex);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<TipoEvento> result) {
            OnPesquisaPostExecute();

            // result is the same lista that doInBackground returned. A null list leaves the
            // current adapter untouched.
            if (lista != null)
                setListAdapter(new TipoEventoAdapter(actTipoEventoLista.this, lista));
        }
    }

    /**
     * Binds each row_padrao row. obj, inherited from MyBaseAdapter, is cast to TipoEvento, and its
     * codigo and descricao go into tvCodigo and tvDescricao when the layout has them. Failures go
     * to exibirRunableException.
     */
    class TipoEventoAdapter extends MyBaseAdapter<TipoEvento> {

        TipoEventoAdapter(Context ctx, List<TipoEvento> lstValor) {
            super(ctx, handler, lstValor);
        }

        @Override
        protected void montarViewRegistro() {
            try {
                TextView textView = (TextView) view.findViewById(R.id.tvCodigo);
                if (textView != null)
                    textView.setText(((TipoEvento) obj).getCodigo());

                textView = (TextView) view.findViewById(R.id.tvDescricao);
                if (textView != null)
                    textView.setText(((TipoEvento) obj).getDescricao());

            } catch (Exception ex) {
                exibirRunableException(ex);
            }

        }

        @Override
        protected int setViewResource() {
            return R.layout.row_padrao;
        }
    }


}
