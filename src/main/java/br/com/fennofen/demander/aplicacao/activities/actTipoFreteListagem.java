/*
 * Lets the user pick a TipoFrete and returns its id to the caller. The list is limited to the
 * freight types released for the current order's filial unit and filtered by edtDescricao. A Realm
 * instance opened in onCreate before the first search serves every query and is closed in
 * onDestroy. pesquisar moves realmChangeListener onto each new RealmResults, and only that
 * listener fills lista, contador and the adapter. A tap stores idTipoFrete in the launching intent
 * with RESULT_OK and finishes.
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
import br.com.fennofen.demander.dominio.realm.model.TipoFrete;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

public class actTipoFreteListagem extends actPesquisaPadrao <TipoFrete> {

    private Realm realm;

    private RealmResults<TipoFrete> resultados;

    /**
     * Rebuilds the list each time Realm reports the current results as changed, so later edits to
     * matching TipoFrete rows appear without another search.
     */
    private RealmChangeListener< RealmResults<TipoFrete> > realmChangeListener = new RealmChangeListener<RealmResults<TipoFrete>>() {
        @Override
        public void onChange(RealmResults<TipoFrete> tipoFretes) {
            lista = tipoFretes;
            contador = lista.size();
            OnPesquisaPostExecute();
            setListAdapter(new TipoFreteAdapter(actTipoFreteListagem.this, lista));
        }
    };

    /** CICLO DE VIDA ACTIVITY E/OU FRAGMENT **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);

            inflarCabecalho();
            // Opened before MapearCampos and Pesquisar because pesquisar queries this instance. If
            // an earlier step throws, realm stays null, which is why onDestroy checks it.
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
        btnMenuContexto.setVisibility(View.GONE);
        btnNovo.setVisibility(View.GONE);
    }
    /**FIM CICLO DE VIDA E VINCULAÇÃO**/


    /** EVENTOS**/

    private void VinculaClickListener() {

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Skips AdapterView.INVALID_POSITION (-1) and any other negative position.
                if (position >= 0) {
                    try {
                        TipoFrete tipoFrete = (TipoFrete) l.getItemAtPosition(position);
                        // The caller's own intent goes back as the result, carrying its original
                        // extras plus idTipoFrete.
                        Intent i = getIntent();
                        i.putExtra("idTipoFrete", tipoFrete.getIdTipoFrete());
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

            if (resultados != null) {
                // Without detaching here, results from an earlier filter would keep firing
                // onChange and could overwrite the list built for the new text.
                resultados.removeChangeListener(realmChangeListener);
            }
            resultados = TipoFrete
                .listarPorDescricao(realm, _conteudo, obterCodTiposFreteLiberadosPelaFilial());
            resultados.addChangeListener(realmChangeListener);

        } catch (Exception ex){
            ExibirRunableException(ex);
        }
    }
    /**FIM NEGOCIO **/

    /**AUXILIARES**/

    String obterCodTiposFreteLiberadosPelaFilial() {
        // Reads the order being edited from the PedidoEmEdicao singleton. Returns null when that
        // order has no filial unit; otherwise returns that unit's getTiposFreteLiberados string as
        // it is.
        return PedidoEmEdicao.getInstance().getFilialUnidade() == null ? null : PedidoEmEdicao.getInstance().getFilialUnidade().getTiposFreteLiberados();
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.Tipos_de_Frete);
    }

    @Override
    protected int GetIDConfigTipoLista() {
        // This method and both resource-array getters return 0, and the menu list below is null,
        // so this picker supplies no list-type config or action menu items.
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

    class TipoFreteAdapter extends MyBaseAdapter<TipoFrete> {

        public TipoFreteAdapter(Context ctx, List<TipoFrete> lstTipoFrete) {
            super(ctx, handler, lstTipoFrete);
        }

        @Override
        protected void montarViewRegistro() {
            try {
                // The lookups are null-checked, so a layout without tvCodigo or tvDescricao only
                // loses that field. String.valueOf gives setText text rather than a numeric code
                // it could read as a resource id.
                TextView textView = (TextView) view.findViewById(R.id.tvCodigo);
                if (textView != null)
                    textView.setText(String.valueOf(((TipoFrete) obj).getCodigo()));

                textView = (TextView) view.findViewById(R.id.tvDescricao);
                if (textView != null)
                    textView.setText(((TipoFrete) obj).getDescricao());
            } catch (Exception ex) {
                actTipoFreteListagem.this.ExibeExceptionAlert(ex);
            }
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_padrao;
        }
    }
    /**FIM AUXILIARES **/


}
