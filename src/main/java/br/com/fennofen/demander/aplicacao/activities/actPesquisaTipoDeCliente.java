/*
 * Lets the user pick a customer type: it loads TipoCliente records from Realm, filtered by the
 * search text, shows their code and description in a list, and returns the chosen record's code
 * and description to the calling screen. The search does not fill the list itself. It registers a
 * change listener on the Realm results, and that listener stores them in the inherited list and
 * count fields and installs the adapter. Only one results object is watched at a time, and the
 * Realm obtained in onCreate is closed in onDestroy.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.realm.model.TipoCliente;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

public class actPesquisaTipoDeCliente extends actPesquisaPadrao<TipoCliente> {
    /**
     * Obtained in onCreate and closed in onDestroy; every query on this screen runs on it, so it
     * must be set before Pesquisar is called.
     */
    private Realm realm;
    /**
     * The results currently being watched, kept so the next search can detach the listener from
     * them before it watches new ones.
     */
    private RealmResults<TipoCliente> resultadoAtual;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
            // Obtained before Pesquisar so the first query has a Realm to run on.
            realm = RealmUtils.getRealm();
            MapearCampos();
            Pesquisar();
            VinculaClickListener();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        // The screen only selects an existing type, so the context-menu and new-record buttons are
        // hidden.
        btnMenuContexto.setVisibility(View.GONE);
        btnNovo.setVisibility(View.GONE);
    }

    private void VinculaClickListener(){
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Reads the clicked item only for a non-negative position.
                    if (position >= 0) {
                        TipoCliente tipoCliente = (TipoCliente) adapterView.getItemAtPosition(position);
                        // The result reuses the Intent that started this screen, so any extras the
                        // caller sent come back along with codigo and descricao.
                        Intent data = getIntent();
                        data.putExtra("codigo", tipoCliente.getCodigo());
                        data.putExtra("descricao", tipoCliente.getDescricao());
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }catch (Exception e){
                    ExibeExceptionAlert(e);
                }
            }
        });
    }

    @Override
    protected void Pesquisar() {
        try{
            pesquisar();
        }catch (Exception e){
            ExibeExceptionAlert(e);
        }
    }

    private RealmChangeListener<RealmResults<TipoCliente>> realmChangeListener = new RealmChangeListener<RealmResults<TipoCliente>>() {
        @Override
        public void onChange(RealmResults<TipoCliente> tipoClientes) {
            // Runs with the latest results whenever they change, replacing the inherited list and
            // count and building a new adapter so the screen shows the current data.
            lista = tipoClientes;
            contador = lista.size();
            OnPesquisaPostExecute();
            setListAdapter(new actPesquisaTipoDeCliente.TipoClienteAdapter(actPesquisaTipoDeCliente.this, lista));
        }
    };

    public void pesquisar() {
        try {
            String descricao = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
            RealmResults<TipoCliente> lista = TipoCliente.listarPorDescricao(realm, descricao);
            // Detaching first stops an older, stale query from overwriting the list after a newer
            // search.
            if (resultadoAtual != null) {
                resultadoAtual.removeChangeListener(realmChangeListener);
            }
            resultadoAtual = lista;
            lista.addChangeListener(realmChangeListener);
        } catch (Exception e) {
            ExibirRunableException(e);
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

    class TipoClienteAdapter extends MyBaseAdapter<TipoCliente> {
        public TipoClienteAdapter(Context context, List<TipoCliente> objects) {
            super(context, handler, objects);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_padrao;
        }

        @Override
        protected void montarViewRegistro() {
            try {
                TextView tvCodigo = (TextView) view.findViewById(R.id.tvCodigo);
                // Each field is set only when the row layout contains its view.
                if (tvCodigo != null)
                    tvCodigo.setText(obj.getCodigo());

                TextView tvDescricao = (TextView) view.findViewById(R.id.tvDescricao);
                if (tvDescricao != null)
                    tvDescricao.setText(obj.getDescricao());
            } catch (Exception e) {
                ExibeExceptionAlert(e);
            }
        }
    }

    @Override
    protected String getTituloTela() {
        return RString.obter(R.string.tipo_de_cliente);
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        // This screen has no action-menu items and returns null instead of a list.
        return null;
    }
}
