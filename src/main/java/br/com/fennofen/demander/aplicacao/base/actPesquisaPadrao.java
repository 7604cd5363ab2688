package br.com.fennofen.demander.aplicacao.base;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.ValorConfiguracaoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ValorConfiguracao;
import br.com.fennofen.demander.infraestrutura.actions_menu.DialogActionMenu;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.sql_listagem.VisualizacaoSqlListagem;
import br.com.fennofen.framework.classes.CampoOrdenacao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.loading.QtdeRegistrosLoading;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyEditText;
import br.com.fennofen.framework.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the search and pick screens. The subclass sets its layout (with a ListView
 * android:id/list), then calls inflarCabecalho and MapearCampos; typing in edtDescricao runs
 * Pesquisar again. Pesquisar fills lista (and contador, or preencherRetornoSql does both) between
 * OnPesquisaPreExecute and OnPesquisaPostExecute, and sets the list adapter. The picked row goes
 * back to the caller in the subclass's item click (setResult with the extras the caller reads).
 */
public abstract class actPesquisaPadrao<T> extends MyListActivity implements View.OnClickListener {

    /**
     * Entries of the btnMenuContexto dialog; null or empty shows nothing.
     */
    protected abstract List<ItemActionMenu> MontarItensActionMenu();

    /**
     * Code of the ValorConfiguracao that keeps the chosen list type (the position in
     * GetResArrayTipoListagem); 0 when the screen has a single list type.
     */
    protected abstract int GetIDConfigTipoLista();

    /**
     * Names of the list types offered by ExibeTelaTipoListagem.
     */
    protected abstract int GetResArrayTipoListagem();

    protected abstract int GetResIdArrayTipoListagem();

    protected List<T> lista;
    /**
     * Total of records found, shown by OnPesquisaPostExecute; may exceed lista when the query
     * pages. Left at 0, the size of lista is shown.
     */
    protected int contador;
    protected Handler handler = new Handler();

    protected MyEditText edtDescricao;
    protected MyButton btnNovo;
    protected MyButton btnFechar;
    protected MyButton btnMenuContexto;
    protected ImageButton btnLimparFiltro;
    protected LinearLayout linearFiltro;
    protected TextView tvTotalRegistros;
    protected ImageView imgTipoLista;
    /**
     * Only set by adicionarFiltroPorVendedor; null on the screens without the seller filter.
     */
    protected MyButton btnDescVendedor;

    protected String sqlListagem;
    protected List<FiltroAplicado> filtrosAplicados;

    private QtdeRegistrosLoading loading;
    private int indiceCampoOrdenacao = 0;
    private boolean rolando = false;

