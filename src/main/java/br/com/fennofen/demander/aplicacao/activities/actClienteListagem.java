/*
 * Lists clients for picking or editing, with extras from the starting intent choosing which
 * clients appear and what a tap does. onCreate reads those extras once into four flags, and the
 * other methods only read those flags afterwards. Pesquisar starts a PesquisaTask, which queries
 * in the background using the typed filter, fills the inherited lista field and then binds a
 * ClienteAdapter to it. onActivityResult either hands a newly registered client back to the caller
 * or searches again, so the list reflects edits made in the client form.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.adapter.ClienteStatusRowUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.aplicacao.tasks.PositivacaoLoadTask;
import br.com.fennofen.demander.aplicacao.tasks.UltimaVisitaLoadTask;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.MyContextMenu;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.infraestrutura.util.ValidarTelefoneIsWhatsapp;
import br.com.fennofen.demander.negocio.cliente.ClienteUtils;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.whatsapp.EnviarMensagemWhatsapp;

import java.util.HashMap;
import java.util.List;

/**
 * Searches the selected seller's clients by code, name or CPF/CNPJ (first 100, with the total).
 * With "modoPesquisa" a tap returns the client ("uniqueIdCliente", "codigo", "descricao") with
 * RESULT_OK; otherwise it opens the client form. "new" registers a client, unless the caller says
 * "origemCadasdtroPesquisa" false; in search mode the client just registered is returned. Prospects
 * are listed when the list is not a search, or when the search comes from an event
 * ("origemActEventoCad") or a visit without sale ("cadVisitaSemVenda"), which accept them. With
 * "uniqueIdRota" (the route's client list adding a client) only the clients not on that route are
 * listed (ClienteDAO.listarParaCadastrarRota).
 * PROSPECTOS lists only the prospects, ANIVERSARIANTES the clients whose birthday is in the next 7 days.
 * Outside a search, a long press offers the client's goals and sales actions (where the company shows
 * them), the navigation to it and a WhatsApp message to its phones.
 */
public class actClienteListagem extends actPesquisaPadrao<Cliente> {
    /**
     * Public extra keys for callers. When both are set, prospects win, both in the query choice
     * and in the title.
     */
    public static final String PROSPECTOS = "somenteProspectos";
    public static final String ANIVERSARIANTES = "aniversariantes";

    /**
     * Context menu item ids, which are also passed as the menu order values; onContextItemSelected
     * switches on them.
     */
    private static final int MENU_METAS = 1;
    private static final int MENU_ACOES_VENDA = 2;
    private static final int MENU_NAVEGAR = 3;
    private static final int MENU_WHATSAPP = 4;

