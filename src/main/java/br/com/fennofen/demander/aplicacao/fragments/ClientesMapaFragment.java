/*
 * Shows a list of clients as markers on a Google map and lets the user act on one through a
 * context menu. Once the map is ready, atualizarMapa draws the markers, and tapping a marker's
 * info window stores that client in clienteClicado and opens the menu on the fragment's root view.
 * The menu items hand off to CheckinUtils, and a check-in may first go through camera capture.
 * After a check-in or checkout, AtualizarMapaTask reloads the list, redraws the map and raises a
 * flag that precisaAtualizarFrgListagem reads and clears once.
 */
package br.com.fennofen.demander.aplicacao.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.MyRequestPermissionResult;
import br.com.fennofen.demander.aplicacao.adapter.MyStartActivityResult;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.CapturaFotoPorCameraController;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.MyContextMenu;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.negocio.checkin.CheckinUtils;
import br.com.fennofen.demander.negocio.checkin.FiltroClientesCheckin;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.Messages;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClientesMapaFragment extends Fragment implements GoogleMap.OnMarkerClickListener {

    /**
     * Both result helpers are created as field initializers, so they are set up while the fragment
     * is being constructed. tirarFoto passes them to the camera controller.
     */
    protected final MyStartActivityResult<Intent, ActivityResult> myStartActivityResult =
            MyStartActivityResult.registerActivityForResult(this);
    protected final MyRequestPermissionResult<String, Boolean> myRequestPermissionResult =
            MyRequestPermissionResult.registerActivityForResult(this);
    /**
     * Assigned only in the getMapAsync callback. atualizarMapa uses it without a null check, so it
     * must not run before that callback.
     */
    private GoogleMap googleMap;
    private SupportMapFragment supportMapFragment;
    /**
     * Device position supplied by the host through the setters. It is used to test whether a
     * check-in is allowed and is recorded with the check-in.
     */
    private double latitudeAtual;
    private double longitudeAtual;
    /**
     * Clients to plot. It is set from outside through setLista and replaced by AtualizarMapaTask
     * after a check-in or checkout.
     */
    private List<Cliente> lista;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. The photo callbacks use it to get back to that thread.
     */
    private Handler handler = new Handler();
    /**
     * Client whose info window was tapped last. The context menu, its actions and the photo
     * callback all read it.
     */
    private Cliente clienteClicado;
    private CheckinUtils checkinUtils;
    private FiltroClientesCheckin filtrosPesquisa;
    private AtualizarMapaTask atualizarMapaTask;
    /**
     * Set to true when a refresh task finishes and cleared by the first read through
     * precisaAtualizarFrgListagem.
     */
    private boolean precisaAtualizarFrgListagem = false;

    public void setLista(List<Cliente> lista) {
        this.lista = lista;
    }

    /**
     * Read-and-clear: after one refresh the first call returns true and later calls return false
     * until another refresh finishes.
     */
    public boolean precisaAtualizarFrgListagem() {
        boolean aux = precisaAtualizarFrgListagem;
        precisaAtualizarFrgListagem = false;
        return aux;
    }

    public void setLatitudeAtual(double latitudeAtual) {
        this.latitudeAtual = latitudeAtual;
    }

    public void setLongitudeAtual(double longitudeAtual) {
        this.longitudeAtual = longitudeAtual;
    }

    private void setClienteClicado(Cliente clienteClicado) {
        this.clienteClicado = clienteClicado;
    }

    public void setFiltrosPesquisa(FiltroClientesCheckin filtrosPesquisa) {
        this.filtrosPesquisa = filtrosPesquisa;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers the root view so that getActivity().openContextMenu(getView()) in the
        // info-window listener can open this fragment's menu.
        registerForContextMenu(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_mapa_clientes, container, false);
        // Obter o fragmento do mapa
        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mMap);
        checkinUtils = new CheckinUtils();

        // If the Maps initialization fails, the error is only printed and the code still requests
        // the map.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        supportMapFragment.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            // The callback stops only when both fine and coarse location are denied. In that case
            // a toast is shown, the my-location layer stays off and no markers are drawn here.
            // Granting either permission is enough to continue.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String mensagem = RString.obter(R.string.para_utilizar_o_m_dulo_de_checkin_preciso_aceitar_a_permiss_o_para_acessar_sua_localiza_o);

                MyToast.longoComFundoPreto(mensagem, Gravity.BOTTOM);

                return;
            }
            this.googleMap.setMyLocationEnabled(true); // Exibe a localização do usuário
            atualizarMapa();
        });

        return view;
    }


    /**
     * Does nothing while lista is null. Otherwise it clears all markers and adds one per client
     * that has both a latitude and a longitude. Each marker carries its Cliente as the tag so the
     * info window and click listener can read it back.
     */
    public void atualizarMapa() {
        if (lista == null) {
            return;
        }
        googleMap.clear();
        boolean primeiroCliente = false;
        for (Cliente cliente : lista) {
            // Clients with an empty latitude or longitude are skipped without a marker.
            if (Util.isEmpty(cliente.getLatitude()) || Util.isEmpty(cliente.getLongitude())) {
                continue;
            }
            String numeroLatitudeStr = Util.parseLatitudeLongitude(cliente.getLatitude());
            String numeroLongitudeStr = Util.parseLatitudeLongitude(cliente.getLongitude());

            // The coordinate strings are normalized by Util.parseLatitudeLongitude and then read
            // with Double.valueOf. A result it cannot read throws NumberFormatException and stops
            // the loop.
            LatLng localizacao = new LatLng(Double.valueOf(numeroLatitudeStr), Double.valueOf(numeroLongitudeStr));
            Marker novoMarcador = googleMap.addMarker(new MarkerOptions().position(localizacao));
            novoMarcador.setTag(cliente);
            //zoom no cliente ao redor
            if (primeiroCliente == false) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(localizacao) // center
                        .zoom(10) // zoom
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                primeiroCliente = true;
            }


        }
        // The adapter and listener are set again on every redraw. Because getInfoWindow returns
        // null, the Maps API keeps its default window frame and fills it with getInfoContents.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(@NonNull Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View vg = inflater.inflate(R.layout.info_contents_clientes_mapa, null, true);
                TextView tvDescricao = vg.findViewById(R.id.tvDescricaoCliente);
                TextView tvLatLon = vg.findViewById(R.id.tvLatLon);
                Cliente cliente = (Cliente) marker.getTag();
                // The first line reads "<codigo> - <nomeFantasia>". The second line uses the
                // localized Latitude and Longitude labels with the raw stored strings, not the
                // parsed numbers.
                tvDescricao.setText(String.format("%s - %s", cliente.getCodigo(), cliente.getNomeFantasia()));
                tvLatLon.setText(String.format("%s: %s - %s: %s", RString.obter(R.string.Latitude), cliente.getLatitude(), RString.obter(R.string.Longitude), cliente.getLongitude()));
                return vg.getRootView();
            }
        });
        // Stores the tapped client before opening the menu, because onCreateContextMenu and
        // onContextItemSelected both depend on clienteClicado.
        googleMap.setOnInfoWindowClickListener(marker -> {
            setClienteClicado((Cliente) marker.getTag());
            getActivity().openContextMenu(getView());
        });

    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.custom_contex_menu, menu);
        MyContextMenu.addContextMenuTitle(menu, getString(R.string.selecione_uma_acao));
        // For sellers that require check-in/checkout, a pending checkout comes first and adds the
        // checkout item. Otherwise a check-in item is added if the client and position allow it.
        if (Util.getVendedorSelecionado().getExigeCheckinCheckout()) {
            LatLng latLon = new LatLng(latitudeAtual, longitudeAtual);
            if (Util.getVendedorSelecionado().isExigeCheckout() && checkinUtils.precisaCadastrarCheckout()) {
                MyContextMenu.addContextMenuCadastrarCheckout(menu, 1);
            } else if (checkinUtils.podeFazerCheckIn(clienteClicado, latLon)) {
                MyContextMenu.addContextMenuCadastrarCheckin(menu, 1);
                if (Util.getVendedorSelecionado().isExigeCheckout()) {
                    return; // com checkout exigido, so o checkin e oferecido
                }
            }
        }
        // These items are added when no check-in gate applies, and also after the checkout item.
        // Visit-without-sale and event both use 3 as their MyContextMenu argument.
        MyContextMenu.addContextMenuCadastrarNovoPedido(menu, 2);
        MyContextMenu.addContextMenuCadastrarVisitaSemVenda(menu, 3);
        MyContextMenu.addContextMenuCadastrarEvento(menu, 3);
        MyContextMenu.addContextMenuVisualizarCadastro(menu, 4);
        // The open-titles item appears only when the clicked client has open titles.
        TituloFinanceiro tf = new TituloFinanceiro();
        if (tf.possuiTitulosEmAberto(clienteClicado)) {
            MyContextMenu.addContextMenuVisualizarTitulosEmAberto(menu, 5);
        }
        MyContextMenu.addContextMenuVisualizarHistoricoDeCompras(menu, 6);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {

            // Returns false without acting when no client has been clicked. Exceptions from any
            // action are shown as an alert, and the method then returns false.
            if (clienteClicado == null) {
                return false;
            }
            switch (item.getItemId()) {
                case MyContextMenu.ID_CADASTRAR_CHECKIN:
                    cadastrarCheckin(clienteClicado);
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
                    this.checkinUtils.editarRegistro(getActivity(), clienteClicado);
                    return true;
                // Checkout is the only action here that reloads the map afterwards. Check-in
                // triggers its own reload inside somenteCadastrarEventoOuIniciarPedido.
                case MyContextMenu.ID_CADASTRAR_CHECKOUT:
                    checkinUtils.cadastrarCheckout(getContext(), clienteClicado);
                    atualizarMapaTaskParaCheckinOuCheckout();
                    return true;
            }
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
        return false;
    }


    /**
     * When the seller setting requires a photo, the check-in waits for callbackFotoCapturada.
     * Otherwise it happens right away.
     */
    private void cadastrarCheckin(Cliente cliente) {
        try {
            if (Vendedor.exigeFotoNoCadastroDeEvento()) {
                tirarFoto();
            } else {
                somenteCadastrarEventoOuIniciarPedido(cliente);
            }
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }

    /**
     * Records the check-in at the current position and starts the map reload. A new order follows
     * unless the additional settings limit check-in to registering the event.
     */
    private void somenteCadastrarEventoOuIniciarPedido(Cliente cliente) throws ETryedExceptionSemSentry {

        checkinUtils.efetuarCheckIn(getContext(), cliente, latitudeAtual, longitudeAtual);
        atualizarMapaTaskParaCheckinOuCheckout();

        if (ConfiguracoesAdicionais.getInstance().isCheckinCheckoutSomenteCadastrarEvento()) {
            return;
        }
        checkinUtils.iniciaNovoPedido(getActivity(), cliente);
    }

    public void tirarFoto() throws Exception {
        // Creates the temporary photo file if it is missing, then gives its absolute path to the
        // camera controller as the capture target.
        File fotoEventoCheckinTemp = DirectoryUtils.getFotoEventoCheckinTemp();
        if (!fotoEventoCheckinTemp.exists()) {
            fotoEventoCheckinTemp.createNewFile();
        }
        new CapturaFotoPorCameraController()
                .setActivity(getActivity())
                .setMyRequestPermissionResult(myRequestPermissionResult)
                .setMyStartActivityResult(myStartActivityResult)
                .setPathFotoTemp(fotoEventoCheckinTemp.getAbsolutePath())
                .setCallbackFotoCapturada(callbackFotoCapturada)
                .executar();
    }

    /**
     * On success the check-in is posted to the handler and uses clienteClicado as it is when the
     * post runs. On error the exception is captured and also shown as an alert, posted to the
     * handler.
     */
    private final CapturaFotoPorCameraController.CallbackFotoCapturada callbackFotoCapturada = new CapturaFotoPorCameraController.CallbackFotoCapturada() {
        @Override
        public void sucesso() {
            try {

                handler.post(() -> {
                    try {
                        somenteCadastrarEventoOuIniciarPedido(clienteClicado);
                    } catch (Exception e) {
                        Messages.ExibeExceptionAlert(getContext(), e);
                    }
                });

            } catch (Exception e) {
                MyException.capturarException(e);
            }
        }

        @Override
        public void erro(Exception e) {
            MyException.capturarException(e);
            handler.post(() -> Messages.ExibeExceptionAlert(getContext(), e));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (resultCode) {
                case Activity.RESULT_OK: {

                    // Only ACTION_TIRAR_FOTO with RESULT_OK triggers check-in. Every result,
                    // whatever its code, is still passed to super.
                    if (requestCode == RequestCode.ACTION_TIRAR_FOTO) {
                        somenteCadastrarEventoOuIniciarPedido(clienteClicado);
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
                case Activity.RESULT_CANCELED: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }

    /**
     * These lifecycle calls are forwarded to the child map fragment, whose own lifecycle is also
     * driven by the child fragment manager.
     */
    @Override
    public void onResume() {
        super.onResume();
        supportMapFragment.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        supportMapFragment.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        supportMapFragment.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        supportMapFragment.onLowMemory();
    }

    /**
     * Cancels a running refresh, with interruption, before starting a new one, so only the newest
     * task reaches onPostExecute. A cancelled task only closes its own dialog.
     */
    private void atualizarMapaTaskParaCheckinOuCheckout() {
        try {
            if (atualizarMapaTask != null) {
                atualizarMapaTask.cancel(true);
            }
            atualizarMapaTask = new AtualizarMapaTask();
            atualizarMapaTask.execute();
        } catch (Exception e) {
            MyException.capturarException(e);
        }
    }

    /**
     * Returns false, which under the Maps API lets the default marker behavior run.
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        return false;
    }

    /**
     * Each instance owns its own progress dialog. It must be executed once, as AsyncTask allows,
     * which is why a new task is created for every refresh.
     */
    class AtualizarMapaTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            inicializarProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                atualizarMapaAposCheckinOuCheckoout();
            } catch (Exception e) {
                MyException.capturarException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void resultado) {
            // Runs even when the background step left lista unchanged, so the flag is raised and
            // the map is redrawn after every completed refresh.
            super.onPostExecute(resultado);
            fecharDialog();
            precisaAtualizarFrgListagem = true;
            atualizarMapa();
        }

        @Override
        protected void onCancelled(Void resultado) {
            super.onCancelled(resultado);
            fecharDialog();
        }

        /**
         * Leaves lista as it was when there are no filters or the filters' seller does not require
         * checkout.
         */
        private void atualizarMapaAposCheckinOuCheckoout() {
            if (filtrosPesquisa == null)
                return;
            if (!filtrosPesquisa.getVendedor().isExigeCheckout()) {
                return;
            }
            inicializarProgress();
            Cliente clienteComCheckoutPendente = checkinUtils.obterClienteComCheckoutPendente(filtrosPesquisa.getVendedor());
            // A pending checkout narrows the map to that single client. Otherwise the list becomes
            // the clients currently allowed to check in under the same filters.
            if (clienteComCheckoutPendente != null) {
                lista = new ArrayList<>();
                lista.add(clienteComCheckoutPendente);
                return;

            }

            List<Cliente> listaClientes = checkinUtils.obterClientesLiberadosParaCheckin(filtrosPesquisa);
            lista = listaClientes;

        }

        private void inicializarProgress() {
            // The dialog is built once per task and cannot be cancelled by the user. Calling this
            // again while it is showing does not open a second dialog.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setTitle(getString(R.string.mapa_dos_clientes));
                progressDialog.setMessage(getString(R.string.atualizando_mapa_dos_clientes));
                progressDialog.setCancelable(false);
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        private void fecharDialog() {
            // Safe to call when the dialog was never created or is already closed, so both
            // onPostExecute and onCancelled can use it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
