/*
 * Checks whether a location provider is enabled and, when it is not, asks the user whether to open
 * the system location settings. The settings screen is started for a result with the request code
 * from CapturarPosicaoGeograficaTask, so the calling Activity's onActivityResult is called when
 * the user comes back.
 */
package br.com.fennofen.framework.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GpsUtils {

	public static boolean isProviderLocationAtivo(Context context, String provider) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing LocationManager or a null provider name counts as disabled, and these checks
		// run before isProviderEnabled is called.
		return lm != null && provider != null && lm.isProviderEnabled(provider);
	}

	/**
	 * Pergunta se o usuário quer ligar a localização e, se sim, abre a tela de configurações de
	 * localização (resultado com o código CapturarPosicaoGeograficaTask.INTENT_ATIVAR_GPS).
	 */
	public static void solicitarAtivacaoDoLocationProvider(final Activity activity, String provider) {
		// Any provider other than GPS, including null, is described as mobile network location.
		String origem = LocationManager.GPS_PROVIDER.equals(provider) ? "O GPS" : "A localização por redes móveis";
		new AlertDialog.Builder(activity)
				.setTitle("Atenção")
				.setMessage(origem + " está desligado. Deseja ligá-lo agora?")
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
								CapturarPosicaoGeograficaTask.INTENT_ATIVAR_GPS);
					}
				})
				.setNegativeButton("Não", null)
				.show();
	}
}
