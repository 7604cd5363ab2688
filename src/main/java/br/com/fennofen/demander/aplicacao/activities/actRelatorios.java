/*
 * Builds the report screen's filters and runs the report each time one of them changes.
 * MapearCampos fills the spinners, restores the saved choices and routes spinner selection, date
 * edits and period selection to pesquisarNovamente. montarOpcoesDaConsulta then decides which
 * controls show. Pesquisar saves the choices and then takes one of two paths: for ready-delivery
 * stock it fills a text view at once, and for any other report it runs PesquisaTask with the DAO
 * method that listagem picks by report and summed measure. onPostExecute sets lista and total,
 * which the row adapter and imprimir then read, so printing reflects the last finished search.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RelatorioCurvaABCDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemRelatorioCurvaABC;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.estoque.pronta_entrega.RelatorioProntaEntrega;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.relatorios.ImpressaoRelatoriosController;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.relatorios.ImpressaoRelatoriosController.AcaoRelatorio;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.relatorios.ImpressaoRelatoriosController.TipoFormatacao;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.ui.MyConfigTipoPedidoSpinner;
import br.com.fennofen.demander.negocio.ui.periodo_spinner.PeriodoData;
import br.com.fennofen.demander.negocio.ui.periodo_spinner.PeriodoSpinner;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The sales reports (RelatorioCurvaABCDAO) of the selected seller for a period: what is grouped
 * (customer, product... billed by customer) and what is summed (value, quantity, weights), ranked,
 * with their total; printed or seen as PDF through the print module (ImpressaoRelatoriosController).
 * The ready-delivery stock of an order type (RelatorioProntaEntrega) is read as its text. The
 * choices are kept in PrefRelatorioTipoConsulta, PrefRelatorioInfoListar and PrefRelatorioTipoFiltro.
 */
public class actRelatorios extends actPesquisaPadrao<ItemRelatorioCurvaABC> {

    /** The reports; FATURADO_CLIENTE sums value or quantity only. */
    enum Consulta {
        /**
         * The declaration order is load-bearing. The spinner positions are these ordinals, and
         * listagem indexes its method arrays by ordinal, with CLIENTE at 0 through
         * FATURADO_CLIENTE at 10. PRONTA_ENTREGA, at 11, has no array entry; Pesquisar returns
         * before listagem is reached for it.
         */
        CLIENTE(R.string.Cliente), PRODUTO(R.string.Produto), GRUPO_PRODUTO(R.string.grupo_de_produto),
        CIDADE(R.string.Cidade), ESTADO(R.string.relatorio_estado), VENDEDOR(R.string.Vendedor), MES(R.string.relatorio_mes),
        FORMA_PAGAMENTO(R.string.FormaPagamento), CONDICAO_PAGAMENTO(R.string.CondicaoPagamento),
        TIPO_PEDIDO(R.string.relatorio_tipo_pedido), FATURADO_CLIENTE(R.string.relatorio_faturado_cliente),
        PRONTA_ENTREGA(R.string.estoque_pronta_entrega);

        /**
         * String resource shown in the spinner and in the printed title and ranking heading.
         */
        final int descricao;

        Consulta(int descricao) {
            this.descricao = descricao;
        }
    }

    /**
     * The measure being summed. formatacao selects how totals and rows are formatted on screen and
     * in print.
     */
    enum Info {
        VALOR(R.string.Valor, TipoFormatacao.VALOR), QTDE(R.string.Quantidade, TipoFormatacao.QTDE),
        PESO_BRUTO(R.string.PesoBruto, TipoFormatacao.PESO), PESO_LIQUIDO(R.string.PesoLiquido, TipoFormatacao.PESO);

        final int descricao;
        final TipoFormatacao formatacao;

        Info(int descricao, TipoFormatacao formatacao) {
            this.descricao = descricao;
            this.formatacao = formatacao;
        }
    }

    /**
     * One shared signature so that any DAO listing can be picked by report and measure. The state
     * and month reports are adapted by lambdas that drop the arguments they do not take.
     */
    interface ListagemRelatorio {
        List<ItemRelatorioCurvaABC> listar(Date inicio, Date fim, Vendedor vendedor, String busca);
    }

