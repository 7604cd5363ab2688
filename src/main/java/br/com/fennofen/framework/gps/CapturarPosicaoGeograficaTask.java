package br.com.fennofen.framework.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.base.MetodosBaseActivity;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.InfoAparelho;

public class CapturarPosicaoGeograficaTask extends Activity implements LocationListener {

	public static final int INTENT_ATIVAR_GPS = 5000;
	
	private LocationManager locationManager;
	private Location location;
	private Context ctx;

	public CapturarPosicaoGeograficaTask(Context ctx) {
		try {
			this.ctx = ctx;
			
			IniciarCaptura();
		} catch (Exception e) {
			MetodosBaseActivity.ExibeExceptionAlert(ctx, e);
		}
	}

	public void PararThread() {
		// Desativa o listener registrado em IniciarCaptura().
		locationManager.removeUpdates(this);
	}
	
	public void ReiniciarCaptura(){
		try {
			IniciarCaptura();
		} catch (Exception e) {
			MetodosBaseActivity.ExibeExceptionAlert(ctx, e);
		}
	}

	private void IniciarCaptura() throws InterruptedException, Exception, Exception {
		// Obtenção do gerenciador de localizações.
		locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

		// Se o GPS ainda não está ligado, é lançada uma exceção.
		
		if (!InfoAparelho.isGPSAtivo(ctx)) {
			throw new ETryedExceptionSemSentry("O GPS está desligado.");
		} else {
			// Obtenção do melhor provedor para obter a localização (GPS, Rede
			// móvel, etc)
			try {
				String provider = locationManager.getBestProvider(new Criteria(), true);
				
				// Requisita para ser notificado das alterações na localização do aparelho
				// iremos utilizar o atual provedor (GPS, Rede, etc)
				locationManager.requestLocationUpdates(provider, 0, 0, this);
			} catch (Exception e) {
				throw new ETryedExceptionSemSentry(ctx.getString(R.string.falha_posicao_geografica));
			}

		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// método chamado sempre que a localização for alterada.
		if (location != null) {
			this.location = location;
			
			// Zerar listener
			locationManager.removeUpdates(this);
		}
	}

	public Location getLocation(){
	    return location;
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
