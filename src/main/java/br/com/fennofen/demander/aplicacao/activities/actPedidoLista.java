/*
 * Lists the selected seller's orders, filtered by search text, period, status and order type, and
 * runs actions on an order from a tap, a context menu or the action menu. Filter changes, returns
 * from the order form and several finished actions all go through Pesquisar. Pesquisar cancels any
 * running PesquisaTask and starts a new one. That task queries PedidoDAO off the UI thread, fills
 * the inherited lista and totalPedidos, and then installs a fresh PedidoAdapter and total line.
 * Each print call picks one of two paths from the logged-in seller's setting: image printing
 * through the portable printing controllers, or line printing through ImpressaoPedidoTask,
 * ProcessoNfeBoleto and ImprimirResumoPedidos.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.RetornoListagemPedidos;
import br.com.fennofen.demander.aplicacao.base.actPesquisaPadrao;
import br.com.fennofen.demander.aplicacao.holder.RawPedidoDetalhadoViewHolder;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemRelatorioCurvaABC;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.ValorPedidosPorTipoPedido;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.MyContextMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.data.IntervaloDatas;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.boleto.ProcessoNfeBoleto;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.datecs.ImpressoraDPP350;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.datecs.ImprimirResumoPedidos;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.pedido.ImpressaoPedido;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.ImpressaoPortatilController;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.base.TipoImpressaoPortatil;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.relatorios.ImpressaoRelatoriosController;
import br.com.fennofen.demander.negocio.pedido.AtualizarCoresRowPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.UcAbrirPedidoCad;
import br.com.fennofen.demander.negocio.pedido.duplicar.DuplicarPedido;
import br.com.fennofen.demander.negocio.pedido.menu_contexto.ExibicaoListaImpressaoPedido;
import br.com.fennofen.demander.negocio.ui.MyStatusPedidoSpinner;
import br.com.fennofen.demander.negocio.ui.MyTipoPedidoSpinner;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import java.util.ArrayList;
import java.util.List;

/**
 * Listagem dos pedidos do vendedor selecionado (os 100 mais recentes que casam com o filtro, por
 * número do pedido ou cliente, e com o período, o status e o tipo escolhidos). Tocar num pedido
 * abre o cadastro para edição ou visualização; o menu de contexto duplica, mostra a impressão,
 * imprime o pedido e a NF-e com os boletos, reenvia ou exclui; o menu de ações imprime o resumo
 * dos pedidos dos filtros. Pedido, NF-e e resumo vão à impressora Bluetooth linha a linha, ou ao
 * módulo de impressão portátil quando o vendedor imprime por imagem. É a base de
 * actPedidoPrincipalList.
 */
public class actPedidoLista extends actPesquisaPadrao<Pedido> {

    /**
     * Quando ligado por quem abre a listagem, a tela já abre o cadastro de um pedido novo.
     */
    public static boolean NOVO = false;

    /**
     * Request code for the order form opened by abrirPedido and duplicarPedido; onActivityResult
     * matches it to refresh the list when the form returns.
     */
    private static final int REQUEST_CADASTRO_PEDIDO = 64982;

    /**
     * Context menu item ids. onContextItemSelected switches on these values, so each must stay
     * distinct from the others.
     */
    private static final int MENU_DUPLICAR = 40;
    private static final int MENU_VISUALIZAR_IMPRESSAO = 41;
    private static final int MENU_IMPRIMIR = 42;
    private static final int MENU_IMPRIMIR_NFE = 43;
    private static final int MENU_IMPRIMIR_BOLETO = 44;
    private static final int MENU_REENVIAR = 45;
    private static final int MENU_EXCLUIR = 47;

    /**
     * The running search, kept so that a new search can cancel it; null until the first Pesquisar.
     */
    private PesquisaTask threadPesquisa;
    private TextView tvTotaisPedidos;
    /**
     * Written by PesquisaTask on its background thread and shown on the UI thread in
     * onPostExecute.
     */
    private double totalPedidos;
    /**
     * Filter controls bound in inflarFiltros. They are read by each search, by the report's period
     * text and by the line-printed resumo.
     */
    private Spinner spPeriodo;
    private MyDateBox edtDataInicial;
    private MyDateBox edtDataFinal;
    private MyStatusPedidoSpinner spStatusPedido;
    private MyTipoPedidoSpinner spTipoPedido;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Order matters. The layout must exist before the header and fields are bound.
            // MapearCampos adds the total TextView to llGradeMatriz before inflarFiltros inserts
            // the filter block at index 0 above it. The filters must be bound before the first
            // Pesquisar reads them.
            ActivityUtils.setContentView(this, R.layout.pesquisa);
            inflarCabecalho();
            MapearCampos();
            inflarFiltros();
            VinculaClickListener();
            Pesquisar();

