/*
 * Lets the user choose one map point and returns it as text latitude and longitude. The fields
 * edtLatitude and edtLongitude hold the current point: definirPosicao writes them and draws the
 * marker, onMapReady draws whatever they hold, and confirmar parses them. The map and the
 * geocoding both arrive asynchronously. A point set before the map is ready stays in the fields
 * and is drawn once onMapReady runs, and a geocoded address is applied only if no point is there
 * by then.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyActivityV4;
import br.com.fennofen.demander.infraestrutura.permissoes.Permissao;
import br.com.fennofen.demander.infraestrutura.permissoes.PermissaoController;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.exceptions.ERequiredException;
import br.com.fennofen.framework.ui.MyEditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks the position of an address. It starts at the "latitude"/"longitude" extras (doubles) when
 * given, otherwise at the address found for "rua", "numero", "cep" and "cidade"; a tap on the map
 * moves the point, and the latitude and longitude can also be typed. Confirming returns them as
 * the Strings "latitude" and "longitude" with RESULT_OK. Location permission is asked for on the
 * first opening only ("contadorPermissaoLocalizacao" 1), to show the seller's own position.
 */
public class actGoogleMapLocationPicker extends MyActivityV4 implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Zoom used for every camera move in marcarNoMapa.
     */
    private static final float ZOOM_ENDERECO = 17f;

    private MyEditText edtLatitude;
    private MyEditText edtLongitude;
    /**
     * Null until onMapReady; every use checks for it.
     */
    private GoogleMap mapa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityUtils.setContentView(this, R.layout.google_map_location_picker);
            inflarCabecalho();
            MapearCampos();

            Intent intent = getIntent();
            ((TextView) findViewById(R.id.tvEnderecoPesquisado)).setText(montarEndereco());
            // Both extras are needed; with only one, the address is geocoded instead. The map is
            // not ready yet, so definirPosicao only fills the fields here, and onMapReady draws
            // the marker later.
            if (intent.hasExtra("latitude") && intent.hasExtra("longitude"))
                definirPosicao(new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0)));
            else
                localizarEndereco();

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapaLocationPicker);
            if (mapFragment != null)
                mapFragment.getMapAsync(this);

            // An absent counter reads as 1, so the dialog shows; a caller that sends 2 or more
            // skips it.
            if (intent.getIntExtra("contadorPermissaoLocalizacao", 1) <= 1)
                new PermissaoController().exibirDialogSolicitarPermissao(this, Permissao.ACCESS_LOCATION(), false, PermissaoController.REQUEST_ACCESS_LOCATION_PLACE_PICKER);
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        edtLatitude = findViewById(R.id.edtLatitude);
        edtLongitude = findViewById(R.id.edtLongitude);
        findViewById(R.id.btnSalvar).setOnClickListener(this);
        findViewById(R.id.btnCancelar).setOnClickListener(this);
    }

    /**
     * "Rua, numero, cidade, cep" with the parts the caller sent.
     */
    private String montarEndereco() {
        // Keeps the order rua, numero, cidade, cep and skips null or empty parts. For example, rua
        // "A", no numero and cidade "B" give "A, B"; with no parts the result is empty.
        List<String> partes = new ArrayList<>();
        for (String extra : new String[]{"rua", "numero", "cidade", "cep"}) {
            String valor = getIntent().getStringExtra(extra);
            if (Util.isNotEmpty(valor))
                partes.add(valor);
        }
        return String.join(", ", partes);
    }

    private void localizarEndereco() {
        final String endereco = montarEndereco();
        // With no address parts, or no Geocoder backend on the device, nothing is looked up and
        // the fields stay empty until the user taps or types.
        if (Util.isEmpty(endereco) || !Geocoder.isPresent())
            return;

        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... params) {
                try {
                    // The blocking lookup runs in doInBackground; it asks for at most one match,
                    // with a Brazilian Portuguese locale.
                    List<Address> encontrados = new Geocoder(actGoogleMapLocationPicker.this, new Locale("pt", "BR")).getFromLocationName(endereco, 1);
                    return encontrados == null || encontrados.isEmpty() ? null : encontrados.get(0);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Address encontrado) {
                // A point the user set meanwhile wins over the address found.
                if (encontrado != null && obterPosicaoDigitada() == null)
                    definirPosicao(new LatLng(encontrado.getLatitude(), encontrado.getLongitude()));
            }
        }.execute();
    }

    private void definirPosicao(LatLng posicao) {
        // String.valueOf writes a dot decimal such as -23.5, which obterPosicaoDigitada parses
        // back.
        edtLatitude.setText(String.valueOf(posicao.latitude));
        edtLongitude.setText(String.valueOf(posicao.longitude));
        marcarNoMapa(posicao);
    }

    private void marcarNoMapa(LatLng posicao) {
        // posicao is null when onMapReady finds the fields unparsable.
        if (mapa == null || posicao == null)
            return;
        // Clearing first leaves a single marker on the map.
        mapa.clear();
        mapa.addMarker(new MarkerOptions().position(posicao));
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicao, ZOOM_ENDERECO));
    }

    /**
     * The typed position, or null when either field is empty or not a number.
     */
    private LatLng obterPosicaoDigitada() {
        try {
            // A comma decimal such as "-23,5", or an empty field, throws NumberFormatException and
            // gives null. LatLng clamps latitude to [-90, 90] and wraps longitude into [-180,
            // 180), so a typed 95 becomes 90.
            return new LatLng(Double.parseDouble(edtLatitude.getText().toString().trim()),
                    Double.parseDouble(edtLongitude.getText().toString().trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        // Map taps go through definirPosicao, so they update the fields as well as the marker.
        mapa.setOnMapClickListener(this::definirPosicao);
        habilitarMinhaLocalizacao();
        // Draws any point set before the map was ready, whether it came from the extras, from
        // typing or from an earlier geocoding result.
        marcarNoMapa(obterPosicaoDigitada());
    }

    private void habilitarMinhaLocalizacao() {
        // setMyLocationEnabled throws SecurityException without the location permission, so it is
        // called only when the permission is granted.
        if (mapa != null && Permissao.ACCESS_LOCATION().isPermissaoAceita())
            mapa.setMyLocationEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an interrupted request brings empty arrays, hence the
        // length test.
        if (requestCode == PermissaoController.REQUEST_ACCESS_LOCATION_PLACE_PICKER
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            habilitarMinhaLocalizacao();
    }

    @Override
    public void onClick(View view) {
        try {
            // A missing point makes confirmar throw ERequiredException, which is shown as an alert
            // while the screen stays open.
            if (view.getId() == R.id.btnSalvar) {
                confirmar();
            } else if (view.getId() == R.id.btnCancelar) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    private void confirmar() throws ERequiredException {
        LatLng posicao = obterPosicaoDigitada();
        if (posicao == null)
            throw new ERequiredException(getString(R.string.posicao_endereco_obrigatoria));

        // The launching Intent is reused, so the String results replace the double latitude and
        // longitude extras under the same keys.
        Intent dados = getIntent();
        dados.putExtra("latitude", String.valueOf(posicao.latitude));
        dados.putExtra("longitude", String.valueOf(posicao.longitude));
        setResult(RESULT_OK, dados);
        finish();
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.posicao_geografica);
    }

    /**
     * Empty: nothing is refreshed after a synchronization.
     */
    @Override
    protected void AtualizarTelaAposSincronizacao() {
    }
}
