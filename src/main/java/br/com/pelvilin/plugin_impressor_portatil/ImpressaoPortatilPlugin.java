/*
 * Bridges the Flutter method channel "plugin_impressor_portatil/methods" to Bluetooth printing on
 * Android. Each incoming call is moved off the main thread. The result object is wrapped so that
 * replies are posted back to the main looper, and the call is then dispatched by method name to a
 * private handler. Most handlers share one lazily created DatectsPrinterController that lives as
 * long as the plugin, so connection checks, pairing lists and printing all read its adapter and
 * socket state. Handlers report failures as channel error codes instead of throwing.
 */
package br.com.pelvilin.plugin_impressor_portatil;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import br.com.pelvilin.plugin_impressor_portatil.controllers.DatectsPrinterController;
import br.com.pelvilin.plugin_impressor_portatil.controllers.NewPosPrinterController;

import com.pos.device.SDKManager;
import com.pos.device.SDKManagerCallback;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class ImpressaoPortatilPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Created by inicializarPrinterController on the first dispatched call and reused by later
     * calls, so its adapter and any open socket persist between calls.
     */
    DatectsPrinterController defaultPrinterController;

    private static final String NAMESPACE = "plugin_impressor_portatil";
    private MethodChannel channel;
    private Context appContext;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The application context is kept because it is later used to start the Bluetooth settings
        // screen.
        appContext = binding.getApplicationContext();
        // Calls arrive only on this exact name, the namespace plus "/methods", so a Dart caller
        // has to use the same string.
        channel = new MethodChannel(binding.getBinaryMessenger(), NAMESPACE + "/methods");
        channel.setMethodCallHandler(this);

        // The POS device SDK is initialized with the app context at attach time, and its
        // completion callback does nothing.
        SDKManager.init(appContext, new SDKManagerCallback() {
            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops new calls from reaching this instance; the printer controller
        // and any open socket are not closed here.
        channel.setMethodCallHandler(null);
    }

    /**
     * AsyncTask.execute(Runnable) uses the default serial executor, so calls run one after another
     * in arrival order and a long print delays every later call until it ends.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result r) {
        // Executa a chamada fora da thread principal
        AsyncTask.execute(() -> verificarMetodoChamado(r, call));
    }

    /**
     * Runs on the background thread, and every reply goes through the wrapper so Flutter receives
     * it on the main thread.
     */
    private void verificarMetodoChamado(MethodChannel.Result r, MethodCall call) {
        // envelopa a variável "result" e realiza chamadas de todos os métodos na thread UI
        r = new MethodResultWrapper(r);

        try {
            // Must run before the switch because most handlers dereference
            // defaultPrinterController.
            inicializarPrinterController();
            Map<String, Object> argsMap = null;

            switch (call.method) {
                case "imprimirComLibDatecs":
                    // The unchecked cast expects a map from the Dart side; a non-map argument
                    // throws and is reported by the catch below.
                    argsMap = (Map<String, Object>)call.arguments();
                    imprimirComLibDatecs(r, argsMap);
                    return;

                case "imprimirComLibNewPos":
                    argsMap = (Map<String, Object>)call.arguments();
                    imprimirComLibNewPos(r, argsMap);
                    return;

                case "isImpressoraConectada":
                    verificarSeImpressoraEstaConectada(r);
                    return;

                case "desconectarImpressora":
                    desconectarImpressora(r);
                    return;

                case "obterListaImpressorasPareadas":
                    carregarListaDeImpressorasPareadas(r);
                    return;

                case "tentarConectarNaImpressora":
                    argsMap = (Map<String, Object>)call.arguments();
                    tentarConectarNaImpressora(r, argsMap);
                    return;

                case "abrirConfiguracoesBluetooth":
                    abrirConfiguracoesBluetooth(r);
                    return;

                case "isBluetoothLigado":
                    isBluetoothAdapterLigado(r);
                    return;

                case "isBluetoothDisponivel":
                    existeBluetoothAdapter(r);
                    return;
            }

            // Reached only when no case matched, since every case returns.
            r.notImplemented();
        } catch (Exception e) {
            // Catches failures from controller creation or argument casts; each handler catches
            // its own errors.
            r.error("aconteceu_erro", e.getMessage(), null);
        }
    }

    /**
     * There is no locking here; calls are serialized by the executor instead.
     */
    private void inicializarPrinterController() {
        if (defaultPrinterController != null) {
            return;
        }

        defaultPrinterController = new DatectsPrinterController();
    }

    private void existeBluetoothAdapter(MethodChannel.Result r) {
        try {
            // btAdapter is null on devices without Bluetooth, which is reported as false rather
            // than as an error.
            r.success(defaultPrinterController.btAdapter  != null);
        }
        catch (Exception error) {
            r.error("aconteceu_erro","Não foi verificar se existe adaptador bluetooth. " + error.getMessage(), null);
        }
    }

    private void isBluetoothAdapterLigado(MethodChannel.Result r) {
        try {
            // With no adapter this throws a NullPointerException, and the catch turns it into an
            // aconteceu_erro reply.
            r.success(defaultPrinterController.btAdapter.isEnabled());
        }
        catch (Exception error) {
            r.error("aconteceu_erro","Não foi verificar se o adaptador bluetooth está habilitado. " + error.getMessage(), null);
        }
    }

    private void verificarSeImpressoraEstaConectada(MethodChannel.Result r) {
        try {
            r.success(defaultPrinterController.isConectado());
        }
        catch (Exception error) {
            r.error("aconteceu_erro","Não foi verificar se a impressora está conectada. " + error.getMessage(), null);
        }
    }

    private void abrirConfiguracoesBluetooth(MethodChannel.Result r) {
         try {
             Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
             // The flag is required because the activity is started from the application context,
             // which has no task of its own.
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             ContextCompat.startActivity(appContext, intent, null);

             r.success(true);
         }
         catch(Exception error) {
             r.error("aconteceu_erro","Não foi possível abrir as configurações bluetooth. " + error.getMessage(), null);
         }
    }

    private void carregarListaDeImpressorasPareadas(MethodChannel.Result r) {
        try {
            // Returns every bonded device, not only printers, as a list of maps that the channel
            // codec can encode.
            r.success(this.defaultPrinterController.obterListaImpressoras());
        }
        catch (Exception error) {
            r.error("aconteceu_erro","Não foi possível carregar a lista de impressoras pareads. " + error.getMessage(), null);
        }
    }

    private void tentarConectarNaImpressora(MethodChannel.Result r, Map<String, Object> argsMap) {
        try {
            // Answers true without reading the address when a connection is already open.
            if (defaultPrinterController.isConectado()) {
                r.success(true);
                return;
            }

            if(!argsMap.containsKey("endereco")) {
                r.error("invalid_argument", "O parâmetro [endereco] não foi encontrado.", null);
                return;
            }

            String endereco = (String)argsMap.get("endereco");
            // The controller connects and then always disconnects, so true means the printer was
            // reachable, not that a connection stays open.
            boolean estaConectada = this.defaultPrinterController.tentarConectarNaImpressora(endereco);

            r.success(estaConectada);
        }
        catch (Exception error) {
            r.error("connect_error","Não foi possível conectar na impressora selecionada. " + error.getMessage(), null);
        }
    }

    private void desconectarImpressora(MethodChannel.Result r) {
        try {
            // A call with nothing open still replies true, because the controller swallows close
            // failures.
            defaultPrinterController.desconectar();

            r.success(true);
        }
        catch (Exception error) {
            r.error("disconnection_error","Não foi possível desconectar da impressora. " + error.getMessage(), null);
        }
    }

    private void imprimirComLibDatecs(MethodChannel.Result r, Map<String, Object> argsMap) {
        try {
           if(!argsMap.containsKey("pathsArquivo")) {
                r.error("invalid_argument", "O parâmetro [pathsArquivo] não foi encontrado.", null);
                return;
            }

            if(!argsMap.containsKey("endereco")) {
                r.error("invalid_argument", "O parâmetro [endereco] não foi encontrado.", null);
                return;
            }

            // pathsArquivo is a comma-separated list: "a.png,b.png" gives the tokens ["a.png",
            // "b.png"], which are printed top to bottom as one image.
            String pathsArquivo = (String)argsMap.get("pathsArquivo");
            // A missing intervaloEntrePacotes yields null, whose unboxing throws and is reported
            // as aconteceu_erro. The value is the number of milliseconds slept between rows.
            int intervaloEntrePacotes = ((int)argsMap.get("intervaloEntrePacotes"));
            String[] tokens = pathsArquivo.split(",");

            String endereco = (String)argsMap.get("endereco");
            // Blocks this background thread until the whole job has been sent; with the per-row
            // sleeps this can take a long time.
            this.defaultPrinterController.imprimirImagens(endereco, tokens, intervaloEntrePacotes);

            r.success(true);
        }
        catch (Exception error) {
            r.error("aconteceu_erro", error.getMessage(), null);
        }
    }

    private void imprimirComLibNewPos(MethodChannel.Result r, Map<String, Object> argsMap) {
        try {
            if(!argsMap.containsKey("pathArquivo")) {
                r.error("invalid_argument", "O parâmetro [pathArquivo] não foi encontrado.", null);
                return;
            }

            String pathArquivo = (String)argsMap.get("pathArquivo");
            // A new controller is built for every NewPos print, and it shares no state with
            // defaultPrinterController.
            NewPosPrinterController controller = new NewPosPrinterController();
            controller.imprimirImagem(pathArquivo);

            r.success(true);
        }
        catch (Exception error) {
            r.error("aconteceu_erro", error.getMessage(), null);
        }
    }

    // esse envelope (wrapper) realiza o retorno do método
    // chamado na thread principal (UI)
    private static class MethodResultWrapper implements MethodChannel.Result {
        private final MethodChannel.Result methodResult;
        private final Handler handler;

        MethodResultWrapper(MethodChannel.Result result) {
            methodResult = result;
            // Bound to the main looper, so each reply runs on the UI thread whichever thread calls
            // the wrapper.
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void success(final Object result) {
            // Posting makes the reply asynchronous: verificarMetodoChamado returns before Flutter
            // receives the result.
            handler.post(() -> methodResult.success(result));
        }

        @Override
        public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
            handler.post(() -> methodResult.error(errorCode, errorMessage, errorDetails));
        }

        @Override
        public void notImplemented() {
            handler.post(methodResult::notImplemented);
        }
    }
}