    protected final TextWatcher pesquisarAoDigitar = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            pesquisarNovamente();
        }
    };

    /**
     * Maps the standard views (each may be missing from the layout), links the buttons to onClick
     * and the list to the context menu. Call after setContentView.
     */
    @Override
    protected void MapearCampos() {
        super.MapearCampos();

        edtDescricao = findViewById(R.id.edtDescricao);
        btnNovo = findViewById(R.id.btnNovo);
        btnFechar = findViewById(R.id.btnFechar);
        btnMenuContexto = findViewById(R.id.btnMenuContexto);
        btnLimparFiltro = findViewById(R.id.btnLimparFiltro);
        linearFiltro = findViewById(R.id.linearFiltro);
        tvTotalRegistros = findViewById(R.id.tvQtdeRegistrosListagem);
        imgTipoLista = findViewById(R.id.imgTipoLista);

        vincularClique(btnNovo);
        vincularClique(btnFechar);
        vincularClique(btnMenuContexto);
        vincularClique(btnLimparFiltro);
        vincularClique(imgTipoLista);

        if (imgTipoLista != null && GetIDConfigTipoLista() == 0)
            imgTipoLista.setVisibility(View.GONE);

        if (edtDescricao != null)
            edtDescricao.addTextChangedListener(pesquisarAoDigitar);

        if (findViewById(R.id.lblQtdeRegistros) != null)
            loading = new QtdeRegistrosLoading(this);

        registerForContextMenu(getListView());
    }

    private void vincularClique(View view) {
        if (view != null)
            view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.btnFechar) {
                finish();
            } else if (id == R.id.btnLimparFiltro) {
                limparFiltro();
            } else if (id == R.id.btnMenuContexto) {
                new DialogActionMenu()
                        .setContext(this)
                        .setListaItensActionMenu(montarMenuDeAcoes())
                        .executar();
            } else if (id == R.id.imgTipoLista) {
                ExibeTelaTipoListagem();
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * The screen's own actions, then, once a listing query ran (preencherRetornoSql), its SQL and
     * its applied filters (VisualizacaoSqlListagem).
     */
    private List<ItemActionMenu> montarMenuDeAcoes() {
        List<ItemActionMenu> itens = new ArrayList<>();
        List<ItemActionMenu> daTela = MontarItensActionMenu();
        if (daTela != null)
            itens.addAll(daTela);

        if (sqlListagem == null)
            return itens;

        VisualizacaoSqlListagem visualizacao = new VisualizacaoSqlListagem()
                .setActivity(this)
                .setTituloDaTela(getTituloTela())
                .setSqlListagem(sqlListagem)
                .setFiltrosAplicados(filtrosAplicados == null ? new ArrayList<>() : filtrosAplicados);
        itens.add(new ItemActionMenu(RString.obter(R.string.sql_da_tela), visualizacao::onClickVerSqlDaTela));
        itens.add(new ItemActionMenu(RString.obter(R.string.filtros_aplicados), visualizacao::onClickVerFiltrosAplicados));
        return itens;
    }

    /**
     * Clearing the text runs the search again through the text watcher.
     */
    private void limparFiltro() {
        if (edtDescricao != null && edtDescricao.getText().length() > 0)
            edtDescricao.setText("");
        else
            pesquisarNovamente();
    }

    private void pesquisarNovamente() {
        try {
            Pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * Runs on the UI thread before the query: shows the loading indicator.
     */
    protected void OnPesquisaPreExecute() {
        if (loading != null)
            loading.exibir();
    }

    /**
     * Runs on the UI thread after the query: hides the loading indicator and shows the total.
     */
    protected void OnPesquisaPostExecute() {
        long total = contador > 0 ? contador : (lista == null ? 0 : lista.size());
        if (loading != null)
            loading.ocultar(total);
        else if (tvTotalRegistros != null)
            tvTotalRegistros.setText(String.valueOf(total));
    }

    /**
     * Keeps a listing query's result: its rows in lista, its count in contador (the size of the
     * rows when the query counted nothing), its SQL and applied filters.
     */
    protected void preencherRetornoSql(RetornoListagem<T> retorno) {
        lista = retorno.getLista();
        contador = retorno.getCount() > 0 ? retorno.getCount() : (lista == null ? 0 : lista.size());
        sqlListagem = retorno.getSql();
        filtrosAplicados = retorno.getFiltrosAplicados();
    }

    /**
     * Shows the list and hides the loading panel of the layouts that have one.
     */
    protected void exibeComponentesLista() {
        ViewUtils.exibirView(getListView());
        ViewUtils.ocultarView(findViewById(R.id.linearLoadig));
    }

    /**
     * Follows the list's scrolling for isScrolling, so rows can skip slow work while it moves; when
     * the list stops, the visible rows are drawn again.
     */
    protected void vincularEventoRolagem() {
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                rolando = scrollState != SCROLL_STATE_IDLE;
                if (!rolando)
                    view.invalidateViews();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    protected boolean isScrolling() {
        return rolando;
    }

    /**
     * Shows the seller filter (btnDescVendedor with its remove button); the subclass handles their
     * clicks in onClick.
     */
    protected void adicionarFiltroPorVendedor() {
        btnDescVendedor = findViewById(R.id.btnDescVendedor);
        View btnRemoverVendedor = findViewById(R.id.btnRemoverVendedor);
        ViewUtils.exibirView(findViewById(R.id.linearFiltroVendedor));
        vincularClique(btnDescVendedor);
        vincularClique(btnRemoverVendedor);
    }

    /**
     * Sort options of the screen; the first one is the default.
     */
    protected List<CampoOrdenacao> ObterListaDeCampos() throws ETryedExceptionSemSentry {
        return null;
    }

    /**
     * ORDER BY expression of the chosen sort option; "" when the screen has none.
     */
    protected String ObterColunaOrdenacao() throws ETryedExceptionSemSentry {
        List<CampoOrdenacao> campos = ObterListaDeCampos();
        if (campos == null || campos.isEmpty())
            return "";
        if (indiceCampoOrdenacao >= campos.size())
            indiceCampoOrdenacao = 0;
        return campos.get(indiceCampoOrdenacao).campoOrdenacao;
    }

    /**
     * Lets the user pick the sort option, then searches again.
     */
    protected void ExibeDialogTipoOrdenacao() {
        try {
            List<CampoOrdenacao> campos = ObterListaDeCampos();
            if (campos == null || campos.isEmpty())
                return;

            String[] descricoes = new String[campos.size()];
            for (int i = 0; i < campos.size(); i++)
                descricoes[i] = campos.get(i).descricao;

            new AlertDialog.Builder(this)
                    .setTitle(RString.obter(R.string.Ordenar))
                    .setSingleChoiceItems(descricoes, Math.min(indiceCampoOrdenacao, campos.size() - 1), (dialog, which) -> {
                        indiceCampoOrdenacao = which;
                        dialog.dismiss();
                        pesquisarNovamente();
                    })
                    .show();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * Lets the user pick the list type (GetResArrayTipoListagem); the position is kept in the
     * ValorConfiguracao GetIDConfigTipoLista, which the adapters read, and the list is searched
     * again.
     */
    protected void ExibeTelaTipoListagem() {
        try {
            if (GetIDConfigTipoLista() == 0 || GetResArrayTipoListagem() == 0)
                return;

            final ValorConfiguracao configuracao = ValorConfiguracaoDAO.getconfiguracao(this, GetIDConfigTipoLista());
            String[] tipos = getResources().getStringArray(GetResArrayTipoListagem());
            int atual = configuracao.getValorAsInt() >= 0 && configuracao.getValorAsInt() < tipos.length ? configuracao.getValorAsInt() : 0;

            new AlertDialog.Builder(this)
                    .setTitle(RString.obter(R.string.Tipo_de_lista))
                    .setSingleChoiceItems(tipos, atual, (dialog, which) -> {
                        try {
                            configuracao.setValor(which);
                            ValorConfiguracaoDAO.getInstance().salvar(configuracao);
                            dialog.dismiss();
                            Pesquisar();
                        } catch (Exception e) {
                            ExibeExceptionAlert(e);
                        }
                    })
                    .show();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }
}