            // The static flag is cleared before opening, so a later creation of this screen lists
            // orders instead of opening another new order.
            if (NOVO) {
                NOVO = false;
                abrirPedido(null);
            }
        } catch (Exception e) {
            // A failure anywhere in setup is shown as an alert and the screen stays open.
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        // The total line is appended to the same container that later receives the filters, so it
        // ends up below them once inflarFiltros inserts its block at the top.
        LinearLayout linearTopo = findViewById(R.id.llGradeMatriz);
        tvTotaisPedidos = new TextView(this);
        linearTopo.addView(tvTotaisPedidos);
    }

    /**
     * Período (as posições são os códigos de IntervaloDatas; Personalizado mostra as datas),
     * status e tipo de pedido, acima do total; cada troca pesquisa de novo.
     */
    private void inflarFiltros() {
        LinearLayout linearTopo = findViewById(R.id.llGradeMatriz);
        // Inflated without attaching and then inserted at index 0, which places the filter block
        // before the total TextView already in the container.
        linearTopo.addView(LayoutInflater.from(this).inflate(R.layout.filtro_pedidos, linearTopo, false), 0);
        spPeriodo = findViewById(R.id.spPeriodo);
        edtDataInicial = findViewById(R.id.edtDataInicial);
        edtDataFinal = findViewById(R.id.edtDataFinal);
        spStatusPedido = findViewById(R.id.spStatusPedido);
        spTipoPedido = findViewById(R.id.spTipoPedido);
        // The default period is set while no listener is attached yet, so this call does not
        // itself start a search.
        spPeriodo.setSelection(IntervaloDatas.FILTRO_SEM_FILTRO);

        // One listener is shared by all three spinners. Whichever one fires, it recomputes the
        // custom date row from the period spinner and runs a new search, which cancels any search
        // still running.
        AdapterView.OnItemSelectedListener pesquisarAoSelecionar = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                findViewById(R.id.llDatasPersonalizadas).setVisibility(
                        spPeriodo.getSelectedItemPosition() == IntervaloDatas.FILTRO_PERSONALIZADO ? View.VISIBLE : View.GONE);
                Pesquisar();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spPeriodo.setOnItemSelectedListener(pesquisarAoSelecionar);
        spStatusPedido.setOnItemSelectedListener(pesquisarAoSelecionar);
        spTipoPedido.setOnItemSelectedListener(pesquisarAoSelecionar);
        // Typing in either date box triggers a search through the base class's pesquisarAoDigitar.
        edtDataInicial.addTextChangedListener(pesquisarAoDigitar);
        edtDataFinal.addTextChangedListener(pesquisarAoDigitar);
    }

    private IntervaloDatas obterIntervalo() {
        // Built fresh on each search from the current period position and the two date boxes, so
        // it always follows what is on screen.
        return new IntervaloDatas(spPeriodo.getSelectedItemPosition(), edtDataInicial, edtDataFinal);
    }

    private String obterDescricaoPeriodo() {
        // For the custom period the label is the two typed dates inside the de_x_ate_x text;
        // otherwise it is the spinner's own label. It is used as the period line of the resumo
        // report.
        if (spPeriodo.getSelectedItemPosition() == IntervaloDatas.FILTRO_PERSONALIZADO)
            return RString.obter(R.string.de_x_ate_x, edtDataInicial.getText(), edtDataFinal.getText());
        return spPeriodo.getSelectedItem().toString();
    }

    /** Com a opção Todos (posição 0) o spinner não filtra. */
    private static <T> T selecionado(Spinner spinner) {
        // The cast is unchecked and T comes from the caller's target type, so spTipoPedido yields
        // a ConfigTipoPedido. A mismatched target throws ClassCastException at the caller. A null
        // result is passed to listarPedidos, and that field is not filtered.
        return spinner.getSelectedItemPosition() == 0 ? null : (T) spinner.getSelectedItem();
    }

    private static boolean imprimePorImagem() {
        // Read from the logged-in seller on every call, so menu building and each print action
        // follow the current setting. The search itself uses the selected seller instead.
        return Util.getVendedorLogado().isTipoImpressaoPortatilPorImagem();
    }

    protected void VinculaClickListener() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Any failure while opening the form is shown as an alert instead of escaping
                    // the tap handler.
                    abrirPedido((Pedido) parent.getItemAtPosition(position));
                } catch (Exception e) {
                    ExibeExceptionAlert(e);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The new-order button is handled here; every other click goes to the base class.
        if (v.getId() == R.id.btnNovo) {
            abrirPedido(null);
            return;
        }
        super.onClick(v);
    }

    /**
     * Sem pedido abre o cadastro de um novo.
     */
    private void abrirPedido(Pedido pedido) {
        // Every order-form opening uses REQUEST_CADASTRO_PEDIDO, so any return from the form
        // refreshes the list.
        new UcAbrirPedidoCad()
                .setActivity(this)
                .setPedido(pedido)
                .setRequestCode(REQUEST_CADASTRO_PEDIDO)
                .executar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the list is queried again even when the form was left
        // without saving.
        if (requestCode == REQUEST_CADASTRO_PEDIDO) {
            Pesquisar();
        }
    }

    //region Menu de contexto

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MyContextMenu.addContextMenuTitle(menu, getString(R.string.selecione_uma_acao));
        // The order argument, 1 to 7, fixes each item's display position, so optional items keep
        // their place even when earlier ones are absent.
        menu.add(0, MENU_DUPLICAR, 1, R.string.pedido_lista_duplicar);
        menu.add(0, MENU_VISUALIZAR_IMPRESSAO, 2, R.string.pedido_lista_visualizar_impressao);
        menu.add(0, MENU_IMPRIMIR, 3, R.string.pedido_lista_imprimir);

        // The order under the long-pressed row decides which optional items appear.
        Pedido pedido = (Pedido) getListView().getAdapter().getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        ConfigTipoPedido tipoPedido = pedido.getConfigTipoPedido();
        // NF-e items appear only for an order type that emits NF-e. Image printing splits NF-e and
        // boletos into two items, while line printing offers a single item that ProcessoNfeBoleto
        // handles.
        if (tipoPedido != null && tipoPedido.isEmitirNfe()) {
            if (imprimePorImagem()) {
                menu.add(0, MENU_IMPRIMIR_NFE, 4, R.string.pedido_lista_imprimir_nfe);
                menu.add(0, MENU_IMPRIMIR_BOLETO, 5, R.string.pedido_lista_imprimir_boleto);
            } else {
                menu.add(0, MENU_IMPRIMIR_NFE, 4, R.string.pedido_lista_imprimir_nfe_boletos);
            }
        }
        // Reenviar só serve a um pedido que já foi ao servidor.
        if (!pedido.getPrecisaExportar() && !ConfiguracoesAdicionais.isOcultarMenuReenviarPedido()) {
            menu.add(0, MENU_REENVIAR, 6, R.string.pedido_lista_reenviar);
        }
        // Delete is always listed; excluirPedido itself rejects orders that were already
        // synchronized.
        menu.add(0, MENU_EXCLUIR, 7, R.string.menu_contexto_excluir);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // The order is looked up again from the menu position, the same lookup that
            // onCreateContextMenu used.
            Pedido pedido = (Pedido) getListView().getAdapter().getItem(info.position);

            switch (item.getItemId()) {
                case MENU_DUPLICAR:
                    duplicarPedido(pedido);
                    return true;
                case MENU_VISUALIZAR_IMPRESSAO:
                    new ExibicaoListaImpressaoPedido().setContext(this).setPedido(pedido).executar();
                    return true;
                case MENU_IMPRIMIR:
                    // The print path is chosen again at selection time from the logged-in seller's
                    // setting.
                    if (imprimePorImagem())
                        imprimirNoModuloPortatil(pedido, TipoImpressaoPortatil.PEDIDO);
                    else
                        new ImpressaoPedidoTask(pedido).execute();
                    return true;
                case MENU_IMPRIMIR_NFE:
                    // With line printing, ProcessoNfeBoleto prints through a new ImpressoraDPP350
                    // using the screen's handler, and calls Pesquisar when it finishes so the list
                    // reflects the result.
                    if (imprimePorImagem())
                        imprimirNoModuloPortatil(pedido, TipoImpressaoPortatil.NFE);
                    else
                        new ProcessoNfeBoleto()
                                .comActivity(this)
                                .comHandler(handler)
                                .comPedido(pedido)
                                .comImpressoraDPP(new ImpressoraDPP350())
                                .aoTerminar(this::Pesquisar)
                                .executar();
                    return true;
                // Only reachable in image mode, because onCreateContextMenu adds this item only
                // then.
                case MENU_IMPRIMIR_BOLETO:
                    imprimirNoModuloPortatil(pedido, TipoImpressaoPortatil.BOLETO);
                    return true;
                case MENU_REENVIAR:
                    // Both flags are set and the order is saved before the refresh, so the queried
                    // row shows the pending-send icon that montarViewRegistro draws when
                    // precisaReenviar is true.
                    pedido.setPrecisaReenviar(true);
                    pedido.liberarPedidoParaExportacao(true);
                    PedidoDAO.getInstance().salvar(pedido);
                    ExibeMensagemToast(getString(R.string.pedido_lista_sera_reenviado));
                    Pesquisar();
                    return true;
                case MENU_EXCLUIR:
                    excluirPedido(pedido);
                    return true;
            }
        } catch (Exception e) {
            // Errors from any action end here as an alert, including excluirPedido's rejection of
            // synchronized orders, and control then falls to the base handler.
            ExibeExceptionAlert(e);
        }
        // Reached for ids outside the switch and after a caught error.
        return super.onContextItemSelected(item);
    }

    /**
     * DuplicarPedido monta a cópia em PedidoEmEdicao (com os itens), que o cadastro abre como novo.
     */
    private void duplicarPedido(Pedido pedido) throws Exception {
        // The fresh instance is created first, because DuplicarPedido builds the copy into
        // PedidoEmEdicao.
        PedidoEmEdicao.criarNovaInstancia();
        Pedido pedidoNovo = new DuplicarPedido()
                .setContext(this)
                .setPedidoOriginal(pedido)
                .executar();

        // The form receives both the original and the copy, under the shared request code, so
        // returning refreshes the list.
        new UcAbrirPedidoCad()
                .setActivity(this)
                .setPedido(pedido)
                .setPedidoDuplicado(pedidoNovo)
                .setRequestCode(REQUEST_CADASTRO_PEDIDO)
                .executar();
    }

    private void imprimirNoModuloPortatil(Pedido pedido, TipoImpressaoPortatil tipo) {
        // Image-mode order, NF-e and boleto prints all go through here. The tipo selects what the
        // portable controller renders, and it shares the screen's handler.
        new ImpressaoPortatilController()
                .setActivity(this)
                .setHandler(handler)
                .setPedido(pedido)
                .setTipoImpressaoPortatil(tipo)
                .executar();
    }

    /**
     * ImpressaoPedido fora da thread da tela (conecta e espera a impressora), com os seus passos
     * num diálogo de progresso; o pedido volta marcado como impresso.
     */
    class ImpressaoPedidoTask extends AsyncTask<Void, String, Exception> {

        private final Pedido pedido;
        /**
         * Created on the UI thread in onPreExecute and closed in onPostExecute.
         */
        private ProgressDialog progresso;

        ImpressaoPedidoTask(Pedido pedido) {
            this.pedido = pedido;
        }

        @Override
        protected void onPreExecute() {
            progresso = new ProgressDialog(actPedidoLista.this);
            // Not cancelable, so the user waits until printing ends or fails.
            progresso.setCancelable(false);
            progresso.show();
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // Runs off the UI thread. Step messages reach the dialog through publishProgress
                // and then onProgressUpdate on the UI thread.
                new ImpressaoPedido()
                        .setActivity(actPedidoLista.this)
                        .setHandler(handler)
                        .setIAtualizaMensagemProgresso(this::publishProgress)
                        .setPedido(pedido)
                        .executar();
                // Errors are returned instead of thrown, so that onPostExecute on the UI thread
                // can show them as an alert.
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onProgressUpdate(String... mensagens) {
            // Only the first message of each publish is shown.
            progresso.setMessage(mensagens[0]);
        }

        @Override
        protected void onPostExecute(Exception erro) {
            // The list is refreshed whether or not printing failed, so the order's updated state
            // shows in its row.
            Util.fecharProgressDialog(actPedidoLista.this, progresso);
            if (erro != null)
                ExibeExceptionAlert(erro);
            Pesquisar();
        }
    }

    /**
     * Só pedidos que ainda não foram para o servidor podem ser excluídos; a ação de venda
     * registrada ao salvar o pedido vai com ele.
     */
    private void excluirPedido(Pedido pedido) throws Exception {
        // A false getPrecisaExportar means the order was already sent. The exception reaches the
        // alert in onContextItemSelected, and nothing is deleted.
        if (!pedido.getPrecisaExportar()) {
            throw new ETryedExceptionSemSentry(String.format(getString(R.string.nao_e_possivel_fazer_x_para_pedidos_ja_sincronizados),
                    getString(R.string.menu_contexto_excluir)));
        }

        // Deletion happens only on Sim; Nao closes the dialog with no change.
        new AlertDialog.Builder(this)
                .setTitle(R.string.excluir_registro)
                .setMessage(R.string.DesejaExcluirRegistro)
                .setPositiveButton(R.string.Sim, (dialog, which) -> {
                    try {
                        // The order is removed by its SQLite id and its sales actions by its
                        // unique id. The existence check runs first, so the second delete runs
                        // only when actions exist.
                        PedidoDAO.getInstance().excluir(pedido.getSQLLiteId());
                        if (AcaoVendaDAO.getInstance().existemAcoesParaPedido(pedido))
                            AcaoVendaDAO.getInstance().excluirByPedido(pedido.getUniqueID());
                        // Refreshed only after a successful delete; a failure shows an alert and
                        // leaves the list as it was.
                        Pesquisar();
                    } catch (Exception e) {
                        ExibeExceptionAlert(e);
                    }
                })
                .setNegativeButton(R.string.Nao, null)
                .show();
    }

    //endregion

    //region Pesquisa

    @Override
    protected void Pesquisar() {
        try {
            // Once cancelled, AsyncTask skips the old task's onPostExecute, so only the latest
            // search installs an adapter; cancel(true) also interrupts its thread.
            if (threadPesquisa != null) {
                threadPesquisa.cancel(true);
            }
            threadPesquisa = new PesquisaTask();
            threadPesquisa.execute();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    class PesquisaTask extends AsyncTask<Void, Void, List<Pedido>> {

        /**
         * Read on the UI thread in onPreExecute, because edtDescricao is a view, and then used by
         * the background query.
         */
        private String busca;

        @Override
        protected void onPreExecute() {
            OnPesquisaPreExecute();
            busca = ValidadorDeCampoPesquisa.validarConteudo(edtDescricao);
        }

        @Override
        protected List<Pedido> doInBackground(Void... params) {
            try {
                // Period, status and type are read from the controls as they stand when the search
                // runs; position 0 of status or type gives null, so that field is not filtered.
                IntervaloDatas intervalo = obterIntervalo();
                ConfigTipoPedido tipoPedido = selecionado(spTipoPedido);
                // a entrada "Não sincronizados" do filtro de tipo (id -2) lista os pedidos ainda não enviados
                RetornoListagemPedidos<Pedido> retorno = PedidoDAO.getInstance().listarPedidos(
                        Util.getVendedorSelecionado(), busca, intervalo.getDataInicio(), intervalo.getDataFim(),
                        selecionado(spStatusPedido), tipoPedido, tipoPedido != null && tipoPedido.getSQLLiteId() == -2, null, true);
                // Hands the query result to the base class. The inherited lista, returned below,
                // is what onPostExecute displays.
                preencherRetornoSql(retorno);
                totalPedidos = retorno.getTotalPedidos();
            } catch (Exception e) {
                // A failure is reported from this background thread through
                // ExibirRunableException, and lista is still returned.
                ExibirRunableException(e);
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<Pedido> result) {
            OnPesquisaPostExecute();
            // The adapter and total are rebuilt only when lista is set; otherwise the screen keeps
            // what it already showed.
            if (lista != null) {
                setListAdapter(new PedidoAdapter(actPedidoLista.this, lista));
                // Shows the value that retorno.getTotalPedidos() gave, kept in totalPedidos,
                // formatted as currency after the Total label.
                tvTotaisPedidos.setText(String.format("%s: %s", RString.obter(R.string.Total), Formatacao.FormatarMoeda(totalPedidos)));
            }
        }
    }

    //endregion

    /**
     * O resumo dos pedidos listados, somados por tipo de pedido: impresso linha a linha
     * (ImprimirResumoPedidos) ou, por imagem, no módulo de impressão portátil, que também o mostra
     * em PDF.
     */
    @Override
    protected List<ItemActionMenu> MontarItensActionMenu() {
        // Two items. The first prints the resumo in the current print mode. The second always
        // opens the PDF through the report controller, whatever the print mode.
        List<ItemActionMenu> itens = new ArrayList<>();
        itens.add(new ItemActionMenu(RString.obter(R.string.pedido_lista_imprimir_resumo), () -> {
            if (imprimePorImagem())
                abrirRelatorio(ImpressaoRelatoriosController.AcaoRelatorio.IMPRIMIR);
            else
                imprimirResumo();
        }));
        itens.add(new ItemActionMenu(RString.obter(R.string.pedido_lista_resumo_pdf),
                () -> abrirRelatorio(ImpressaoRelatoriosController.AcaoRelatorio.VISUALIZAR_PDF)));
        return itens;
    }

    /**
     * Line-printing path. It passes the listed orders and the filter controls themselves rather
     * than their values; any error becomes an alert.
     */
    private void imprimirResumo() {
        try {
            new ImprimirResumoPedidos()
                    .comActivity(this)
                    .comHandler(handler)
                    .comListaPedidos(lista)
                    .comDataInicialFinal(edtDataInicial, edtDataFinal)
                    .comPeriodoSelecionado(spPeriodo)
                    .comStatusPedidoSelecionado(spStatusPedido)
                    .comTipoPedidoSelecionado(spTipoPedido)
                    .imprimir();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    private void abrirRelatorio(ImpressaoRelatoriosController.AcaoRelatorio acao) {
        try {
            List<ItemRelatorioCurvaABC> itens = new ArrayList<>();
            double total = 0;
            // One report row per order type from the listed orders, using the ABC-curve row type
            // for description and value. The footer total is the sum of the rows, so rows of
            // 150.00 and 50.00 give 200.00.
            for (ValorPedidosPorTipoPedido resumo : new ValorPedidosPorTipoPedido().getListaValorResumoPedidos(lista)) {
                ItemRelatorioCurvaABC item = new ItemRelatorioCurvaABC();
                item.setDescricao(resumo.getDescTipoPedido());
                item.setValor(resumo.getValorTotal());
                itens.add(item);
                total += item.getValor();
            }

            // Sets the title, period text, selected seller's name, column labels and footer. acao
            // decides between printing and showing the PDF, and results use the VALOR formatting.
            new ImpressaoRelatoriosController()
                    .setActivity(this)
                    .setAcaoRelatorio(acao)
                    .setTitulo(getString(R.string.resumo_pedidos))
                    .setDescPeriodo(obterDescricaoPeriodo())
                    .setDescVendedor(Util.getVendedorSelecionado().getNome())
                    .setDescRankingDetalhe(getString(R.string.tipo))
                    .setDescRankingResultado(getString(R.string.ValorTotal))
                    .setDescRodape(getString(R.string.Total))
                    .setDescRodapeResultado(total)
                    .setListaRelatorio(itens)
                    .setTipoFormatacaoResultado(ImpressaoRelatoriosController.TipoFormatacao.VALOR)
                    .executar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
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
    protected String getTituloTela() {
        return getString(R.string.pedidos);
    }

    class PedidoAdapter extends MyBaseAdapter<Pedido> {

        /**
         * Read once per adapter, which means once per search, and used for every row's freight and
         * status decisions.
         */
        private final ClienteFennofen clienteFennofen;
        /**
         * Holder of the row being drawn. getView sets it just before montarViewRegistro reads it,
         * so the two must run in that order.
         */
        private RawPedidoDetalhadoViewHolder holder;

        PedidoAdapter(Context context, List<Pedido> lista) {
            super(context, handler, lista);
            clienteFennofen = Util.getClienteFennofen();
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_pedido_detalhado;
        }

        @Override
        public View getView(int posicao, View view, ViewGroup parent) {
            // view, posicao and obj are shared adapter fields that montarViewRegistro reads, so
            // they are set before it runs.
            this.view = view;
            try {
                this.posicao = posicao;
                obj = lista.get(posicao);
                // A null view means there is no recycled row, so a new row is inflated and its
                // holder stored in the tag; a recycled row reuses its stored holder.
                if (this.view == null) {
                    this.view = LayoutInflater.from(context).inflate(R.layout.row_pedido_detalhado, parent, false);
                    holder = new RawPedidoDetalhadoViewHolder();
                    holder.carregarHolder(this.view);
                    this.view.setTag(holder);
                } else {
                    holder = (RawPedidoDetalhadoViewHolder) this.view.getTag();
                }
                mudarCorLinha(posicao, this.view);
                montarViewRegistro();
            } catch (Exception e) {
                // On error the alert is shown and the view is still returned, possibly only partly
                // filled.
                ExibeExceptionAlert(e);
            }
            return this.view;
        }

        @Override
        protected void montarViewRegistro() {
            preencherTextView(holder.tvDescNumPedido,
                    obj.getDescricaoTipoPedido() + " - " + String.format("%s %s", RString.obter(R.string.n), obj.getNumPedido()));
            holder.setarIdentificadorPedidoERP(obj);
            // Without a client the three client fields are cleared explicitly, since a recycled
            // row could still show another order's client.
            if (obj.getCliente() != null) {
                preencherTextView(holder.tvRazaoSocial, obj.getCliente().getCodigoERazaoSocial());
                preencherTextView(holder.tvNomeFantasia, obj.getCliente().getNomeFantasia());
                preencherTextView(holder.tvDescCPFCNPJ, obj.getCliente().getCpfCnpj());
            } else {
                preencherTextView(holder.tvRazaoSocial, "");
                preencherTextView(holder.tvNomeFantasia, "");
                preencherTextView(holder.tvDescCPFCNPJ, "");
            }
            preencherTextView(holder.tvDescDataEmissao, Data.DateToStr(obj.getDataEmissao()));
            preencherTextView(holder.tvDescDataEntrega, Data.DateToStr(obj.getPrevisaoEntrega()));
            preencherTextView(holder.tvDescOrdemCompra, obj.getNumOrdemCompra());
            preencherTextView(holder.tvDescCondicaoPagamento, obj.getDescCondPagamento());
            preencherTextView(holder.tvDescValorTotal, Formatacao.FormatarMoeda(obj.getValorProdutosComDescAcres()));

            // The freight line is filled only when the client configuration controls order
            // freight.
            if (clienteFennofen.isControlaFretePedido()) {
                preencherTextView(holder.tvDescValorFrete, String.format("%s: ", RString.obter(R.string.Frete)), Formatacao.FormatarMoeda(obj.getValorFrete()));
            }
            preencherTextView(holder.tvDescValorTotalPedidos, String.format("%s: ", RString.obter(R.string.Total)), Formatacao.FormatarMoeda(obj.getValorTotalPedido()));

            // The status color depends on whether the client configuration controls order status.
            AtualizarCoresRowPedido.atualizarCorStatusPedido(holder, obj.getCodStatus(), clienteFennofen.getControlaStatusPedido());
            holder.imgPedidoCancelado.setVisibility(obj.isCancelado() ? View.VISIBLE : View.GONE);
            // The pending icon marks orders not yet sent or flagged for resend, so a resend from
            // the context menu shows it after the refresh.
            if (obj.getPrecisaExportar() || obj.getPrecisaReenviar()) {
                holder.imgStatus.setVisibility(View.VISIBLE);
                holder.imgStatus.setImageResource(R.drawable.pode_exportar);
            } else {
                holder.imgStatus.setVisibility(View.GONE);
            }
            holder.imgOutroVendedor.setVisibility(obj.isPedidoEmitidoPorOutroVendedor() ? View.VISIBLE : View.GONE);
            // The order-type color is applied last, after the status color.
            AtualizarCoresRowPedido.aplicarCorTipoPedido(holder, obj, context);
        }
    }
}