    /**
     * When true, a tap returns the client instead of editing it, the long-press actions are not
     * added, and a client just registered is sent straight back.
     */
    private boolean modoPesquisa;
    /**
     * Passed to ClienteDAO.listar in the general listing. It has no effect on the prospect,
     * birthday or route branches.
     */
    private boolean listarProspectos;
    private boolean somenteProspectos;
    private boolean aniversariantes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);

            Intent intent = getIntent();
            modoPesquisa = intent.getBooleanExtra("modoPesquisa", false);
            // Example: a plain listing gives true; modoPesquisa alone gives false; modoPesquisa
            // with "cadVisitaSemVenda" gives true.
            listarProspectos = !modoPesquisa
                    || intent.getBooleanExtra("origemActEventoCad", false)
                    || intent.getBooleanExtra("cadVisitaSemVenda", false);
            somenteProspectos = intent.getBooleanExtra(PROSPECTOS, false);
            aniversariantes = intent.getBooleanExtra(ANIVERSARIANTES, false);

            // MapearCampos must run before Pesquisar because the task reads edtDescricao, which
            // MapearCampos already uses. The tap listener is bound after the first search has
            // started.
            inflarCabecalho();
            MapearCampos();
            Pesquisar();
            vincularClickListener();
        } catch (Exception e) {
            // Any setup failure is shown as an alert, and the activity stays open with whatever
            // was set up before the failure.
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        btnMenuContexto.setVisibility(View.GONE);
        // The default is true, so the "new" button disappears only when a caller passes false
        // explicitly.
        if (!getIntent().getBooleanExtra("origemCadasdtroPesquisa", true))
            btnNovo.setVisibility(View.GONE);
        edtDescricao.setHint(getString(R.string.filtrar_por_nome_ou_codigo));
    }

    private void vincularClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    Cliente cliente = (Cliente) adapterView.getItemAtPosition(position);
                    if (modoPesquisa) {
                        retornarCliente(cliente);
                    } else {
                        // The edit result returns under ACT_CLIENTE_CAD_EDICAO, and
                        // onActivityResult re-runs the search on RESULT_OK.
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("modoEdicao", true);
                        params.put("uniqueIdCliente", cliente.getUniqueId());
                        new ClienteUtils().abrirCadastroEdicao(actClienteListagem.this, cliente, RequestCode.ACT_CLIENTE_CAD_EDICAO, params);
                    }
                } catch (Exception e) {
                    ExibeExceptionAlert(e);
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // In search mode only what the base class adds appears.
        if (modoPesquisa)
            return;
        // The row's client is found through the adapter position in the list-row menu info.
        Cliente cliente = (Cliente) getListView().getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        MyContextMenu.addContextMenuTitle(menu, getString(R.string.selecione_uma_acao));
        if (!ConfiguracoesAdicionais.isOcultarBotaoMetas())
            menu.add(0, MENU_METAS, 1, R.string.metas_do_cliente);
        if (!ConfiguracoesAdicionais.isOcultarAcaoVenda())
            menu.add(0, MENU_ACOES_VENDA, 2, R.string.acoes_de_venda);
        menu.add(0, MENU_NAVEGAR, 3, R.string.Navegar_para_endereco);
        // WhatsApp is offered when either phone passes ValidarTelefoneIsWhatsapp, and both phones
        // are handed to the sender.
        if (ValidarTelefoneIsWhatsapp.executar(cliente.getTelefone1()) || ValidarTelefoneIsWhatsapp.executar(cliente.getTelefone2()))
            menu.add(0, MENU_WHATSAPP, 4, R.string.whatsapp);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Nothing is kept between building the menu and selecting an item, so the row is looked up
        // again from the item's menu info.
        Cliente cliente = (Cliente) getListView().getItemAtPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        switch (item.getItemId()) {
            case MENU_METAS:
                startActivity(new Intent(this, actListaMetaCliente.class).putExtra(actListaMetaCliente.COD_CLIENTE, cliente.getCodigo()));
                return true;
            case MENU_ACOES_VENDA:
                AcaoVendaDAO.ExibirAcoesVenda(this, cliente);
                return true;
            case MENU_NAVEGAR:
                new ClienteUtils().IniciaNavegacao(this, cliente, true);
                return true;
            case MENU_WHATSAPP:
                new EnviarMensagemWhatsapp().setActivity(this).setTelefone1(cliente.getTelefone1()).setTelefone2(cliente.getTelefone2()).executar();
                return true;
        }
        // Ids other than the four above go to the base class.
        return super.onContextItemSelected(item);
    }

    private void retornarCliente(Cliente cliente) {
        // The result reuses the starting intent, so the caller's own extras go back too. putExtra
        // replaces any value already held under these three keys.
        Intent dados = getIntent();
        dados.putExtra("uniqueIdCliente", cliente.getUniqueId());
        dados.putExtra("codigo", cliente.getCodigo());
        dados.putExtra("descricao", cliente.getDescricaoParaExibirNosBotoes());
        setResult(Activity.RESULT_OK, dados);
        finish();
    }

    @Override
    public void onClick(View v) {
        // A new registration starts with empty params. Its result arrives as ACT_CLIENTE_CAD.
        if (v.getId() == R.id.btnNovo)
            new ClienteUtils().abrirNovoCadastro(this, RequestCode.ACT_CLIENTE_CAD, new HashMap<String, Object>());
        else
            super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Cancelled forms leave the list as it is, without searching again.
            if (resultCode != RESULT_OK)
                return;
            // In search mode, the client just registered is reloaded by the returned
            // uniqueIdCliente and returned to the caller. If it is not found, or for any other
            // request code, the code falls through to a new search.
            if (requestCode == RequestCode.ACT_CLIENTE_CAD && modoPesquisa && data != null) {
                Cliente novo = ClienteDAO.getInstance().FindOneByUniqueId(data.getStringExtra("uniqueIdCliente"));
                if (novo != null) {
                    retornarCliente(novo);
                    return;
                }
            }
            Pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void Pesquisar() {
        try {
            // The empty-string argument is not used; the filter is read from edtDescricao inside
            // doInBackground.
            new PesquisaTask().execute("");
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<String, Void, List<Cliente>> {
        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<Cliente> doInBackground(String... params) {
            try {
                String filtro = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
                // Branches are checked in order: prospects, then birthdays, then the route or
                // general listing. The prospect branch also sets contador from a matching count
                // query.
                if (somenteProspectos) {
                    lista = ClienteDAO.getInstance().ListarProspectos(Util.getVendedorSelecionado(), filtro, "", "");
                    contador = ClienteDAO.getInstance().ListarProspectosCount(Util.getVendedorSelecionado(), filtro, "", "");
                    return lista;
                }
                if (aniversariantes) {
                    lista = ClienteDAO.getInstance().ListarAniversariantesProximos7Dias(filtro);
                    return lista;
                }
                // With a route id, listarParaCadastrarRota is used, which takes neither the seller
                // nor listarProspectos.
                String uniqueIdRota = getIntent().getStringExtra("uniqueIdRota");
                preencherRetornoSql(uniqueIdRota != null
                        ? ClienteDAO.getInstance().listarParaCadastrarRota(filtro, uniqueIdRota, "", "", "", "")
                        : ClienteDAO.getInstance().listar(
                        Util.getVendedorSelecionado(),
                        filtro,
                        "", "",
                        true, true, listarProspectos,
                        "", true, ""));
            } catch (Exception e) {
                // On failure, whatever lista held before the error is returned and shown.
                ExibirRunableException(e);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<Cliente> result) {
            OnPesquisaPostExecute();
            // The adapter is built from the lista field filled in doInBackground, not from the
            // result parameter.
            setListAdapter(new ClienteAdapter(actClienteListagem.this, lista));
        }
    }

    class ClienteAdapter extends MyBaseAdapter<Cliente> {

        ClienteAdapter(Context context, List<Cliente> lista) {
            // The handler passed to the base adapter is the activity's inherited handler.
            super(context, handler, lista);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_cliente_listagem;
        }

        @Override
        protected void montarViewRegistro() {
            preencherTextView(view, R.id.tvNomeFantasia, obj.getNomeFantasia());
            // The company name is left out when it only repeats the trade name above it.
            preencherTextView(view, R.id.tvCodigoRazao, obj.nomeRazaoEstaIgualAoNomeFantasia() ? obj.getCodigo() : obj.getCodigoERazaoSocial());
            preencherTextView(view, R.id.tvCpfCnpj, obj.getCpfCnpj());
            preencherTextView(view, R.id.tvEndereco, obj.getEnderecoCompletoComCidade());
            ClienteStatusRowUtils.aplicarCorBarraStatus(view, obj, false);
            // Each time a row is built, two more tasks start: one loads the positivation icon and
            // one loads the last-visit text into that row's views.
            new PositivacaoLoadTask(obj, view.findViewById(R.id.imgPositivacao)).execute();
            new UltimaVisitaLoadTask(obj, view.findViewById(R.id.tvInfoUltimaVisita), context).execute();
        }
    }

    @Override
    protected String getTituloTela() {
        // The title follows the same precedence as the query in doInBackground.
        if (somenteProspectos)
            return getString(R.string.inicio_prospectos);
        if (aniversariantes)
            return getString(R.string.inicio_aniversariantes);
        return getString(R.string.Clientes);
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
