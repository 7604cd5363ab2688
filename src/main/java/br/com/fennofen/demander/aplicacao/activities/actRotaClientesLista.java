/*
 * Lists the clients on one route and lets the user change the route, the city and neighbourhood
 * filters, and the route's membership. The route comes from the CodRotaDefault preference in
 * onCreate, or from the route search's result. Every filter change goes through salvarFiltros,
 * which saves the preferences, redraws the three filter buttons and runs Pesquisar. PesquisaTask
 * reads those same preferences in the background and fills the inherited lista, and onPostExecute
 * binds that list to a new RotaClientesAdapter. Adding a client and taking one off both write
 * through the DAOs, then search again so the positions shown stay current.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.adapter.ClienteStatusRowUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.CidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaClientesDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cidade;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Rota;
import br.com.fennofen.demander.dominio.sqlite.model.RotaClientes;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.ui.MyButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The route's client list: the clients of the chosen route (Preferences CodRotaDefault) in
 * visiting order, filtered by name, city (CodCidadeRotaDefault) and neighbourhood
 * (BairroRotaDefault); those with a recent order or visit only with ExibirTodosClientesRota. "Novo"
 * adds a client that is not on the route (seller's permiteAdicionarRotaClientes), the context menu
 * takes one off (permiteControlarRotaClientes); both are kept for the next sync. With no route chosen, the route search opens (once: actRotaLista raises
 * JaAbriuPesquisaRota when it is closed).
 */
public class actRotaClientesLista extends actPesquisaPadrao<RotaClientes> {

    /**
     * Static, so it is shared by every instance of the screen. onCreate resets it, and the route
     * search raises it when it is closed without a result. onResume therefore opens that search by
     * itself at most once per screen.
     */
    public static boolean JaAbriuPesquisaRota = false;

    /**
     * Id of the single item this screen adds to the context menu. onContextItemSelected compares
     * against it.
     */
    private static final int MN_RETIRAR_DA_ROTA = 7555;

