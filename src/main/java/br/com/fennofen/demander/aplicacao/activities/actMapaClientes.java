/*
 * Shows a Google map for clients and, when the route button is pressed, draws a route from the
 * seller's current position to a single target point. onCreate and onResume call MapearCampos,
 * which asks for the map asynchronously; onMapReady stores it in googleMaps and sets up the info
 * windows. A button click runs ComoChegar, which shows a progress dialog and starts location
 * capture. Its success callback stores posicaoVendedor and starts the route task, which posts the
 * polyline and the camera fit to the main thread through handler. add places numbered client
 * markers and records each marker id, so that tapping an info window opens that client for
 * editing.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.adapter.MapPopupAdapter;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.tasks.CapturaPosicaoGeograficaTask;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.interfaces.OnPosicaoGeograficaCapturada;
import br.com.fennofen.demander.infraestrutura.maps.GoogleDirectionsService;
import br.com.fennofen.demander.infraestrutura.maps.Route;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.cliente.ClienteUtils;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class actMapaClientes extends FragmentActivity implements View.OnClickListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {
    /**
     * Shared progress dialog, replaced by ProgressMessage and closed by the task callbacks and
     * error paths; it is still null until the first button click.
     */
    protected ProgressDialog progressMessage;
    protected MyButton btnComoChegar;
    protected GoogleMap googleMaps;
    /**
     * Destination of the route; when it is null the background task computes nothing and simply
     * finishes.
     */
    protected LatLng pontoUnico;
    /**
     * Created during construction on the main thread, so runnables posted from background threads
     * run there, where GoogleMap and the views may be changed.
     */
    protected Handler handler = new Handler();
    protected List<Cliente> clientesComProblema = new ArrayList<>();
    /**
     * Keyed by the id the map assigns to each marker; filled in add's posted runnable and read in
     * onInfoWindowClick.
     */
    private HashMap<String, Cliente> markers = new HashMap<>();
    Location posicaoVendedor = null;
    /**
     * Most recent route task; ComoChegar checks its status to ignore clicks while one is pending
     * or running.
     */
    protected AsyncTask<Void, Void, Boolean> threadCarregarComoChegar;
    protected Route rota;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.googlemaps);
            MapearCampos();
        } catch (Exception ex) {
            if (progressMessage != null)
                progressMessage.dismiss();
            MetodosBaseActivity.ExibeExceptionAlert(this, ex);
        }
    }

    /**
     * Runs on the thread-pool executor rather than the serial default, and reports back through
     * posicaoGeograficaCapturada.
     */
    public void buscarPosicaoGeografica() {
        new CapturaPosicaoGeograficaTask()
                .setContext(this)
                .setActivity(this)
                .setOnPosicaoGeograficaCapturada(posicaoGeograficaCapturada)
                .setUsarMonitoramentoGps(true)
                .setMinMonitoramentoGps(1)
                .setComLoading()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the new task in the field before returning it, so ComoChegar and the catch block
     * below both refer to the current task.
     */
    private AsyncTask<Void, Void, Boolean> ThreadCarregarComoChegar() {
        return threadCarregarComoChegar = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Util.exibirProgressDialog(progressMessage);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Checked before each costly step, so a cancelled task stops early without
                    // drawing.
                    if (isCancelled()) return false;

                    // A missing position throws here; the catch below cancels the task and shows
                    // the message.
                    if (posicaoVendedor == null)
                        throw new ETryedException(getString(R.string.NAO_FOI_POSSIVEL_LOCALIZAR_SUA_POSICAO));

                    if (pontoUnico != null) {
                        LatLng P1 = new LatLng(posicaoVendedor.getLatitude(), posicaoVendedor.getLongitude());

                        if (isCancelled())
                            return false;

                        // Network call to the directions service, kept on this background thread.
                        Route rota = GoogleDirectionsService.calcularComoChegar(P1, pontoUnico);

                        if (rota == null)
                            return false;

                        List<LatLng> arrayPointsRoute = rota.getPoints();

                        if (!isCancelled() && arrayPointsRoute != null) {
                            final PolylineOptions lineOptions = new PolylineOptions();
                            lineOptions
                                    .color(Color.parseColor("#5ABF71"));

                            for (LatLng ponto : arrayPointsRoute)
                                lineOptions.add(ponto);

                            // addPolyline must run on the main thread; AjustaZoom posts again, so
                            // the camera moves only after the polyline is added.
                            handler.post(() -> {
                                googleMaps.addPolyline(lineOptions);
                                AjustaZoom(rota);
                            });
                        }

                    }
                } catch (final Exception ex) {
                    // Cancelling sends completion to onCancelled instead of onPostExecute; both
                    // re-enable the button and close the dialog.
                    threadCarregarComoChegar.cancel(true);
                    handler.post(() -> MetodosBaseActivity.ExibeExceptionAlert(actMapaClientes.this, ex));
                }

                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                btnComoChegar.setEnabled(true);
                Util.fecharProgressDialog(actMapaClientes.this, progressMessage);
            }

            @Override
            protected void onCancelled() {
                btnComoChegar.setEnabled(true);
                Util.fecharProgressDialog(actMapaClientes.this, progressMessage);
            }
        };
    }

    /**
     * A blank latitude or longitude string becomes null, so ObtemPosicaoGeografica falls back to
     * geocoding getEnderecoMaps. For example, latitude "" with any longitude gives null for lat,
     * so the address is geocoded.
     */
    protected LatLng ObtemLatLngCliente(Cliente cliente) throws Exception {
        return ObtemPosicaoGeografica(!cliente.getLatitude().trim().isEmpty() ? Double.valueOf(Util.parseLatitudeLongitude(cliente.getLatitude())) : null, !cliente.getLongitude().trim().isEmpty() ? Double.valueOf(Util.parseLatitudeLongitude(cliente.getLongitude())) : null, cliente.getEnderecoMaps());
    }

    /**
     * With indiceOrdem 3, the red icon shows "3" and the title is the POSICAO string plus "3" and
     * a line break, then "code - name". With null, the icon text is empty and the title is only
     * "code - name".
     */
    protected void add(Cliente cliente, LatLng latLng, Integer indiceOrdem) throws Exception {

        IconGenerator iconFactory = new IconGenerator(this);

        iconFactory.setColor(this.getResources().getColor(R.color.vermelho));
        iconFactory.setTextAppearance(R.style.WhiteText);

        Bitmap bitmapDescriptor = iconFactory.makeIcon(indiceOrdem != null ? String.valueOf(indiceOrdem) : "");

        String rotulo = (indiceOrdem != null
                ? getString(R.string.POSICAO) + indiceOrdem + "\r\n"
                : "")
                + cliente.getCodigo() + " - " + cliente.getNomeRazao();

        MarkerOptions markerOptions =
                new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmapDescriptor))
                        .title(rotulo)
                        .snippet(cliente.getInfoMarker());

        // The marker id exists only after addMarker returns, so the id-to-client entry is recorded
        // inside the same posted runnable.
        handler.post(() -> {
            Marker mark = googleMaps.addMarker(markerOptions);
            markers.put(mark.getId(), cliente);
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // A marker whose id was never recorded by add yields null and the tap is ignored.
        Cliente cliente = markers.get(marker.getId());

        if (cliente != null) {
            HashMap<String, Object> parametros = new HashMap<>();
            parametros.put("modoEdicao", true);
            parametros.put("uniqueIdCliente", cliente.getUniqueId());

            new ClienteUtils().abrirCadastroEdicao(this, cliente, 1, parametros);
        }
    }

    /**
     * Uses the coordinates only when both are present; otherwise it geocodes the address and takes
     * the first match. An I/O failure from the geocoder becomes a user-facing exception.
     */
    public LatLng ObtemPosicaoGeografica(Double lat, Double lon, String enderecoMaps) throws Exception {

        if (lat != null && lon != null)
            return new LatLng(lat, lon);

        if (enderecoMaps == null || enderecoMaps.trim().isEmpty())
            throw new ETryedExceptionSemSentry(getString(R.string.O_ENDERECO_NAO_PODE_SER_VAZIO));

        List<Address> list;
        try {
            list = new Geocoder(this).getFromLocationName(enderecoMaps, 1);
        } catch (IOException ex) {
            throw new ETryedExceptionSemSentry(getString(R.string.FALHA_OBTER_POSICAO_GEOGRAFICA_ATRAVES_INTERNET_TENTE_REINICIAR_APP));
        }
        // When the geocoder finds no match the result is null, so callers must handle a missing
        // position.
        return list.size() > 0 ? new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude()) : null;
    }

    /**
     * Called from both onCreate and onResume; SetMap asks for the map only while googleMaps is
     * still null.
     */
    protected void MapearCampos() {
        SetMap();
        btnComoChegar = (MyButton) findViewById(R.id.btnComoChegar);
        btnComoChegar.setOnClickListener(this);
    }

    /**
     * Fits the camera to the bounds of every route point at the window's size, with 50 px of
     * padding.
     */
    protected void AjustaZoom(Route rota) {
        try {
            handler.post(() -> {
                if (rota != null) {
                    try {
                        List<LatLng> list = rota.getPoints();
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (LatLng objetoPonto : list)
                            builder = builder.include(objetoPonto);
                        LatLngBounds objetoArea = builder.build();
                        googleMaps.moveCamera(CameraUpdateFactory.newLatLngBounds(objetoArea,
                                getWindowManager().getDefaultDisplay().getWidth(),
                                getWindowManager().getDefaultDisplay().getHeight(),
                                50));
                    } catch (IllegalStateException ex) {
                        // An IllegalStateException from building the bounds or moving the camera
                        // is reported as the route-size message; other failures close the dialog
                        // and show the exception.
                        MetodosBaseActivity.ExibeMensagemAlert(this, getString(R.string.PROBLEMA_GERAR_ROTA_TAMANHO_EXEDEU_LIMITE));
                    } catch (Exception ex) {
                        progressMessage.dismiss();
                        MetodosBaseActivity.ExibeExceptionAlert(this, ex);
                    }
                }
            });
        } catch (Exception ex) {
            progressMessage.dismiss();
            MetodosBaseActivity.ExibeExceptionAlert(this, ex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnComoChegar:
                ComoChegar();
                break;
            default:
                break;
        }
    }

    /**
     * Returns at once while a previous task has not reached FINISHED, so repeated taps do not
     * start parallel route computations.
     */
    protected void ComoChegar() {

        try {
            if (threadCarregarComoChegar != null && threadCarregarComoChegar.getStatus() != AsyncTask.Status.FINISHED)
                return;
            // ProgressMessage dismisses any earlier dialog before creating this one.
            progressMessage = ProgressMessage("Renderizando Mapa, aguarde...");
            progressMessage.show();
            // Disabled until the task ends or the location callback reports an error or failure;
            // each of those paths re-enables it.
            btnComoChegar.setEnabled(false);

            if (threadCarregarComoChegar != null)
                threadCarregarComoChegar.cancel(true);

            buscarPosicaoGeografica();

        } catch (Exception ex) {
            MetodosBaseActivity.ExibeExceptionAlert(this, ex);
        }
    }

    /**
     * Replaces any existing dialog so that only one is ever shown, and returns it unshown; the
     * caller calls show.
     */
    protected ProgressDialog ProgressMessage(String msg) {
        if (progressMessage != null)
            progressMessage.dismiss();

        progressMessage = new ProgressDialog(this);
        progressMessage.setIcon(Util.obterLogotipoDoCabecalho(this));
        progressMessage.setMessage(msg);
        return progressMessage;
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            MapearCampos();
        } catch (Exception ex) {
            progressMessage.dismiss();
            MetodosBaseActivity.ExibeExceptionAlert(this, ex);
        }
    }

    /**
     * The zoom defaults to 15 when zoomNivel is null. For example, zoomNivel 12 gives zoom 12,
     * always with bearing 300 and tilt 50.
     */
    private CameraPosition criarVisualizacao(LatLng latLngObjetivo, Integer zoomNivel) {
        // Ajusta o Zoom
        float zoomValue = 15;
        if (zoomNivel != null)
            zoomValue = zoomNivel;
        return new CameraPosition.Builder().target(latLngObjetivo)
                .zoom(zoomValue)
                .bearing(300).tilt(50).build();
    }

    /**
     * Posted so it can be called from any thread; it animates without a completion callback.
     */
    protected void MoverCameraPara(final LatLng latLngObjetivo, final Integer zoomNivel) {
        handler.post(() -> MoverCamera(CameraUpdateFactory.newCameraPosition(criarVisualizacao(latLngObjetivo, zoomNivel)), null));
    }

    private void MoverCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        googleMaps.animateCamera(update, callback);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Set before the permission check, so the terrain type applies even when the rest of the
        // setup is skipped.
        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN); // Terreno

        // Sem permissão de localização o mapa não é configurado
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Leaves googleMaps null, so the next MapearCampos call from onResume asks for the map
            // again.
            return;
        }

        googleMap.setMyLocationEnabled(true);
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Stored only after configuration; SetMarker and the posted map work depend on it being
        // non-null.
        googleMaps = googleMap;
        SetMarker();
    }

    private void SetMap() {
        if (googleMaps == null)
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Installs the custom popup adapter and the info-window listener only when the map exists and
     * at least one location permission is granted.
     */
    private void SetMarker() {

        // Só se for instanciado
        if (googleMaps != null)
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMaps.setMyLocationEnabled(true);
                // Setting a custom info window adapter for the google map
                googleMaps.setInfoWindowAdapter(new MapPopupAdapter(getLayoutInflater()));
                googleMaps.setOnInfoWindowClickListener(this);
            }
    }
    /**
     * Receives the result of buscarPosicaoGeografica. erro posts its UI work through handler,
     * while insucesso touches the button and dialog directly.
     */
    private final OnPosicaoGeograficaCapturada posicaoGeograficaCapturada = new OnPosicaoGeograficaCapturada() {
        @Override
        public void sucesso(Location location) {
            // Must be stored before the task starts, because doInBackground reads it and throws if
            // it is null.
            posicaoVendedor = location;
            ThreadCarregarComoChegar().execute();
        }

        @Override
        public void erro(Exception ex) {
            // Records the exception before the alert is shown to the user.
            MyException.capturarException(ex);
            handler.post(() -> {
                // Restores the button and dialog that ComoChegar set up, since no route task will
                // run to reset them.
                btnComoChegar.setEnabled(true);
                Util.fecharProgressDialog(actMapaClientes.this, progressMessage);
                MetodosBaseActivity.ExibeExceptionAlert(actMapaClientes.this, ex);
            });
        }

        @Override
        public void insucesso(String msg) {
            btnComoChegar.setEnabled(true);
            Util.fecharProgressDialog(actMapaClientes.this, progressMessage);
            MetodosBaseActivity.ExibeMensagemAlert(actMapaClientes.this, msg);
        }
    };
}
