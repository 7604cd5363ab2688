/*
 * Searches financial titles for the selected seller, narrowed by an optional client, a status and
 * a due-date range, and offers a long-press menu to open the client record or to register and view
 * receipts for a title. onCreate maps the views, resolves the client from the intent and runs a
 * first search. Every later change (spinner, date boxes, client pick or removal, return from a
 * receipt screen) goes through Pesquisar, which cancels any running PesquisaTask and starts a new
 * one. The task reads the filters on the UI thread and loads, filters and totals the titles in the
 * background, then gives the list to TituloFinanceiroAdapter, whose rows read cacheFiliais and
 * lnlCodNomeCliente.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.cliente.ClienteUtils;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.data.IntervaloDatas;
import br.com.fennofen.demander.negocio.recebimento_financeiro.UcValidarPermissaoParaRecebimentoFinanceiro;
import br.com.fennofen.demander.negocio.titulos.FiltroTituloFinanceiro;
import br.com.fennofen.framework.classes.CampoOrdenacao;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class actTituloFinanceiroPes extends actPesquisaPadrao<TituloFinanceiro> implements AdapterView.OnItemSelectedListener {

    /**
     * Selections are read in PesquisaTask.onPreExecute; changing either one triggers a new search
     * through onItemSelected.
     */
    public Spinner spStatus;
    public Spinner spDataVencimento;
    /**
     * Intent extra key: when true, any client from the intent or from actClienteCad is ignored,
     * and the context menu gains the option to open the client record.
     */
    public static final String INICIADO_PELO_MAIN = "INICIADO_PELO_MAIN";
    /**
     * Request codes for startActivityForResult and context-menu item ids; onActivityResult reruns
     * the search when either receipt screen returns, whatever its result code.
     */
    private static final int VISUALIZAR_RECEBIMENTOS_FINANCEIROS = 201;
    private static final int CADASTRAR_RECEBIMENTO_FINACEIRO = 202;
    private static final int VER_CLIENTE = 203;
    /**
     * Request code for the client picker; only a RESULT_OK answer with this code replaces
     * clienteListagem.
     */
    private static final int CLIENTE = 11;
    /**
     * At most one search is kept here; Pesquisar and onBackPressed cancel it before replacing or
     * leaving.
     */
    private AsyncTask<String, Void, List<TituloFinanceiro>> taskPesquisa;
    /**
     * Client used as the search filter; null means titles of all clients are listed.
     */
    private Cliente clienteListagem;
    private MyDateBox edtInicio;
    private MyDateBox edtFim;
    /**
     * Created at the end of MapearCampos and shared with the adapter and the background task,
     * which use it to show errors from outside the UI thread.
     */
    private Handler handler;
    private LinearLayout lnlCodNomeCliente;
    private MyButton btnDescCliente;
    private ImageButton btnRemoverCliente;
    TextView tvCodigo;
    TextView tvNomeFantasia;
    TextView tvSumValorTitulos;
    /**
     * Branch code to branch, rebuilt on the background thread by each search and read by the
     * adapter when it draws the branch line of a row.
     */
    private Map<String, FilialUnidade> cacheFiliais = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: BuscarObjetoCliente writes to btnDescCliente and the client
        // text views, so it must run after MapearCampos has looked them up, and Pesquisar needs
        // the spinners and date boxes that MapearCampos assigns.
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
            ExibeLinearLayout();
            this.MapearCampos();
            this.AjustaVisibilidadeFiltros();
            this.BuscarObjetoCliente();
            this.Pesquisar();
        } catch (Exception e) {
            this.ExibeExceptionAlert(e);
        }
    }

    /**
     * The bgInicial block is shown only when the due-date spinner is at position 9 and hidden for
     * any other position; with the default position 8 set by SetarFiltroPadrao it starts hidden.
     */
    private void AjustaVisibilidadeFiltros() {
        if (spDataVencimento != null) {
            int visibilidade = spDataVencimento.getSelectedItemPosition() == 9 ? View.VISIBLE : View.GONE;
            this.findViewById(R.id.bgInicial).setVisibility(visibilidade);
        }
    }

    /**
     * Builds a fresh map and then swaps the field, so the adapter sees either the old map or the
     * complete new one. Null branches and branches without a code are skipped; when two share a
     * code, the later one in the list wins.
     */
    private void carregarFiliaisEmMemoria() {
        List<FilialUnidade> filiais = FilialUnidadeDAO.getInstance().ListarTodos("");
        Map<String, FilialUnidade> mapFiliais = new HashMap<>();

        for (FilialUnidade filial : filiais) {
            if (filial != null && filial.getCodigo() != null) {
                mapFiliais.put(filial.getCodigo(), filial);
            }
        }

        this.cacheFiliais = mapFiliais;
    }

    /**
     * The client is taken from the "objCliente" extra, falling back to
     * actClienteCad.clienteEdicao; the INICIADO_PELO_MAIN flag then discards either one. The
     * "bloqueiaBotaoCliente" extra disables both client buttons so the caller can fix the client
     * for this screen.
     */
    private void BuscarObjetoCliente() {

        if (this.getIntent().getExtras() != null)
            clienteListagem = (Cliente) this.getIntent().getExtras().get("objCliente");

        if (clienteListagem == null)
            clienteListagem = actClienteCad.clienteEdicao;

        if (this.getIntent().getBooleanExtra(INICIADO_PELO_MAIN, false))
            this.clienteListagem = null;

        if (this.clienteListagem != null) {
            boolean habilitar = !this.getIntent().getBooleanExtra("bloqueiaBotaoCliente", false);
            btnDescCliente.setText(clienteListagem.getDescricaoParaExibirNosBotoes());
            btnDescCliente.setEnabled(habilitar);
            btnRemoverCliente.setEnabled(habilitar);
            this.tvCodigo.setText(clienteListagem.getCodigo());
            this.tvNomeFantasia.setText(clienteListagem.getNomeFantasia());
        }
    }

    /**
     * Adds the inflar_cliente_titulo layout inside llGradeMatriz; it runs before MapearCampos so
     * that the later findViewById calls can reach views from it.
     */
    protected void ExibeLinearLayout() {
        LinearLayout linearLayout = findViewById(R.id.llGradeMatriz);

        View.inflate(this, R.layout.inflar_cliente_titulo, linearLayout);
    }


    @Override
    protected void MapearCampos() {
        // The free-text description and its clear button are hidden, so the filter value read from
        // edtDescricao during the search comes from a field the user cannot edit here.
        super.MapearCampos();

        edtDescricao.setVisibility(View.GONE);
        btnLimparFiltro.setVisibility(View.GONE);

        tvSumValorTitulos = findViewById(R.id.tvTotalVendasPedidos);
        tvCodigo = findViewById(R.id.tvCodigo);
        tvNomeFantasia = findViewById(R.id.tvNomeFantasia);
        lnlCodNomeCliente = findViewById(R.id.lnlCodNomeCliente);
        // While this block is GONE, montarViewRegistro shows each row's own client data instead of
        // hiding it.
        lnlCodNomeCliente.setVisibility(View.GONE);
        btnDescCliente = findViewById(R.id.btnDescCliente);
        btnDescCliente.setOnClickListener(this);
        btnRemoverCliente = findViewById(R.id.btnRemoverCliente);
        btnRemoverCliente.setOnClickListener(this);
        spStatus = findViewById(R.id.spTipoStatus);
        spDataVencimento = findViewById(R.id.spDataVencimento);

        // Listeners are attached before SetarFiltroPadrao changes the selections; the first
        // selection event of each spinner is dropped by isPrimeiraExecucaoComponente, so setup
        // does not start extra searches beside the one in onCreate.
        spStatus.setOnItemSelectedListener(this);
        spDataVencimento.setOnItemSelectedListener(this);

        edtInicio = findViewById(R.id.edtInicio);
        // Both date boxes are optional in the layout; PesquisaTask.onPreExecute calls clearFocus
        // on them without a null check.
        if (edtInicio != null) {
            edtInicio.setRequired(true);
            edtInicio.addTextChangedListener(twDataInicio);
        }

        edtFim = findViewById(R.id.edtFim);
        if (edtFim != null) {
            edtFim.setRequired(true);
            edtFim.addTextChangedListener(twDataFinal);
        }

        SetarFiltroPadrao();
        handler = new Handler();
    }

    /**
     * Default filter positions: status 3 and due date 8. Position 8 keeps the manual date block
     * hidden.
     */
    protected void SetarFiltroPadrao() {
        spStatus.setSelection(3);
        spDataVencimento.setSelection(8);
    }

    protected void SetarFiltroPadraoClienteAbaFinanceiro() {
        this.SetarFiltroPadrao();
    }


    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        // Single action-bar entry, which opens the base class's sort dialog filled from
        // ObterListaDeCampos.
        List<ItemActionMenu> itens = new ArrayList<ItemActionMenu>();

        itens.add(new ItemActionMenu(RString.obter(R.string.Ordenar),
                () -> actTituloFinanceiroPes.this.ExibeDialogTipoOrdenacao()));
        return itens;
    }

    @Override
    protected List<CampoOrdenacao> ObterListaDeCampos() {
        // Each label pairs with an ordering clause on the alias T, used by the title query through
        // ObterColunaOrdenacao.
        List<CampoOrdenacao> campos = new ArrayList<CampoOrdenacao>();

        campos.add(new CampoOrdenacao(getString(R.string.Data_vencimento_crescente), "T.dataVencimento ASC"));
        campos.add(new CampoOrdenacao(getString(R.string.Data_vencimento_decrescente), "T.dataVencimento DESC"));
        campos.add(new CampoOrdenacao(getString(R.string.Valor_crescente), "T.valor ASC"));
        campos.add(new CampoOrdenacao(getString(R.string.Valor_decrescente), "T.valor DESC"));

        return campos;
    }

    @Override
    public void onClick(View view) {
        try {
            int idView = view.getId();

            // Only the three client and close buttons are handled here; super.onClick runs
            // afterwards for every view, so the base class can still react to its own buttons.
            switch (idView) {

                case R.id.btnFechar:
                    this.onBackPressed();
                    break;
                case R.id.btnDescCliente:
                    ExibirPesquisaDeCliente();
                    break;
                case R.id.btnRemoverCliente:
                    LimparCliente();
                    break;
            }
            super.onClick(view);
        } catch (Exception e) {
            this.ExibeExceptionAlert(e);
        }
    }

    /**
     * Clears only the button text and the filter client before searching again; the code and
     * trade-name text views keep their old text.
     */
    private void LimparCliente() {
        this.btnDescCliente.setText("");
        this.clienteListagem = null;
        this.Pesquisar();
    }

    /**
     * Opens the client list in search mode; the chosen client returns through onActivityResult
     * with request code CLIENTE.
     */
    private void ExibirPesquisaDeCliente() {
        Intent it = new Intent(getApplicationContext(), actClienteListagem.class);
        it.putExtra("modoPesquisa", true);
        it.putExtra("origemCadasdtroPesquisa", false);
        startActivityForResult(it, CLIENTE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A unique id that no longer matches a stored client leaves clienteListagem null, so
            // the search that follows lists titles of all clients.
            if (requestCode == CLIENTE && resultCode == RESULT_OK) {
                String uniqueIdCliente = data.getStringExtra("uniqueIdCliente");
                clienteListagem = ClienteDAO.getInstance().FindOneByUniqueId(uniqueIdCliente);
                if (clienteListagem != null) {

                    this.btnDescCliente.setText(this.clienteListagem.getDescricaoParaExibirNosBotoes());
                }
                this.Pesquisar();
            } else if (requestCode == CADASTRAR_RECEBIMENTO_FINACEIRO) {
                this.Pesquisar();
            } else if (requestCode == VISUALIZAR_RECEBIMENTOS_FINANCEIROS) {
                this.Pesquisar();
            }
        } catch (Exception e) {
            this.ExibeExceptionAlert(e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void Pesquisar() {
        try {
            TextView tvSelecioneUmCLiente = findViewById(R.id.tvSelecioneUmCLiente);
            if (tvSelecioneUmCLiente != null) tvSelecioneUmCLiente.setVisibility(View.GONE);

            // A task that is running or waiting is cancelled before a new one starts; AsyncTask
            // does not call onPostExecute for a cancelled task, so a slower earlier search cannot
            // set the adapter over a newer result.
            if (this.taskPesquisa != null && !this.taskPesquisa.isCancelled()) {
                this.taskPesquisa.cancel(true);
                this.taskPesquisa = null;
            }
            this.taskPesquisa = new PesquisaTask().execute("");
        } catch (Exception e) {
            this.ExibeExceptionAlert(e);
        }
    }

    @Override
    protected int GetResIdArrayTipoListagem() {
        return 0;
    }

    @Override
    protected int GetResArrayTipoListagem() {
        return 0;
    }

    @Override
    protected int GetIDConfigTipoLista() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // With the wait setting on, leaving is refused while a search is pending or running; a
        // null task or one in FINISHED status lets the user go.
        if (ConfiguracoesAdicionais.esperarListagemCarregarParaSair()) {
            if (this.taskPesquisa == null || this.taskPesquisa.getStatus() == AsyncTask.Status.FINISHED) {

            } else {
                MetodosBaseActivity.ExibeMensagemAlert(this, getString(R.string.aguarde_a_pesquisa_finalizar));
                return;
            }
        }

        // Any remaining task is cancelled so it does not deliver results after the screen is gone.
        if (this.taskPesquisa != null) {

            if (!this.taskPesquisa.isCancelled())
                this.taskPesquisa.cancel(true);
            this.taskPesquisa = null;

        }
        super.onBackPressed();
    }

    /**
     * Views are only touched in onPreExecute and onPostExecute, which run on the UI thread;
     * doInBackground works on the values copied into these fields and on the activity's lista and
     * contador.
     */
    class PesquisaTask extends AsyncTask<String, Void, List<TituloFinanceiro>> {
        private Object objectStatus;
        private Date dtInicio;
        private Date dtFinal;
        /**
         * Total of the titles kept by obterTitulosComClintesEValorTotal; it stays 0 when the query
         * returns no titles, which hides the total line.
         */
        private double sumValorTitulos = 0;

        @Override
        protected void onPreExecute() {

            actTituloFinanceiroPes.this.OnPesquisaPreExecute();
            // The spinner item and the start and end dates come from IntervaloDatas, which
            // receives the due-date option and both date boxes; they are captured here because
            // doInBackground must not read views.
            this.objectStatus = spStatus.getSelectedItem();

            IntervaloDatas intervaloDatas = new IntervaloDatas(actTituloFinanceiroPes.this.spDataVencimento.getSelectedItem(),
                    edtInicio, edtFim);

            this.dtInicio = intervaloDatas.getDataInicio();
            this.dtFinal = intervaloDatas.getDataFim();

            edtInicio.clearFocus();
            edtFim.clearFocus();
        }


        @Override
        protected List<TituloFinanceiro> doInBackground(String... arg0) {
            try {

                // Steps run in order: query, drop titles whose client is missing, fill received
                // amounts, reload branches, count. The received-amount step needs the already
                // filtered list, and contador is set only after filtering.
                String valorFiltro = ValidadorDeCampoPesquisa.validarConteudo(actTituloFinanceiroPes.this.edtDescricao);

                FiltroTituloFinanceiro filtro = new FiltroTituloFinanceiro();
                filtro.setVendedor(Util.getVendedorSelecionado());
                filtro.setCliente(clienteListagem);
                filtro.setFiltroDigitado(valorFiltro);
                filtro.setStatus(this.objectStatus);
                filtro.setDtInicio(this.dtInicio);
                filtro.setDtFinal(this.dtFinal);
                filtro.setCampoOrdenacao(actTituloFinanceiroPes.this.ObterColunaOrdenacao());

                actTituloFinanceiroPes.this.lista = TituloFinanceiro.listarTitulos(filtro);

                obterTitulosComClintesEValorTotal();

                carregarValoresRecebidos();

                carregarFiliaisEmMemoria();

                actTituloFinanceiroPes.this.contador = actTituloFinanceiroPes.this.lista.size();
            } catch (final Exception e) {
                MetodosBaseActivity.ExibirRunableException(actTituloFinanceiroPes.this, e, handler);
            }

            return actTituloFinanceiroPes.this.lista;
        }

        @Override
        protected void onPostExecute(List<TituloFinanceiro> result) {
            actTituloFinanceiroPes.this.OnPesquisaPostExecute();

            // A null lista leaves the previous adapter in place.
            if (actTituloFinanceiroPes.this.lista != null) {
                setListAdapter(new TituloFinanceiroAdapter(actTituloFinanceiroPes.this, actTituloFinanceiroPes.this.lista));
            }

            if (sumValorTitulos == 0) {
                tvSumValorTitulos.setVisibility(View.GONE);
            } else {
                tvSumValorTitulos.setVisibility(View.VISIBLE);
                tvSumValorTitulos.setText(String.format(getString(R.string.soma_X), Formatacao.FormatarMoeda(sumValorTitulos)));
            }

        }

        /**
         * Builds a new list of titles whose client passes clienteDoTituloExiste and adds each kept
         * title's value to sumValorTitulos, then replaces lista with it. A null or empty lista is
         * left untouched.
         */
        private void obterTitulosComClintesEValorTotal() {
            if (lista != null && !lista.isEmpty()) {
                List<TituloFinanceiro> listaFiltrada = new ArrayList<>();
                sumValorTitulos = 0;

                for (TituloFinanceiro titulo : lista) {
                    if (clienteDoTituloExiste(titulo)) {
                        listaFiltrada.add(titulo);
                        sumValorTitulos += titulo.getValor();
                    }
                }

                lista = listaFiltrada;
            }
        }

        /**
         * Runs only when the collection-registration module is enabled. Inside a single Realm
         * transaction, each title gets the sum of its valid payments from RecebimentoFinanceiro
         * and is written back with copyToRealmOrUpdate; the try-with-resources block closes the
         * Realm afterwards.
         */
        private void carregarValoresRecebidos() {
            if (lista != null && !lista.isEmpty() && ConfiguracoesAdicionais.getInstance().isHabilitadoModuloRegistroCobranca()) {
                try (Realm realm = RealmUtils.getRealm()) {

                    realm.executeTransaction(realm1 -> {
                        for (TituloFinanceiro titulo : lista) {
                            titulo.setValorRecebido(RecebimentoFinanceiro.obterValoresValidosPagosDoTituloFinanceiro(realm1,
                                    titulo));

                            realm1.copyToRealmOrUpdate(titulo);
                        }
                    });
                }
            }
        }
    }

    /**
     * Row adapter for the search result: getView creates or reuses a row and fills its holder,
     * then montarViewRegistro writes the current title into it through the shared holder and obj
     * fields.
     */
    private class TituloFinanceiroAdapter extends MyBaseAdapter<TituloFinanceiro> {
        ViewHolderRowTituloFinanceiro holder;

        public TituloFinanceiroAdapter(Context context, List<TituloFinanceiro> lista) {
            super(context, actTituloFinanceiroPes.this.handler, lista);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // view, posicao, holder and obj are adapter fields, set here before montarViewRegistro
            // reads them, so the two methods must be called in this order for each row.
            this.view = convertView;

            try {

                this.posicao = position;

                this.holder = null;

                this.obj = lista.get(posicao);

                if (view == null) {
                    // Cria um novo objeto de visualizacao
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Inflated without a parent; the holder with every view lookup is stored in
                    // the tag so that reused rows skip findViewById.
                    view = inflater.inflate(this.viewResource, null);

                    holder = new ViewHolderRowTituloFinanceiro();

                    holder.tvCodigoRazao = view.findViewById(R.id.tvCodigoRazao);

                    holder.tvNomeFantasia = view.findViewById(R.id.tvNomeFantasia);

                    holder.tvNomeVendedor = view.findViewById(R.id.tvNomeVendedor);

                    holder.tvFilial = view.findViewById(R.id.tvFilial);

                    holder.tvDescCodTitulo = view.findViewById(R.id.tvDescCodTitulo);

                    holder.tvDescTipoTitulo = view.findViewById(R.id.tvDescTipoTitulo);

                    holder.tvNumeroDocumento = view.findViewById(R.id.tvNumeroDocumento);

                    holder.tvDescValor = view.findViewById(R.id.tvDescValor);

                    holder.tvDescDataTitulo = view.findViewById(R.id.tvDescDataTitulo);

                    holder.tvDescDataVencimento = view.findViewById(R.id.tvDescDataVencimento);

                    holder.tvValorMulta = view.findViewById(R.id.tvValorMulta);

                    holder.tvValorTotal = view.findViewById(R.id.tvValorTotal);

                    holder.tvDescValorTotal = view.findViewById(R.id.tvDescValorTotal);

                    holder.tvDescValorMulta = view.findViewById(R.id.tvDescValorMulta);

                    holder.tvDescValorRecebido = view.findViewById(R.id.tvDescValorRecebido);

                    holder.tvValorRecebido = view.findViewById(R.id.tvValorRecebido);

                    holder.imgValorRecebido = view.findViewById(R.id.imgValorRecebido);

                    view.setTag(holder);

                } else {
                    // Reaproveita o objeto de visualizacao ja composto anteriormente
                    holder = (ViewHolderRowTituloFinanceiro) view.getTag();
                }

                // The base row colour is set before montarViewRegistro, which may replace it with
                // the overdue colour; the reverse order would lose that colour.
                this.mudarCorLinha(position, view);

                this.montarViewRegistro();

            } catch (Exception e) {
                this.exibirRunableException(e);
            }

            return view;
        }

        @Override
        protected void montarViewRegistro() {

            try {

                // The branch line starts hidden and is filled further down only when the title has
                // a branch code.
                super.ocultarView(this.holder.tvFilial);

                // Per-row client data is hidden while lnlCodNomeCliente is visible; otherwise a
                // stored client shows code and company name, plus the trade name when it differs,
                // and an unknown client shows only the title's CPF/CNPJ.
                if (lnlCodNomeCliente.getVisibility() != View.GONE) {
                    super.ocultarView(this.holder.tvNomeFantasia);
                    super.ocultarView(this.holder.tvCodigoRazao);
                    super.ocultarView(this.holder.tvFilial);
                } else if (obj.getCliente() != null) {
                    super.preencherTextView(this.holder.tvCodigoRazao, obj.getCliente().getCodigoERazaoSocial());

                    if (obj.getCliente().IsNomeFantasiaIgualRazaoSocial()) {
                        super.ocultarView(this.holder.tvNomeFantasia);
                    } else {
                        super.preencherTextView(this.holder.tvNomeFantasia, obj.getCliente().getNomeFantasia());
                    }
                } else {
                    // cliente nao esta cadastrado
                    super.preencherTextView(this.holder.tvCodigoRazao, obj.getCpfCnpjCliente());
                    super.ocultarView(this.holder.tvNomeFantasia);
                }

                // The seller name appears only on titles that belong to a seller other than the
                // logged one.
                if (obj.isVendedorDoTituloDiferenteDoLogado()) {
                    super.preencherTextView(this.holder.tvNomeVendedor, obj.getNomeVendedor());
                } else {
                    super.ocultarView(this.holder.tvNomeVendedor);
                }

                String codIdentificacaoFilial = obj.getCodFilial();

                if (Util.isNotEmpty(codIdentificacaoFilial)) {
                    FilialUnidade filialDoTitulo = cacheFiliais.get(codIdentificacaoFilial);
                    String filial;

                    // A code missing from cacheFiliais still shows, with the not-found text after
                    // it.
                    if (filialDoTitulo != null) {
                        filial = String.format("%s: %s", getString(R.string.a_filial),
                                filialDoTitulo.getCodigoAndDescricao());
                    } else {
                        filial = String.format("%s: %s - %s", getString(R.string.a_filial), codIdentificacaoFilial,
                                getString(R.string.filial_nao_encontrada));
                    }

                    super.preencherTextView(this.holder.tvFilial, filial);
                }

                super.preencherTextView(this.holder.tvDescCodTitulo, obj.getCodTitulo());

                super.preencherTextView(this.holder.tvDescTipoTitulo, obj.getTipoTitulo());

                super.preencherTextView(this.holder.tvNumeroDocumento, obj.getNumeroDocumento());

                super.preencherTextView(this.holder.tvDescValor, Formatacao.FormatarMoeda(obj.getValor()));

                super.preencherTextView(this.holder.tvDescDataTitulo, Data.DateToStr(obj.getDataTitulo()));

                super.preencherTextView(this.holder.tvDescDataVencimento, Data.DateToStr(obj.getDataVencimento()));


                // Fine and interest lines appear only when that amount is positive; the total is
                // value plus fine, so a value of 100.00 with 5.00 of fine shows 105.00.
                if (obj.getValorMultaJuros() > 0) {
                    super.preencherTextView(this.holder.tvValorMulta, Formatacao.FormatarMoeda(obj.getValorMultaJuros()));

                    super.preencherTextView(this.holder.tvValorTotal, Formatacao
                            .FormatarMoeda(obj.getValorMultaJuros() + obj.getValor()));

                    super.exibirView(this.holder.tvDescValorTotal);
                    super.exibirView(this.holder.tvDescValorMulta);
                } else {
                    super.ocultarView(this.holder.tvValorMulta);
                    super.ocultarView(this.holder.tvValorTotal);
                    super.ocultarView(this.holder.tvDescValorTotal);
                    super.ocultarView(this.holder.tvDescValorMulta);
                }

                // The received amount is filled by carregarValoresRecebidos, so with the module
                // off it stays as stored and these views are hidden when it is not positive.
                if (obj.getValorRecebido() > 0) {
                    super.exibirView(this.holder.tvDescValorRecebido);
                    super.preencherTextView(this.holder.tvValorRecebido, Formatacao.FormatarMoeda(obj.getValorRecebido()));
                    super.exibirView(this.holder.imgValorRecebido);
                } else {
                    super.ocultarView(this.holder.tvDescValorRecebido);
                    super.ocultarView(this.holder.tvValorRecebido);
                    super.ocultarView(this.holder.imgValorRecebido);
                }

                // Unpaid titles due before today get a red background, which overrides the colour
                // from mudarCorLinha.
                if (!obj.isQuitado() && obj.getDataVencimento().before(Data.Hoje()))
                    this.view.setBackgroundColor(Color.parseColor("#EB7777"));

            } catch (Exception e) {
                actTituloFinanceiroPes.this.ExibeExceptionAlert(e);
            }
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_titulo_financeiro;
        }

    }

    /**
     * Holds the looked-up views of one row and is stored in that row's tag by getView.
     */
    class ViewHolderRowTituloFinanceiro {
        TextView tvCodigoRazao;
        TextView tvNomeFantasia;
        TextView tvNomeVendedor;
        TextView tvFilial;
        TextView tvDescCodTitulo;
        TextView tvDescTipoTitulo;
        TextView tvNumeroDocumento;
        TextView tvDescValor;
        TextView tvDescDataTitulo;
        TextView tvDescDataVencimento;
        TextView tvValorMulta;
        TextView tvValorTotal;
        TextView tvDescValorTotal;
        TextView tvDescValorMulta;
        TextView tvDescValorRecebido;
        TextView tvValorRecebido;
        ImageView imgValorRecebido;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(RString.obter(R.string.selecione_uma_acao));

        // Abrir cadastro do cliente sera habilitado apenas quando a activity
        // foi "Iniciada Pelo Main"
        if (this.getIntent().getBooleanExtra(INICIADO_PELO_MAIN, false))
            menu.add(Menu.NONE, VER_CLIENTE, 1, R.string.Abrir_cadastro_cliente);

        menu.add(Menu.NONE, CADASTRAR_RECEBIMENTO_FINACEIRO, 2, R.string.registrar_recebimento);
        menu.add(Menu.NONE, VISUALIZAR_RECEBIMENTOS_FINANCEIROS, 3, R.string.visualizar_recebimentos);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // The title is taken from the list adapter at the long-pressed position, so it matches
            // what the row shows. Any exception, including a failed module check, is shown in an
            // alert and the item is reported as not handled.
            AdapterView.AdapterContextMenuInfo adapterContextMenu = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            TituloFinanceiro tituloFinanceiro = (TituloFinanceiro) getListView().getAdapter()
                    .getItem(adapterContextMenu.position);

            switch (item.getItemId()) {
                case CADASTRAR_RECEBIMENTO_FINACEIRO:
                    this.abrirCadastroRecebimentoFinanceiro(tituloFinanceiro);
                    break;
                case VER_CLIENTE:
                    this.abrirCadastroCliente(tituloFinanceiro);
                    break;
                case VISUALIZAR_RECEBIMENTOS_FINANCEIROS:
                    this.abrirListagemRecebimentosFinanceiros(tituloFinanceiro);
                    break;
            }
        } catch (Exception e) {
            this.ExibeExceptionAlert(e);
            return false;
        }

        return true;
    }

    /**
     * Titles without a stored client only show an alert. Otherwise the client editor opens in edit
     * mode with request code 47 and the client's unique id.
     */
    private void abrirCadastroCliente(TituloFinanceiro tituloFinanceiro) {
        if (tituloFinanceiro.getCliente() == null) {
            // cliente nao esta cadastrado
            MetodosBaseActivity.ExibeMensagemAlert(this, getString(R.string.cliente_nao_cadastrado));
            return;
        }

        HashMap<String, Object> paramComplementar = new HashMap<>();
        paramComplementar.put("modoEdicao", true);
        paramComplementar.put("uniqueIdCliente", tituloFinanceiro.getCliente().getUniqueId());

        ClienteUtils clienteUtils = new ClienteUtils();

        clienteUtils.abrirCadastroEdicao(this, tituloFinanceiro.getCliente(), 47, paramComplementar);
    }

    /**
     * The module check runs first; when it throws, no screen opens and onContextItemSelected shows
     * the error. The title is passed to the receipt screens by its idRetaguarda.
     */
    private void abrirListagemRecebimentosFinanceiros(TituloFinanceiro tituloFinanceiro) throws Exception {
        this.validarModuloRegistroCobrancaAtivado(tituloFinanceiro);

        Intent itTela = new Intent(this, actRecebimentoFinanceiroListagem.class);
        itTela.putExtra("idRetaguarda", tituloFinanceiro.getIdRetaguarda());
        this.startActivityForResult(itTela, VISUALIZAR_RECEBIMENTOS_FINANCEIROS);
    }

    private void abrirCadastroRecebimentoFinanceiro(TituloFinanceiro tituloFinanceiro) throws Exception {
        this.validarModuloRegistroCobrancaAtivado(tituloFinanceiro);

        Intent itTela = new Intent(this, actRecebimentoFinanceiroCad.class);
        itTela.putExtra("idRetaguarda", tituloFinanceiro.getIdRetaguarda());
        this.startActivityForResult(itTela, CADASTRAR_RECEBIMENTO_FINACEIRO);
    }

    /**
     * Throws when collection registration cannot be used for this title; both receipt actions rely
     * on that to stop before starting their activity.
     */
    private void validarModuloRegistroCobrancaAtivado(TituloFinanceiro tituloFinanceiro) throws Exception {
        new UcValidarPermissaoParaRecebimentoFinanceiro()
                .setTituloFinanceiro(tituloFinanceiro)
                .validarModuloHabilitado();
    }

    @Override
    protected String getTituloTela() {
        return this.getString(R.string.TituloFinanceiroPesquisa);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Drops the first selection event of each spinner, which comes from setup, and searches on
        // every later change after updating the date block.
        if (isPrimeiraExecucaoComponente(parent)) {
            return;
        }

        this.AjustaVisibilidadeFiltros();
        this.Pesquisar();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nao se aplica para essa tela
    }

    // Componentes que ja dispararam a selecao inicial
    private Collection<AdapterView<?>> AdapterViewCollection = new ArrayList<AdapterView<?>>();

    /**
     * Returns true only the first time a given AdapterView is passed, and records it then. For
     * example, the first event from spStatus returns true and adds it; every later one returns
     * false.
     */
    protected boolean isPrimeiraExecucaoComponente(AdapterView<?> view) {
        boolean primeiraExecucao = !AdapterViewCollection.contains(view);

        if (primeiraExecucao)
            AdapterViewCollection.add(view);

        return primeiraExecucao;
    }

    private boolean clienteDoTituloExiste(TituloFinanceiro titulo) {
        if (Util.getVendedorSelecionado().isVendedorTODOS()) {
            Cliente cliente = ClienteDAO.getInstance()
                    .FindOneByCodigoOrCpfCnpj(String.valueOf(titulo.getCodCliente()), titulo.getCpfCnpjCliente());

            return cliente != null;
        } else {
            return true;
        }
    }

    /**
     * Searches again after each edit of the start date, but only once the end date is a valid
     * date; each new search cancels the previous one in Pesquisar.
     */
    public TextWatcher twDataInicio = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Pesquisa apenas se a data Fim tiver preenchida
            if (edtFim.getData() == null)
                return;

            Pesquisar();
        }
    };

    /**
     * Mirror of twDataInicio: an edit of the end date searches only when the start date is already
     * valid.
     */
    public TextWatcher twDataFinal = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Pesquisa apenas se a data Inicio tiver preenchida
            if (edtInicio.getData() == null)
                return;

            Pesquisar();
        }
    };
}
