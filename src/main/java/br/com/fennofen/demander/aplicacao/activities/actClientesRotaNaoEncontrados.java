/*
 * Shows a list of clients handed over in the starting intent instead of querying the database.
 * onCreate takes the list, falling back to an empty one, and maps the fields. Pesquisar then only
 * binds the adapter. The filter, "new" and context-menu buttons are hidden, so the only action
 * left is a tap, which opens the client's edit form.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.adapter.ClienteStatusRowUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.cliente.ClienteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The route's clients that the map could not place (extra "clientesNaoEncontrados", a List of
 * Cliente), with the address it looked for. Tapping one opens its form, to correct the address or
 * the position.
 */
public class actClientesRotaNaoEncontrados extends actPesquisaPadrao<Cliente> {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            // The extra must be a serializable List of Cliente; the unchecked cast is not checked
            // at runtime here.
            lista = (List<Cliente>) getIntent().getSerializableExtra("clientesNaoEncontrados");
            // A missing extra becomes an empty list, so the adapter is never built over null.
            if (lista == null)
                lista = new ArrayList<>();

            inflarCabecalho();
            MapearCampos();
            // Pesquisar must run after lista is set, since it binds whatever lista holds at that
            // moment.
            Pesquisar();

            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Cliente cliente = (Cliente) adapterView.getItemAtPosition(position);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("modoEdicao", true);
                    params.put("uniqueIdCliente", cliente.getUniqueId());
                    // The form opens in edit mode with the client's uniqueId, under the request
                    // code ACT_CLIENTE_CAD_EDICAO.
                    new ClienteUtils().abrirCadastroEdicao(actClientesRotaNaoEncontrados.this, cliente, RequestCode.ACT_CLIENTE_CAD_EDICAO, params);
                }
            });
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        btnNovo.setVisibility(View.GONE);
        btnMenuContexto.setVisibility(View.GONE);
        // The filter is hidden because Pesquisar ignores it and nothing is queried.
        linearFiltro.setVisibility(View.GONE);
    }

    /**
     * The list is the one the route map handed over; it only needs showing.
     */
    @Override
    protected void Pesquisar() {
        // The base class's post-search step runs before the adapter is set, as it does after a
        // real search.
        OnPesquisaPostExecute();
        setListAdapter(new ClienteAdapter(this, lista));
    }

    class ClienteAdapter extends MyBaseAdapter<Cliente> {

        ClienteAdapter(Context context, List<Cliente> lista) {
            super(context, handler, lista);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_cliente_listagem;
        }

        @Override
        protected void montarViewRegistro() {
            preencherTextView(view, R.id.tvNomeFantasia, obj.getNomeFantasia());
            // Unlike the general client listing, code and company name are always shown, even when
            // the company name repeats the trade name.
            preencherTextView(view, R.id.tvCodigoRazao, obj.getCodigoERazaoSocial());
            preencherTextView(view, R.id.tvCpfCnpj, obj.getCpfCnpj());
            preencherTextView(view, R.id.tvEndereco, obj.getEnderecoCompletoComCidade());
            ClienteStatusRowUtils.aplicarCorBarraStatus(view, obj, false);
        }
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.clientes_nao_encontrados_na_rota);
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
        return null;
    }
}
