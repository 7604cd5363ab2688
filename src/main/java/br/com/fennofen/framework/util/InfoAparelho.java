/*
 * Reports device state through Android system services: whether a network is connected, whether
 * GPS hardware exists and is switched on, and whether external storage is mounted.
 */
package br.com.fennofen.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class InfoAparelho {

	public static boolean TemConexaoInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager, or no active network, counts as offline.
		NetworkInfo rede = cm == null ? null : cm.getActiveNetworkInfo();
		return rede != null && rede.isConnected();
	}

	public static boolean hasGPS(Context context) {
		// Tells only that the hardware exists; isGPSAtivo tells whether the provider is enabled.
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}

	public static boolean isGPSAtivo(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A null LocationManager is reported as GPS off.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * O armazenamento externo está montado e gravável.
	 */
	public static boolean temCartaoDeMemoria() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
