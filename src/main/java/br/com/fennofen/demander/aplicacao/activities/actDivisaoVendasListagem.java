/*
 * Shows active sales divisions in a searchable list and hands the tapped division's id back to the
 * activity that started this screen. pesquisar attaches a Realm change listener to the results of
 * DivisaoVendas.listarPorDescricao, moving it off any earlier result set. When the listener fires,
 * it ignores the results it was given and builds its own query: active rows, an optional text
 * match, the field policy filter, sorted by codigo. It then copies the rows out of Realm into
 * lista and rebuilds the adapter. The Realm is opened in onCreate and closed in onDestroy.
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
import br.com.fennofen.demander.dominio.realm.model.DivisaoVendas;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.pedido.use_case.UcPoliticaCampo;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

public class actDivisaoVendasListagem extends actPesquisaPadrao<DivisaoVendas> {

    /**
     * Opened in onCreate before the first search and closed in onDestroy; the listener's own query
     * also runs on it.
     */
    private Realm realm;
    /**
     * Result set that currently carries the listener; kept so the next search can detach from it
     * before replacing it.
     */
    private RealmResults<DivisaoVendas> resultados;
    private RealmChangeListener<RealmResults<DivisaoVendas>> realmChangeListener = new RealmChangeListener<RealmResults<DivisaoVendas>>() {
        @Override
        public void onChange(RealmResults<DivisaoVendas> divisaosVendas) {
            // Reads the box directly, so the text typed when the change arrives decides the
            // filter, not the text of the earlier search.
            String descricao = edtDescricao == null ? null : edtDescricao.getText().toString();
            RealmQuery<DivisaoVendas> query = realm.where(DivisaoVendas.class).equalTo("ativo", 1);

            // Example: typing "01" keeps divisions whose description or code contains "01" in any
            // letter case; with no text the group is skipped and every active division passes.
            if (Util.isNotEmpty(descricao)) {
                // The OR sits inside a group so the ativo = 1 condition still applies to both
                // alternatives.
                query
                        .beginGroup()
                        .contains("descricao", descricao, Case.INSENSITIVE)
                        .or()
                        .contains("codigo", descricao, Case.INSENSITIVE)
                        .endGroup();
            }

            // Applies the field policy for "divisaoVendas" on the codigo field; it must run before
            // sort and findAll to affect the rows fetched.
            new UcPoliticaCampo("divisaoVendas").aplicarFiltroNaQuery(query, "codigo");

            RealmResults<DivisaoVendas> divisoesVendas = query.sort("codigo").findAll();

            // copyFromRealm returns detached in-memory objects, so lista and the adapter no longer
            // track later Realm changes.
            lista = realm.copyFromRealm(divisoesVendas);
            // The count is updated together with lista before the post-search hook runs.
            contador = lista.size();
            OnPesquisaPostExecute();
            setListAdapter(new DivisaoVendasAdapter(actDivisaoVendasListagem.this, lista));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Content view and header come first, then the Realm, then the field mapping; Pesquisar
        // needs both the Realm and edtDescricao, so it runs after them.
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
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

        // Null check covers an onCreate that threw before the Realm was assigned.
        if (realm != null) {
            realm.close();
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        // Context menu and new-record buttons are hidden because this screen only selects a
        // division.
        btnMenuContexto.setVisibility(View.GONE);
        btnNovo.setVisibility(View.GONE);
    }

    private void VinculaClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                if (position >= 0) {
                    try {

                        // The cast relies on the adapter holding only DivisaoVendas rows.
                        DivisaoVendas item = (DivisaoVendas) parent.getItemAtPosition(position);

                        //Primeiro pegar a intenção
                        Intent intent = getIntent();

                        //Passar os parâmetros a intenção
						intent.putExtra("idCodDivisaoVendas", item.getIdDivisaoVendas());

                        //Devolver os parâmetros para quem fez o startActivityForResult
                        //usando para isso o RESULT_OK = Operação efetuada com sucesso
                        setResult(RESULT_OK, intent);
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
            pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    public void pesquisar() {
        try {
            String descricao = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
            if (resultados != null) {
                resultados.removeChangeListener(realmChangeListener);
            }
            // The list is filled only from the listener; this call just registers it on the new
            // result set.
            resultados = DivisaoVendas.listarPorDescricao(realm, descricao);
            resultados.addChangeListener(realmChangeListener);
        } catch (Exception e) {
            ExibirRunableException(e);
        }
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.divisao_de_vendas);
    }

    /**
     * This screen supplies no list-type configuration or arrays, returning 0 from each of these
     * three hooks.
     */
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

    /**
     * No action menu items are offered here.
     */
    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        return null;
    }

    class DivisaoVendasAdapter extends MyBaseAdapter<DivisaoVendas> {

        public DivisaoVendasAdapter(Context context, List<DivisaoVendas> lista) {
            super(context, handler, lista);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_padrao;
        }

        @Override
        protected void montarViewRegistro() {
            try {

                TextView tvCodigo = view.findViewById(R.id.tvCodigo);
                if (tvCodigo != null) {
                    // String.valueOf makes the code plain text; if the code is numeric, passing it
                    // straight to setText would be read as a string resource id.
                    tvCodigo.setText(String.valueOf(obj.getCodigo()));
                }

                TextView tvDescricao = view.findViewById(R.id.tvDescricao);
                if (tvDescricao != null) {
                    tvDescricao.setText(obj.getDescricao());
                }

            } catch (Exception e) {
                actDivisaoVendasListagem.this.ExibeExceptionAlert(e);
            }
        }
    }
}
