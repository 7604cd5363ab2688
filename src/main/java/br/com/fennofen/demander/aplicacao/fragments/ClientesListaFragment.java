/*
 * Lists the clients the selected seller may check in at, running the search again on each
 * keystroke and once the device position arrives or fails. The position capture fills
 * latitudeAtual and longitudeAtual, and atualizarListagem turns them, the seller and the typed
 * text into a filter. PesquisaTask runs that filter off the UI thread and swaps in a new adapter.
 * A tap opens a context menu whose entries follow the seller's check-in and checkout rules, and
 * the row tapped stays in clienteClicado for the chosen action. The check-in may first wait for a
 * camera photo and then reloads the list.
 */
package br.com.fennofen.demander.aplicacao.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actChekin;
import br.com.fennofen.demander.aplicacao.adapter.MyRequestPermissionResult;
import br.com.fennofen.demander.aplicacao.adapter.MyStartActivityResult;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.tasks.CapturaPosicaoGeograficaTask;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.actions_menu.DialogActionMenu;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.interfaces.OnPosicaoGeograficaCapturada;
import br.com.fennofen.demander.infraestrutura.util.CapturaFotoPorCameraController;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.MyContextMenu;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidadorDeCampoPesquisa;
import br.com.fennofen.demander.negocio.checkin.CheckinUtils;
import br.com.fennofen.demander.negocio.checkin.FiltroClientesCheckin;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.ui.MyEditText;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page 0 of the check-in: the clients the seller may check in at from where the device is (or
 * only the client whose checkout is pending), filtered by what is typed. A tap opens the client's
 * actions (check-in or checkout, new order, visit without sale, event, the client's record, open
 * titles, purchase history); the map page gets this list, the position and the filters. The
 * screen's menu registers a new customer (the check-in reloads the list when it is saved).
 */
public class ClientesListaFragment extends Fragment {

    /**
     * Both launchers are built with the fragment and handed to the camera controller in
     * cadastrarCheckin, which needs a permission result and an activity result.
     */
    protected final MyStartActivityResult<Intent, ActivityResult> myStartActivityResult =
            MyStartActivityResult.registerActivityForResult(this);
    protected final MyRequestPermissionResult<String, Boolean> myRequestPermissionResult =
            MyRequestPermissionResult.registerActivityForResult(this);

    private final CheckinUtils checkinUtils = new CheckinUtils();
    /**
     * The fragment is built on the main thread, so this handler posts work there. The photo
     * callbacks use it, and so does every ClienteAdapter.
     */
    private final Handler handler = new Handler();
    /**
     * Each finished search replaces this list and never changes it in place. The map page reads it
     * through getListaClientes.
     */
    private List<Cliente> listaClientes = new ArrayList<>();
    /**
     * These stay at zero until a position arrives. If the capture fails, the filter and the
     * check-in radius are measured from (0, 0).
     */
    private double latitudeAtual;
    private double longitudeAtual;
    /**
     * This is set each time a context menu opens, so every action, including a check-in finished
     * after the camera, works on the last row tapped.
     */
    private Cliente clienteClicado;
    private MyEditText edtDescricao;
    private ListView lvClientes;
    private View tvNenhumCliente;
    /**
     * Only the latest search is kept, so that a newer one can cancel it.
     */
    private PesquisaTask pesquisaTask;

    public List<Cliente> getListaClientes() {
        return listaClientes;
    }

    public double getLatitudeAtual() {
        return latitudeAtual;
    }

    public double getLongitudeAtual() {
        return longitudeAtual;
    }

