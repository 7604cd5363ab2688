/*
 * Finds the device's current geographic position and reports it once, as success or failure, to an
 * OnPosicaoGeograficaCapturada callback. On the UI thread, onPreExecute first tries a recent
 * last-known location, then the latest stored GPS monitoring record, and only if both fail starts
 * a chain of timed provider attempts: the best fine-accuracy provider, then "network", then
 * "passive". All of these write the shared location field, which doInBackground polls once a
 * second for up to timerEspera seconds. A fix from any provider, the last provider timing out, or
 * the end of the poll runs finalizarTask, which closes the dialog, cancels the task, unregisters
 * the listeners and calls the callback.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.DAO.MonitoramentoGPSDAO;
import br.com.fennofen.demander.dominio.sqlite.model.MonitoramentoGPS;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaMensagemProgresso;
import br.com.fennofen.demander.infraestrutura.interfaces.OnPosicaoGeograficaCapturada;
import br.com.fennofen.demander.infraestrutura.maps.UltimaPosicaoGeografica;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.gps.GPSLocationListener;
import br.com.fennofen.framework.gps.GpsLocationDownTimer;
import br.com.fennofen.framework.util.Data;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Each provider timer receives this instance through aposTerCapturadoPosicao, so onLocationChanged
 * is where every live fix arrives.
 */
public class CapturaPosicaoGeograficaTask extends AsyncTask<Void, String, Location> implements GPSLocationListener {


    /**
     * Each timer stays null until its stage of the chain starts, which is why
     * cancelarLocationListeners checks each one before unregistering it.
     */
    private GpsLocationDownTimer gpsLocationDownTimer;
    private GpsLocationDownTimer networkLocationDownTimer;
    private GpsLocationDownTimer passiveLocationDownTimer;
    /**
     * The single result shared by the cached lookups, the provider listeners, the polling loop and
     * finalizarTask; a non-null value stops the chain and the wait.
     */
    private Location location;
    /**
     * Every use dereferences get() without a null check, so setContext must be called before
     * execute().
     */
    private WeakReference<Context> contextWeakReference;
    private ProgressDialog progressDialog;
    private Activity activity;
    private IAtualizaMensagemProgresso atualizaMensagemProgresso;
    private OnPosicaoGeograficaCapturada onPosicaoGeograficaCapturada;
    private boolean comLoading = false;
    private boolean loadingCancelavel = false;

    private boolean usarMonitoramentoGps = false;
    /**
     * Maximum age in minutes: it sets the cutoff for discarding the last-known location and the
     * time window for the monitoring query.
     */
    private int minMonitoramentoGps = 5;
    /**
     * Upper bound in seconds for the polling loop, counted as one-second sleeps.
     */
    private int timerEspera = 60;
    /**
     * Seconds given to each provider and never changed, so the three stages run for about 30
     * seconds in total before finalizarTask reports failure.
     */
    private int timerEsperaPorProvider = 10;


    public CapturaPosicaoGeograficaTask setAtualizaMensagemProgresso(IAtualizaMensagemProgresso atualizaMensagemProgresso) {
        this.atualizaMensagemProgresso = atualizaMensagemProgresso;
        return this;
    }

    public CapturaPosicaoGeograficaTask setContext(Context context){
        contextWeakReference = new WeakReference<>(context);
        return this;
    }

    public CapturaPosicaoGeograficaTask setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Required: finalizarTask calls this listener without a null check.
     */
    public CapturaPosicaoGeograficaTask setOnPosicaoGeograficaCapturada(OnPosicaoGeograficaCapturada onPosicaoGeograficaCapturada) {
        this.onPosicaoGeograficaCapturada = onPosicaoGeograficaCapturada;
        return this;
    }

    public CapturaPosicaoGeograficaTask setComLoading() {
        this.comLoading = true;
        return this;
    }

    public CapturaPosicaoGeograficaTask setLoadingCancelavel() {
        this.loadingCancelavel = true;
        return this;
    }

    public CapturaPosicaoGeograficaTask setUsarMonitoramentoGps(boolean usar) {
        this.usarMonitoramentoGps = usar;
        return this;
    }

    public CapturaPosicaoGeograficaTask setMinMonitoramentoGps(int minutos) {
        this.minMonitoramentoGps = minutos;
        return this;
    }

    public CapturaPosicaoGeograficaTask setTimerEspera(int segundos) {
        this.timerEspera = segundos;
        return this;
    }


    /***************************************************************************************************************************************************/
    //                                                                 ASYNC TASK
    /***************************************************************************************************************************************************/

