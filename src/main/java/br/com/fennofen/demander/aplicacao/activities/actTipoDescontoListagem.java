/*
 * Lets the user pick a TipoDesconto from a Realm-backed list filtered by the text in edtDescricao,
 * then hands the chosen id back to the calling screen. onCreate opens the Realm instance before
 * the first search, and onDestroy closes it. Each search moves realmChangeListener onto a new
 * RealmResults, and that listener is the only place that fills lista, contador and the list
 * adapter. A row tap puts the id in the launching intent, sets RESULT_OK and finishes.
 */
package br.com.fennofen.demander.aplicacao.activities;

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
import br.com.fennofen.demander.dominio.realm.model.TipoDesconto;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

public class actTipoDescontoListagem extends actPesquisaPadrao <TipoDesconto> {

    private Realm realm;

    private RealmResults<TipoDesconto> resultados;

    /**
     * Runs whenever Realm reports the current results as changed. It rebinds lista to those live
     * results, updates contador, lets the base screen run its post-search step and builds a fresh
     * adapter, so later changes to matching TipoDesconto rows reach the list without a new search.
     */
    private RealmChangeListener< RealmResults<TipoDesconto> > realmChangeListener = new RealmChangeListener<RealmResults<TipoDesconto>>() {
        @Override
        public void onChange(RealmResults<TipoDesconto> tipoDescontos) {
            lista = tipoDescontos;
            contador = lista.size();
            OnPesquisaPostExecute();
            setListAdapter(new TipoDescontoAdapter(actTipoDescontoListagem.this, lista));
        }
    };

    /** CICLO DE VIDA ACTIVITY E/OU FRAGMENT **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);

            inflarCabecalho();
            // Must come before Pesquisar, which queries this instance. If an exception stops
            // onCreate before this line, realm stays null, which is why onDestroy checks it.
            realm = RealmUtils.getRealm();
            MapearCampos();

            Pesquisar();
            VinculaClickListener();

        } catch (Exception ex){
            ExibeExceptionAlert(ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null){
            realm.close();
        }
    }

    protected void MapearCampos() {
        super.MapearCampos();
        // The screen only picks a record, so the context-menu and new-record buttons mapped by the
        // base class are hidden.
        btnMenuContexto.setVisibility(View.GONE);
        btnNovo.setVisibility(View.GONE);
    }
    /**FIM CICLO DE VIDA E VINCULAÇÃO**/


    /** EVENTOS**/

    private void VinculaClickListener() {

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                if (position >= 0) {
                    try {
                        TipoDesconto tipoDesconto = (TipoDesconto) l.getItemAtPosition(position);
                        // The intent that started this screen is reused as the result, so the
                        // caller gets back its own extras plus idTipoDesconto.
                        Intent i = getIntent();
                        i.putExtra("idTipoDesconto", tipoDesconto.getIdTipoDesconto());
                        setResult(RESULT_OK, i);
                        finish();
                    } catch (Exception ex) {
                        ExibeExceptionAlert(ex);
                    }
                }
            }
        });
    }

    /** FIM DE EVENTOS **/


    /** NEGÓCIO **/
    protected void Pesquisar() {
        try{
               pesquisar();
        } catch(Exception ex){
            ExibeExceptionAlert(ex);
        }
    }

    public void pesquisar() {
        try {
            String _conteudo = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);

            // The returned results are kept in a field so they stay referenced. The list is filled
            // only through realmChangeListener.
            if (resultados != null) {
                // Detaching first stops the results of an older filter from firing onChange and
                // overwriting the list built for the new text. On the first search resultados is
                // null and there is nothing to detach.
                resultados.removeChangeListener(realmChangeListener);
            }
            resultados = TipoDesconto
                .listarPorDescricao(realm, _conteudo);
            resultados.addChangeListener(realmChangeListener);

        } catch (Exception ex){
            ExibirRunableException(ex);
        }
    }
    /**FIM NEGOCIO **/

    /**AUXILIARES**/

    @Override
    protected String getTituloTela() {
        return ConfiguracoesAdicionais.getDescricaoTipoDesconto();
    }

    @Override
    protected int GetIDConfigTipoLista() {
        // This method and both resource-array getters below return 0, and MontarItensActionMenu
        // returns null, so this picker supplies no list-type config and no action menu items.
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

    class TipoDescontoAdapter extends MyBaseAdapter<TipoDesconto> {

        public TipoDescontoAdapter(Context ctx, List<TipoDesconto> lstTipoDesconto) {
            super(ctx, handler, lstTipoDesconto);
        }

        @Override
        protected void montarViewRegistro() {
            try {
                TextView textView = (TextView) view.findViewById(R.id.tvCodigo);
                // Each view lookup is null-checked, so a row layout without tvCodigo or
                // tvDescricao only skips that field. String.valueOf turns the code into text,
                // which keeps setText on its CharSequence overload rather than taking a number as
                // a resource id.
                if (textView != null)
                    textView.setText(String.valueOf(((TipoDesconto) obj).getCodTipoDesconto()));

                textView = (TextView) view.findViewById(R.id.tvDescricao);
                if (textView != null)
                    textView.setText(((TipoDesconto) obj).getDescTipoDesconto());
            } catch (Exception ex) {
                actTipoDescontoListagem.this.ExibeExceptionAlert(ex);
            }
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_padrao;
        }
    }
    /**FIM AUXILIARES **/


}