    /**
     * The search as it stands: selected seller, typed text and device position.
     */
    public FiltroClientesCheckin obterFiltrosPesquisa() {
        FiltroClientesCheckin filtros = new FiltroClientesCheckin();
        filtros.setVendedor(Util.getVendedorSelecionado());
        filtros.setDescFiltro(ValidadorDeCampoPesquisa.validarConteudo(edtDescricao));
        filtros.setLatitude(latitudeAtual);
        filtros.setLongitude(longitudeAtual);
        return filtros;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_clientes_lista, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edtDescricao = view.findViewById(R.id.edtDescricao);
        lvClientes = view.findViewById(R.id.lvClientesCheckin);
        tvNenhumCliente = view.findViewById(R.id.tvNenhumClienteCheckin);

        registerForContextMenu(lvClientes);
        // A plain tap opens the same menu as a long press, so every action goes through
        // onCreateContextMenu.
        lvClientes.setOnItemClickListener((parent, linha, posicao, id) -> parent.showContextMenuForChild(linha));
        view.findViewById(R.id.btnVerMapaCheckin).setOnClickListener(v -> {
            // The map page is reached only when the host is the check-in activity; in any other
            // host the button does nothing.
            if (getActivity() instanceof actChekin)
                ((actChekin) getActivity()).onSwipeToMapa();
        });
        view.findViewById(R.id.btnMenuCheckin).setOnClickListener(v -> new DialogActionMenu()
                .setContext(getContext())
                .setListaItensActionMenu(Collections.singletonList(new ItemActionMenu(
                        getString(R.string.cliente_cad_titulo_novo), () -> checkinUtils.cadastrarNovoCliente(getActivity()))))
                .executar());
        edtDescricao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new search, and atualizarListagem cancels the one still
                // running.
                atualizarListagem();
            }
        });

        // This runs after the views are bound, because both callbacks reload the list.
        buscarPosicaoAtual();
    }

    /**
     * The list waits for the device position, since the check-in radius is measured from it.
     */
    private void buscarPosicaoAtual() {
        new CapturaPosicaoGeograficaTask()
                .setContext(getContext())
                .setActivity(getActivity())
                .setUsarMonitoramentoGps(true)
                .setMinMonitoramentoGps(1)
                .setComLoading()
                .setOnPosicaoGeograficaCapturada(new OnPosicaoGeograficaCapturada() {
                    @Override
                    public void sucesso(Location location) {
                        latitudeAtual = location.getLatitude();
                        longitudeAtual = location.getLongitude();
                        atualizarListagem();
                    }

                    @Override
                    public void insucesso(String mensagem) {
                        Messages.ExibeAlertDialog(getContext(), getString(R.string.alerta), mensagem);
                        // The list still loads after a failure, using whatever position is held,
                        // which is zero on the first try.
                        atualizarListagem();
                    }
                })
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads the clients again for the current filters; a search still running is dropped.
     */
    public void atualizarListagem() {
        // The position callback can arrive after the view is gone; without this check there would
        // be no list to fill.
        if (getView() == null)
            return;
        // A cancelled AsyncTask skips onPostExecute, so a slower, older search can't overwrite
        // newer results.
        if (pesquisaTask != null)
            pesquisaTask.cancel(true);
        // The filters are read here on the UI thread, so the background work touches no views.
        pesquisaTask = new PesquisaTask(obterFiltrosPesquisa());
        pesquisaTask.execute();
    }

    private class PesquisaTask extends AsyncTask<Void, Void, List<Cliente>> {
        private final FiltroClientesCheckin filtros;

        PesquisaTask(FiltroClientesCheckin filtros) {
            this.filtros = filtros;
        }

        @Override
        protected List<Cliente> doInBackground(Void... voids) {
            try {
                // A pending checkout takes precedence: only that client is listed, whatever the
                // typed text or the position.
                Cliente pendente = checkinUtils.obterClienteComCheckoutPendente(filtros.getVendedor());
                if (pendente != null) {
                    List<Cliente> somentePendente = new ArrayList<>();
                    somentePendente.add(pendente);
                    return somentePendente;
                }
                return checkinUtils.obterClientesLiberadosParaCheckin(filtros);
            } catch (Exception e) {
                MyException.capturarException(e);
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<Cliente> clientes) {
            // The fragment may have been detached while the query ran, and requireContext would
            // then throw.
            if (!isAdded())
                return;
            listaClientes = clientes;
            lvClientes.setAdapter(new ClienteAdapter(requireContext(), clientes));
            tvNenhumCliente.setVisibility(clientes.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The row comes from the menu's position in the adapter and is kept for
        // onContextItemSelected.
        clienteClicado = (Cliente) lvClientes.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);

        MyContextMenu.addContextMenuTitle(menu, getString(R.string.selecione_uma_acao));
        Vendedor vendedor = Util.getVendedorSelecionado();
        // Example: the seller requires check-in but not checkout, and the client is within reach.
        // The menu shows check-in followed by all the other entries. If checkout is also required,
        // check-in is the only entry. A pending checkout shows checkout first, followed by the
        // rest.
        if (vendedor.getExigeCheckinCheckout()) {
            if (vendedor.isExigeCheckout() && checkinUtils.precisaCadastrarCheckout()) {
                MyContextMenu.addContextMenuCadastrarCheckout(menu, 1);
            } else if (checkinUtils.podeFazerCheckIn(clienteClicado, new LatLng(latitudeAtual, longitudeAtual))) {
                MyContextMenu.addContextMenuCadastrarCheckin(menu, 1);
                if (vendedor.isExigeCheckout())
                    return;
            }
        }
        MyContextMenu.addContextMenuCadastrarNovoPedido(menu, 2);
        MyContextMenu.addContextMenuCadastrarVisitaSemVenda(menu, 3);
        // Visit without sale and event share order 3.
        MyContextMenu.addContextMenuCadastrarEvento(menu, 3);
        MyContextMenu.addContextMenuVisualizarCadastro(menu, 4);
        // The open-titles entry appears only when the client has open titles.
        if (new TituloFinanceiro().possuiTitulosEmAberto(clienteClicado))
            MyContextMenu.addContextMenuVisualizarTitulosEmAberto(menu, 5);
        MyContextMenu.addContextMenuVisualizarHistoricoDeCompras(menu, 6);
    }

    /**
     * Only menus opened on this list (they carry the row) are handled here; the map page handles
     * its own.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false leaves the item for the next fragment, such as the map page.
        // clienteClicado is null until a menu has opened on this list.
        if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) || clienteClicado == null)
            return false;
        try {
            switch (item.getItemId()) {
                case MyContextMenu.ID_CADASTRAR_CHECKIN:
                    cadastrarCheckin();
                    return true;
                case MyContextMenu.ID_CADASTRAR_NOVO_PEDIDO:
                    checkinUtils.iniciaNovoPedido(getActivity(), clienteClicado);
                    return true;
                case MyContextMenu.ID_CADASTRAR_VISITA_SEM_VENDA:
                    checkinUtils.cadastrarVisitaSemVenda(getActivity(), clienteClicado);
                    return true;
                case MyContextMenu.ID_CADASTRAR_EVENTO:
                    checkinUtils.cadastrarEvento(getActivity(), clienteClicado);
                    return true;
                case MyContextMenu.ID_VISUALIZAR_TITULOS_EM_ABERTO:
                    checkinUtils.visualizarTitulosEmAberto(getActivity(), clienteClicado);
                    return true;
                case MyContextMenu.ID_VISUALIZAR_HISTORICO_DE_COMPRAS:
                    checkinUtils.exibirHistoricoCompras(getActivity(), clienteClicado);
                    return true;
                case MyContextMenu.ID_VISUALIZAR_CADASTRO:
                    checkinUtils.editarRegistro(getActivity(), clienteClicado);
                    return true;
                case MyContextMenu.ID_CADASTRAR_CHECKOUT:
                    // After the checkout the list reloads, so it stops being limited to the
                    // pending client.
                    checkinUtils.cadastrarCheckout(getContext(), clienteClicado);
                    atualizarListagem();
                    return true;
            }
        } catch (Exception e) {
            // A failing action is shown in a dialog and reported as unhandled.
            Messages.ExibeExceptionAlert(getContext(), e);
        }
        return false;
    }

    /**
     * When the seller's events need a photo, the check-in waits for the camera.
     */
    private void cadastrarCheckin() throws Exception {
        if (!Vendedor.exigeFotoNoCadastroDeEvento()) {
            efetuarCheckin();
            return;
        }

        // The temporary file is made to exist before its path is handed to the camera controller;
        // an existing one is reused.
        File fotoTemp = DirectoryUtils.getFotoEventoCheckinTemp();
        if (!fotoTemp.exists())
            fotoTemp.createNewFile();

        new CapturaFotoPorCameraController()
                .setActivity(getActivity())
                .setMyRequestPermissionResult(myRequestPermissionResult)
                .setMyStartActivityResult(myStartActivityResult)
                .setPathFotoTemp(fotoTemp.getAbsolutePath())
                .setCallbackFotoCapturada(new CapturaFotoPorCameraController.CallbackFotoCapturada() {
                    @Override
                    public void sucesso() {
                        // The controller may call back on any thread, so the check-in runs through
                        // the handler on the main thread.
                        handler.post(() -> {
                            try {
                                efetuarCheckin();
                            } catch (Exception e) {
                                Messages.ExibeExceptionAlert(getContext(), e);
                            }
                        });
                    }

                    @Override
                    public void erro(Exception e) {
                        MyException.capturarException(e);
                        // The error is logged where it arrives and shown on the main thread.
                        handler.post(() -> Messages.ExibeExceptionAlert(getContext(), e));
                    }
                })
                .executar();
    }

    /**
     * Records the check-in and reloads the list; unless the check-in only registers the event, a
     * new order for the client starts.
     */
    private void efetuarCheckin() throws Exception {
        // The check-in is recorded before the reload, so the list reflects it (for example, only
        // the pending client when checkout is required). The new order starts last.
        checkinUtils.efetuarCheckIn(getContext(), clienteClicado, latitudeAtual, longitudeAtual);
        atualizarListagem();

        if (!ConfiguracoesAdicionais.getInstance().isCheckinCheckoutSomenteCadastrarEvento())
            checkinUtils.iniciaNovoPedido(getActivity(), clienteClicado);
    }

    private class ClienteAdapter extends MyBaseAdapter<Cliente> {
        ClienteAdapter(Context context, List<Cliente> clientes) {
            // The fragment's handler is passed to the base adapter.
            super(context, handler, clientes);
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_padrao;
        }

        @Override
        protected void montarViewRegistro() {
            // Each row shows the client's code and getNomeFantasia.
            preencherTextView(view, R.id.tvCodigo, obj.getCodigo());
            preencherTextView(view, R.id.tvDescricao, obj.getNomeFantasia());
        }
    }
}
