/*
 * Captures one recent device location within a time limit. Callers configure it through chained
 * calls and then start it with Executar. Executar checks for GPS hardware and an active provider,
 * may show a progress dialog, registers this object for updates and starts a countdown that ticks
 * once per second. onLocationChanged only stores a fix and unregisters. Each tick polls the stored
 * fix and, once one is present, cancels the timer and hands the fix to the GPSLocationListener. If
 * the countdown ends first, the late fix or the timeout Runnable is used.
 */
package br.com.fennofen.framework.gps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.classes.MyCountDownTimer;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.InfoAparelho;

import java.util.Calendar;
import java.util.Date;

public class GpsLocationDownTimer implements LocationListener {
	private static final int DURACAO_SEGUNDO = 1000;
	private LocationManager locationManager;
	private Location location;
	private ProgressDialog progress;
	private MyCountDownTimer timer = null;
	private GPSLocationListener executarAposTerCapturado;
	private Runnable executarQuandoTerminarTimer;
	private Context contexto;
	private boolean exibirProgress;
	/**
	 * Time limit in seconds. The default of 20 gives a countdown of 20000 ms.
	 */
	private int qtdeSegundos = 20;
	private boolean exibirDialog = true;
	private String locationProvider = LocationManager.GPS_PROVIDER;

	public GpsLocationDownTimer(Context contexto) {
		locationManager = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		this.contexto = contexto;
		this.exibirProgress = true;
	}
	
	public GpsLocationDownTimer semProgressBar(){
		this.exibirProgress = false;
		return this;
	}
	
	public GpsLocationDownTimer comMelhorProvider(){
		this.comProvider(this.ObterMelhorProvider());
		
		return this;
	}
	
	/**
	 * Asks the manager for the best enabled provider that meets fine accuracy. comMelhorProvider
	 * stores the result as locationProvider.
	 */
	private String ObterMelhorProvider(){
		Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
       
        return locationManager.getBestProvider(criteria, true);
	}
	
	public GpsLocationDownTimer aposTerCapturadoPosicao(GPSLocationListener executarAposTerCapturado){
		this.executarAposTerCapturado = executarAposTerCapturado;
		return this;
	}
	
	public GpsLocationDownTimer seNaoConseguiCapturarDentroDoTempo(Runnable executarQuandoTerminarTimer) {
		this.executarQuandoTerminarTimer = executarQuandoTerminarTimer;
		return this;
	}
	
	public GpsLocationDownTimer tempoMaximoTentando(int qtdeSegundos){
		this.qtdeSegundos = qtdeSegundos;
		
		return this;
	}
	
	public GpsLocationDownTimer comProvider(String nomeProvider){
		this.locationProvider = nomeProvider;
		return this;
	}
	
	public GpsLocationDownTimer semExibirDialog(){
		this.exibirDialog = false;
		return this;
	}
	
	public void Executar() {
		try {
			if(!InfoAparelho.hasGPS(contexto)){
				throw new ETryedExceptionSemSentry("Este aparelho não possui GPS.");
			}
			// If the provider is off and the context is an Activity, the user is asked to turn it
			// on and this call captures nothing, so Executar must be called again. With a
			// non-Activity context this check is skipped.
			if(!GpsUtils.isProviderLocationAtivo(contexto, locationProvider) && contexto instanceof Activity){
				GpsUtils.solicitarAtivacaoDoLocationProvider((Activity)contexto, locationProvider);
				return;
			}
			if(executarAposTerCapturado == null){
				throw new ETryedExceptionSemSentry("É necessário definir o evento executarAposTerCapturado.");
			}
			
			if (exibirProgress) {
				progress = new ProgressDialog(contexto);
				progress.setTitle(this.getTitulo());
				progress.setMessage("Aguarde");
				progress.setCancelable(false);
				progress.show();
			}
			
			this.iniciarCaptura();
			
			// Both values are in milliseconds. For 20 seconds the total is 20000, with a tick
			// every 1000.
			timer = new MyCountDownTimer(qtdeSegundos * DURACAO_SEGUNDO, DURACAO_SEGUNDO) {
				@Override
				public void onTick(long millisUntilFinished) {
					onTimerTick(millisUntilFinished);
				}
				
				@Override
				public void onFinish() {
					onTimerFinish();
				}
			}.start();
		} catch (Exception e) {
			// Any failure, including the two checks thrown above, closes an open dialog. The alert
			// is shown only if semExibirDialog was not called.
			if (progress != null) progress.dismiss();
			
			if (exibirDialog){
				Messages.ExibeExceptionAlert(contexto, e);
			}
		}
	}
	
	private String getTitulo(){
		if(LocationManager.GPS_PROVIDER.equals(locationProvider)){
			return contexto.getString(R.string.capturando_posicao_geografica);
		} else {
			return contexto.getString(R.string.capturando_posicao_por_redes_moveis);
		}
	}

	private void onTimerTick(long millisUntilFinished) {
		// Integer division truncates the remaining time, so 19500 ms shows as 19 seconds.
		if (progress != null) progress.setMessage("Aguarde " + millisUntilFinished / DURACAO_SEGUNDO + " segundos");
		
		// The listener receives the fix here, on the next tick after onLocationChanged stores it,
		// and not in onLocationChanged itself.
		if (location != null) {
			timer.cancel();
			if (progress != null) progress.dismiss();
			
			executarAposTerCapturado.onLocationChanged(location);
		}
	}

	private void onTimerFinish() {
		if (progress != null) progress.dismiss();
		
		// Removes updates when no acceptable fix arrived, so the listener does not stay registered
		// after the timeout.
		this.cancelarBuscaPelaLocalizacao();
		
		// A fix stored after the last tick is still delivered here. The timeout Runnable runs only
		// if no fix exists and one was set.
		if (location != null) {
			executarAposTerCapturado.onLocationChanged(location);
		} else if (executarQuandoTerminarTimer != null) executarQuandoTerminarTimer.run();
	}

	private void iniciarCaptura() throws ETryedException {
		locationManager.requestLocationUpdates(locationProvider, 0, 0, this);
	}

	/**
	 * Accepts a fix only when Data.calculaDiferencaMinutosEntreDatas, given the fix timestamp and
	 * the current time, returns at most 15. A result of 20 is ignored and updates keep coming. An
	 * accepted fix stops further updates.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// método chamado sempre que a localização for alterada.
		if (location != null) {
			Calendar agora = Calendar.getInstance();
			Date dtHoraAgora = agora.getTime();
			
			// The same Calendar is reused. The current time is read first, then the Calendar is
			// moved to the fix time.
			agora.setTimeInMillis(location.getTime());
			Date dataHoraLocalizacao = agora.getTime();
			
			long minutosEntreDatas = Data.calculaDiferencaMinutosEntreDatas(dataHoraLocalizacao, dtHoraAgora);
			if(minutosEntreDatas <= 15){ // Obter somente posições que ocorreram há no máximo 15 minutos
				this.location = location;
				
				this.cancelarBuscaPelaLocalizacao();
			}
		}
	}

	private void cancelarBuscaPelaLocalizacao(){
		// Zerar listener
		if(locationManager != null){
			locationManager.removeUpdates(this);
		}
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
	
	
	public LocationManager obterLocationManager(){
		return locationManager;
	}

}