    private Spinner spTipoConsulta;
    private Spinner spInfoListar;
    private MyConfigTipoPedidoSpinner spTipoPedido;
    private PeriodoSpinner spPeriodo;
    private TextView tvTotalRelatorio;
    private TextView tvRelatorioProntaEntrega;
    /**
     * Sum of getValor over the last listed items; it is shown as the total and passed to the print
     * footer.
     */
    private double total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.relatorios);
            inflarCabecalho();
            MapearCampos();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        tvTotalRelatorio = findViewById(R.id.tvTotalRelatorio);
        tvRelatorioProntaEntrega = findViewById(R.id.tvRelatorioProntaEntrega);

        spTipoConsulta = findViewById(R.id.spTipoConsulta);
        spTipoConsulta.setAdapter(criarAdapter(Consulta.values()));
        // posicaoLembrada falls back to position 0 when no report name was saved.
        spTipoConsulta.setSelection(posicaoLembrada(Consulta.values(), Preferences.Config.PrefRelatorioTipoConsulta));
        // This spinner gets its adapter only in montarOpcoesDaConsulta; until then Pesquisar
        // returns early.
        spInfoListar = findViewById(R.id.spInfoListar);

        spTipoPedido = findViewById(R.id.spTipoPedido);
        spTipoPedido.iniciarAdapter(this, ConfigTipoPedidoDAO.getInstance().listar("", true).getLista());
        // Restores the last order type saved by a ready-delivery search.
        spTipoPedido.setarConfigTipoPedido(Preferences.getPreferenceAsInt(Preferences.Config.PrefRelatorioTipoFiltro));

        MyDateBox edtDataInicial = findViewById(R.id.edtDataInicial);
        MyDateBox edtDataFinal = findViewById(R.id.edtDataFinal);
        // Both custom dates start at today; they are used only when the period is PERSONALIZADO.
        edtDataInicial.setData(Data.Hoje());
        edtDataFinal.setData(Data.Hoje());
        spPeriodo = findViewById(R.id.spPeriodo);
        // Choosing a period reruns the search through setExecutarAoSelecionar.
        spPeriodo.setContext(this)
                .setListaPeriodos(Arrays.asList(new PeriodoData(PeriodoSpinner.ESTE_MES), new PeriodoData(PeriodoSpinner.MES_PASSADO),
                        new PeriodoData(PeriodoSpinner.HOJE), new PeriodoData(PeriodoSpinner.ULTIMOS_7_DIAS),
                        new PeriodoData(PeriodoSpinner.ULTIMOS_30_DIAS), new PeriodoData(PeriodoSpinner.ESTE_ANO),
                        new PeriodoData(PeriodoSpinner.ANO_PASSADO), new PeriodoData(PeriodoSpinner.PERSONALIZADO)))
                .setLlCamposDataPesonalizada((LinearLayout) findViewById(R.id.llCamposDataPersonalizada))
                .setEdtDataBoxes(edtDataInicial, edtDataFinal)
                .setExecutarAoSelecionar(this::pesquisarNovamente)
                .inicializar();

        // One listener serves all three spinners. Only a change of report rebuilds the measure
        // options first, since the report decides which measures exist.
        AdapterView.OnItemSelectedListener aoSelecionar = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent == spTipoConsulta)
                    montarOpcoesDaConsulta();
                pesquisarNovamente();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spTipoConsulta.setOnItemSelectedListener(aoSelecionar);
        spInfoListar.setOnItemSelectedListener(aoSelecionar);
        spTipoPedido.setOnItemSelectedListener(aoSelecionar);
        // Any text change in either date box reruns the search.
        TextWatcher aoMudarData = new TextWatcher() {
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
        edtDataInicial.addTextChangedListener(aoMudarData);
        edtDataFinal.addTextChangedListener(aoMudarData);
        // This first call gives spInfoListar its adapter, so the Pesquisar guard stops returning
        // early.
        montarOpcoesDaConsulta();
    }

    /**
     * What can be summed for the chosen report; the ready-delivery stock has an order type instead
     * of a period, a sum, a search and the print.
     */
    private void montarOpcoesDaConsulta() {
        Consulta consulta = consultaSelecionada();
        boolean prontaEntrega = consulta == Consulta.PRONTA_ENTREGA;
        Info[] infos = infosDa(consulta);
        // The adapter is rebuilt only when the option count changes: 2 for FATURADO_CLIENTE and 4
        // otherwise. Switching between two four-option reports therefore keeps the current
        // measure, while a rebuild restores the saved one.
        if (spInfoListar.getAdapter() == null || spInfoListar.getAdapter().getCount() != infos.length) {
            spInfoListar.setAdapter(criarAdapter(infos));
            spInfoListar.setSelection(posicaoLembrada(infos, Preferences.Config.PrefRelatorioInfoListar));
        }
        int visivelComSoma = prontaEntrega ? View.GONE : View.VISIBLE;
        spInfoListar.setVisibility(visivelComSoma);
        btnMenuContexto.setVisibility(visivelComSoma);
        spPeriodo.setVisibility(visivelComSoma);
        linearFiltro.setVisibility(visivelComSoma);
        getListView().setVisibility(visivelComSoma);
        findViewById(R.id.linearTotalRelatorio).setVisibility(visivelComSoma);
        // The custom date fields show only outside the ready-delivery report and only when the
        // selected period's description equals PERSONALIZADO.
        findViewById(R.id.llCamposDataPersonalizada).setVisibility(prontaEntrega || !PeriodoSpinner.PERSONALIZADO
                .equals(((PeriodoData) spPeriodo.getSelectedItem()).getDescricao()) ? View.GONE : View.VISIBLE);
        findViewById(R.id.svRelatorioProntaEntrega).setVisibility(prontaEntrega ? View.VISIBLE : View.GONE);
        spTipoPedido.setVisibility(prontaEntrega ? View.VISIBLE : View.GONE);
    }

    /**
     * Labels come from either enum; any option that is not a Consulta is cast to Info.
     */
    private <E extends Enum<E>> ArrayAdapter<String> criarAdapter(E[] opcoes) {
        List<String> descricoes = new ArrayList<>();
        for (E opcao : opcoes)
            descricoes.add(getString(opcao instanceof Consulta ? ((Consulta) opcao).descricao : ((Info) opcao).descricao));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, descricoes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Finds the saved enum name among the options. With the preference "QTDE" and the options
     * {VALOR, QTDE}, it returns 1. A missing or unknown name gives 0.
     */
    private static <E extends Enum<E>> int posicaoLembrada(E[] opcoes, Preferences.Config preferencia) {
        String lembrada = Preferences.getPreference(preferencia, "");
        for (int i = 0; i < opcoes.length; i++)
            if (opcoes[i].name().equals(lembrada))
                return i;
        return 0;
    }

    private Consulta consultaSelecionada() {
        // getSelectedItemPosition is -1 when nothing is selected; the clamp turns that into
        // CLIENTE.
        return Consulta.values()[Math.max(spTipoConsulta.getSelectedItemPosition(), 0)];
    }

    /** What a report can sum: billed by customer, value or quantity only. */
    private static Info[] infosDa(Consulta consulta) {
        return consulta == Consulta.FATURADO_CLIENTE ? new Info[]{Info.VALOR, Info.QTDE} : Info.values();
    }

    private Info infoSelecionada() {
        Info[] infos = infosDa(consultaSelecionada());
        // The clamp keeps the index inside the current options, for example while the spinner
        // still holds a four-option adapter. Position 3 with the options {VALOR, QTDE} gives QTDE,
        // and -1 gives VALOR.
        return infos[Math.min(Math.max(spInfoListar.getSelectedItemPosition(), 0), infos.length - 1)];
    }

    /**
     * The measure picks an array and the report's ordinal picks its method. The weight arrays have
     * ten entries and lack FATURADO_CLIENTE, which infosDa never pairs with a weight. The state
     * methods ignore the search text, and the month methods use only the seller.
     */
    private static ListagemRelatorio listagem(Consulta consulta, Info info) {
        RelatorioCurvaABCDAO dao = RelatorioCurvaABCDAO.getInstance();
        ListagemRelatorio[] porConsulta;
        switch (info) {
            case QTDE:
                porConsulta = new ListagemRelatorio[]{dao::ListarQtdeVendasPorCliente, dao::ListarQtdeVendasPorProduto,
                        dao::ListarQtdeVendasPorGrupoProduto, dao::ListarQtdeVendasPorCidade, (i, f, v, b) -> dao.ListarQtdeVendasPorEstado(i, f, v),
                        dao::ListarQtdeVendasPorVendedor, (i, f, v, b) -> dao.ListarQtdeVendasPorMes(v), dao::ListarQtdeVendasPorFormaPagamento,
                        dao::ListarQtdeVendasPorCondicaoPagamento, dao::ListarQtdeTipoPedido, dao::ListarQtdeFaturadoPorCliente};
                break;
            case PESO_BRUTO:
                porConsulta = new ListagemRelatorio[]{dao::ListarPesoBrutoVendasPorCliente, dao::ListarPesoBrutoVendasPorProduto,
                        dao::ListarPesoBrutoVendasPorGrupoProduto, dao::ListarPesoBrutoVendasPorCidade, (i, f, v, b) -> dao.ListarPesoBrutoVendasPorEstado(i, f, v),
                        dao::ListarPesoBrutoVendasPorVendedor, (i, f, v, b) -> dao.ListarPesoBrutoVendasPorMes(v), dao::ListarPesoBrutoVendasPorFormaPagamento,
                        dao::ListarPesoBrutoVendasPorCondicaoPagamento, dao::ListarPesoBrutoTipoPedido};
                break;
            case PESO_LIQUIDO:
                porConsulta = new ListagemRelatorio[]{dao::ListarPesoLiquidoVendasPorCliente, dao::ListarPesoLiquidoVendasPorProduto,
                        dao::ListarPesoLiquidoVendasPorGrupoProduto, dao::ListarPesoLiquidoVendasPorCidade, (i, f, v, b) -> dao.ListarPesoLiquidoVendasPorEstado(i, f, v),
                        dao::ListarPesoLiquidoVendasPorVendedor, (i, f, v, b) -> dao.ListarPesoLiquidoVendasPorMes(v), dao::ListarPesoLiquidoVendasPorFormaPagamento,
                        dao::ListarPesoLiquidoVendasPorCondicaoPagamento, dao::ListarPesoLiquidoTipoPedido};
                break;
            default:
                porConsulta = new ListagemRelatorio[]{dao::ListarValorVendasPorCliente, dao::ListarValorVendasPorProduto,
                        dao::ListarValorVendasPorGrupoProduto, dao::ListarValorVendasPorCidade, (i, f, v, b) -> dao.ListarValorVendasPorEstado(i, f, v),
                        dao::ListarValorVendasPorVendedor, (i, f, v, b) -> dao.ListarValorVendasPorMes(v), dao::ListarValorVendasPorFormaPagamento,
                        dao::ListarValorVendasPorCondicaoPagamento, dao::ListarValorTipoPedido, dao::ListarValorFaturadoPorCliente};
        }
        return porConsulta[consulta.ordinal()];
    }

    /**
     * Entry point for the listeners, so that a failing search shows an alert instead of
     * propagating.
     */
    private void pesquisarNovamente() {
        try {
            Pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void Pesquisar() {
        // Listeners can fire before MapearCampos has set every view or adapter; in that case the
        // search is skipped.
        if (spTipoConsulta == null || spInfoListar.getAdapter() == null || spPeriodo.getAdapter() == null)
            return;
        Consulta consulta = consultaSelecionada();
        // The report is saved on every search, which is what restores it on the next visit.
        Preferences.SavePreference(Preferences.Config.PrefRelatorioTipoConsulta, consulta.name());
        if (consulta == Consulta.PRONTA_ENTREGA) {
            ConfigTipoPedido tipoPedido = spTipoPedido.obterSelecionado();
            // Without an order type there is nothing to compute, and the text view keeps its
            // previous content.
            if (tipoPedido == null)
                return;
            Preferences.SavePreference(Preferences.Config.PrefRelatorioTipoFiltro, tipoPedido.getCodTipoPedido());
            // o relatório deixa de fora o pedido em edição; aqui nenhum está aberto, e o último salvo também conta
            PedidoEmEdicao.criarNovaInstancia();
            // This runs on the UI thread and returns the report as text, filtered by the seller
            // from obterVendedorParaFiltros.
            tvRelatorioProntaEntrega.setText(new RelatorioProntaEntrega().setCodTipoPedido(tipoPedido.getCodTipoPedido())
                    .setCodVendedor(Util.obterVendedorParaFiltros().getCodigo()).executar());
            return;
        }
        // The measure is saved only for listed reports, so the ready-delivery path never
        // overwrites it.
        Preferences.SavePreference(Preferences.Config.PrefRelatorioInfoListar, infoSelecionada().name());
        new PesquisaTask(listagem(consulta, infoSelecionada()), spPeriodo.obterSelecionado()).execute();
    }

    /**
     * The search text is read in the constructor, on the UI thread; only the DAO call runs in the
     * background. On an exception the error is posted and an empty list is returned, so
     * onPostExecute still runs and clears the screen.
     */
    class PesquisaTask extends AsyncTask<Void, Void, List<ItemRelatorioCurvaABC>> {
        private final ListagemRelatorio listagem;
        private final PeriodoData periodo;
        private final String busca;

        PesquisaTask(ListagemRelatorio listagem, PeriodoData periodo) {
            this.listagem = listagem;
            this.periodo = periodo;
            this.busca = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
        }

        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
        }

        @Override
        protected List<ItemRelatorioCurvaABC> doInBackground(Void... params) {
            try {
                // The seller here comes from obterVendedorParaRelatorios, while the printed
                // heading uses Util.getVendedorSelecionado.
                return listagem.listar(periodo.getDataInicial(), periodo.getDataFinal(), Util.obterVendedorParaRelatorios(), busca);
            } catch (Exception ex) {
                ExibirRunableException(ex);
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<ItemRelatorioCurvaABC> result) {
            // lista and total change together so the adapter and imprimir agree. For rows of 300.0
            // and 200.0, the total is 500.0, shown with the formatting of the measure selected at
            // that moment.
            lista = result;
            total = 0;
            for (ItemRelatorioCurvaABC item : lista)
                total += item.getValor();
            OnPesquisaPostExecute();
            tvTotalRelatorio.setText(formatar(total));
            setListAdapter(new RelatorioAdapter(actRelatorios.this, lista));
        }
    }

    /**
     * This reads the spinner at call time, so rows and total follow whichever measure is selected
     * when they are drawn.
     */
    private String formatar(double valor) {
        switch (infoSelecionada().formatacao) {
            case QTDE:
                return Formatacao.formatarMilhar(valor);
            case PESO:
                return Formatacao.formatarMilharParaPeso(valor);
            default:
                return Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valor);
        }
    }

    class RelatorioAdapter extends MyBaseAdapter<ItemRelatorioCurvaABC> {

        RelatorioAdapter(Context context, List<ItemRelatorioCurvaABC> lista) {
            super(context, handler, lista);
        }

        @Override
        protected void montarViewRegistro() {
            // The rank is 1-based and follows the order the DAO returned.
            preencherTextView(view, R.id.tvPosicao, String.valueOf(posicao + 1));
            preencherTextView(view, R.id.tvDescricao, obj.getDescricao());
            preencherTextView(view, R.id.tvValor, formatar(obj.getValor()));
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_relatorio_curva_abc;
        }
    }

    /**
     * The listed report goes to the print module, printed or as a PDF to share.
     */
    private void imprimir(AcaoRelatorio acao) {
        // Nothing happens for the ready-delivery report or before any search has finished. The
        // title combines the measure and report labels, and the footer carries the total of the
        // last search.
        try {
            Consulta consulta = consultaSelecionada();
            if (consulta == Consulta.PRONTA_ENTREGA || lista == null)
                return;
            Info info = infoSelecionada();
            Vendedor vendedor = Util.getVendedorSelecionado();
            new ImpressaoRelatoriosController()
                    .setActivity(this)
                    .setAcaoRelatorio(acao)
                    .setTitulo(getString(R.string.relatorio_x_por_x, getString(info.descricao), getString(consulta.descricao)))
                    .setDescPeriodo(spPeriodo.obterSelecionado().getDescricaoExibicaoPeriodo(this))
                    .setDescVendedor(vendedor == null ? "" : vendedor.getCodigoENome())
                    .setDescRankingDetalhe(getString(consulta.descricao))
                    .setDescRankingResultado(getString(info.descricao))
                    .setListaRelatorio(lista)
                    .setDescRodape(getString(R.string.Total))
                    .setDescRodapeResultado(total)
                    .setTipoFormatacaoResultado(info.formatacao)
                    .executar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        List<ItemActionMenu> itens = new ArrayList<>();
        // Both menu entries share imprimir and differ only in whether the report is printed or
        // opened as a PDF.
        itens.add(new ItemActionMenu(getString(R.string.relatorio_imprimir), () -> imprimir(AcaoRelatorio.IMPRIMIR)));
        itens.add(new ItemActionMenu(getString(R.string.relatorio_visualizar_pdf), () -> imprimir(AcaoRelatorio.VISUALIZAR_PDF)));
        return itens;
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.inicio_relatorios);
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
}
