package br.com.fennofen.framework.gps;

import android.location.Location;

/**
 * Recebe a posição capturada por GpsLocationDownTimer.
 */
public interface GPSLocationListener {
	void onLocationChanged(Location location);
}