    @Override
    protected void onPreExecute() {
        // The dialog is shown first so that its message is in place before any provider search
        // starts.
        inicializarProgressDialog();
        // The cached sources are checked before any provider is started, so a fresh enough cached
        // fix returns at once without turning on location updates.
        tentaObterAUltimaLocalizacaoDispositivo();
        tentaObterAUltimaLocalizacaoMonitoramentoGps();
        if(location == null){ iniciarBuscaDaPosicaoGeografica(); }
    }

    @Override
    protected Location doInBackground(Void... voids) {
        try {
            // If a cached fix was found, the loop exits at once. cancel(true) from finalizarTask
            // interrupts the sleep, and the exception caught here ends the wait.
            aguardarCapturaDaPosicao();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    @Override
    protected void onPostExecute(Location location) { finalizarTask.run(); }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Sends the same message to the dialog, when one exists, and to the optional external
        // progress callback.
        if(progressDialog != null) progressDialog.setMessage(values[0]);
        if(atualizaMensagemProgresso != null) atualizaMensagemProgresso.atualizar(values[0]);
    }

    private void tentaObterAUltimaLocalizacaoDispositivo() {
        if(location == null){ location = new UltimaPosicaoGeografica(activity, contextWeakReference.get()).obterLocation(); }
        if(location != null){
            // Example: a fix taken 7 minutes ago with minMonitoramentoGps 5 gives 7 > 5 and is
            // discarded. One exactly 5 minutes old is kept.
            long diferencaMinutos = Data.calculaDiferencaMinutosEntreDatas(new Date(location.getTime()), Data.Agora());
            if(diferencaMinutos > minMonitoramentoGps) location = null;
        }
    }

    private void tentaObterAUltimaLocalizacaoMonitoramentoGps() {
        // Consulted only when the client setting enables GPS monitoring, the caller opted in, and
        // the device lookup gave nothing.
        if (Util.getClienteFennofen().isHabilitarMonitoramentoGPS() && location == null && usarMonitoramentoGps) {
            MonitoramentoGPS monitoramentoGPS = MonitoramentoGPSDAO.getInstance().obterUltimaCapturaNosUltimosMinutos(minMonitoramentoGps);
            if(isMonitoramentoGpsValido(monitoramentoGPS)){
                // Builds a Location from the stored coordinates alone. Double.valueOf throws if
                // the stored value is not numeric.
                location = new Location("");
                location.setLatitude(Double.valueOf(monitoramentoGPS.getLatitude()));
                location.setLongitude(Double.valueOf(monitoramentoGPS.getLongitude()));
            }
        }
    }

    private boolean isMonitoramentoGpsValido(MonitoramentoGPS monitoramentoGPS) {
        // Rejects a missing record and any coordinate that is null or whose string form is empty.
        return monitoramentoGPS != null
            && monitoramentoGPS.getLatitude() != null
            && monitoramentoGPS.getLongitude() != null
            && Util.isNotEmpty(String.valueOf(monitoramentoGPS.getLatitude()))
            && Util.isNotEmpty(String.valueOf(monitoramentoGPS.getLongitude()));
    }

    private void aguardarCapturaDaPosicao() throws Exception{
        int i = 0;
        // With timerEspera 60, this sleeps at most 60 times (about 60 seconds). With 0 or less, it
        // returns immediately.
        while(location == null && timerEspera > i){
            i++;
            Thread.sleep(1000);
        }
    }


    /***************************************************************************************************************************************************/
    //                                                             LISTENERS GPS
    /***************************************************************************************************************************************************/


    @Override
    public void onLocationChanged(Location loc) {
        // Any provider's fix is accepted as it arrives; no accuracy comparison is made.
        location = loc;
        finalizarTask.run();
    }

    /**
     * Reached from onLocationChanged, from the passive provider's timeout, or from onPostExecute.
     * It reports success when location is set and otherwise a localized failure message.
     */
    private Runnable finalizarTask = new Runnable() {
        @Override
        public void run() {
            finalizarProgressDialog();
            // Cancelling stops the polling thread and keeps AsyncTask from also delivering
            // onPostExecute after a listener has already finished the task.
            cancelarTask();
            cancelarLocationListeners();
            if (location != null) {
                onPosicaoGeograficaCapturada.sucesso(location);
            } else {
                String mensagem = RString.obter(contextWeakReference.get(), R.string.nao_consegui_capturar_localizacao);
                onPosicaoGeograficaCapturada.insucesso(mensagem);
            }
        }
    };


    /***************************************************************************************************************************************************/
    //                                                            FLUXO DE TENTATIVAS
    /***************************************************************************************************************************************************/


    private void iniciarBuscaDaPosicaoGeografica() {
        try {
            tentaCapturarComMelhorProvider();
        } catch (Exception e) {
            MyException.capturarException(e);
        }
    }

    private void tentaCapturarComMelhorProvider() {
        // A fix may have arrived before this stage started. Returning here keeps the chain from
        // starting a provider that is no longer needed.
        if(location != null) return;
        // The provider name chosen here is also shown in the progress message.
        String melhorProvider = obterMelhorProvider();
        publishProgress(String.format(RString.obter(contextWeakReference.get(), R.string.capturando_localizacao_com_x), melhorProvider));
        // The timeout callback hands off to the next stage: best provider, then network, then
        // passive, then finalizarTask.
        gpsLocationDownTimer =
                new GpsLocationDownTimer(contextWeakReference.get()).semProgressBar()
                        .comProvider(melhorProvider)
                        .tempoMaximoTentando(timerEsperaPorProvider)
                        .aposTerCapturadoPosicao(this)
                        .seNaoConseguiCapturarDentroDoTempo(tentarComNetworkProvider);
        gpsLocationDownTimer.Executar();
    }

    private void tentaCapturarComNetwork() {
        if(location != null) return;
        publishProgress(String.format(RString.obter(contextWeakReference.get(), R.string.capturando_localizacao_com_x), "network"));
        networkLocationDownTimer =
                new GpsLocationDownTimer(contextWeakReference.get()).semProgressBar()
                        .comProvider("network")
                        .tempoMaximoTentando(timerEsperaPorProvider)
                        .aposTerCapturadoPosicao(this)
                        .seNaoConseguiCapturarDentroDoTempo(tentarComPassiveProvider);
        networkLocationDownTimer.Executar();
    }

    private void tentaCapturarComPassive() {
        if(location != null) return;
        publishProgress(String.format(RString.obter(contextWeakReference.get(), R.string.capturando_localizacao_com_x), "passive"));
        passiveLocationDownTimer =
                new GpsLocationDownTimer(contextWeakReference.get()).semProgressBar()
                        .comProvider("passive")
                        .tempoMaximoTentando(timerEsperaPorProvider)
                        .aposTerCapturadoPosicao(this)
                        .seNaoConseguiCapturarDentroDoTempo(finalizarTask);
        passiveLocationDownTimer.Executar();
    }

    private Runnable tentarComNetworkProvider = new Runnable() {
        @Override
        public void run() {
            try {
                tentaCapturarComNetwork();
            } catch (Exception e) {
                MyException.capturarException(e);
            }
        }
    };

    private Runnable tentarComPassiveProvider = new Runnable() {
        @Override
        public void run() {
            try {
                tentaCapturarComPassive();
            } catch (Exception e) {
                MyException.capturarException(e);
            }
        }
    };


    /***************************************************************************************************************************************************/
    //                                                             UTIL
    /***************************************************************************************************************************************************/


    private void cancelarTask() {
        // Guards against a second cancel when finalizarTask is reached again.
        if (isCancelled()) return;
        cancel(true);
    }

    private void inicializarProgressDialog() {
        if(comLoading){
            progressDialog = new ProgressDialog(contextWeakReference.get());
            progressDialog.setTitle(RString.obter(contextWeakReference.get(), R.string.posicao_geografica));
            progressDialog.setCancelable(loadingCancelavel);
            progressDialog.show();
        }
        // Published even without a dialog, so an external progress callback still receives the
        // initial message.
        publishProgress(contextWeakReference.get().getString(R.string.capturando_posicao_geografica));
    }

    private void finalizarProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private void cancelarLocationListeners() {
        // Each timer was registered as a LocationListener with the LocationManager it returns.
        // Removing all three stops any updates that are still pending after the result has been
        // delivered.
        if(gpsLocationDownTimer != null) gpsLocationDownTimer.obterLocationManager().removeUpdates(gpsLocationDownTimer);
        if(networkLocationDownTimer != null) networkLocationDownTimer.obterLocationManager().removeUpdates(networkLocationDownTimer);
        if(passiveLocationDownTimer != null) passiveLocationDownTimer.obterLocationManager().removeUpdates(passiveLocationDownTimer);
    }

    private String obterMelhorProvider(){
        LocationManager locn = (LocationManager) contextWeakReference.get().getSystemService(Context.LOCATION_SERVICE);
        Criteria crt = new Criteria();
        crt.setAccuracy(Criteria.ACCURACY_FINE);
        // getBestProvider with enabledOnly true picks the enabled provider that best meets fine
        // accuracy and can return null if none is enabled. "gps" is used only when the
        // LocationManager itself is unavailable.
        return (locn != null) ? locn.getBestProvider(crt, true) : "gps";
    }



}
