package br.com.fennofen.demander.infraestrutura.maps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the most recent location the device knows: the last fix of any provider, updated by the
 * passive provider between iniciar and parar, without asking for new fixes itself. The activity
 * is not needed: the last fixes are read through the context.
 */
public class UltimaPosicaoGeografica implements LocationListener {
    private final LocationManager locationManager;
    private Location ultimaLocation;

    public UltimaPosicaoGeografica(Activity activity, Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Without location permission nothing is registered and only the last known fixes are used.
     */
    public void iniciar() {
        try {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException ignored) {
        }
    }

    public void parar() {
        locationManager.removeUpdates(this);
    }

    /**
     * The newest of the fix received since iniciar and every provider's last known fix, or null.
     */
    public Location obterLocation() {
        Location maisRecente = ultimaLocation;
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (maisRecente == null || location.getTime() > maisRecente.getTime())) {
                    maisRecente = location;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return maisRecente;
    }

    /**
     * Latitude as text ("-23.5505"), or empty text when no location is known.
     */
    public String ObterUltimaLatitude() {
        Location location = obterLocation();
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public String ObterUltimaLongitude() {
        Location location = obterLocation();
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    @Override
    public void onLocationChanged(Location location) {
        ultimaLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