    /**
     * Null while no route is chosen. In that state the filter buttons and "Novo" only show a
     * toast, the search yields an empty list, and the map is refused.
     */
    private Rota rota;
    private MyButton btnDescRota;
    private MyButton btnDescCidade;
    private MyButton btnDescBairro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.rota_clientes_lista);
            inflarCabecalho();
            MapearCampos();
            JaAbriuPesquisaRota = false;
            // An empty or unknown preference leaves rota null, so onResume then opens the route
            // search.
            rota = RotaDAO.getInstance().FindOneByUniqueId(Preferences.getPreference(Preferences.Config.CodRotaDefault));
            // Must run before Pesquisar and after MapearCampos, because it writes to the buttons
            // and reads rota.
            exibirFiltros();
            Pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and after each return from a child screen. The flag stops
        // the route search from reopening once the user has backed out of it.
        if (rota == null && !JaAbriuPesquisaRota)
            startActivityForResult(new Intent(this, actRotaLista.class), RequestCode.ACT_ROTA_LISTA);
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        btnDescRota = findViewById(R.id.btnDescRota);
        btnDescCidade = findViewById(R.id.btnDescCidade);
        btnDescBairro = findViewById(R.id.btnDescBairro);
        btnDescRota.setOnClickListener(this);
        btnDescCidade.setOnClickListener(this);
        btnDescBairro.setOnClickListener(this);
        findViewById(R.id.btnRemoverCidade).setOnClickListener(this);

        CheckBox cbExibirTodos = findViewById(R.id.cbExibirTodos);
        // The saved state is set before the listener is attached, so restoring it does not fire an
        // extra search.
        cbExibirTodos.setChecked(Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirTodosClientesRota));
        cbExibirTodos.setOnCheckedChangeListener((botao, marcado) -> {
            Preferences.SavePreference(Preferences.Config.ExibirTodosClientesRota, marcado);
            Pesquisar();
        });
    }

    private void exibirFiltros() {
        btnDescRota.setText(rota == null ? getString(R.string.selecione_uma_rota) : rota.getDescricao());
        String codCidade = Preferences.getPreference(Preferences.Config.CodCidadeRotaDefault);
        // An empty code means no city filter. A non-numeric code would make Integer.valueOf throw,
        // and the callers' try blocks show that exception.
        Cidade cidade = Util.isEmpty(codCidade) ? null : CidadeDAO.getInstance().obterPorCodigo(Integer.valueOf(codCidade));
        btnDescCidade.setText(cidade == null ? getString(R.string.Cidade) : cidade.getDescricao());
        String bairro = Preferences.getPreference(Preferences.Config.BairroRotaDefault);
        btnDescBairro.setText(Util.isEmpty(bairro) ? getString(R.string.cliente_cad_bairro) : bairro);
        // The neighbourhood search receives the saved city code, so it stays disabled until a city
        // is chosen.
        btnDescBairro.setEnabled(cidade != null);
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // These three actions all depend on the route, so they share one rota == null check.
            // The route and clear-city buttons work without a route.
            if (id == R.id.btnNovo || id == R.id.btnDescCidade || id == R.id.btnDescBairro) {
                if (rota == null) {
                    ExibeMensagemToast(RString.obter(R.string.selecione_uma_rota));
                } else if (id == R.id.btnNovo) {
                    if (!Util.getVendedorSelecionado().getPermiteAdicionarRotaClientes()) {
                        ExibeMensagemToast(RString.obter(R.string.configuracoes_nao_permitem_adicionar_clientes_na_rota));
                        return;
                    }
                    // The client search returns the picked client's uniqueIdCliente, which
                    // onActivityResult uses to call adicionarCliente.
                    startActivityForResult(new Intent(this, actClienteListagem.class)
                            .putExtra("modoPesquisa", true)
                            .putExtra("origemCadasdtroPesquisa", false)
                            .putExtra("uniqueIdRota", rota.getUniqueId()), RequestCode.ACT_ADICIONAR_CLIENTE_ROTA);
                } else if (id == R.id.btnDescCidade) {
                    startActivityForResult(new Intent(this, actListagemCidades.class)
                            .putExtra("listarCidadesDosClientesDaRota", true), RequestCode.ACT_CIDADE_PES);
                } else {
                    startActivityForResult(new Intent(this, actListagemBairros.class)
                            .putExtra("CIDADE", Preferences.getPreference(Preferences.Config.CodCidadeRotaDefault))
                            .putExtra("isFiltrarBairrosDeCidadesNaRota", true), RequestCode.ACT_BAIRRO_PES);
                }
            } else if (id == R.id.btnDescRota) {
                startActivityForResult(new Intent(this, actRotaLista.class), RequestCode.ACT_ROTA_LISTA);
            } else if (id == R.id.btnRemoverCidade) {
                // Clearing the city also clears the neighbourhood, because a neighbourhood only
                // makes sense inside a city.
                salvarFiltros("", "");
            } else {
                super.onClick(v);
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode != RESULT_OK) {
                // Left with the back button too, the route search does not open again by itself.
                if (requestCode == RequestCode.ACT_ROTA_LISTA)
                    JaAbriuPesquisaRota = true;
                return;
            }
            if (requestCode == RequestCode.ACT_ROTA_LISTA) {
                // A new route resets both filters. This also re-runs the search through
                // salvarFiltros.
                rota = (Rota) data.getSerializableExtra("br.com.fennofen.demander.dominio.sqlite.model.Rota");
                // The cities and neighbourhoods offered are those of the route's clients.
                salvarFiltros("", "");
            } else if (requestCode == RequestCode.ACT_CIDADE_PES) {
                salvarFiltros(data.getStringExtra("codigo"), "");
            } else if (requestCode == RequestCode.ACT_BAIRRO_PES) {
                // Keeps the current city and only replaces the neighbourhood with the returned
                // "descricao".
                salvarFiltros(Preferences.getPreference(Preferences.Config.CodCidadeRotaDefault), data.getStringExtra("descricao"));
            } else if (requestCode == RequestCode.ACT_ADICIONAR_CLIENTE_ROTA) {
                // The client is looked up again by the uniqueIdCliente the client search sends
                // back.
                adicionarCliente(ClienteDAO.getInstance().FindOneByUniqueId(data.getStringExtra("uniqueIdCliente")));
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * The order matters. exibirFiltros and PesquisaTask read the preferences, so these must be
     * saved first. Passing two empty strings clears both filters.
     */
    private void salvarFiltros(String codCidade, String bairro) {
        Preferences.SavePreference(Preferences.Config.CodCidadeRotaDefault, codCidade);
        Preferences.SavePreference(Preferences.Config.BairroRotaDefault, bairro);
        exibirFiltros();
        Pesquisar();
    }

    private void adicionarCliente(Cliente cliente) {
        // With this setting on, a client already on any route is refused. The alert names only the
        // first route found, and nothing is saved.
        if (ConfiguracoesAdicionais.impedirAdicionarClienteQueJaEstaEmOutraRota()) {
            List<Rota> rotas = RotaDAO.getInstance().obterRotasQueClienteEsta(cliente, true);
            if (!rotas.isEmpty()) {
                ExibeMensagemAlert(RString.obter(R.string.cliente_ja_esta_na_rota_x, rotas.get(0).getDescricao()));
                return;
            }
        }
        RotaClientes rotaCliente = new RotaClientes();
        rotaCliente.setCodRota(String.valueOf(rota.getCodigo()));
        rotaCliente.setUniqueIdRota(rota.getUniqueId());
        rotaCliente.setCodCliente(cliente.getCodigo());
        rotaCliente.setCpfCNPJCliente(cliente.getCpfCnpj());
        rotaCliente.setUniqueIdCliente(cliente.getUniqueId());
        rotaCliente.setCodVendedor(Util.getVendedorSelecionado().getCodigo());
        // The position is taken from the DAO for this route, and each row's label shows it before
        // the client name.
        rotaCliente.setPosicao(RotaClientesDAO.getInstance().GetNextPosicao(rota.getUniqueId()));
        rotaCliente.setUniqueId(Util.gerarUId());
        rotaCliente.setAtivo(true);
        // Together with setAtivo(true), this marks the new link for export. Then Pesquisar shows
        // the client in the list.
        rotaCliente.setPrecisaExportar(true);
        RotaClientesDAO.getInstance().salvar(rotaCliente);
        Pesquisar();
    }

    private void retirarCliente(final RotaClientes rotaCliente) {
        // The permission is checked before the dialog, so a seller without it never sees the
        // confirmation.
        if (!Util.getVendedorSelecionado().getPermiteControlarRotaClientes()) {
            ExibeMensagemToast(RString.obter(R.string.configuracoes_nao_permitem_retirar_clientes_da_rota));
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(RString.obter(R.string.retirar_da_rota))
                .setMessage(getString(R.string.DesejaExcluirRegistro))
                .setPositiveButton(R.string.Sim, (dialog, which) -> {
                    try {
                        // Runs only after "Sim". A failure is shown as an alert and the list is
                        // not refreshed.
                        RotaClientesDAO.getInstance().RetirarClienteDaRota(rotaCliente);
                        Pesquisar();
                    } catch (Exception e) {
                        ExibeExceptionAlert(e);
                    }
                })
                .setNegativeButton(R.string.Nao, null)
                .show();
    }

    /**
     * The map of the route's clients, with the filters of the list.
     */
    public void ExibirRotaNoMapa() {
        if (rota == null) {
            ExibeMensagemToast(RString.obter(R.string.selecione_uma_rota));
            return;
        }
        // Only the internet connection is checked here, and the screen is not opened without it.
        if (!Util.TemConexaoInternet(this)) {
            ExibeMensagemAlert(RString.obter(R.string.verifique_conexao_internet));
            return;
        }
        Intent visualizarMapa = new Intent(this, actMapaRotaClientes.class);
        visualizarMapa.putExtra("objrota", rota);
        // Sends the same text, city and neighbourhood filters the list uses, so the map shows the
        // same clients.
        visualizarMapa.putExtra("descricao", edtDescricao.getText().toString());
        visualizarMapa.putExtra("codCidade", Preferences.getPreference(Preferences.Config.CodCidadeRotaDefault));
        visualizarMapa.putExtra("bairro", Preferences.getPreference(Preferences.Config.BairroRotaDefault));
        startActivityForResult(visualizarMapa, RequestCode.ACT_MAPA_ROTA_CLIENTES);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(RString.obter(R.string.selecione_uma_acao));
        menu.add(Menu.NONE, MN_RETIRAR_DA_ROTA, 1, RString.obter(R.string.retirar_da_rota));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false for any other item leaves that item to the other handlers.
        if (item.getItemId() != MN_RETIRAR_DA_ROTA)
            return false;
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The long-pressed row's position gives the RotaClientes object bound to it.
        retirarCliente((RotaClientes) getListView().getItemAtPosition(menuInfo.position));
        return true;
    }

    @Override
    protected void Pesquisar() {
        try {
            // Each call starts a new task without stopping one already running. The passed string
            // is not read by doInBackground.
            new PesquisaTask().execute("");
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<String, Void, List<RotaClientes>> {
        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<RotaClientes> doInBackground(String... params) {
            try {
                // With no route an empty list is still returned, so onPostExecute clears the
                // screen instead of keeping old rows.
                if (rota == null) {
                    lista = new ArrayList<>();
                } else {
                    // The same preference value fills two flags in the DAO call. The other
                    // arguments are the day count from ConfiguracoesAdicionais, an empty string,
                    // and the saved city and neighbourhood, which are empty when cleared.
                    boolean exibirTodos = Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirTodosClientesRota);
                    lista = RotaClientesDAO.getInstance().ListarClientesRota(
                            ValidadorDeCampoPesquisa.validarConteudo(edtDescricao),
                            rota.getUniqueId(),
                            ConfiguracoesAdicionais.getInstance().obterValorDiasOcultarClienteRota(), exibirTodos, exibirTodos, "",
                            Preferences.getPreference(Preferences.Config.CodCidadeRotaDefault),
                            Preferences.getPreference(Preferences.Config.BairroRotaDefault));
                }
            } catch (Exception e) {
                // The error is reported and whatever lista already holds is returned.
                ExibirRunableException(e);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<RotaClientes> result) {
            OnPesquisaPostExecute();
            // Binds the field lista, which doInBackground assigned, rather than the result
            // parameter.
            setListAdapter(new RotaClientesAdapter(actRotaClientesLista.this, lista));
        }
    }

    class RotaClientesAdapter extends MyBaseAdapter<RotaClientes> {

        RotaClientesAdapter(Context context, List<RotaClientes> lista) {
            super(context, handler, lista);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_cliente_listagem;
        }

        @Override
        protected void montarViewRegistro() {
            Cliente cliente = obj.getCliente();
            // The route position is shown before the trade name. For example, position 3 and name
            // "Mercado Sol" gives "3 - Mercado Sol".
            preencherTextView(view, R.id.tvNomeFantasia, obj.getPosicao() + " - " + cliente.getNomeFantasia());
            preencherTextView(view, R.id.tvCodigoRazao, cliente.getCodigoERazaoSocial());
            preencherTextView(view, R.id.tvCpfCnpj, cliente.getCpfCnpj());
            preencherTextView(view, R.id.tvEndereco, cliente.getEnderecoCompletoComCidade());
            ClienteStatusRowUtils.aplicarCorBarraStatus(view, cliente, false);
        }
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        List<ItemActionMenu> itens = new ArrayList<>();
        // The only action menu entry opens the map through ExibirRotaNoMapa, with its route and
        // connection checks.
        itens.add(new ItemActionMenu(RString.obter(R.string.visualizar_rota_mapa), this::ExibirRotaNoMapa));
        return itens;
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.clientes_da_rota);
    }

    /**
     * This screen returns 0 here and in the two overrides below, instead of supplying a list-type
     * configuration.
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
}
